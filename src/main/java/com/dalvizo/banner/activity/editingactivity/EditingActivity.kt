package com.dalvizo.banner.activity.editingactivity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.doOnNextLayout
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import adapter.FontAdapter
import app.async.TemplateContent
import async.executeAsyncTask
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.dalvizo.banner.R
import com.dalvizo.banner.ToolType
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.model.TemplateInfoUR
import com.dalvizo.banner.model.Text_info
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.b_2
import com.xiaopo.flying.sticker.d_2
import com.xiaopo.flying.sticker.f_2
import com.xiaopo.flying.sticker.g_2
import database.EditingCallback
import database.TemplateDatabase
import app.databinding.DalviZoBinding
import elements.ElementInfo
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import layers.LayerListFragment
import layers.LayerPanel
import listener.ColorChangeListener
import utils.AppConfig
import utils.Preferences
import utils.StorageHelper

class EditingActivity : BaseActivity(), View.OnClickListener, ColorChangeListener, BottomToolView.BottomToolListener {
    private val dialog: AppConfig = AppConfig()
    private var textInfos: ArrayList<Text_info> = ArrayList()
    private var colorItems = ArrayList<ElementInfo>()
    private var stickers = ArrayList<f_2>()
    private lateinit var colorAdapter: FontAdapter
    private var colorPicker: TemplateContent? = null
    private var ratio: String = ""


    private var author = ""
    private var imageUri: Uri? = null



    private var backgroundEffect: String = ""
    private var currentFont: String? = null
    /**
     * Twenty-nine swatches, ordered from white through greys to black, then yellows, greens, teals
     * and reds.
     */
    private var colorHexes: Array<String> = arrayOf(
        "#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#ffee90", "#ffd700",
        "#daa520", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32", "#3cb371",
        "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666",
        "#ff3333", "#ff0033", "#cc0033"
    )
    private var colorIndex: Int = Color.BLUE
    private var opacity: Int = Color.BLACK

    private var fillColor = Color.BLACK


    private var selectedIndex: Int = 0
    private var redoStack: ArrayList<TemplateInfoUR> = ArrayList()
    private var redoHistory: java.util.ArrayList<TemplateInfoUR> = java.util.ArrayList()

    private var undoCount = 0
    private var maxValue = 0
    private var minValue = 0

    private var interstitialAd: InterstitialAd? = null

    private var canUndo: Boolean = false

    private var canRedo: Boolean = false


    /**
     * Activity result launchers must be registered before the activity reaches STARTED, which is
     * why they are field initializers. This one ignores its result.
     */
    private val launcher1 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
    }

    private var elementList: java.util.ArrayList<EditingCallback> = java.util.ArrayList()



    private var seekValue: Int = 90
    private var caption: String = ""
    private lateinit var binding: DalviZoBinding

    private var position: String = "0"
    private var templateContents: ArrayList<TemplateContent>? = null

    private var drawableLocked = true



    companion object {
        private val mSingleFrame = AtomicInteger(0)
        private var frameLayout: FrameLayout? = null

        @SuppressLint("StaticFieldLeak")
        var stickerView: StickerView? = null
        private var cachedBitmap: Bitmap? = null
        private var cachedBitmap2: Bitmap? = null



        /**
         * These setters write private fields of the given instance, and the field written is not
         * always the one the name suggests: setLoading writes canUndo, setShowAds writes exporting
         * and setShowGuide writes adLoaded.
         */
        fun setLoading(appEditor: EditingActivity, loading: Boolean) {
            appEditor.canUndo = loading
        }
        fun setOverlayName(appEditor: EditingActivity, overlayname: String) {
            appEditor.backgroundEffect = overlayname
        }


        fun setProfileType(appEditor: EditingActivity, profiletype: String) {
            appEditor.author = profiletype
        }

        fun setRatio(appEditor: EditingActivity, ratio: String) {
            appEditor.ratio = ratio
        }

        fun setAutoSave(appEditor: EditingActivity, autoSave: Boolean) {
            appEditor.autoSave = autoSave
        }


        fun setShowAds(appEditor: EditingActivity, showAds: Boolean) {
            appEditor.exporting = showAds
        }
        fun setSeekValue(appEditor: EditingActivity, seekValue: Int) {
            appEditor.seekValue = seekValue
        }
        fun setShowGuide(appEditor: EditingActivity, showGuide: Boolean) {
            appEditor.adLoaded = showGuide
        }




        fun setElementList(appEditor: EditingActivity, list: java.util.ArrayList<EditingCallback>) {
            appEditor.elementList = list
        }


        fun refreshLayout(appEditor: EditingActivity) {
            appEditor.refreshTemplateList()
        }

        fun onStickerSelectedStatic(activity: EditingActivity, s: g_2) {
            activity.onStickerSelected(s)
        }

        fun refreshView(activity: EditingActivity) {
            activity.openPreview()
        }

        private fun bindHd(
            isPng: Ref.BooleanRef,
            binding: TextView,
            activity: EditingActivity,
            onBinding: TextView,
            binding0: View
        ) {
            // This sets isPng to true and swaps the two buttons' text colours and backgrounds.
            // bindJpg does the reverse and clears the flag.
            isPng.element = true
            binding.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.white
                )
            )
            onBinding.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.black
                )
            )
            onBinding.background = ContextCompat.getDrawable(
                activity,
                R.drawable.app_pdf
            )
            binding.background = ContextCompat.getDrawable(
                activity,
                R.drawable.app_jpg
            )

        }

        private fun bindJpg(
            isPng: Ref.BooleanRef,
            binding: TextView,
            activity: EditingActivity,
            onBinding: TextView,
            binding0: View
        ) {
            isPng.element = false
            binding.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.black
                )
            )
            onBinding.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.white
                )
            )
            binding.background = ContextCompat.getDrawable(
                activity,
                R.drawable.app_jpg_unselect
            )
            onBinding.background = ContextCompat.getDrawable(
                activity,
                R.drawable.app_pdf_select
            )

        }

        private fun bindStandard(
            isHd: Ref.BooleanRef,
            binding: TextView,
            activity: EditingActivity,
            onBinding: TextView,
            binding0: View
        ) {
            // This clears isHd and styles the pair like bindHd. bindSd sets isHd and styles the
            // pair like bindJpg.
            isHd.element = false
            binding.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.white
                )
            )
            onBinding.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.black
                )
            )
            onBinding.background = ContextCompat.getDrawable(
                activity,
                R.drawable.app_pdf
            )
            binding.background = ContextCompat.getDrawable(
                activity,
                R.drawable.app_jpg
            )

        }

        private fun bindSd(
            isHd: Ref.BooleanRef,
            binding: TextView,
            activity: EditingActivity,
            onBinding: TextView,
            binding0: View
        ) {
            isHd.element = true
            binding.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.black
                )
            )
            onBinding.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.white
                )
            )
            binding.background = ContextCompat.getDrawable(
                activity,
                R.drawable.app_jpg_unselect
            )
            onBinding.background = ContextCompat.getDrawable(
                activity,
                R.drawable.app_pdf_select
            )

        }


        private fun onEdit(
            dialog: AlertDialog,
            activity: EditingActivity,
            isHd: Ref.BooleanRef,
            isPng: Ref.BooleanRef,
            binding: View
        ) {
            // The dialog is closed before saving starts, so the saving progress dialog is not
            // stacked behind it.
            dialog.dismiss()
            activity.saveDesign(isHd.element, isPng.element)

        }
    }

    private var collapseAnimation: Animation? = null

    private var hideAnimation: Animation? = null
    private var fadeAnimation: Animation? = null

    private var showAnimation: Animation? = null

    private var ratio2: Float = 0.0f



    private var clicked = true


    private var dialog2: Preferences? = null


    private var autoSave = true


    private var exporting = true

    init {
        ArrayList<Any>()
        ArrayList<Any>()
        ArrayList<Any>()
    }



    private val launcher21: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult -> onCropResult(this, result) }

    private var backgroundColor: String = ""

    private var bitmap: Bitmap? = null

    private var bitmapOptions: BitmapFactory.Options? = null

    private var ratio1: Float = 0.0f


    private var layerController : LayerListFragment? = null

    private var layerPanel: LayerPanel? = null



    /**
     * The canvas is sized to the bitmap's pixel dimensions, so the background is shown at one view
     * pixel per bitmap pixel.
     */
    private fun showBitmap(bitmap: Bitmap, mode: String) {
        binding.mainRel.layoutParams.width = bitmap.width
        binding.mainRel.layoutParams.height = bitmap.height
        binding.mainRel.postInvalidate()
        binding.mainRel.requestLayout()
        binding.backgroundImage.setImageBitmap(bitmap)
        // The bitmap is kept in a companion field, so it outlives this instance until replaced.
        cachedBitmap2 = bitmap
        // The blur is applied only for the "created" mode.
        if (mode == "created") {
            applyBlurBackground(this, binding.backgroundBlur)
        }
    }

    /**
     * The percentage span is scaled by canvas height and then grown by half again. For a height of
     * 1000 with a = 10 and ba = 30: 1000 * 20 / 100 = 200, plus 100 gives 300.
     */
    private fun percentHeight(a: Float, ba: Float): Float{
        var width: Float = binding.mainRel.height.toFloat()
        width = width * (ba-a)
        width/=100
        width+=width/2
        return width
    }

    private fun exportBitmap(bitmap: Bitmap, exportMode: Boolean) {

        // saveFile runs off the main thread. The UI is reset only when it reports success; on
        // failure no callback step runs.
        lifecycleScope.executeAsyncTask(
            onPreExecute = {
            },
            inBackground = {
                saveFile(this, bitmap, exportMode)
            },
            onPostExecute = { onResult ->
                if (onResult) {
                    onSaveComplete(this)
                    // The loading dialog is dismissed only if it exists and is showing, because
                    // dismissing in other states is not needed.
                    val dialog = getLoadingDialog(this).getDialog()
                    if (dialog != null && dialog.isShowing) dialog.dismiss()
                    clearSelection()
                    binding.designToolView.setCurrentTool(ToolType.NONE)
                    refreshLayout(this)
                }
            }
        )
    }



    private var canvasHeight2: Float = 0.0f

    /**
     * Alpha values use the 0 to 255 range, so 255 is fully opaque and 127 is about half.
     */
    private var bgOpacity = 255
    private var effectAlpha = 127


    /**
     * Unlike percentHeight, there is no extra half. For a width of 800 with a = 10 and ba = 30:
     * 800 * 20 / 100 = 160. A ba below a gives a negative result.
     */
    private fun percentWidth(a: Float, ba: Float): Float {
        var width: Float = binding.mainRel.width.toFloat()
        width = width * (ba-a)
        width/=100
        return width
    }


    private fun saveBitmapToFile(raw: Bitmap): String {
        try {
            val dir = StorageHelper.getOutputDirectory(this)
            val timeStamp =  System.currentTimeMillis()
            val file = File(dir, "raw1-$timeStamp.png")
            var fullPath = ""
            var outputStream: FileOutputStream? = null
            fullPath = file.absolutePath
            // A failure while writing is only logged, and the path is still returned, so a
            // non-empty result does not prove the file was written.
            try {
                // The timestamped name rarely collides, but an existing file is removed so the
                // write starts from an empty file.
                if (file.exists()) file.delete()
                outputStream = FileOutputStream(file)
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                raw.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return fullPath
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }


    private var temp:String = ""


    private fun saveUserTemplate() {
        try {
            // The counter is bumped before use, so the first snapshot gets TEMPLATE_ID 1.
            selectedIndex++
            val userTemplate = TemplateInfoUR()
            userTemplate.THUMB_URI = ""
            userTemplate.TEMPLATE_ID = selectedIndex
            userTemplate.FRAME_NAME = caption
            userTemplate.RATIO = ratio
            userTemplate.PROFILE_TYPE = author
            // The seek value is stored as text, so a seekValue of 90 is saved as "90".
            userTemplate.SEEK_VALUE = seekValue.toString() + ""
            userTemplate.TYPE = "USER"
            userTemplate.TEMP_PATH = fontName
            userTemplate.TEMPCOLOR = backgroundColor
            userTemplate.OVERLAY_NAME = backgroundEffect
            userTemplate.OVERLAY_OPACITY = bgOpacity
            val textList = ArrayList<f_2>()
            val elementList = ArrayList<ElementInfo>()
            // The loop index is stored as each item's position, so the saved lists keep the
            // stacking order of binding.mainRel.stickers. Stickers that are neither g_2 nor b_2
            // are left out.
            for (i in binding.mainRel.stickers.indices) {
                // A sticker that is not a d_2 throws here, and the catch below abandons the whole
                // snapshot.
                val sticker = binding.mainRel.stickers[i] as d_2
                if (sticker is g_2) {
                    val textInfo = sticker.N()
                    textInfo.h0(getColorValue())
                    textInfo.X(i)
                    textInfo.m0("TEXT")
                    textList.add(textInfo)
                } else if (sticker is b_2) {
                    val elementInfo = sticker.v()
                    elementInfo.setTemplateId(getColorValue())
                    elementInfo.setType("STICKER")
                    elementInfo.setPosition(i)
                    elementList.add(elementInfo)
                }
            }
            userTemplate.textInfoArrayList = textList
            userTemplate.elementInfoArrayList = elementList
            // The snapshot is appended before saveDraft runs, so saveDraft sees it.
            redoStack.add(userTemplate)
            saveDraft()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }
    }

    private var adLoaded: Boolean = true
    private var fontName : String = ""

    private fun saveDesign(hasEffect: Boolean, exportMode: Boolean){
        dialog.show(this, "Saving...")
        // hasEffect receives the flag that bindStandard and bindSd set, and exportMode the one
        // that bindHd and bindJpg set. Both parts of currentFont must parse as Int; a value
        // without a colon or with non-numeric parts throws here.
        if (hasEffect && !currentFont.isNullOrEmpty()) {
            // The size is stored as "width:height"
            val parts = currentFont!!.split(":").toTypedArray()
            val newWidth = Integer.parseInt(parts[0])
            val newHeight = Integer.parseInt(parts[1])
            val layoutParams = binding.mainRel.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = newWidth
            layoutParams.height = newHeight
            binding.mainRel.layoutParams = layoutParams
            binding.mainRel.invalidate()
            // The new size only takes effect after a layout pass, so capturing is deferred until
            // then rather than done right after setting the params.
            binding.mainRel.doOnPreDraw {
                binding.mainRel.requestLayout()
            }
            binding.mainRel.doOnLayout {
                val bmp = captureStickerView(this, binding.mainRel)
                if (bmp != null) {
                    applyBitmap(this, bmp, exportMode)
                } else {
                    // If the first capture yields no bitmap, it is retried once on the following
                    // layout. A second null exports nothing.
                    binding.mainRel.doOnNextLayout {
                        val b2 = captureStickerView(this, binding.mainRel)
                        if (b2 != null) {
                            applyBitmap(this, b2, exportMode)
                        }
                    }
                }
            }
            // Returning here keeps the plain capture below from also exporting at the unresized
            // size.
            return
        }

        // A null capture skips the export entirely.
        var b: Bitmap? = captureView(binding.mainRel)
        if (b != null) {
            exportBitmap(b, exportMode)
        }
    }

    /**
     * Same collection as saveUserTemplate, but written into templateInfo. stickerDuration is
     * narrowed with toInt, so values beyond the Int range wrap.
     */
    private fun applyDuration(stickerDuration: Long, templateInfo: TemplateDatabase) {
        val mutableList: MutableList<d_2> = binding.mainRel.stickers
        for (i in mutableList.indices) {
            val sticker1:d_2 = mutableList[i]
            if (sticker1 is g_2) {
                val textInfo: f_2 = sticker1.N()
                textInfo.h0(stickerDuration.toInt())
                textInfo.X(i)
                textInfo.m0("TEXT")
                templateInfo.addTextInfo(textInfo)
            } else if (sticker1 is b_2) {
                val elementInfo = sticker1.v()
                elementInfo.setTemplateId(stickerDuration.toInt())
                elementInfo.setType("STICKER")
                elementInfo.setPosition(i)
                templateInfo.addElementInfo(elementInfo)
            }
        }
    }


    private var canvasHeight : Float = 0.0f


    private val colorLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult -> onStickerPicked(this, result) }


    /**
     * Every branch returns angle - 360, so the result is not limited to a range: 450 gives 90, 90
     * gives -270, 360 gives 0, and 800 gives 440.
     */
    private fun normalizeAngle(angle: Float): Float {
        return if (angle > 360f) {
            val excess = 720f - angle

            360f - excess
        } else if (angle < 360f) {
            val shortfall = 360f - angle
            0f - shortfall
        } else {
            0f
        }
    }

}
