package com.dalvizo.banner.activity.editingactivity

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.databinding.DalviZoBinding
import com.dalvizo.banner.R
import com.dalvizo.banner.ToolType
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.view.BottomToolView
import com.dalvizo.banner.view.FitEditText
import com.xiaopo.flying.sticker.b_2
import com.xiaopo.flying.sticker.d_2
import com.xiaopo.flying.sticker.TextSticker
import models.ElementInfo
import listeners.ColorChangeListener
import callbacks.EditingCallback
import utils.ImageUtils

class EditingActivity : BaseActivity(), View.OnClickListener, ColorChangeListener,
    BottomToolView.BottomToolListener {

    private lateinit var binding: DalviZoBinding

    private var tabIndex = 0

    private var elementList: ArrayList<EditingCallback>? = null

    private var bitmapOptions: BitmapFactory.Options? = null

    private var effectAlpha = 80



    private var adLoaded = false
    private var showAnimation: Animation? = null

    private fun addImageSticker(position: String, path: String, b: Bitmap?) {
        val elementInfo = ElementInfo()
        elementInfo.setImagePath(path)
        elementInfo.setResId(-1)
        var formPosition = 0
        if (binding.mainStickerView.stickers.size > 0) {
            // The new sticker gets one more than K() of the last sticker in the list. After a
            // sticker whose K() is 4, it gets 5; an empty view starts at 0.
            formPosition =
                binding.mainStickerView.stickers[binding.mainStickerView.stickers.size - 1].K() + 1
        }
        elementInfo.setPosition(formPosition)
        val bitmap: Bitmap? = BitmapFactory.decodeFile(path, BitmapFactory.Options())
        val drawable: Drawable = BitmapDrawable(resources, bitmap)
        val sticker: d_2 = b_2(drawable)
        sticker.X(formPosition)
        sticker.t = formPosition
        sticker.T(elementInfo)
        binding.mainStickerView.a(sticker, formPosition)
        // Animates the tools in only while they are hidden, so later adds don't restart the
        // animation.
        if (binding.frameTools.visibility != View.VISIBLE) {
            binding.frameTools.startAnimation(showAnimation)
            binding.imageView.startAnimation(showAnimation)
            binding.frameTools.visibility = View.VISIBLE
            binding.imageView.visibility = View.VISIBLE
        }
        binding.designToolView.currentTool = ToolType.ART
    }

    /**
     * Converts a percentage to pixels of the sticker view's height: 25 on a 1200 px view gives
     * 300. The result is 0 before layout.
     */
    private fun percentOfHeight(percent: Float): Float {
        return (percent * (binding.mainStickerView.height) / 100)
    }

    private fun updateToolColors(id: Int) {

        val whiteColor = ContextCompat.getColor(this, R.color.white)
        val accentColor = ContextCompat.getColor(this, R.color.colorAccent)
        // Every tool is reset to white first, so only the one picked below stays highlighted. An
        // unknown id leaves all tools white and the panels as they were.
        binding.maskingImage.setColorFilter(whiteColor)
        binding.editImage.setColorFilter(whiteColor)
        binding.colorImage.setColorFilter(whiteColor)
        binding.zoomImage.setColorFilter(whiteColor)
        binding.rotateImage.setColorFilter(whiteColor)
        binding.opacityImage.setColorFilter(whiteColor)
        binding.textMaskingLabel.setTextColor(whiteColor)
        binding.controlColorLabel.setTextColor(whiteColor)
        binding.colorsZoomLabel.setTextColor(whiteColor)
        binding.colorsRotateLabel.setTextColor(whiteColor)
        binding.colorsOpacityLabel.setTextColor(whiteColor)
        binding.colorsControlLabel.setTextColor(whiteColor)
        when (id) {
            // Masking changes only the highlight; the visible sticker panel stays as it was.
            R.id.lay_controls_masking -> {
                binding.textMaskingLabel.setTextColor(accentColor)
                binding.maskingImage.setColorFilter(accentColor)
            }
            R.id.lay_control_edit -> {
                binding.controlColorLabel.setTextColor(accentColor)
                binding.editImage.setColorFilter(accentColor)
                binding.stickerControlLayout.visibility = View.VISIBLE
                binding.stickerColorLayout.visibility = View.GONE
                binding.stickerZoomLayout.visibility = View.GONE
                binding.stickerRotationLayout.visibility = View.GONE
                binding.stickerOpacityLayout.visibility = View.GONE
            }
            R.id.lay_control_color -> {
                binding.colorsZoomLabel.setTextColor(accentColor)
                binding.colorImage.setColorFilter(accentColor)
                binding.stickerControlLayout.visibility = View.GONE
                binding.stickerColorLayout.visibility = View.VISIBLE
                binding.stickerZoomLayout.visibility = View.GONE
                binding.stickerRotationLayout.visibility = View.GONE
                binding.stickerOpacityLayout.visibility = View.GONE
            }
            R.id.lay_control_zoom -> {
                binding.colorsRotateLabel.setTextColor(accentColor)
                binding.zoomImage.setColorFilter(accentColor)
                binding.stickerControlLayout.visibility = View.GONE
                binding.stickerColorLayout.visibility = View.GONE
                binding.stickerZoomLayout.visibility = View.VISIBLE
                binding.stickerRotationLayout.visibility = View.GONE
                binding.stickerOpacityLayout.visibility = View.GONE
            }
            R.id.lay_control_rotate -> {
                binding.colorsOpacityLabel.setTextColor(accentColor)
                binding.rotateImage.setColorFilter(accentColor)
                binding.stickerControlLayout.visibility = View.GONE
                binding.stickerColorLayout.visibility = View.GONE
                binding.stickerZoomLayout.visibility = View.GONE
                binding.stickerRotationLayout.visibility = View.VISIBLE
                binding.stickerOpacityLayout.visibility = View.GONE
            }
            R.id.lay_control_opacity -> {
                binding.colorsControlLabel.setTextColor(accentColor)
                binding.opacityImage.setColorFilter(accentColor)
                binding.stickerControlLayout.visibility = View.GONE
                binding.stickerColorLayout.visibility = View.GONE
                binding.stickerZoomLayout.visibility = View.GONE
                binding.stickerRotationLayout.visibility = View.GONE
                binding.stickerOpacityLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun buildSticker(elementInfo: ElementInfo): b_2 {
        val imagePath = elementInfo.getImagePath()
        val stickerWidth = elementInfo.getWidth()
        val stickerHeight = elementInfo.getHeight()
        val bitmap: Bitmap? = BitmapFactory.decodeFile(imagePath, BitmapFactory.Options())
        val drawable: Drawable = BitmapDrawable(resources, bitmap)
        val sticker = b_2(drawable, stickerWidth.toInt(), stickerHeight.toInt())
        // True for every type except 0 and 2.
        sticker.r =
            elementInfo.getType() != 2 && elementInfo.getType() != 0
        if (elementInfo.getColor() == 0) {
            // mutate() keeps the tint, or its removal, on this drawable instead of on others built
            // from the same image. A stored color of 0 means no tint.
            sticker.t().mutate().clearColorFilter()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // SRC_IN paints the color only where the image has pixels and keeps its
                // transparency. BlendModeColorFilter exists from API 29, so older devices use the
                // PorterDuff form.
                sticker.t().mutate().colorFilter =
                    BlendModeColorFilter(elementInfo.getColor(), BlendMode.SRC_IN)
            } else {
                sticker.t().mutate().setColorFilter(
                    elementInfo.getColor(),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        sticker.e0(elementInfo.getOpacity())
        sticker.S(elementInfo.getOpacity())
        sticker.T(elementInfo)
        return sticker
    }

    private fun slideOutFrameLayout() {
        // frameLayout is a shared static field and must be set before this runs, or the !! throws.
        // Nothing happens when the layout is already hidden.
        if (frameLayout!!.visibility == View.VISIBLE) {
            // Moving left by the layout's right edge puts it fully off screen. The delayed hide
            // below waits the same 250 ms, so it runs when the slide ends.
            frameLayout!!.animate().translationX(-frameLayout!!.right.toFloat())
                .setDuration(250).setInterpolator(
                    AccelerateInterpolator()
                ).start()
            Handler(Looper.getMainLooper()).postDelayed({
                hideFrameLayout()
            }, 250)
        }
    }

    private fun setTextAlignment(alignment: Int) {
        // Only a selected TextSticker is changed; with any other sticker selected, or none,
        // nothing happens.
        if (binding.mainStickerView.currentSticker is TextSticker) {
            val textSticker =
                binding.mainStickerView.currentSticker as TextSticker
            // 1, 2 and 3 map to normal, center and opposite alignment. Any other value leaves the
            // alignment unchanged, but the sticker is still re-laid out and redrawn below.
            when (alignment) {
                2 -> {
                    textSticker.M()
                        .N(2)
                    textSticker.a1(Layout.Alignment.ALIGN_CENTER)
                }
                1 -> {
                    textSticker.M()
                        .N(1)
                    textSticker.a1(Layout.Alignment.ALIGN_NORMAL)
                }
                3 -> {
                    textSticker.M()
                        .N(3)
                    textSticker.a1(Layout.Alignment.ALIGN_OPPOSITE)
                }
            }
            textSticker.G0()
            binding.mainStickerView.O(textSticker)
            binding.mainStickerView.invalidate()
        }
    }

    private fun showEditTextDialog(textSticker: TextSticker) {
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        dialog.setContentView(R.layout.add_text_popup)
        // Back presses and outside touches don't close the dialog, so it ends only through its two
        // buttons.
        dialog.setCancelable(false)
        val textHeading: TextView = dialog.findViewById(R.id.txtTitle)
        val addEditText: FitEditText = dialog.findViewById<View>(R.id.auto_fit_edit_text) as FitEditText
        val cancelDialog = dialog.findViewById<View>(R.id.btnCancelDialog) as Button
        val addTextDialog = dialog.findViewById<View>(R.id.btnAddTextSDialog) as Button

        addEditText.setText(textSticker.t0())

        val textTitleTypeface = getTitleTypeface()
        val textTypeface: Typeface = getTextTypeface()

        textHeading.typeface = textTitleTypeface
        addEditText.typeface = textTypeface
        cancelDialog.typeface = textTypeface
        addTextDialog.typeface = textTypeface

        cancelDialog.setOnClickListener(View.OnClickListener { view -> onTextDialogDismiss(this, dialog, view) })

        addTextDialog.setOnClickListener(View.OnClickListener { view -> onEditTextConfirm(textSticker,addEditText,this, dialog, view) })
        dialog.show()
    }

    private fun applyBackgroundEffect(resId: Int) {
        try {
            binding.mainStickerView.setEffect(true)
            binding.mainStickerView.setBackgroundEffect(BitmapFactory.decodeResource(resources, resId))
            binding.mainStickerView.setBackgroudEffectAlpha(effectAlpha)
            binding.mainStickerView.invalidate()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            // Retry with a downsampled bitmap sized to the smaller side of the sticker view
            val options = BitmapFactory.Options()
            // Reads only the resource's width and height without allocating pixels, so the sample
            // size can be chosen before the real decode.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, resId, options)
            val mOptions = BitmapFactory.Options()
            val imageWidth = options.outWidth
            val imageHeight = options.outHeight
            val rWidth: Int
            if (binding.mainStickerView.width < binding.mainStickerView.height) {
                rWidth = binding.mainStickerView.width
            } else {
                rWidth = binding.mainStickerView.height
            }
            // rWidth is the smaller side of the sticker view, so a 1080×1920 view asks for a
            // sample size that fits 1080 pixels.
            mOptions.inSampleSize = ImageUtils.calculateInSampleSize(imageWidth, imageHeight, rWidth)
            options.inJustDecodeBounds = false
            binding.mainStickerView.setEffect(true)
            // This decode uses mOptions, not options. An OutOfMemoryError raised here is not
            // caught and reaches the caller.
            binding.mainStickerView.setBackgroundEffect(BitmapFactory.decodeResource(resources, resId, mOptions))
            binding.mainStickerView.setBackgroudEffectAlpha(effectAlpha)
            binding.mainStickerView.invalidate()
        }
    }

    companion object {
        /**
         * Held in the companion object, so it is shared by every instance of this activity.
         */
        var frameLayout: FrameLayout? = null
        private fun hideFrameLayout() {
            frameLayout!!.visibility = View.GONE
        }
    }
}
