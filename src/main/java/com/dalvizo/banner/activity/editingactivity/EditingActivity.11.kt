package com.dalvizo.banner.activity.editingactivity

import android.content.Intent
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Handler
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import app.async.TemplateContent
import app.databinding.DalviZoBinding
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.dalvizo.banner.R
import com.dalvizo.banner.ToolType
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.activity.backgroundactivity.BGImageActivity
import com.dalvizo.banner.activity.stickeractivity.StickerImageActivity
import com.dalvizo.banner.model.Sticker_info
import com.dalvizo.banner.model.Text_info
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.TextSticker
import com.xiaopo.flying.sticker.b_2
import com.xiaopo.flying.sticker.f_2
import kotlin.jvm.internal.Ref
import listener.ColorChangeListener

class EditingActivity : BaseActivity(), View.OnClickListener,
    ColorChangeListener, BottomToolView.DesignToolListener {

    private lateinit var binding: DalviZoBinding
    private lateinit var backgroundPickerLauncher: ActivityResultLauncher<Intent>
    private lateinit var colorLauncher: ActivityResultLauncher<Intent>
    private var canvasHeight = 0f
    private var canvasHeight2 = 0f
    private var selectedIndex = 0
    private var minX = 0
    private var maxY = 0
    private var caption = ""
    private var textInfos = arrayListOf<Text_info>()
    private var stickers: ArrayList<f_2>? = null
    private var ratio: String? = null
    private var fontName: String? = null
    private var extraInfo: String? = null
    private var backgroundColor: String? = null
    private var backgroundEffect: String? = null
    private var effectAlpha = 0
    private var colorIndex = 0
    private var opacity = 0
    private var shadowValue = 0
    private var catId = 0
    private var canRedo = false
    private var drawableLocked = false
    private var hasLoadedAd = false
    private var interstitialAd: InterstitialAd? = null
    private var colorPicker: TemplateContent? = null

    companion object {
        /**
         * This is held in the companion, so all instances share it. onBackPressed dereferences it
         * with !!, so it must be set before back is pressed.
         */
        private var frameLayout: FrameLayout? = null

        private fun ignoreResult(result: ActivityResult) {
        }

        fun setPendingPath(activity: EditingActivity, path: String) {
            // The path is stored in backgroundColor.
            activity.backgroundColor = path
        }
    }

    // Text size (in sp) at which the text spans the given width
    private fun fitTextSize(paint: TextPaint, width: Float, text: String, textInfo: f_2): Float {
        paint.typeface = loadFont(textInfo.g())
        // Alignment codes are 1 left, 2 center and 3 right; any other value keeps the paint's
        // current alignment.
        paint.textAlign = when (textInfo.h()) {
            2 -> Paint.Align.CENTER
            3 -> Paint.Align.RIGHT
            1 -> Paint.Align.LEFT
            else -> paint.textAlign
        }

        // Text width grows in proportion to text size, so scaling the current size by width over
        // measured width gives the fitting size, then pixels become sp. Example: width 600,
        // measured 300 at 40 px, scaledDensity 2 gives 600 / 300 * 40 / 2 = 40 sp.
        return width / paint.measureText(normalizeLines(text)) * paint.textSize / resources.displayMetrics.scaledDensity
    }

    /**
     * This returns catId, not minX, so setMinX does not change it.
     */
    fun getMinX(): Int {
        return catId
    }

    fun getMaxY(): Int {
        return maxY
    }

    fun getOverlayHelper(): TemplateContent? {
        return colorPicker
    }

    fun getPivotX(): Float {
        return canvasHeight
    }

    fun getPivotY(): Float {
        return canvasHeight2
    }

    /**
     * This returns minX, the field written by setMinX.
     */
    fun getOpacity(): Int {
        return minX
    }

    fun getFontName(): String? {
        return fontName
    }

    /**
     * This returns selectedIndex, which setMaxY writes.
     */
    fun getColorValue(): Int {
        return selectedIndex
    }

    fun getTextInfos(): ArrayList<Text_info> {
        return textInfos
    }

    fun clearSelection() {
        binding.mainStickerView.W()
        binding.designToolView.p()
        clearActiveTool()
    }

    fun setHasSaved(hasSaved: Boolean) {
        canRedo = hasSaved
    }

    fun setTextValue(text: String) {
        caption = text
    }

    fun isHasSaved(): Boolean {
        return canRedo
    }

    fun setInterstitialAd(ad: InterstitialAd?) {
        interstitialAd = ad
    }

    fun setHasLoadedAd(loaded: Boolean) {
        hasLoadedAd = loaded
    }

    fun isHasLoadedAd(): Boolean {
        return hasLoadedAd
    }

    fun isHasEffect(): Boolean {
        return drawableLocked
    }

    fun setHasEffect(effect: Boolean) {
        drawableLocked = effect
    }

    fun setOutputFormat(format: String) {
        extraInfo = format
    }

    fun setOverlayHelper(templateContent: TemplateContent?) {
        colorPicker = templateContent
    }

    fun setShadowValue(value: Int) {
        shadowValue = value
    }

    fun setPivotX(pivotX: Float) {
        canvasHeight = pivotX
    }

    fun setPivotY(pivotY: Float) {
        canvasHeight2 = pivotY
    }

    override fun resetBackgroundEffect() {
        // The effect and the output format set by setOutputFormat are cleared together.
        backgroundEffect = ""
        extraInfo = ""
        binding.mainStickerView.setEffect(false)
        binding.mainStickerView.invalidate()
    }

    fun setMaxX(maxX: Int) {
        opacity = maxX
    }

    fun setMinX(minX: Int) {
        this.minX = minX
    }

    fun consumeStickers(list: ArrayList<Sticker_info>) {
    }

    override fun clearTextInput() {
        setPendingText("")
    }

    fun setFontName(name: String) {
        fontName = name
    }

    override fun showSaveDialog() {
        // Any active tool and its selection are closed before the export dialog opens.
        if (binding.designToolView.getCurrentTool() != ToolType.NONE) {
            clearSelection()
        }
        // The layout gets the content view's layout params but is not attached to it; setView
        // attaches it to the dialog.
        val inflate =
            LayoutInflater.from(this).inflate(R.layout.alert_savedialog, findViewById<ViewGroup>(
                android.R.id.content), false)
        val builder = AlertDialog.Builder(this)

        val selectPng: TextView = inflate.findViewById(R.id.txt_jpg)
        val selectJpg: TextView = inflate.findViewById(R.id.txt_pdf)
        val selectLarge: TextView = inflate.findViewById(R.id.txt_original)
        val selectSmall: TextView = inflate.findViewById(R.id.txt_hd)
        val confirmButton: Button = inflate.findViewById(R.id.btn_submit)
        val dialog: AlertDialog = builder.create()
        dialog.setView(inflate)

        // These flags are shared by the option listeners and the confirm handler. The defaults are
        // PNG selected and HD not selected.
        val isPng = Ref.BooleanRef()
        isPng.element = true
        val isHd = Ref.BooleanRef()
        isHd.element = false
        selectPng.setOnClickListener { bindPngSelection(isPng, selectPng, this, selectJpg, it) }
        selectJpg.setOnClickListener { bindJpgSelection(isPng, selectPng, this, selectJpg, it) }
        selectLarge.setOnClickListener { bindHdSelection(isHd, selectLarge, this, selectSmall, it) }
        selectSmall.setOnClickListener { bindSdSelection(isHd, selectLarge, this, selectSmall, it) }
        confirmButton.setOnClickListener {
            onExportConfirmed(
                dialog,
                this,
                isHd,
                isPng,
                it
            )
        }
        dialog.show()
    }

    override fun applyStickerOpacity(value: Int) {
        try {
            // The type check comes before the cast, so the ClassCastException handler only catches
            // failures raised inside the calls.
            if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
                val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
                if (textSticker != null) {
                    textSticker.M().k0(value)
                    // The sticker is refreshed from its model after the value is written, and the
                    // template is saved after the redraw.
                    textSticker.c1(textSticker.M().B())
                    binding.mainStickerView.invalidate()
                    saveUserTemplate()
                }
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    fun setMaxY(maxY: Int) {
        selectedIndex = maxY
    }

    override fun openBackgroundPicker() {
        backgroundPickerLauncher.launch(Intent(this, BGImageActivity::class.java).apply {
            // ratio may be null. The picker is told its result comes back through the launcher.
            putExtra("isRatio", ratio)
            putExtra("isActivityResult", true)
        })
        binding.designToolView.setCurrentTool(ToolType.BACKGROUND)
    }

    fun applyStickerShadow(value: Int) {
        try {
            if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
                (binding.mainStickerView.getCurrentSticker() as TextSticker?)?.let {
                    it.M().c0(value)
                    (binding.mainStickerView.getCurrentSticker() as TextSticker).U0(value)
                    binding.mainStickerView.invalidate()
                }
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    fun setColorIndex(index: Int) {
        colorIndex = index
    }

    override fun applyStickerColorFilter(color: Int) {
        try {
            if (binding.mainStickerView.getCurrentSticker() is b_2) {
                (binding.mainStickerView.getCurrentSticker() as b_2?)?.let {
                    it.f0(color)
                    // A color of 0 removes the tint; any other color tints the drawable's opaque
                    // pixels and keeps their alpha.
                    if (color == 0) {
                        // mutate() gives this drawable its own state, so the filter does not reach
                        // other drawables loaded from the same resource.
                        it.t().mutate().clearColorFilter()
                    } else {
                        it.t().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    }
                    binding.mainStickerView.invalidate()
                }
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    fun setTextInfos(list: ArrayList<Text_info>) {
        textInfos = list
    }

    fun applyTextSize(size: Float) {
        if (binding.mainStickerView.getCurrentSticker() != null) {
            if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
                val sticker = binding.mainStickerView.getCurrentSticker() as TextSticker
                sticker.let {
                    sticker.I0(size)
                    sticker.F0()
                    // postInvalidate queues the redraw on the UI thread's loop instead of drawing
                    // straight away.
                    binding.mainStickerView.postInvalidate()
                }
            }
        }
    }

    override fun onEffectAlphaChanged(alpha: Int) {
        // The alpha is stored even when no effect is shown, so it can be applied once an effect is
        // enabled.
        effectAlpha = alpha
        if (binding.mainStickerView.getEffect()) {
            binding.mainStickerView.setBackgroudEffectAlpha(effectAlpha)
            binding.mainStickerView.invalidate()
        }
    }

    fun applyFont(name: String, typeface: Typeface?) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            if (textSticker != null) {
                textSticker.M().M(name)
                textSticker.f1(typeface)
                textSticker.F0()
                binding.mainStickerView.O(textSticker)
                binding.mainStickerView.invalidate()
                setStickerMode(textSticker.M().h())
            }
        }
    }

    override fun openStickerPicker() {
        colorLauncher.launch(Intent(this, StickerImageActivity::class.java))
        binding.designToolView.setCurrentTool(ToolType.ART)
    }

    fun refreshToolState() {
        // The result follows the Typeface style constants: BOLD 1, ITALIC 2, BOLD_ITALIC 3, NORMAL
        // 0.
        applyAlignment(if (binding.boldFontButton.g() && binding.italicFontButton.g()) {
            3
        } else if (binding.italicFontButton.g()) {
            2
        } else if (binding.boldFontButton.g()) {
            1
        } else {
            0
        })
    }

    fun applyStickerWidth(width: Float) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val sticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            sticker?.let {
                // Stickers with r set keep their size, and both the sticker and its model are left
                // unchanged.
                if (!sticker.r) {
                    sticker.K0(width)
                    sticker.M().R(width)
                    sticker.F0()
                    binding.mainStickerView.O(sticker)
                    binding.mainStickerView.invalidate()
                }
            }
        }
    }

    fun applyStickerHeight(height: Float) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val sticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            sticker?.let {
                if (!sticker.r) {
                    sticker.L0(height, sticker.m0())
                    sticker.M().S(height)
                    sticker.G0()
                    binding.mainStickerView.O(sticker)
                    binding.mainStickerView.invalidate()
                }
            }
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (binding.designToolView.getCurrentTool() != ToolType.NONE) {
            clearSelection()
        } else if (frameLayout!!.visibility == 0) {
            frameLayout!!.visibility = View.VISIBLE
            frameLayout!!.animate()
                .translationX(-frameLayout!!.right.toFloat())
                .setDuration(200)
                .setInterpolator(AccelerateInterpolator())
                .start()
            Handler(mainLooper).postDelayed({ hideLayoutAnimated() }, 200)
        } else {
            finishEditing()
        }
    }
}
