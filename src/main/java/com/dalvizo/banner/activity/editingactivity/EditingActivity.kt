/*
 * Runs the poster editor: a sticker canvas (mainStickerView) holds text and image layers over a
 * background bitmap or colour, and panels, seek bars and dialogs edit the selected layer. onCreate
 * reads the intent, then waits for the canvas's first layout to record its size before it takes
 * one of three start paths that load a background and, for "created" loads, the template layers in
 * order. Edits feed refreshEditor, which appends a TemplateInfoUR snapshot to undoStack; undo and
 * redo move snapshots between undoStack and redoStack, and applyTemplate rebuilds the canvas with
 * restoringLayers set. Saving captures the canvas to a bitmap, writes it to the gallery and the
 * template database, then shows an interstitial ad or the share screen. The companion object keeps
 * static view and bitmap references plus forwarding helpers, so outside callers can reach private
 * state of a given instance.
 */
package com.dalvizo.banner.activity.editingactivity

import adapter.FontAdapter
import ads.AdsStatus
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Layout
import android.text.TextPaint
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.doOnNextLayout
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.async.TemplateContent
import app.databinding.DalviZoBinding
import async.executeAsyncTask
import callbacks.EditorListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.dalvizo.banner.R
import com.dalvizo.banner.ToolType
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.activity.backgroundactivity.BGImageActivity
import com.dalvizo.banner.activity.shareactivity.ShareImageActivity
import com.dalvizo.banner.activity.stickeractivity.StickerImageActivity
import com.dalvizo.banner.model.Sticker_info
import com.dalvizo.banner.model.TemplateInfoUR
import com.dalvizo.banner.model.Text_info
import com.dalvizo.banner.view.BottomToolView
import com.dalvizo.banner.view.FitEditText
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextInfo
import com.xiaopo.flying.sticker.TextSticker
import common.StickerIds
import database.SavedTemplate
import database.TemplateDatabase
import element.ElementInfo
import fragment.LayerListFragment
import fragment.LayerPanel
import fragment.ToolFragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.ColorChangeListener
import listener.FontSelectListener
import touch.RepeatTouchListener
import utils.AdUtils
import utils.AppConfig
import utils.BitmapUtils
import utils.ImageUtils
import utils.Preferences
import utils.StorageHelper
import yuku.ambilwarna.AmbilWarnaDialog

/**
 * Editor screen. Buttons route through onClick, colour picks through ColorChangeListener, and the
 * bottom bar through BottomToolListener.
 * Handles every click in the poster editor, along with color changes and bottom tool choices.
 */
@Suppress("DEPRECATION")
class EditingActivity : BaseActivity(),
    View.OnClickListener,
    ColorChangeListener,
    EditorListener,
    BottomToolView.BottomToolListener {
    /**
     * Owns the loading dialog: saveDesign shows "Saving..." and onCreate shows the please-wait
     * text for templates, and the save and load paths later fetch it through getDialog() to
     * dismiss it.
     */
    private val dialogHelper: AppConfig = AppConfig()
    /**
     * Text rows from the "text" intent extra. loadTemplate reads this list by the same index as
     * data.texts, so it must hold at least as many entries as the template's texts or the !! and
     * get() calls there throw.
     */
    private var textList: ArrayList<Text_info>? = ArrayList()
    /**
     * Element snapshots handed in by applyTemplate and read by loadElementsAndTexts when the
     * canvas is rebuilt.
     */
    private var colorItems = ArrayList<ElementInfo>()
    /**
     * Text snapshots handed in by applyTemplate; loadElementsAndTexts merges them with colorItems
     * by order.
     */
    private var stickers = ArrayList<TextInfo>()
    /**
     * First entry of the "template" extra, set in onCreate only when cat_id is non-zero;
     * loadTemplate builds layers from it when getCatId() is non-zero.
     */
    private var templateContent: TemplateContent? = null
    /**
     * Aspect ratio string: onCreate hands it to ConstraintSet.setDimensionRatio,
     * openBackgroundPicker passes it as "isRatio", and refreshEditor and savePoster store it.
     */
    private var ratio: String? = null


    /**
     * Stored as PROFILE_TYPE in snapshots and as the author name on save; onBackgroundPicked sets
     * it to "Temp_Path" when an image is picked.
     */
    private var profileType: String? = null
    /**
     * Uri of the last image written by saveBitmapToGallery; openShareScreen passes it as the
     * intent data, so it stays null until a save has run.
     */
    private var imageUri: Uri? = null



    /**
     * Name of the overlay drawable; onBackgroundSelected resolves it with getIdentifier,
     * resetBackgroundEffect clears it to "", and snapshots store it as OVERLAY_NAME.
     */
    private var backgroundEffect: String? = null
    /**
     * Target size as "width:height", read from the "saveSize" extra and parsed by saveDesign only
     * for HD saves.
     */
    private var saveSize: String? = null
    /**
     * The 29 swatches shared by the sticker, shadow and text colour pickers; setupViews parses
     * each with Color.parseColor, so every entry must be a valid colour string.
     */
    private var colorHexes: Array<String> = arrayOf(
        "#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#ffee90", "#ffd700",
        "#daa520", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32", "#3cb371",
        "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666",
        "#ff3333", "#ff0033", "#cc0033"
    )
    /**
     * Start colour of the text colour dialog; syncControls copies the selected text's colour here
     * and the dialog's OK writes the pick back.
     */
    private var colorIndex: Int = Color.BLUE
    /**
     * Start colour of the shadow colour dialog; setMaxX writes it, both from syncControls with the
     * shadow colour and from the dialog's OK.
     */
    private var opacity: Int = Color.BLACK

    private var fillColor = Color.BLACK


    /**
     * Template id used for loading and snapshots: setSelectedIndex and loadSavedTemplate set it,
     * refreshEditor increments it before each snapshot, and loadTemplateLayers loads the layers
     * stored under it.
     */
    private var selectedIndex = 0
    /**
     * History of canvas states; refreshEditor appends one entry per call, and the last entry is
     * the state on screen.
     */
    private var undoStack: ArrayList<TemplateInfoUR?> = ArrayList()
    /**
     * Filled by undoTemplate and drained from the end by redoTemplate.
     */
    private var redoStack = ArrayList<TemplateInfoUR?>()

    private var undoCount = 0
    private var maxValue = 0
    private var minValue = 0

    /**
     * Set by the load callbacks in loadInterstitialAd; while null, showInterstitialOrShare opens
     * the share screen directly.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * While true, the onStickerAdded listener skips snapshots and addTextWith copies stored sizes
     * instead of refitting; loadTemplate and addLayersInOrder clear it after all layers are added.
     */
    private var restoringLayers: Boolean = false

    /**
     * Set true at the end of loadTemplate; until then onStickerReplaced takes no snapshot.
     */
    private var templateLoaded: Boolean = false


    private val launcher1 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
    }

    /**
     * Replaced by loadSavedTemplate with the "USER" templates, then indexed by position.
     */
    private var savedTemplates: java.util.ArrayList<SavedTemplate> = java.util.ArrayList()



    /**
     * Stored as a string in snapshots and saved templates; loadSavedTemplate restores it with
     * Integer.parseInt.
     */
    private var seekValue: Int = 90
    /**
     * Set through setTextValue and saved as FRAME_NAME and as the saved template's name.
     */
    private var caption: String = ""
    private lateinit var binding: DalviZoBinding

    /**
     * List index as a string, set in onCreate only when cat_id is 0 and parsed by
     * loadSavedTemplate.
     */
    private var position: String? = null

    /**
     * Gate for the sticker opacity bar: syncControls clears it before setting the bar's progress,
     * so that programmatic change is not written back to the sticker.
     */
    private var stickerOpacityEnabled = false



    /**
     * These static helpers take the activity as a parameter. Code outside the class can then reach
     * private members like binding, textZoomProgress and stickerZoomProgress through them.
     */
    companion object {
        private val mSingleFrame = AtomicInteger(0)
        /**
         * Static reference to layerListView, set in onCreate; slideOutLayerList, hideFrameLayout
         * and onBackPressed use it with !!, so they must not run before onCreate.
         */
        private var frameLayout: FrameLayout? = null

        /**
         * Set to binding.mainStickerView in onCreate and exposed as a JvmField for static access.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var stickerView: StickerView? = null
        /**
         * Of these three, backgroundBitmap is written by showBitmap; releaseBitmaps recycles
         * whichever of the three is non-null and nulls the field.
         */
        private var cachedBitmap: Bitmap? = null
        private var backgroundBitmap: Bitmap? = null
        private var sharedBitmap: Bitmap? = null



        /**
         * These setters write private fields of the given instance.
         */
        fun setRestoringLayers(appEditor: EditingActivity, loading: Boolean) {
            // setRestoringLayers(true) makes the onStickerAdded listener skip snapshots and makes
            // addTextWith keep stored sizes until the flag is cleared.
            appEditor.restoringLayers = loading
        }
        fun setOverlayName(appEditor: EditingActivity, overlayname: String) {
            appEditor.backgroundEffect = overlayname
        }


        fun setProfileType(appEditor: EditingActivity, profiletype: String) {
            appEditor.profileType = profiletype
        }

        fun setRatio(appEditor: EditingActivity, ratio: String) {
            appEditor.ratio = ratio
        }

        /**
         * textRotationEnabled gates rotationSeekBar: when it is true, the bar's next change
         * rotates the current sticker.
         */
        fun setTextRotationEnabled(appEditor: EditingActivity, textRotationEnabled: Boolean) {
            appEditor.textRotationEnabled = textRotationEnabled
        }


        /**
         * The argument goes into stickerRotationEnabled, which gates rotationStickerSeekBar the
         * same way.
         */
        fun setStickerRotationEnabled(appEditor: EditingActivity, showAds: Boolean) {
            appEditor.stickerRotationEnabled = showAds
        }
        fun setSeekValue(appEditor: EditingActivity, seekValue: Int) {
            appEditor.seekValue = seekValue
        }
        /**
         * shadowRadiusEnabled gates shadowSeekBar; the bar's own listener calls this setter with
         * true after each change.
         */
        fun setShadowRadiusEnabled(appEditor: EditingActivity, showGuide: Boolean) {
            appEditor.shadowRadiusEnabled = showGuide
        }




        fun setSavedTemplates(appEditor: EditingActivity, list: java.util.ArrayList<SavedTemplate>) {
            appEditor.savedTemplates = list
        }


        /**
         * exportBitmap calls this after a successful save.
         */
        fun showInterstitialOrShare(appEditor: EditingActivity) {
            appEditor.showInterstitialOrShare()
        }

        /**
         * The passed sticker is not used: onStickerSelected opens the dialog for the view's
         * current sticker.
         */
        fun onStickerSelectedStatic(activity: EditingActivity, s: TextSticker) {
            activity.onStickerSelected(s)
        }

        fun syncControls(activity: EditingActivity) {
            activity.syncControls()
        }

        private fun choosePng(
            isPng: Ref.BooleanRef,
            binding: TextView,
            activity: EditingActivity,
            onBinding: TextView,
            binding0: View
        ) {
            // This sets isPng to true and swaps the two buttons' text colours and backgrounds.
            // chooseJpg does the reverse and clears the flag.
            isPng.element = true
            // In showSaveDialog, both choosePng and chooseJpg receive selectPng as binding and
            // selectJpg as onBinding, so each call restyles both labels; binding0 is the clicked
            // view and goes unused.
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

        private fun chooseJpg(
            isPng: Ref.BooleanRef,
            binding: TextView,
            activity: EditingActivity,
            onBinding: TextView,
            binding0: View
        ) {
            // Leaves isPng false, which saveBitmapToGallery turns into JPEG with the "image/jpeg"
            // type or a ".jpg" name.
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

        private fun chooseOriginalSize(
            isHd: Ref.BooleanRef,
            binding: TextView,
            activity: EditingActivity,
            onBinding: TextView,
            binding0: View
        ) {
            // This clears isHd and styles the pair like choosePng. chooseHdSize sets isHd and styles the
            // pair like chooseJpg.
            isHd.element = false
            // In showSaveDialog, binding is selectLarge and onBinding is selectSmall for both size
            // handlers; the drawables are the same ones the format pair uses.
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

        private fun chooseHdSize(
            isHd: Ref.BooleanRef,
            binding: TextView,
            activity: EditingActivity,
            onBinding: TextView,
            binding0: View
        ) {
            // Leaves isHd true, so saveDesign resizes the canvas to saveSize before capturing,
            // when saveSize is set.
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


        private fun onSaveConfirmed(
            dialog: AlertDialog,
            activity: EditingActivity,
            isHd: Ref.BooleanRef,
            isPng: Ref.BooleanRef,
            binding: View
        ) {
            // The choice dialog closes before saveDesign shows its own loading dialog. Confirming
            // without tapping any label saves PNG at view size, because showSaveDialog starts with
            // isPng true and isHd false.
            dialog.dismiss()
            activity.saveDesign(isHd.element, isPng.element)

        }

        private fun hideFrameLayout() {
            // Throws if frameLayout is still null; slideOutLayerList posts this 250 ms after
            // starting its slide.
            frameLayout!!.visibility = View.GONE
        }

        @JvmStatic
        fun loadBackgroundImage(
            editingActivity: EditingActivity,
            overlayName: String?,
            path: String,
            mode: String
        ) {
            // A null overlay name is passed on as an empty string.
            editingActivity.loadBackgroundImage(overlayName ?: "", path, mode)
        }

        @JvmStatic
        fun getBinding(editingActivity: EditingActivity): DalviZoBinding {
            // binding is lateinit, so calling this before onCreate has inflated it throws
            // UninitializedPropertyAccessException.
            return editingActivity.binding
        }

        @JvmStatic
        fun getTextZoomProgress(editingActivity: EditingActivity): Float {
            // Last progress of scaleSeekBar; its listener compares new progress against it to pick
            // the zoom direction.
            return editingActivity.textZoomProgress
        }

        @JvmStatic
        fun getStickerZoomProgress(editingActivity: EditingActivity): Float {
            // Last progress of scaleStickerSeekBar, used the same way for image stickers.
            return editingActivity.stickerZoomProgress
        }

        @JvmStatic
        fun applyBackground(
            editingActivity: EditingActivity,
            overlayName: String?,
            path: String,
            mode: String
        ) {
            // A null overlay name becomes an empty string, as in loadBackgroundImage.
            editingActivity.applyBackground(overlayName ?: "", path, mode)
        }

        private fun onTextDialogCancel(
            editingActivity: EditingActivity,
            dialog: Dialog,
            view: View
        ) {
            // A cancel while the text tools are active keeps the selection and panel; any other
            // tool clears them.
            if (editingActivity.binding.designToolView.currentTool != ToolType.TEXT) {
                editingActivity.clearSelection()
            }
            dialog.dismiss()
        }

        private fun onAddTextConfirm(
            editingActivity: EditingActivity,
            editText: FitEditText,
            dialog: Dialog,
            view: View
        ) {
            // Stickers are appended with addSticker, so the last list entry is the newest one added.
            if (editingActivity.binding.mainStickerView.stickers != null && editingActivity.binding.mainStickerView.stickers.size > 0) {
                // Reads the last sticker only to take its order.
                val lastSticker =
                    editingActivity.binding.mainStickerView.stickers[editingActivity.binding.mainStickerView.stickers.size - 1]
                val stickerModel = TextInfo()
                stickerModel.setText(editText.text.toString())
                stickerModel.setTextColor(Color.BLACK)
                // The new model's order is one above the last sticker's getOrder(). When there are
                // no stickers, the else branch uses setOrder(0) instead.
                stickerModel.setOrder(lastSticker.getOrder() + 1)
                stickerModel.setTextSize(80f)
                stickerModel.setFontName("Poppins-Regular.ttf")
                stickerModel.setAlignment(2)
                stickerModel.setScale(1f)
                stickerModel.setOpacity(255)
                stickerModel.setCurve(0f)
                stickerModel.setLetterSpacing(0f)
                stickerModel.setLineSpacing(1f)

                // The sticker is built on the application context, not on the activity.
                val flying = TextSticker(editingActivity.applicationContext)

                // The text and font go on before the remaining style values and before setTextInfo()
                // attaches the model.
                flying.setText(stickerModel.getText())
                flying.setTypeface(editingActivity.loadFont(stickerModel.fontName))

                flying.setTextColor(stickerModel.getTextColor())
                flying.setTextSize(stickerModel.getTextSize())
                flying.setMinTextSize(stickerModel.getTextSize())
                flying.setLetterSpacing(stickerModel.getLetterSpacing())
                flying.setLineSpacingExtra(stickerModel.getLineSpacing())
                flying.setScale(stickerModel.getScale())
                // Only alignment values 1, 2 and 3 set an alignment. Any other value leaves the new
                // sticker's alignment at whatever TextSticker starts with.
                if (stickerModel.getAlignment() == 2) {
                    flying.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                } else if (stickerModel.getAlignment() == 1) {
                    flying.setTextAlign(Layout.Alignment.ALIGN_NORMAL)
                } else if (stickerModel.getAlignment() == 3) {
                    flying.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE)
                }
                flying.setTextInfo(stickerModel)
                flying.fitToText()
                flying.fitToText()
                // There is no refreshEditor call here; any snapshot for the new layer is left to
                // the view's listeners registered in onCreate.
                editingActivity.binding.mainStickerView.addSticker(flying)
                // Switches the bottom panel from the image tools to the text tools when the text
                // tools are hidden.
                if (editingActivity.binding.hsvText.visibility == View.GONE) {
                    editingActivity.binding.hsvText.visibility = View.VISIBLE
                    editingActivity.binding.textEditingLayout.visibility = View.VISIBLE
                    editingActivity.binding.hsvSticker.visibility = View.GONE
                    editingActivity.binding.stickerEditingLayout.visibility = View.GONE
                }
                // The show animation plays only when the tools are not already visible, so adding
                // a second text does not replay it.
                if (editingActivity.binding.frameTools.visibility != View.VISIBLE) {
                    editingActivity.binding.frameTools.startAnimation(editingActivity.showAnimation)
                    editingActivity.binding.frameTools.visibility = View.VISIBLE
                }
                // With the tool set to TEXT, onStickerChanged returns early for text stickers, and
                // the dialog cancels keep the selection.
                editingActivity.binding.designToolView.currentTool = ToolType.TEXT
            } else {
                val stickerModel = TextInfo()
                stickerModel.setText(editText.text.toString())
                stickerModel.setTextColor(Color.BLACK)
                // With no stickers on the canvas the first text starts at order 0.
                stickerModel.setOrder(0)
                stickerModel.setTextSize(80f)
                stickerModel.setFontName("Poppins-Regular.ttf")
                stickerModel.setAlignment(2)
                stickerModel.setScale(1f)
                stickerModel.setOpacity(255)
                stickerModel.setCurve(0f)
                stickerModel.setLetterSpacing(0f)
                stickerModel.setLineSpacing(1f)

                val flying = TextSticker(editingActivity.applicationContext)
                flying.setText(stickerModel.getText())
                // The no-sticker path sets setOrder(0) and setScale(1f) directly on the sticker,
                // where the other path copies the scale from the model.
                flying.setOrder(0)


                flying.setTypeface(editingActivity.loadFont(stickerModel.fontName))
                flying.setLetterSpacing(stickerModel.getLetterSpacing())
                flying.setLineSpacingExtra(stickerModel.getLineSpacing())
                flying.setTextColor(stickerModel.getTextColor())
                flying.setTextSize(stickerModel.getTextSize())
                flying.setMinTextSize(stickerModel.getTextSize())
                flying.setScale(1f)
                if (stickerModel.getAlignment() == 2) {
                    flying.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                } else if (stickerModel.getAlignment() == 1) {
                    flying.setTextAlign(Layout.Alignment.ALIGN_NORMAL)
                } else if (stickerModel.getAlignment() == 3) {
                    flying.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE)
                }
                flying.setTextInfo(stickerModel)
                flying.fitToText()
                flying.fitToText()
                editingActivity.binding.mainStickerView.addSticker(flying)
                if (editingActivity.binding.hsvText.visibility == View.GONE) {
                    editingActivity.binding.hsvText.visibility = View.VISIBLE
                    editingActivity.binding.textEditingLayout.visibility = View.VISIBLE
                    editingActivity.binding.hsvSticker.visibility = View.GONE
                    editingActivity.binding.stickerEditingLayout.visibility = View.GONE
                }
                if (editingActivity.binding.frameTools.visibility != View.VISIBLE) {
                    editingActivity.binding.frameTools.startAnimation(editingActivity.showAnimation)
                    editingActivity.binding.frameTools.visibility = View.VISIBLE
                }
                editingActivity.binding.designToolView.currentTool = ToolType.TEXT
            }
            // The dialog closes only after the sticker is added and the panels updated.
            dialog.dismiss()
        }

        private fun onEditTextCancel(
            editingActivity: EditingActivity,
            dialog: Dialog,
            view: View
        ) {
            // Same rule as onTextDialogCancel: only a tool other than TEXT clears the selection.
            if (editingActivity.binding.designToolView.currentTool != ToolType.TEXT) {
                editingActivity.clearSelection()
            }
            dialog.dismiss()
        }

        private fun onEditTextConfirm(
            flying: TextSticker,
            editText: FitEditText,
            editingActivity: EditingActivity,
            dialog: Dialog,
            view: View
        ) {
            // When flying.getText() is non-empty, flying itself is updated, and only if the input has a
            // visible character. When getText() is empty, flying is left alone and a new sticker is
            // added instead. That branch has no blank check, so it adds even an empty text.
            if (!(flying.getText() == "")) {
                val obj: String = editText.text.toString()
                // Trims characters up to ' ' from both ends before checking for content
                var endIndex: Int = obj.length - 1
                // Example: "  hi \n" (length 6) moves startIndex from 0 to 2 at 'h', then endIndex
                // from 5 down to 3 at 'i'; subSequence(2, 4) is "hi". For "   ", startIndex runs
                // past endIndex and the empty result leaves the sticker unchanged.
                var startIndex = 0
                var startFound = false
                while (startIndex <= endIndex) {
                    val index = if (!startFound) startIndex else endIndex
                    val match = obj[index] <= ' '
                    if (!startFound) {
                        if (!match) {
                            startFound = true
                        } else {
                            startIndex++
                        }
                    } else if (!match) {
                        break
                    } else {
                        endIndex--
                    }
                }
                val hasText = obj.subSequence(startIndex, endIndex + 1).toString().length > 0
                if (hasText) {
                    // The text is stored untrimmed, so leading and trailing spaces and line breaks
                    // stay in the sticker.
                    flying.setText(editText.text.toString());
                    flying.layoutText()
                    // layoutText rebuilds the text layout and postInvalidate redraws the canvas;
                    // no snapshot is taken here.
                    editingActivity.binding.mainStickerView.postInvalidate()
                }
            } else {
                // With stickers present, the new one takes one more than the last sticker's order,
                // as in onAddTextConfirm.
                if (editingActivity.binding.mainStickerView.stickers != null && editingActivity.binding.mainStickerView.stickers.size > 0) {
                    val lastSticker =
                        editingActivity.binding.mainStickerView.stickers[editingActivity.binding.mainStickerView.stickers.size - 1]
                    val stickerModel = TextInfo()
                    stickerModel.setText(editText.text.toString())
                    stickerModel.setTextColor(Color.BLACK)
                    stickerModel.setOrder(lastSticker.getOrder() + 1)
                    stickerModel.setTextSize(80f)
                    stickerModel.setFontName("Poppins-Regular.ttf")
                    stickerModel.setAlignment(2)
                    stickerModel.setScale(1f)
                    stickerModel.setOpacity(255)
                    stickerModel.setCurve(0f)
                    stickerModel.setLetterSpacing(0f)
                    stickerModel.setLineSpacing(1f)

                    // Same defaults as onAddTextConfirm: black, size 80, "Poppins-Regular.ttf",
                    // centred, full opacity, no curve.
                    val newSticker = TextSticker(editingActivity.applicationContext)


                    newSticker.setText(stickerModel.getText())
                    newSticker.setTypeface(editingActivity.loadFont(stickerModel.fontName))
                    newSticker.setTextColor(stickerModel.getTextColor())
                    newSticker.setTextSize(stickerModel.getTextSize())
                    newSticker.setMinTextSize(stickerModel.getTextSize())
                    newSticker.setLetterSpacing(stickerModel.getLetterSpacing())
                    newSticker.setLineSpacingExtra(stickerModel.getLineSpacing())
                    newSticker.setScale(stickerModel.getScale())
                    if (stickerModel.getAlignment() == 2) {
                        newSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                    } else if (stickerModel.getAlignment() == 1) {
                        newSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL)
                    } else if (stickerModel.getAlignment() == 3) {
                        newSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE)
                    }
                    // In the edit path layoutText() runs before setTextInfo() attaches the model, while
                    // the add path calls setTextInfo() first and fitToText() after it. Keep each order as it is.
                    newSticker.layoutText()
                    newSticker.setTextInfo(stickerModel)
                    editingActivity.binding.mainStickerView.addSticker(newSticker)
                } else {
                    val stickerModel = TextInfo()
                    stickerModel.setText(editText.text.toString())
                    stickerModel.setTextColor(Color.BLACK)
                    stickerModel.setOrder(0)
                    stickerModel.setTextSize(80f)
                    stickerModel.setFontName("Poppins-Regular.ttf")
                    stickerModel.setAlignment(2)
                    stickerModel.setScale(1f)
                    stickerModel.setOpacity(255)
                    stickerModel.setCurve(0f)
                    stickerModel.setLetterSpacing(0f)
                    stickerModel.setLineSpacing(1f)

                    val newSticker = TextSticker(editingActivity.applicationContext)

                    newSticker.setText(stickerModel.getText())
                    newSticker.setOrder(0)


                    newSticker.setTypeface(editingActivity.loadFont(stickerModel.fontName))
                    newSticker.setLetterSpacing(stickerModel.getLetterSpacing())
                    newSticker.setLineSpacingExtra(stickerModel.getLineSpacing())
                    newSticker.setTextColor(stickerModel.getTextColor())
                    newSticker.setTextSize(stickerModel.getTextSize())
                    newSticker.setMinTextSize(stickerModel.getTextSize())
                    newSticker.setScale(1f)
                    if (stickerModel.getAlignment() == 2) {
                        newSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                    } else if (stickerModel.getAlignment() == 1) {
                        newSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL)
                    } else if (stickerModel.getAlignment() == 3) {
                        newSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE)
                    }
                    newSticker.layoutText()
                    newSticker.setTextInfo(stickerModel)
                    editingActivity.binding.mainStickerView.addSticker(newSticker)
                }
            }
            // These panel steps run after either branch, so the text tools are shown even when the
            // edit changed nothing.
            if (editingActivity.binding.hsvText.visibility == View.GONE) {
                editingActivity.binding.hsvText.visibility = View.VISIBLE
                editingActivity.binding.textEditingLayout.visibility = View.VISIBLE
                editingActivity.binding.hsvSticker.visibility = View.GONE
                editingActivity.binding.stickerEditingLayout.visibility = View.GONE
            }
            if (editingActivity.binding.frameTools.visibility != View.VISIBLE) {
                editingActivity.binding.frameTools.startAnimation(editingActivity.showAnimation)
                editingActivity.binding.frameTools.visibility = View.VISIBLE
            }
            editingActivity.binding.designToolView.currentTool = ToolType.TEXT
            dialog.dismiss()
        }

        private fun onStickerColorPicked(
            activity: EditingActivity,
            position: Int
        ) {
            // The position argument is the colour int from stickerColorPicker, passed on
            // unchanged.
            activity.applyStickerColorFilter(position)
        }

        private val onShadowColorPicked = { activity: EditingActivity, position: Int ->
            activity.applyShadowColor(position)
        }

        private fun hideLayerList(activity: EditingActivity) {
            // Hides the list with no animation; img_layers posts this 200 ms after its slide-out.
            activity.binding.layerListView.visibility = View.GONE
        }

        private fun moveBackgroundLeft(activity: EditingActivity, v: View) {
            // Each repeat moves by 2 px through mainStickerView.move, the same call nudgeLeft
            // makes; the view decides what the move applies to.
            activity.binding.mainStickerView.move(-2f, 0f)
            activity.binding.mainStickerView.invalidate()
        }

        private val moveBackgroundRight = { activity: EditingActivity, v: View ->
            activity.binding.mainStickerView.move(2f, 0f)
            activity.binding.mainStickerView.invalidate()
        }

        private val moveBackgroundUp = { activity: EditingActivity, v: View ->
            activity.binding.mainStickerView.move(0f, -2f)
            activity.binding.mainStickerView.invalidate()
        }

        private val moveBackgroundDown = { context: EditingActivity, selColor: View ->
            context.binding.mainStickerView.move(0f, 2f)
            context.binding.mainStickerView.invalidate()
        }

        private fun onLeaveConfirmed(activity: EditingActivity, dialog: Dialog, view: View) {
            // finish() runs before dismiss(), so the dialog is dismissed while the activity is
            // already finishing.
            activity.finish()
            dialog.dismiss()
        }

        /**
         * Background picker result: either an image uri or a hex colour
         */
        private val onBackgroundPicked: (EditingActivity, ActivityResult) -> Unit = { activity, result ->
            val resultCode = result.resultCode

            if (resultCode == Activity.RESULT_OK) {
                // With the tool set to NONE first, the clearSelection check at the end of this
                // lambda is skipped on success; on cancel the tool is still BACKGROUND from
                // openBackgroundPicker, so the selection is cleared.
                activity.binding.designToolView.currentTool =
                    ToolType.NONE
                // A RESULT_OK result without an Intent makes this !! throw.
                val intent = result.data!!
                val uri = intent.data

                if (uri != null) {
                    // profileType is set to "Temp_Path" for a picked image and is stored later as
                    // the template's profile.
                    activity.profileType = "Temp_Path"
                    // An empty backgroundColor is what applyBackground reads as an image
                    // background.
                    activity.backgroundColor = ""
                    // The sticker view draws over the image: a colour picked before goes with it.
                    activity.binding.mainStickerView.setBackgroundStyle(null)
                    // The picked image loads at full size, skipping the memory cache;
                    // processBitmap then resizes it to the canvas and the "nonCreated" mode keeps
                    // showBitmap from reloading the layers.
                    Glide
                        .with(activity.applicationContext)
                        .asBitmap()
                        .apply(
                            RequestOptions()
                                .override(Target.SIZE_ORIGINAL)
                                .skipMemoryCache(true)
                        )
                        .load(uri)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(drawable: Drawable?) {}
                            override fun onResourceReady(
                                resource: Bitmap, transition: Transition<in Bitmap>?
                            ) {
                                activity.processBitmap(activity.backgroundEffect ?: "", "", resource, "nonCreated")
                            }
                        })
                } else {
                    // The hex extra, turned into a string by the template, is taken as the
                    // background colour when no uri came back.
                    activity.backgroundColor = "${intent.getStringExtra("hex")}"
                    // Only a non-empty string switches the view to a colour background, parsed by
                    // Color.parseColor and drawn at bgOpacity, 255 by default.
                    if (activity.backgroundColor != "") {
                        activity.binding.mainStickerView.setBackgroundStyle(StickerView.BackgroundStyle.COLOR)
                        activity.binding.mainStickerView.setBgColor(Color.parseColor(activity.backgroundColor))
                        activity.binding.mainStickerView.setBgOpacity(activity.bgOpacity)
                    }
                }
            }
            if (activity.binding.designToolView.currentTool !=
                ToolType.NONE
            ) {
                activity.clearSelection()
            }
        }

        private val onStickerPicked = { activity: EditingActivity, result: ActivityResult ->
            val resultCode = result.resultCode
            if (resultCode == Activity.RESULT_OK) {
                // addImageSticker sets the tool to ART, so after a successful pick the check below
                // clears the selection.
                val intent = result.data
                if (intent != null) {
                    // The "sticker" extra is a file path; a missing extra makes the !! throw.
                    activity.addImageSticker("", intent.getStringExtra("sticker")!!, null)
                }
                if (activity.binding.designToolView.currentTool != ToolType.NONE) {
                    activity.clearSelection()
                }
            }
            if (activity.binding.designToolView.currentTool != ToolType.NONE) {
                // Runs after either result code, so a cancelled pick also clears the tool set by
                // openStickerPicker.
                activity.clearSelection()
            }
        }

        private fun ignoreResult(result: ActivityResult) {
        }

        fun setPendingPath(activity: EditingActivity, path: String) {
            // Writes backgroundColor, which applyBackground treats as a colour string whenever it
            // is non-empty.
            activity.backgroundColor = path
        }

        // Deletes a file or a whole directory tree; stops at the first entry that can't be removed
        private fun deleteDir(file: File?): Boolean {
            // Files are deleted directly; a directory is emptied first and then deleted itself, so
            // clearCache also removes the cache directory.
            var deleted = false
            if (file != null && file.isDirectory) {
                // A null listing makes this assignment throw, and clearCache's catch swallows it.
                val children: Array<String> = file.list()
                for (child in children) {
                    if (!deleteDir(File(file, child))) {
                        return false
                    }
                }
                deleted = file.delete()
            } else if (file != null && file.isFile && file.delete()) {
                deleted = true
            }
            return deleted
        }

        fun clearCache(context: Context) {
            try {
                // Any exception from the recursive delete is swallowed.
                deleteDir(context.cacheDir)
            } catch (e: Exception) {
                // clearing the cache is best-effort
            }
        }

        fun getLongestString(array: List<String>): String? {
            // Only a strictly longer item replaces the current one, so ties keep the first: ["ab",
            // "cde", "xyz"] gives "cde". An empty list, or one of empty strings, gives null.
            var maxLength = 0
            var longest: String? = null
            for (item in array) {
                if (item.length > maxLength) {
                    maxLength = item.length
                    longest = item
                }
            }
            return longest
        }
    }

    /**
     * These four animations are loaded in onCreate; collapseAnimation plays on the shadow colour
     * layout and fadeAnimation on the shadow controller layout.
     */
    private var collapseAnimation: Animation? = null

    private var hideAnimation: Animation? = null
    private var fadeAnimation: Animation? = null

    private var showAnimation: Animation? = null

    private var ratio2: Float = 0.0f



    private var clicked = true


    /**
     * syncControls clears this before it sets rotationSeekBar's progress, so that programmatic
     * change does not rotate the sticker; the listener sets it back to true.
     */
    private var textRotationEnabled = false


    /**
     * Same gate for rotationStickerSeekBar, cleared by syncControls for image stickers.
     */
    private var stickerRotationEnabled = false



    /**
     * Registered while the activity is constructed, as registerForActivityResult requires, and
     * handled by onBackgroundPicked.
     */
    private val backgroundPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult -> onBackgroundPicked(this, result) }

    /**
     * Empty or null means an image background; otherwise it holds a colour string for
     * Color.parseColor.
     */
    private var backgroundColor: String? = null

    private var bitmap: Bitmap? = null

    private var bitmapOptions: BitmapFactory.Options? = null

    private var ratio1: Float = 0.0f


    /**
     * Created by showLayerList near the end of onCreate; the img_layers click calls refreshLayers
     * on it with !!.
     */
    private var layerController: LayerListFragment? = null

    /**
     * Built in onCreate with the starting effectAlpha, 127, and shown by onEffectToolSelected.
     */
    private var layerPanel: LayerPanel? = null



    private fun showBitmap(bitmap: Bitmap, mode: String) {
        // The canvas takes the bitmap's pixel size, so the resize in processBitmap sets the size
        // of the sticker view.
        binding.mainStickerView.layoutParams.width = bitmap.width
        binding.mainStickerView.layoutParams.height = bitmap.height
        binding.mainStickerView.postInvalidate()
        binding.mainStickerView.requestLayout()
        binding.backgroundImage.setImageBitmap(bitmap)
        // Kept for savePoster, which writes it to a file, and recycled by releaseBitmaps.
        backgroundBitmap = bitmap
        // Only "created" loads go on to add the stored layers; "nonCreated" replaces just the
        // background.
        if (mode == "created") {
            loadTemplateLayers(this, binding.backgroundBlur)
        }
    }

    private fun percentHeight(a: Float, ba: Float): Float{
        // Example: height 1000, a 0 and ba 20 give 1000 * 20 / 100 = 200, and adding half gives
        // 300, so the result is 1.5 times that percentage of the height.
        var width: Float = binding.mainStickerView.height.toFloat()
        width = width * (ba-a)
        width/=100
        width+=width/2
        return width
    }

    private fun exportBitmap(bitmap: Bitmap, isPng: Boolean) {

        // The save runs off the main thread. The UI is reset only when it reports success; on
        // failure only the loading dialog is dismissed.
        lifecycleScope.executeAsyncTask(
            onPreExecute = {
            },
            inBackground = {
                saveBitmapToGallery(bitmap, System.currentTimeMillis().toString(), isPng)
            },
            onPostExecute = { onResult ->
                if (onResult) {
                    // savePoster captures the canvas again and writes the template and its layers
                    // to the database before the UI is reset.
                    savePoster()
                    val dialog = dialogHelper.getDialog()
                    if (dialog != null && dialog.isShowing) dialog.dismiss()
                    clearSelection()
                    binding.designToolView.setCurrentTool(ToolType.NONE)
                    // Opens a loaded interstitial ad, or the share screen with the new imageUri
                    // when none is loaded.
                    showInterstitialOrShare(this)
                } else dialogHelper.getDialog()?.dismiss()
            }
        )
    }



    /**
     * Set from the sticker view's height at its first layout; processBitmap and savePoster resize
     * bitmaps to it.
     */
    private var canvasHeight = 0f

    /**
     * Alpha for a colour background, handed to setBgOpacity and stored as OVERLAY_OPACITY.
     */
    private var bgOpacity = 255
    /**
     * Alpha of the overlay effect: onEffectAlphaChanged updates it, savePoster stores it and
     * loadSavedTemplate restores it.
     */
    private var effectAlpha = 127


    private fun percentWidth(a: Float, ba: Float): Float {
        // Example: width 800, a 0 and ba 25 give 800 * 25 / 100 = 200 px.
        var width: Float = binding.mainStickerView.width.toFloat()
        width = width * (ba-a)
        width/=100
        return width
    }


    private fun saveBitmapToFile(raw: Bitmap): String {
        // Returns the written file's path, or "" when the directory lookup, the write or the
        // compression fails.
        try {
            val dir = StorageHelper.getOutputDirectory(this)
            val timeStamp =  System.currentTimeMillis()
            // Each call writes a new "raw1-<millis>.png" file.
            val file = File(dir, "raw1-$timeStamp.png")
            var fullPath = ""
            var outputStream: FileOutputStream? = null
            fullPath = file.absolutePath
            // A failure while writing returns an empty string, like any other failure here.
            try {
                if (file.exists()) file.delete()
                outputStream = FileOutputStream(file)
                // A false return from compress clears the path, so the caller gets "" just as for
                // an exception.
                if (!raw.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) fullPath = ""
            } catch (e: Exception) {
                e.printStackTrace()
                fullPath = ""
            } finally {
                // The stream closes whether or not the write succeeded.
                outputStream?.close()
            }
            return fullPath
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }


    private var temp:String = ""


    private fun refreshEditor() {
        try {
            // Each snapshot gets a new id, one above the last, and its layers are stamped with it
            // through getSelectedIndex().
            selectedIndex++
            val userTemplate = TemplateInfoUR()
            userTemplate.THUMB_URI = ""
            userTemplate.TEMPLATE_ID = selectedIndex
            userTemplate.FRAME_NAME = caption
            userTemplate.RATIO = ratio
            userTemplate.PROFILE_TYPE = profileType
            // The seek value is kept as a string, as loadSavedTemplate parses it back with
            // Integer.parseInt.
            userTemplate.SEEK_VALUE = seekValue.toString() + ""
            userTemplate.TYPE = "USER"
            // backgroundPath, backgroundColor and backgroundEffect are saved so applyTemplate's
            // callers know the background of each state.
            userTemplate.TEMP_PATH = backgroundPath
            userTemplate.TEMPCOLOR = backgroundColor
            userTemplate.OVERLAY_NAME = backgroundEffect
            userTemplate.OVERLAY_OPACITY = bgOpacity
            val textList = ArrayList<TextInfo>()
            val elementList = ArrayList<ElementInfo>()
            // The loop index is stored as each item's position, so the saved lists keep the
            // stacking order of the sticker view's stickers. Stickers that are neither TextSticker nor DrawableSticker
            // are left out.
            for (i in binding.mainStickerView.stickers.indices) {
                // Reads the stickers' own textInfo and elementInfo objects and sets their template
                // id, order and type on them.
                val sticker = binding.mainStickerView.stickers[i]
                if (sticker is TextSticker) {
                    val textInfo = sticker.textInfo
                    textInfo.setTemplateId(getSelectedIndex())
                    textInfo.setOrder(i)
                    textInfo.setType("TEXT")
                    textList.add(textInfo)
                } else if (sticker is DrawableSticker) {
                    val elementInfo = sticker.getElementInfo()
                    elementInfo.setTemplateId(getSelectedIndex())
                    elementInfo.setType("STICKER")
                    elementInfo.setPosition(i)
                    elementList.add(elementInfo)
                }
            }
            userTemplate.textInfoArrayList = textList
            userTemplate.elementInfoArrayList = elementList
            // The new state goes on the end of undoStack, making it the state undoTemplate treats
            // as current.
            undoStack.add(userTemplate)
            // saveDraft only updates the undo and redo buttons for the new stack sizes.
            saveDraft()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Throwable) {
        }
    }

    private var shadowRadiusEnabled = false
    /**
     * File path of the background image; savePoster overwrites it with the path of the raw PNG it
     * writes.
     */
    private var backgroundPath = ""

    private fun saveDesign(isHd: Boolean, isPng: Boolean){
        // The dialog shows before any capture; exportBitmap dismisses it after a save, and each
        // null capture dismisses it here.
        dialogHelper.show(this, "Saving...")
        // isHd receives the flag that chooseOriginalSize and chooseHdSize set, and isPng the one
        // that choosePng and chooseJpg set. Both parts of saveSize must parse as Int; a value
        // without a colon or with non-numeric parts throws here.
        if (isHd && !saveSize.isNullOrEmpty()) {
            // The size is stored as "width:height"
            val parts = saveSize!!.split(":").toTypedArray()
            // Example: "1080:1350" gives a canvas of 1080 by 1350 px for the capture.
            val newWidth = Integer.parseInt(parts[0])
            val newHeight = Integer.parseInt(parts[1])
            // The cast needs the sticker view's parent to use FrameLayout.LayoutParams, or it
            // throws ClassCastException.
            val layoutParams = binding.mainStickerView.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = newWidth
            layoutParams.height = newHeight
            binding.mainStickerView.layoutParams = layoutParams
            binding.mainStickerView.invalidate()
            // Before the next draw, requestLayout is asked for again so the new size is laid out.
            binding.mainStickerView.doOnPreDraw {
                binding.mainStickerView.requestLayout()
            }
            // Setting layoutParams requests a layout, so doOnLayout waits for that layout and
            // captures at the new size.
            binding.mainStickerView.doOnLayout {
                val bmp = captureView(binding.mainStickerView)
                if (bmp != null) {
                    exportBitmap(bmp, isPng)
                } else {
                    // If the first capture yields no bitmap, it is retried once on the following
                    // layout. A second null exports nothing and dismisses the loading dialog.
                    binding.mainStickerView.doOnNextLayout {
                        // This second capture runs on the layout after the one that gave a null
                        // bitmap.
                        val b2 = captureView(binding.mainStickerView)
                        if (b2 != null) {
                            exportBitmap(b2, isPng)
                        } else dialogHelper.getDialog()?.dismiss()
                    }
                }
            }
            // Without this return the immediate capture below would also run and export a second
            // image.
            return
        }

        // Captures at the current on-screen size; a null bitmap exports nothing and only the
        // loading dialog is dismissed.
        var b: Bitmap? = captureView(binding.mainStickerView)
        if (b != null) {
            exportBitmap(b, isPng)
        } else dialogHelper.getDialog()?.dismiss()
    }

    /**
     * Same collection as refreshEditor, but written into db. templateId is
     * narrowed with toInt, so values beyond the Int range wrap.
     */
    private fun saveLayers(templateId: Long, db: TemplateDatabase) {
        // The list index is stored as each layer's order, as in refreshEditor, so the saved rows
        // keep the canvas stacking order.
        val mutableList: MutableList<Sticker> = binding.mainStickerView.stickers
        for (i in mutableList.indices) {
            val sticker:Sticker = mutableList[i]
            if (sticker is TextSticker) {
                val textInfo: TextInfo = sticker.textInfo
                textInfo.setTemplateId(templateId.toInt())
                textInfo.setOrder(i)
                textInfo.setType("TEXT")
                // Each layer is written as its own row, tied to the template by the id set above.
                db.addTextInfo(textInfo)
            } else if (sticker is DrawableSticker) {
                val elementInfo = sticker.getElementInfo()
                elementInfo.setTemplateId(templateId.toInt())
                elementInfo.setType("STICKER")
                elementInfo.setPosition(i)
                db.addElementInfo(elementInfo)
            }
        }
    }


    private var canvasWidth = 0f


    /**
     * Registered at construction like backgroundPickerLauncher; results go to onStickerPicked.
     */
    private val stickerPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult -> onStickerPicked(this, result) }


    private fun normalizeAngle(angle: Float): Float {
        // Both branches reduce to angle - 360: 400 gives 360 - 320 = 40, 300 gives 0 - 60 = -60,
        // and 360 gives 0, so a curve bar at progress 360 means no curve.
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


    // Writes the bitmap to DCIM/Poster Design, through MediaStore on Android 10 and later.
    @Throws(IOException::class)
    private fun saveBitmapToGallery(
        bm: Bitmap,
        filename: String,
        isPngFormat: Boolean = false
    ): Boolean {
        // The quality value is ignored for PNG, which Android writes losslessly, and used for
        // JPEG.
        val compressionQuality = 100
        val fos: OutputStream?
        val imagesDir: String?
        var isCompressed = false
        val compressType = if (isPngFormat) {
            Bitmap.CompressFormat.PNG
        } else {
            Bitmap.CompressFormat.JPEG
        }

        // From Android 10 on, the image goes through MediaStore under DCIM/Poster Design, with no
        // file path handled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, if (isPngFormat) "image/png" else "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Poster Design")
            }
            val uri: Uri?
            val contentResolver = contentResolver
            // A null uri from insert leaves fos null, and the !! on the compress line throws.
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            fos = uri?.run { contentResolver.openOutputStream(this) }
            isCompressed = bm.compress(compressType, compressionQuality, fos!!)
            // imageUri is set for the share screen even though this method never checks the
            // compress result.
            imageUri = uri

        } else {
            // Before Android 10 the image goes straight to the public DCIM folder, and mkdir
            // creates only the last level of the path.
            imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Poster Design"
            val file = File(imagesDir)
            if (!file.exists()) {
                file.mkdir ()
            }

            // The file is named "<millis>.png" or "<millis>.jpg", after the passed filename.
            val image = File(imagesDir, "$filename.${if(isPngFormat) "png" else "jpg"}")
            fos = FileOutputStream(image)
            isCompressed = bm.compress( compressType, compressionQuality, fos )
            imageUri = Uri.fromFile(image)
            // The scan lets the system media index pick up the new file.
            MediaScannerConnection.scanFile(this, arrayOf(image.absolutePath), null, null)
        }
        // The stream is flushed and closed only when nothing above threw; the return value is
        // compress's result.
        fos.flush(); fos.close()
        return isCompressed
    }

    private fun normalizeLines(text: String): String {
        fun getLines(input: String): List<String> {
            // Splits on a line break and the whitespace around it: "a\n  bcd  \nef" gives ["a",
            // "bcd", "ef"]. A limit of 0 means no limit.
            return Regex("\\s*\\r?\\n\\s*")
                .split(input, 0)
        }
        var lines = getLines(text)
        // For several lines the longest one is measured, "bcd" in the example; a single line comes
        // back unchanged, spaces included.
        if (lines.size > 1) {
            return getLongestString(lines) ?: text
        }
        return text
    }

    private fun savePoster(){
        // This capture sits outside the try below, so a failure here is not caught in this method.
        val stickerBitmap = captureViewBitmap(binding.mainStickerView)
        // The background bitmap is written to a PNG so the saved template can load it again by
        // path.
        val backgroundFile: String?= backgroundBitmap?.let {poster ->
            saveBitmapToFile(poster)
        }

        // A null backgroundFile becomes the four-letter string "null" here, not a null value.
        backgroundPath = backgroundFile.toString()

        var db: TemplateDatabase ?= null

        try {
            // Resizes the capture to the canvas size; a null result makes the !! throw, which the
            // catch turns into a dismissed dialog.
            val resizedBitmap = BitmapUtils.resizeBitmap(stickerBitmap, canvasHeight.toInt(), canvasWidth.toInt())!!
            // Nothing is written to the database unless this returns a non-empty path.
            val imagePathName: String? = AdUtils.saveBitmap(this, resizedBitmap)
            if(imagePathName != null && imagePathName.isNotEmpty()){
                val template = SavedTemplate().apply {
                    setImagePath(imagePathName)
                    setName(caption)
                    setQuote(caption)
                    setAspectRatio(this@EditingActivity.ratio)
                    setAuthorName(profileType)
                    setSeekProgress(this@EditingActivity.seekValue.toString())
                    setCategory("USER")
                    setFontPath(backgroundPath)
                    // setQuote is called twice and the call with "" comes last.
                    setQuote("")
                    setBgColor(backgroundColor)
                    setExtra(extraInfo)
                    setAlphaValue(effectAlpha)
                    setFavorite(0)
                }
                db = TemplateDatabase.getInstance(applicationContext)
                // The row id from the insert becomes the template id of every layer row written by
                // saveLayers.
                val rowId: Long = db.insertTemplate(template)
                saveLayers(rowId, db)
            }
            // The database is closed only when it was opened; an exception before this line skips
            // the close.
            db?.close()

        } catch (e: Exception) {
            // On failure the loading dialog is dismissed here, when it is showing.
            val dialog = dialogHelper.getDialog()
            if (dialog != null) {
                if(dialog.isShowing) dialog.dismiss()
            }
        }
    }

    private fun addStickerWith(elementInfo: ElementInfo) {
        val path = elementInfo.path
        Log.e("sticker", "===$path")
        // Decodes the stored file at full size into a bitmap drawable.
        val bitmap =
            BitmapFactory.decodeFile(path, BitmapFactory.Options())
        val drawable: Drawable = BitmapDrawable(resources, bitmap)
        val width = elementInfo.width
        val height = elementInfo.height

        // Unlike addImageSticker, the sticker gets the stored width and height.
        val sticker = DrawableSticker(
            drawable, width.toInt(), height.toInt()
        )

        val order = elementInfo.order
        sticker.setOrder(order.toInt())
        sticker.setElementInfo(elementInfo)
        // Types 0 and 2 stay movable and any other type is locked; type 1 gives a locked sticker.
        sticker.locked = !(elementInfo.type == 2 || elementInfo.type == 0)
        // Colour 0 means no tint; any other colour replaces the image's colours through SRC_IN,
        // keeping its alpha shape.
        if (elementInfo.color == 0) {
            sticker
                .getDrawable()
                .mutate()
                .clearColorFilter()
        } else {
            // Android 10 and later use BlendModeColorFilter; older versions take the PorterDuff
            // form of the same SRC_IN tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sticker
                    .getDrawable()
                    .mutate()
                    .colorFilter = BlendModeColorFilter(
                    elementInfo.color,
                    BlendMode.SRC_IN
                )
            } else {
                sticker
                    .getDrawable()
                    .mutate()
                    .setColorFilter(elementInfo.color, PorterDuff.Mode.SRC_IN)
            }
        }
        // The stored alpha goes both to the sticker's opacity and to its drawing alpha.
        sticker.setOpacity(elementInfo.alpha)
        sticker.setAlpha(elementInfo.alpha)
        val xPt = elementInfo.posX
        val yPt = elementInfo.posY
        // The stored order, the current canvas size, the stored x and y, a fresh id from
        // StickerIds.next() and the stored rotation go to addStickerAt.
        binding.mainStickerView
            .addStickerAt(
                sticker,
                elementInfo.order.toInt(), binding.mainStickerView.width.toFloat(),binding.mainStickerView.height.toFloat(), xPt, yPt, StickerIds.next(),elementInfo.rotation, false
            )
        binding.mainStickerView.invalidate()
        // Deselecting keeps the last restored layer from being left selected.
        binding.mainStickerView.deselect()
    }

    /**
     * Example: a 1080 px wide canvas and 50 give 540 px.
     */
    private fun convertWidth(percentage: Float): Float = binding.mainStickerView.width * percentage / 100

    // Highlights the selected tool and shows only its control layout.
    private fun updateToolPanel(id: Int) {
        val white = ContextCompat.getColor(this, R.color.white)
        val accent = ContextCompat.getColor(this, R.color.colorAccent)

        // ===== Reset all labels & icons =====
        with(binding) {
            // Every icon and label is reset to white first, so only the branch below ends up
            // highlighted.
            textControlImage.setColorFilter(white)
            colorControlImage.setColorFilter(white)
            fontTypefaceImage.setColorFilter(white)
            fontAlignImage.setColorFilter(white)
            fontSpacingImage.setColorFilter(white)
            fontOpacityImage.setColorFilter(white)
            shadowControlImage.setColorFilter(white)
            sizeImage.setColorFilter(white)
            rotationControlImage.setColorFilter(white)
            fontCurveControlImage.setColorFilter(white)

            textControlsLabel.setTextColor(white)
            leftLabel.setTextColor(white)
            fontsControlLabel.setTextColor(white)
            fontsCurveLabel.setTextColor(white)
            fontsAlignmentLabel.setTextColor(white)
            fontsSpacingLabel.setTextColor(white)
            fontsOpacityLabel.setTextColor(white)
            fontsShadowLabel.setTextColor(white)
            zoomControlLabel.setTextColor(white)
            fontsRotationLabel.setTextColor(white)
        }

        // ===== Handle selected tool =====
        when (id) {
            // Each branch highlights one label and icon and shows exactly one of the ten control
            // layouts, hiding the other nine.
            R.id.lay_colors_control -> {
                binding.leftLabel.setTextColor(accent)
                binding.colorControlImage.setColorFilter(accent)

                binding.editLayout.visibility = View.GONE
                binding.colorLayout.visibility = View.VISIBLE
                binding.fontsRecyclerLayout.visibility = View.GONE
                binding.alignmentLayout.visibility = View.GONE
                binding.letterSpacingLayout.visibility = View.GONE
                binding.opacityLayout.visibility = View.GONE
                binding.shadowRadiusLayout.visibility = View.GONE
                binding.zoomLayout.visibility = View.GONE
                binding.rotationConstraintLayout.visibility = View.GONE
                binding.curveLayout.visibility=View.GONE

            }

            R.id.lay_controls_control -> {
                binding.textControlsLabel.setTextColor(accent)
                binding.textControlImage.setColorFilter(accent)

                binding.editLayout.visibility = View.VISIBLE
                binding.colorLayout.visibility = View.GONE
                binding.fontsRecyclerLayout.visibility = View.GONE
                binding.alignmentLayout.visibility = View.GONE
                binding.letterSpacingLayout.visibility = View.GONE
                binding.opacityLayout.visibility = View.GONE
                binding.shadowRadiusLayout.visibility = View.GONE
                binding.zoomLayout.visibility = View.GONE
                binding.rotationConstraintLayout.visibility = View.GONE
                binding.curveLayout.visibility=View.GONE

            }

            R.id.lay_rotation -> {
                binding.fontsRotationLabel.setTextColor(accent)
                binding.rotationControlImage.setColorFilter(accent)

                binding.editLayout.visibility = View.GONE
                binding.colorLayout.visibility = View.GONE
                binding.fontsRecyclerLayout.visibility = View.GONE
                binding.alignmentLayout.visibility = View.GONE
                binding.letterSpacingLayout.visibility = View.GONE
                binding.opacityLayout.visibility = View.GONE
                binding.shadowRadiusLayout.visibility = View.GONE
                binding.zoomLayout.visibility = View.GONE
                binding.rotationConstraintLayout.visibility = View.VISIBLE
                binding.curveLayout.visibility=View.GONE


            }

            R.id.lay_zoom_control -> {
                binding.zoomControlLabel.setTextColor(accent)
                binding.sizeImage.setColorFilter(accent)

                binding.editLayout.visibility = View.GONE
                binding.colorLayout.visibility = View.GONE
                binding.fontsRecyclerLayout.visibility = View.GONE
                binding.alignmentLayout.visibility = View.GONE
                binding.letterSpacingLayout.visibility = View.GONE
                binding.opacityLayout.visibility = View.GONE
                binding.shadowRadiusLayout.visibility = View.GONE
                binding.zoomLayout.visibility = View.VISIBLE
                binding.rotationConstraintLayout.visibility = View.GONE
                binding.curveLayout.visibility=View.GONE


            }

            R.id.lay_fonts_Spacing -> {
                binding.fontsSpacingLabel.setTextColor(accent)
                binding.fontSpacingImage.setColorFilter(accent)

                binding.editLayout.visibility = View.GONE
                binding.colorLayout.visibility = View.GONE
                binding.fontsRecyclerLayout.visibility = View.GONE
                binding.alignmentLayout.visibility = View.GONE
                binding.letterSpacingLayout.visibility = View.VISIBLE
                binding.opacityLayout.visibility = View.GONE
                binding.shadowRadiusLayout.visibility = View.GONE
                binding.zoomLayout.visibility = View.GONE
                binding.rotationConstraintLayout.visibility = View.GONE
                binding.curveLayout.visibility=View.GONE


            }

            R.id.lay_fonts_alginment -> {
                binding.fontsAlignmentLabel.setTextColor(accent)
                binding.fontAlignImage.setColorFilter(accent)

                binding.editLayout.visibility = View.GONE
                binding.colorLayout.visibility = View.GONE
                binding.fontsRecyclerLayout.visibility = View.GONE
                binding.alignmentLayout.visibility = View.VISIBLE
                binding.letterSpacingLayout.visibility = View.GONE
                binding.opacityLayout.visibility = View.GONE
                binding.shadowRadiusLayout.visibility = View.GONE
                binding.zoomLayout.visibility = View.GONE
                binding.rotationConstraintLayout.visibility = View.GONE
                binding.curveLayout.visibility=View.GONE

            }

            R.id.lay_fonts_control -> {
                binding.fontsControlLabel.setTextColor(accent)
                binding.fontTypefaceImage.setColorFilter(accent)

                binding.editLayout.visibility = View.GONE
                binding.colorLayout.visibility = View.GONE
                binding.fontsRecyclerLayout.visibility = View.VISIBLE
                binding.alignmentLayout.visibility = View.GONE
                binding.letterSpacingLayout.visibility = View.GONE
                binding.opacityLayout.visibility = View.GONE
                binding.shadowRadiusLayout.visibility = View.GONE
                binding.zoomLayout.visibility = View.GONE
                binding.rotationConstraintLayout.visibility = View.GONE
                binding.curveLayout.visibility=View.GONE

            }
            R.id.lay_fonts_curve_control -> {
                binding.fontsCurveLabel.setTextColor(accent)
                binding.fontCurveControlImage.setColorFilter(accent)

                binding.editLayout.visibility = View.GONE
                binding.colorLayout.visibility = View.GONE
                binding.fontsRecyclerLayout.visibility = View.GONE
                binding.alignmentLayout.visibility = View.GONE
                binding.letterSpacingLayout.visibility = View.GONE
                binding.opacityLayout.visibility = View.GONE
                binding.shadowRadiusLayout.visibility = View.GONE
                binding.zoomLayout.visibility = View.GONE
                binding.rotationConstraintLayout.visibility = View.GONE
                binding.curveLayout.visibility=View.VISIBLE

            }

            R.id.lay_fonts_opacity -> {
                binding.fontsOpacityLabel.setTextColor(accent)
                binding.fontOpacityImage.setColorFilter(accent)

                binding.editLayout.visibility = View.GONE
                binding.colorLayout.visibility = View.GONE
                binding.fontsRecyclerLayout.visibility = View.GONE
                binding.alignmentLayout.visibility = View.GONE
                binding.letterSpacingLayout.visibility = View.GONE
                binding.opacityLayout.visibility = View.VISIBLE
                binding.shadowRadiusLayout.visibility = View.GONE
                binding.zoomLayout.visibility = View.GONE
                binding.rotationConstraintLayout.visibility = View.GONE
                binding.curveLayout.visibility=View.GONE

            }

            else -> {
                // Any id not matched above lands here, including lay_shadow_control from onClick,
                // and opens the shadow layout.
                binding.fontsShadowLabel.setTextColor(accent)
                binding.shadowControlImage.setColorFilter(accent)

                binding.editLayout.visibility = View.GONE
                binding.colorLayout.visibility = View.GONE
                binding.fontsRecyclerLayout.visibility = View.GONE
                binding.alignmentLayout.visibility = View.GONE
                binding.letterSpacingLayout.visibility = View.GONE
                binding.opacityLayout.visibility = View.GONE
                binding.shadowRadiusLayout.visibility = View.VISIBLE
                binding.zoomLayout.visibility = View.GONE
                binding.rotationConstraintLayout.visibility = View.GONE
                binding.curveLayout.visibility=View.GONE


            }
        }
    }

    private var tabIndex = 0

    private fun addImageSticker(position: String, path: String, b: Bitmap?) {
        val elementInfo = ElementInfo()
        elementInfo.setImagePath(path)
        elementInfo.setResId(-1)
        // position and b are not used; the image is always decoded from path.
        var formPosition = 0
        if (binding.mainStickerView.stickers.size > 0) {
            // The new sticker gets one more than getOrder() of the last sticker in the list. After a
            // sticker whose getOrder() is 4, it gets 5; an empty view starts at 0.
            formPosition =
                binding.mainStickerView.stickers[binding.mainStickerView.stickers.size - 1].getOrder() + 1
        }
        elementInfo.setPosition(formPosition)
        // Decoded at full size without options; the resulting drawable sets the sticker's size.
        val bitmap: Bitmap? = BitmapFactory.decodeFile(path, BitmapFactory.Options())
        val drawable: Drawable = BitmapDrawable(resources, bitmap)
        val sticker: Sticker = DrawableSticker(drawable)
        sticker.setOrder(formPosition)
        // zIndex and order both take formPosition, so the new image stacks above the last sticker.
        sticker.zIndex = formPosition
        sticker.setElementInfo(elementInfo)
        // The sticker is added at formPosition, and elementInfo records the same position for
        // later snapshots.
        binding.mainStickerView.addSticker(sticker, formPosition)
        // The tools fade in only when hidden, like the text paths.
        if (binding.frameTools.visibility != View.VISIBLE) {
            binding.frameTools.startAnimation(showAnimation)
            binding.imageView.startAnimation(showAnimation)
            binding.frameTools.visibility = View.VISIBLE
            binding.imageView.visibility = View.VISIBLE
        }
        // Setting ART makes onStickerPicked clear the selection right after a pick.
        binding.designToolView.currentTool = ToolType.ART
    }

    private fun convertHeight(percent: Float): Float {
        // Example: a 1920 px tall canvas and 10 give 192 px.
        return (percent * (binding.mainStickerView.height) / 100)
    }

    private fun updateStickerToolPanel(id: Int) {

        val whiteColor = ContextCompat.getColor(this, R.color.white)
        val accentColor = ContextCompat.getColor(this, R.color.colorAccent)
        // All six icons and labels go white first, then the matched branch highlights one pair.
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
            // The masking id only changes the highlight; the five sticker layouts keep their
            // visibility.
            R.id.lay_controls_masking -> {
                binding.textMaskingLabel.setTextColor(accentColor)
                binding.maskingImage.setColorFilter(accentColor)
            }
            // The other branches each show exactly one of the five sticker layouts and hide the
            // rest.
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

    private fun buildSticker(elementInfo: ElementInfo): DrawableSticker {
        val imagePath = elementInfo.getImagePath()
        val stickerWidth = elementInfo.getWidth()
        val stickerHeight = elementInfo.getHeight()
        val bitmap: Bitmap? = BitmapFactory.decodeFile(imagePath, BitmapFactory.Options())
        val drawable: Drawable = BitmapDrawable(resources, bitmap)
        val sticker = DrawableSticker(drawable, stickerWidth.toInt(), stickerHeight.toInt())
        // Types 0 and 2 stay movable, as in addStickerWith.
        sticker.locked =
            elementInfo.getType() != 2 && elementInfo.getType() != 0
        if (elementInfo.getColor() == 0) {
            sticker.getDrawable().mutate().clearColorFilter()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sticker.getDrawable().mutate().colorFilter =
                    BlendModeColorFilter(elementInfo.getColor(), BlendMode.SRC_IN)
            } else {
                sticker.getDrawable().mutate().setColorFilter(
                    elementInfo.getColor(),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        // Builds the sticker without adding it or setting its order; opacity comes from
        // getOpacity() here rather than alpha.
        sticker.setOpacity(elementInfo.getOpacity())
        sticker.setAlpha(elementInfo.getOpacity())
        sticker.setElementInfo(elementInfo)
        return sticker
    }

    private fun slideOutLayerList() {
        // Only a visible list is animated; otherwise the call does nothing.
        if (frameLayout!!.visibility == View.VISIBLE) {
            // Slides the list left by its right edge, which moves it fully off screen in 250 ms.
            frameLayout!!.animate().translationX(-frameLayout!!.right.toFloat())
                .setDuration(250).setInterpolator(
                    AccelerateInterpolator()
                ).start()
            // The 250 ms delay matches the slide, so the list is set GONE after it has left the
            // screen.
            Handler(Looper.getMainLooper()).postDelayed({
                hideFrameLayout()
            }, 250)
        }
    }

    private fun applyTextAlignment(alignment: Int) {
        if (binding.mainStickerView.currentSticker is TextSticker) {
            val textSticker =
                binding.mainStickerView.currentSticker as TextSticker
            // Values other than 1, 2 and 3 leave the alignment as it is but still relayout and
            // replace the sticker.
            when (alignment) {
                2 -> {
                    textSticker.textInfo
                        .setAlignment(2)
                    textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                }
                1 -> {
                    textSticker.textInfo
                        .setAlignment(1)
                    textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL)
                }
                3 -> {
                    textSticker.textInfo
                        .setAlignment(3)
                    textSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE)
                }
            }
            // layoutText rebuilds the layout with the new alignment before replace hands the
            // sticker back to the view.
            textSticker.layoutText()
            binding.mainStickerView.replace(textSticker)
            binding.mainStickerView.invalidate()
        }
    }

    private fun showEditTextDialog(textSticker: TextSticker) {
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        dialog.setContentView(R.layout.add_text_popup)
        // The dialog cannot be dismissed from outside; only its two buttons close it.
        dialog.setCancelable(false)
        val textHeading: TextView = dialog.findViewById(R.id.txtTitle)
        val addEditText: FitEditText = dialog.findViewById(R.id.auto_fit_edit_text)
        val cancelDialog = dialog.findViewById<Button>(R.id.btnCancelDialog)
        val addTextDialog = dialog.findViewById<Button>(R.id.btnAddTextSDialog)

        // The field starts with the sticker's current text, so confirm can replace it.
        addEditText.setText(textSticker.getText())

        val textTitleTypeface = getTitleTypeface()
        val textTypeface: Typeface = getTextTypeface()

        textHeading.typeface = textTitleTypeface
        addEditText.typeface = textTypeface
        cancelDialog.typeface = textTypeface
        addTextDialog.typeface = textTypeface

        cancelDialog.setOnClickListener(View.OnClickListener { view -> onEditTextCancel(this, dialog, view) })

        // onEditTextConfirm updates this sticker in place when its text is non-empty.
        addTextDialog.setOnClickListener(View.OnClickListener { view -> onEditTextConfirm(textSticker,addEditText,this, dialog, view) })
        dialog.show()
    }

    private fun applyBackgroundEffect(resId: Int) {
        // setEffect(true) turns the overlay on before the decoded drawable and effectAlpha are
        // applied.
        try {
            binding.mainStickerView.setEffect(true)
            binding.mainStickerView.setBackgroundEffect(BitmapFactory.decodeResource(resources, resId))
            binding.mainStickerView.setBackgroundEffectAlpha(effectAlpha)
            binding.mainStickerView.invalidate()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            // Retry with a downsampled bitmap sized to the smaller side of the sticker view
            val options = BitmapFactory.Options()
            // The first decode reads only the image bounds, used to pick a sample size.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, resId, options)
            val mOptions = BitmapFactory.Options()
            val imageWidth = options.outWidth
            val imageHeight = options.outHeight
            val rWidth: Int
            // The smaller side of the canvas is the target: a 1080 by 1350 canvas gives 1080.
            if (binding.mainStickerView.width < binding.mainStickerView.height) {
                rWidth = binding.mainStickerView.width
            } else {
                rWidth = binding.mainStickerView.height
            }
            // ImageUtils.calculateInSampleSize picks the power of sampling from the image size and
            // the target; the second decode uses mOptions with it.
            mOptions.inSampleSize = ImageUtils.calculateInSampleSize(imageWidth, imageHeight, rWidth)
            options.inJustDecodeBounds = false
            binding.mainStickerView.setEffect(true)
            binding.mainStickerView.setBackgroundEffect(BitmapFactory.decodeResource(resources, resId, mOptions))
            binding.mainStickerView.setBackgroundEffectAlpha(effectAlpha)
            binding.mainStickerView.invalidate()
        }
    }

    /**
     * Created in onCreate; finishEditing writes "isAdsDisabled" through it.
     */
    private var preferences: Preferences? = null
    private var textOpacityEnabled = false
    /**
     * Updated on every scaleSeekBar change and again on release.
     */
    private var textZoomProgress = 0f
    private var stickerZoomProgress = 0f
    private var pendingIndex = 0
    /**
     * Built in setupViews; syncControls asks it to mark the selected text's font.
     */
    private var fontAdapter: FontAdapter? = null

    private fun setPendingText(text: String) {
        val dialog = Dialog(this@EditingActivity, R.style.ThemeWithCorners)
        dialog.setContentView(R.layout.add_text_popup)
        // Only the two buttons close the dialog; confirm adds a new text through onAddTextConfirm.
        dialog.setCancelable(false)
        val textView = dialog.findViewById<TextView>(R.id.txtTitle)
        val editText: FitEditText = dialog.findViewById(R.id.auto_fit_edit_text)
        val button = dialog.findViewById<Button>(R.id.btnCancelDialog)
        val button2 = dialog.findViewById<Button>(R.id.btnAddTextSDialog)
        editText.setText(text)
        textView.typeface = titleTypeface
        editText.typeface = bodyTypeface
        button.typeface = bodyTypeface
        button2.typeface = bodyTypeface
        button.setOnClickListener { view: View -> onTextDialogCancel(this, dialog, view) }
        // The typed text is read when confirm is pressed, not when the dialog opens.
        button2.setOnClickListener { view: View ->
            onAddTextConfirm(
                this,
                editText,
                dialog,
                view
            )
        }
        dialog.show()
    }

    // Enables or disables the undo and redo buttons depending on the history sizes.
    private fun saveDraft() {
        // Undo needs at least two entries in undoStack, while redo needs just one in redoStack.
        // The clickable flag and the icon are always changed together, so the icon matches the
        // button state.
        if (undoStack.size > 1) {
            // With one entry, the current state, there is nothing earlier to go back to, so undo
            // stays disabled.
            binding.undoImage.isClickable = true
            binding.undoImage.setImageResource(R.drawable.ic_baseline_undo_visible_24)
        } else {
            binding.undoImage.isClickable = false
            binding.undoImage.setImageResource(R.drawable.ic_baseline_undo_24)
        }
        if (redoStack.size > 0) {
            binding.redoImage.isClickable = true
            binding.redoImage.setImageResource(R.drawable.ic_baseline_redo_visible_24)
        } else {
            binding.redoImage.isClickable = false
            binding.redoImage.setImageResource(R.drawable.ic_baseline_redo_24)
        }
    }

    fun openShareScreen() {
        val intent = Intent(this@EditingActivity, ShareImageActivity::class.java)
        // imageUri is null until a gallery save has run, in which case the intent carries no data.
        intent.data = imageUri
        intent.putExtra("way", "Poster")
        startActivity(intent)
    }

    @Suppress("NAME_SHADOWING")
    private fun addTextWith(textInfo: TextInfo) {
        // With restoringLayers set, every value is copied from textInfo as stored. Otherwise the size is
        // refitted with fitTextSize, the scale is forced to 1f, and the last argument to addStickerAt
        // is true rather than false.
        if (restoringLayers) {
            // This branch restores a layer as it was stored, for loads and undo or redo.
            val textSticker = TextSticker(this)
            var textSize: Float
            // The model is attached first, before any style is applied.
            textSticker.setTextInfo(textInfo)
            textSticker.setText(textInfo.getText())
            textSticker.setLetterSpacing(textInfo.getLetterSpacing())
            textSticker.setLineSpacingExtra(textInfo.getLineSpacing())
            // The stored line spacing goes in as the extra spacing with a multiplier of 1.
            textSticker.setLineSpacing(textInfo.getLineSpacing(), 1f)
            run {
                textSticker.setTextColor(textInfo.getTextColor())
                // Example: getTextSize() = 2 and getScale() = 1.5 give pxToDp(3f). The same value goes
                // to both setMinTextSize and setTextSize.
                textSize = pxToDp(textInfo.getTextSize() * textInfo.getScale())
            }
            // The same size is used as both minimum and current size, so the restored text is not
            // shrunk below it.
            textSticker.setMinTextSize(textSize)
            textSticker.setTextSize(textSize)
            val typeface = loadFont(textInfo.fontName)
            textSticker.setTypeface(typeface)
            textSticker.setTypeface(loadFont(textInfo.fontName))
            when (textInfo.getAlignment().toInt()) {
                1 -> textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL)
                2 -> textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                3 -> textSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE)
            }
            // zIndex and order come from the stored order, matching the position passed to
            // addStickerAt.
            textSticker.zIndex = textInfo.getOrder()
            textSticker.setOrder(textInfo.getOrder())
            textSticker.setScale(textInfo.getScale())
            textSticker.setStrikeThrough(textInfo.getStrike() != 0)
            // Opacity and alpha both take the stored opacity; alpha is set again after the shadow.
            textSticker.setOpacity(textInfo.getOpacity())
            textSticker.setAlpha(textInfo.getOpacity())
            textSticker.setUnderline(textInfo.getUnderline() != 0)
            // Two flags packed into one value: bold and italic give 3, only italic gives 2, only
            // bold gives 1, and neither gives 0.
            val typefaceStyle = if (textInfo.getBold() == 1 && textInfo.getItalic() == 1) 3 else if (textInfo.getItalic() == 1) 2 else if (textInfo.getBold() == 1) 1 else 0
            textSticker.setTypefaceStyle(typefaceStyle)
            textSticker.setFontStyle(textInfo.getFontStyle())
            // Shadow colour, radius and offset are restored from the stored values.
            textSticker.setShadowColor(textInfo.getShadowColor())
            textSticker.setShadowRadius(textInfo.getShadowRadius())
            textSticker.setShadowOffset(textInfo.getShadowDx(), textInfo.getShadowDy())
            textSticker.setAlpha(textInfo.getOpacity())
            Log.e("data", "===" + textSticker.getOpacity())
            // True for any getLockUnlock() other than 0 and 2, so 1 or 3 both give true.
            textSticker.locked = textInfo.getLockUnlock() != 2 && textInfo.getLockUnlock() != 0
            // The layout is rebuilt after all style values are set and before the sticker is
            // added.
            textSticker.layoutText()
            val x = textInfo.getPosX()
            val y = textInfo.getPosY()
            // The current canvas width and height go with the stored x and y; false is the final
            // flag for restored layers.
            binding.mainStickerView.addStickerAt(
                textSticker,
                textInfo.getOrder(),
                binding.mainStickerView.width
                    .toFloat(),
                binding.mainStickerView.height
                    .toFloat(),
                x,
                y,
                StickerIds.next(),
                textInfo.getRotation(), false
            )
            // The curve is applied after the sticker is on the canvas, then the view redraws.
            val curve = textInfo.getCurve()
            textSticker.setCurve(curve.toFloat())
            binding.mainStickerView.invalidate()
        } else {
            // This branch builds a layer from template data, fitting the size to the stored box.
            val textSticker = TextSticker(this)
            textSticker.setTextInfo(textInfo)
            textSticker.zIndex = textInfo.getOrder()
            textSticker.setOrder(textInfo.getOrder())
            // The scale is forced to 1 here and again below, so any stored scale is ignored.
            textSticker.setScale(1f)
            textSticker.setText(textInfo.getText())
            textSticker.setLetterSpacing(textInfo.getLetterSpacing())
            textSticker.setLineSpacing(textInfo.getLineSpacing(), 1f)
            run {
                textSticker.setTextColor(textInfo.getTextColor())
                val typeface = loadFont(textInfo.fontName)
                val paint = TextPaint()
                // fitTextSize picks the size at which the longest line fills the stored width.
                val textsize = fitTextSize(paint, textInfo.getWidth(), textInfo.getText(),textInfo)
                textSticker.setTextSize(textsize)
                textSticker.setTypeface(typeface)
            }
            when (textInfo.getAlignment().toInt()) {
                1 -> textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL)
                2 -> textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                3 -> textSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE)
            }
            // Shadow offset is not set in this branch, unlike the restoring branch.
            textSticker.setStrikeThrough(textInfo.getStrike() != 0)
            textSticker.setAlpha(textInfo.getOpacity())
            textSticker.setUnderline(textInfo.getUnderline() != 0)
            val typefaceStyle = if (textInfo.getBold() == 1 && textInfo.getItalic() == 1) 3 else if (textInfo.getItalic() == 1) 2 else if (textInfo.getBold() == 1) 1 else 0
            textSticker.setTypefaceStyle(typefaceStyle)
            textSticker.setFontStyle(textInfo.getFontStyle())
            textSticker.setShadowColor(textInfo.getShadowColor())
            textSticker.setShadowRadius(textInfo.getShadowRadius())
            textSticker.setScale(1f)
            textSticker.locked = textInfo.getLockUnlock() != 2 && textInfo.getLockUnlock() != 0
            // The stored box sets the sticker size before shrinkToFit and layoutText.
            textSticker.setBoxSize(textInfo.getWidth().toInt(), textInfo.getHeight().toInt())
            textSticker.shrinkToFit()
            textSticker.layoutText()
            val x = textInfo.getPosX()
            val y = textInfo.getPosY()
            // true is the final flag for fitted template layers, where restored layers pass false.
            binding.mainStickerView.addStickerAt(
                textSticker,
                textInfo.getOrder(),
                binding.mainStickerView.width
                    .toFloat(),
                binding.mainStickerView.height
                    .toFloat(),
                x,
                y,
                StickerIds.next(),
                textInfo.getRotation(), true
            )
            binding.mainStickerView.invalidate()
        }
        // Both branches end with nothing selected.
        binding.mainStickerView.deselect()
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()


        // adConfig is non-null here because onCreate calls this only after checking it; the !!
        // would throw otherwise.
        InterstitialAd.load(this, AdUtils.adConfig!!.interstitialAdId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                setInterstitialAd(interstitialAd)
                // The loaded ad gets AdFullScreenCallback with this activity before it can be
                // shown.
                interstitialAd.fullScreenContentCallback =
                    AdFullScreenCallback(this@EditingActivity)

            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.i(
                    "CreatePosterActivityNew",
                    loadAdError.message
                )
                // A failed load leaves the ad null, so a later save opens the share screen
                // directly.
                setInterstitialAd(null)
            }

        })
    }

    private fun createTextSticker(textInfo: TextInfo): TextSticker {
        var textSize: Float
        val textSticker = TextSticker(this)
        textSticker.setText(textInfo.getText())
        textSticker.setLetterSpacing(textInfo.getLetterSpacing())
        run {
            textSticker.setTextColor(textInfo.getTextColor())
            // Example: size 2 and scale 1.5 give pxToDp(3f), used as both minimum and current
            // size.
            textSize = pxToDp(textInfo.getTextSize() * textInfo.getScale())
        }
        textSticker.setMinTextSize(textSize)
        textSticker.setTextSize(textSize)
        when (textInfo.getAlignment().toInt()) {
            1 -> textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL)
            2 -> textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
            3 -> textSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE)
        }
        textSticker.setUnderline(textInfo.getUnderline() != 0)
        val typefaceStyle = if (textInfo.getBold() == 1 && textInfo.getItalic() == 1) 3 else if (textInfo.getItalic() == 1) 2 else if (textInfo.getBold() == 1) 1 else 0
        textSticker.setTypeface(loadFont(textInfo.fontName))
        textSticker.setTypefaceStyle(typefaceStyle)
        textSticker.setFontStyle(textInfo.getFontStyle())
        textSticker.setOrder(textInfo.getOrder())
        // The model is attached after the style values, the reverse of addTextWith.
        textSticker.setTextInfo(textInfo)
        textSticker.setStrikeThrough(textInfo.getStrike() != 0)
        textSticker.setAlpha(textInfo.getOpacity())
        val curve = textInfo.getCurve()
        // The curve is set before the layout is built, unlike addTextWith's restore branch.
        textSticker.setCurve(curve.toFloat())
        textSticker.setTypeface(loadFont(textInfo.fontName))
        // setShadow takes radius and colour together here, where addTextWith sets them separately.
        textSticker.setShadow(textInfo.getShadowRadius(), textInfo.getShadowColor())
        textSticker.setShadowOffset(textInfo.getShadowDx(), textInfo.getShadowDy())
        textSticker.layoutText()
        // Types 0 and 2 stay movable, as in addTextWith.
        textSticker.locked = textInfo.getLockUnlock() != 2 && textInfo.getLockUnlock() != 0
        return textSticker
    }

    private fun applyTemplate(newTemplate: TemplateInfoUR) {
        val textInfoArrayList = newTemplate.textInfoArrayList
        // A null list in the snapshot keeps the previous list, so those layers return from the
        // last applied state.
        if (textInfoArrayList != null) {
            stickers = textInfoArrayList
        }
        val elementInfoArrayList = newTemplate.elementInfoArrayList
        if (elementInfoArrayList != null) {
            colorItems = elementInfoArrayList
        }
        // The snapshot replaces what is on the canvas. restoringLayers lays its layers out with their saved
        // values and keeps their adding from taking new snapshots until they are all back.
        restoringLayers = true
        // The canvas is emptied before the snapshot's layers are added back.
        binding.mainStickerView.stickers.clear()

        // Layers are added back asynchronously by order; addLayersInOrder clears restoringLayers
        // at the end.
        loadElementsAndTexts()
    }

    private var extraInfo: String? = null
    private var templateIndex = 0

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        findViewById<View>(R.id.img_shadow_controller_collaps).setOnClickListener(this)

        findViewById<View>(R.id.img_shadow_controller_collaps).setOnClickListener(this)

        findViewById<View>(R.id.img_shadow_controller_expand).setOnClickListener(this)

        findViewById<View>(R.id.btn_edit).setOnClickListener(this)

        /**
         * Handle RepeatTouchListener( move left ,right ,up ,down of the background image)
         */
        val activity: EditingActivity = this
        // The background arrows pass the activity and the view to the companion helpers.
        findViewById<View>(R.id.btn_left).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> moveBackgroundLeft(activity, v) }
        )
        findViewById<View>(R.id.btn_right).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> moveBackgroundRight(activity, v) }
        )
        findViewById<View>(R.id.btn_down).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> moveBackgroundDown(activity, v) }
        )
        findViewById<View>(R.id.btn_up).setOnTouchListener(RepeatTouchListener(200, 100) { v ->
            moveBackgroundUp(activity,
                v
            )
        })

        /**
         * Handle RepeatTouchListener( move left ,right ,up ,down of the sticker)
         */
        findViewById<View>(R.id.btn_left_sticker).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeLeft(v) }
        )
        // The sticker arrows use nudgeRight and the other nudge methods, which make the same move
        // calls.
        findViewById<View>(R.id.btn_right_sticker).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeRight(v) }
        )
        findViewById<View>(R.id.btn_down_sticker).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeDown(v) }
        )
        findViewById<View>(R.id.btn_up_sticker).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeUp(v) }
        )

        /**
         * Handle RepeatTouchListener( move left ,right ,up ,down of the shadow)
         */
        findViewById<View>(R.id.btn_left_shadow).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeShadowLeft(v) }
        )
        // The shadow arrows shift the selected text's shadow by 1 px per repeat through
        // nudgeShadow.
        findViewById<View>(R.id.btn_right_shadow).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeShadowRight(v) }
        )
        findViewById<View>(R.id.btn_up_shadow).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeShadowUp(v) }
        )
        findViewById<View>(R.id.btn_down_shadow).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeShadowDown(v) }
        )

        /**
         * Parse colorHexes into colours and give them to the sticker, shadow and text colour pickers.
         */
        val length = colorHexes.size
        // Parsed once here; an invalid entry in colorHexes throws.
        val colors = IntArray(length)
        for (i in 0..<length) {
            colors[i] = Color.parseColor(colorHexes[i])
        }
        // All three pickers share one colour array.
        binding.stickerColorPicker.setColors(colors)
        binding.shadowColorPicker.setColors(colors)
        binding.textColorPicker.setColors(colors)
        // Text picks go through applyTextColor, which also takes a snapshot; shadow and sticker
        // colour picks do not.
        binding.textColorPicker.setOnColorChangedListener { color ->
            activity.onTextColorPicked(
                color
            )
        }
        binding.shadowColorPicker.setOnColorChangedListener { color ->
            onShadowColorPicked(activity,
                color
            )
        }
        binding.stickerColorPicker.setOnColorChangedListener { color ->
            onStickerColorPicked(activity,
                color
            )
        }

        /**
         * Set click listeners for the colour, size, opacity, zoom and rotation buttons.
         */

        findViewById<View>(R.id.img_add_color).setOnClickListener(this)

        findViewById<View>(R.id.img_add_shadow_color).setOnClickListener(this)

        findViewById<View>(R.id.img_remove_color).setOnClickListener(this)

        findViewById<View>(R.id.img_add_sticker_color).setOnClickListener(this)

        findViewById<View>(R.id.btn_minus_sticker).setOnClickListener(this)

        findViewById<View>(R.id.btn_plus_sticker).setOnClickListener(this)

        findViewById<View>(R.id.btn_plus).setOnClickListener(this)

        findViewById<View>(R.id.btn_minus).setOnClickListener(this)

        findViewById<View>(R.id.btn_plus_opacity).setOnClickListener(this)

        findViewById<View>(R.id.btn_minus_opacity).setOnClickListener(this)

        findViewById<View>(R.id.btn_minus_zoom).setOnClickListener(this)

        findViewById<View>(R.id.btn_plus_zoom).setOnClickListener(this)

        findViewById<View>(R.id.btn_rotation_clock).setOnClickListener(this)

        findViewById<View>(R.id.btn_rotation_anticlock).setOnClickListener(this)

        findViewById<View>(R.id.btn_rotation_sticker_left).setOnClickListener(this)

        findViewById<View>(R.id.btn_rotation_sticker_right).setOnClickListener(this)

        findViewById<View>(R.id.btn_plus_sticker_opacity).setOnClickListener(this)

        findViewById<View>(R.id.btn_minus_sticker_opacity).setOnClickListener(this)


        /**
         * Set up the seek bars for curve, spacing, rotation, scale, opacity and shadow.
         */

        val txtCurveValue =
            findViewById<TextView>(R.id.txt_curveValue)
        // Starting at 360 puts the curve at normalizeAngle(360f) = 0, the flat centre.
        binding.curveSeekBar.progress = 360
        binding.curveSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress from 351 to 369 snaps back to 360, so the centre value is easy to hit.
                // For example, a drag to 355 is reset to 360 and the size is taken from
                // normalizeAngle(360f). Setting the progress here calls this listener again with
                // fromUser false. That call finds 360 inside the band and sets the same value, so
                // it stops there. It also leaves the label and text size alone.
                if (seekBar.progress <= 350 || seekBar.progress >= 370) {
                    val progValue: Float =
                        activity.normalizeAngle(seekBar.getProgress().toFloat())
                    if (fromUser) {
                        txtCurveValue.text = "" + progValue
                        activity.applyCurve(progValue)
                    }
                } else {
                    // Snap to the middle value when close to it
                    seekBar.progress = 360
                    val progValue: Float = activity.normalizeAngle(360f)
                    if (fromUser) {
                        txtCurveValue.text = "" + progValue
                        activity.applyCurve(progValue)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Letter spacing ranges over 0 to 50 and line spacing over 0 to 100 progress steps.
        binding.letterSpacingSeekBar.setMax(50)
        binding.lineSpacingSeekBar.setMax(100)

        // Slider - 'Line Spacing'
        binding.lineSpacingSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // Every change is applied with no gate flag, including progress set by
                // syncControls.
                activity.applyLineSpacing(progValue.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Runs once when the thumb is released, after the last applyLineSpacing of the
                // drag.
                activity.refreshEditor()
            }
        })

        // Slider - 'Letter Spacing'
        binding.letterSpacingSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // Applied on every change; releasing the thumb takes no snapshot, unlike line
                // spacing.
                activity.applyLetterSpacing(progValue.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        //  Slider - Rotation of the sticker
        binding.rotationStickerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only a change made while the flag is true rotates the sticker; the first change
            // after syncControls clears it is skipped.
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // The check runs before stickerRotationEnabled is written on the next line. The rotation call
                // sees the flag as it was before this change.
                if (activity.stickerRotationEnabled) {
                    activity.setStickerRotation(progValue.toFloat())
                }
                activity.stickerRotationEnabled = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        binding.rotationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Also calls setStickerRotation, which rotates whatever sticker is current.
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // As with the sticker rotation bar, the check reads the flag before textRotationEnabled is
                // written on the next line.
                if (activity.textRotationEnabled) {
                    activity.setStickerRotation(progValue.toFloat())
                }
                activity.textRotationEnabled = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        binding.scaleStickerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // One zoom step per callback: from a stored 40, progress 45 zooms in and 35 zooms
                // out, however far the thumb jumped.
                activity.zoomSticker(activity.stickerZoomProgress <= seekBar.progress.toFloat())
                val yProgress: Float =
                    activity.binding.scaleStickerSeekBar.progress.toFloat()
                // stickerZoomProgress follows the thumb during the drag and is written again with the final
                // progress on release.
                activity.stickerZoomProgress = yProgress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // On release the stored value is set to the final progress.
                val progLay = seekBar.progress.toFloat()
                activity.stickerZoomProgress = progLay
            }
        })
        binding.scaleSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // Same step rule for text stickers, tracked in textZoomProgress.
                activity.zoomSticker(activity.textZoomProgress <= seekBar.progress.toFloat())
                val xProgress: Float =
                    activity.binding.scaleSeekBar.progress.toFloat()
                activity.textZoomProgress = xProgress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val progLay = seekBar.progress.toFloat()
                activity.textZoomProgress = progLay
            }
        })
        binding.shadowStickerOpacitySeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Both opacity bars call setStickerOpacity, which handles text and image stickers
            // alike.
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // The check reads the flag before setStickerOpacityEnabled(true) below.
                if (activity.isStickerOpacityEnabled()) {
                    activity.setStickerOpacity(progValue)
                }
                activity.setStickerOpacityEnabled(true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        binding.opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // The check reads the flag before setTextOpacityEnabled(true) below.
                if (activity.isTextOpacityEnabled()) {
                    // Only a change made while the flag is true reaches the sticker, so
                    // syncControls's progress set is not written back.
                    activity.setStickerOpacity(progValue)
                }
                activity.setTextOpacityEnabled(true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Slider - Shadow of the text
        binding.shadowSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // The check reads the flag before setShadowRadiusEnabled(true) below.
                if (activity.shadowRadiusEnabled) {
                    activity.setTextShadow(progValue)
                }
                // The gate is set through the companion setter, which writes the same field.
                setShadowRadiusEnabled(activity, true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        /**
         * Font Adapter and RecyclerView setup
         */
        binding.fontRecycler.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        // The adapter is built from the fonts_array resource, and its list is laid out
        // horizontally. A pick forwards the name and typeface as given, both
        // nullable, to applyFont.
        fontAdapter = FontAdapter(resources.getStringArray(R.array.fonts_array), this,
            object : FontSelectListener {
                override fun onFontSelected(mFontName: String?, mTypeface: Typeface?) {
                    activity.applyFont(mFontName, mTypeface)
                }
            })
        // The adapter starts with no selection here; syncControls later marks the selected text's
        // font.
        binding.fontRecycler.setAdapter(fontAdapter)

        /**
         * Setup click listeners for text alignment and font style buttons
         */
        binding.centerAlignmentButton.setOnClickListener(this)


        binding.rightAlignmentButton.setOnClickListener(this)

        binding.leftAlignmentButton.setOnClickListener(this)


        binding.boldFontButton.setOnClickListener(this)

        binding.italicFontButton.setOnClickListener(this)

        binding.underlineFontButton.setOnClickListener(this)

        binding.strikeFontButton.setOnClickListener(this)

        // Hides the tool panels, so the editor starts with no tool open.
        clearActiveTool()
    }

    private var templateType = ""
    private var backgroundName = ""

    /**
     * Loads the stickers and texts of a template and adds them to the editing canvas in their saved order.
     */
    private fun loadTemplate(templateId: Int) {
        // The lambda after {} runs the database and template reads; the last lambda adds the
        // layers.
        lifecycleScope.executeAsyncTask({}, {
            var textInfoList = ArrayList<TextInfo>()
            var myList: ArrayList<ElementInfo> = ArrayList()
            // Both branches below fill textInfoList and myList, which are merged by order
            // afterwards.
            val db = TemplateDatabase.getInstance(applicationContext)

            // A getCatId() (catId) of 0 loads the saved template from the database and sets restoringLayers.
            // Any other value rebuilds the layers from getTemplateContent(), and restoringLayers is left
            // unchanged in that case.
            if (getCatId() == 0) {
                restoringLayers = true
                textInfoList = db.getTextInfoLists(templateId)
                myList = db.getComponentInfoLists(templateId, "STICKER")
            } else {
                // Sticker images are looked up in the app's storage directory.
                val imagePath: File = StorageHelper.getStorageDirectory(this@EditingActivity)
                val data = getTemplateContent()

                if (data != null) {
                    // Positions and sizes arrive as percentages: st_x_pos "50" on a 1080 px wide
                    // canvas gives 540 px.
                    for (get in 0 until data.stickers.size) {
                        Log.e("data", "=" + imagePath.path + "/" + data.stickers.get(get).st_image)
                        // An empty rotation becomes 0; the opacity is 255, and the stored path
                        // drops the "upload/sticker/" prefix.
                        myList.add(
                            ElementInfo(
                                templateId,
                                convertWidth(data.stickers.get(get).st_x_pos.toFloat()),
                                convertHeight(data.stickers.get(get).st_y_pos.toFloat()),
                                convertWidth(data.stickers.get(get).st_width.toFloat()).toInt(),
                                convertHeight(data.stickers.get(get).st_height.toFloat()).toInt(),
                                (if (data.stickers.get(get).st_rotation != "") data.stickers.get(get).st_rotation.toFloat() else 0f),
                                0f,
                                "",
                                "STICKER",
                                data.stickers.get(get).st_order.toInt(),
                                0,
                                255,
                                0,
                                0,
                                0,
                                0,
                                imagePath.path + "/" + data.stickers.get(get).st_image.replace("upload/sticker/", ""),
                                "colored",
                                0, 0, data.stickers.get(get).st_field2, "", "", null, null,
                                0
                            )
                        )
                    }

                    for (getText in 0 until data.texts.size) {
                        // An empty text size becomes 0; the box uses percentWidth and
                        // percentHeight, and the rotation, font and colours come from textList at
                        // the same index.
                        textInfoList.add(
                            TextInfo(
                                templateId,
                                data.texts.get(getText).txt_order.toInt(),
                                data.texts.get(getText).text,
                                if (data.texts.get(getText).text_size == "") 0f else data.texts.get(getText).text_size.toFloat(),
                                data.texts.get(getText).fontstyle.toInt(),
                                data.texts.get(getText).bold.toInt(),
                                data.texts.get(getText).italic.toInt(),
                                data.texts.get(getText).strick.toInt(),
                                data.texts.get(getText).underline.toInt(),
                                data.texts.get(getText).lockUnlock.toInt(),
                                255,
                                convertWidth(
                                    data.texts.get(getText).txt_x_pos.toFloat()
                                ),
                                convertHeight(
                                    data.texts.get(getText).txt_y_pos.toFloat()
                                ),
                                percentWidth(0f,
                                    data.texts.get(getText).txt_width.toFloat()
                                ),
                                percentHeight(0f,
                                    data.texts.get(getText).txt_height.toFloat()
                                ),
                                textList!!.get(getText).txt_rotation.toFloat(),
                                textList!!.get(getText).font_family,
                                Color.parseColor("#" + textList!!.get(getText).txt_color),
                                Color.parseColor(
                                    if (textList!!.get(getText).shadow_color == "") "#000000" else "#" + textList!!.get(
                                        getText
                                    ).shadow_color
                                ), (if (textList!!.get(getText).shadow_progress == "") 0 else textList!!.get(getText).shadow_progress.toInt()),
                                (if (textList!!.get(getText).vertical_spacing == "") 1f else textList!!.get(getText).vertical_spacing.toFloat()),
                                (if (textList!!.get(getText).letter_spacing == "") 0f else textList!!.get(getText).letter_spacing.toFloat()),
                                textList!!.get(getText).alignment.toInt()
                            )
                        )
                    }
                }
            }

            // Layers are keyed by order, so two layers with the same order keep only the one put
            // last.
            val hashMap = HashMap<Int, Any>()
            for (obj in textInfoList) {
                hashMap.put(obj.getOrder(), obj)
            }
            // Elements are put after texts, so an element replaces a text that has the same order.
            for (myObject in myList) {
                hashMap.put(myObject.order.toInt(), myObject)
            }

            // Each entry is a TextInfo or an ElementInfo and is sorted on the main thread.
            return@executeAsyncTask hashMap
        }, { stickerObject ->
            val keys = ArrayList<Int>(stickerObject.keys)
            // Ascending order keys add the lowest first, so higher orders stack on top.
            keys.sort()
            for (key in 0 until keys.size) {
                when (stickerObject.get(keys[key])) {
                    is ElementInfo -> {
                        val itemObj: ElementInfo = stickerObject.get(keys[key]) as ElementInfo
                        // An element with a blank path is skipped and not counted.
                        if (itemObj.stickerPath.isBlank()) continue
                        addStickerWith(itemObj)
                    }
                    is TextInfo -> {
                        val itemObj: TextInfo = stickerObject.get(keys[key]) as TextInfo
                        addTextWith(itemObj)
                    }
                    else -> continue
                }
                // loadedCount counts each layer actually added.
                loadedCount = loadedCount + 1
            }
            // The shake plays only when the count matches the map's size, that is when no layer
            // was skipped.
            if (stickerObject.size == loadedCount) {
                val shakeAnimator = YoYo.with(Techniques.Shake).duration(700).repeat(1)
                shakeAnimator.playOn(binding.mainStickerView)
            }
            // The first snapshot holds the loaded state, giving undo its starting point.
            refreshEditor()
            val dialog: Dialog? = dialogHelper.getDialog()
            if (dialog != null && dialog.isShowing) dialog.dismiss()
            // From here on, onStickerReplaced takes snapshots.
            setTemplateLoaded(true)
            // Cleared after all adds, so they took no snapshots of their own when the flag was
            // set.
            restoringLayers = false
        })
    }

    /**
     * Adds the given layers to the canvas in the order of the sorted keys.
     */
    private fun addLayersInOrder(keys: ArrayList<Int>, items: HashMap<Int, Any>) {
        val layers = ArrayList<Any>()
        // The keys are read off the main thread; the views are only touched inside the Main block.
        lifecycleScope.launch(Dispatchers.IO) {
            for (key in keys) {
                items[key]?.let { layers.add(it) }
            }
            // Layers are added in key order on the main thread, where the views may be changed.
            withContext(Dispatchers.Main) {
                for (layer in layers) {
                    when (layer) {
                        is ElementInfo -> addStickerWith(layer)
                        is TextInfo -> addTextWith(layer)
                    }
                }
                // Cleared only after every layer is back, ending the restore that applyTemplate
                // started.
                restoringLayers = false
            }
        }
    }

    /**
     * Collects the current texts and elements by their order and lays them out again.
     */
    private fun loadElementsAndTexts() {
        // Builds the same order-keyed map as loadTemplate, from the stickers and colorItems
        // fields.
        lifecycleScope.executeAsyncTask({}, {
            val hashMap = HashMap<Int, Any>()
            for (obj in stickers) {
                hashMap.put(obj.getOrder(), obj)
            }
            for (myObject in colorItems) {
                hashMap.put(myObject.order.toInt(), myObject)
            }
            return@executeAsyncTask hashMap
        }, { stickerObject ->
            val keys = ArrayList<Int>(stickerObject.keys)
            keys.sort()
            // Unlike loadTemplate, blank element paths are not skipped here.
            addLayersInOrder(keys, stickerObject)
        })
    }

    /**
     * Reads the user's saved template at the selected position and opens it.
     */
    private fun loadSavedTemplate() {
        lifecycleScope.executeAsyncTask({}, {
            val db = TemplateDatabase.getInstance(applicationContext)
            // Lists the "USER" templates; the entry at position is opened.
            savedTemplates = db.getTemplateListDes("USER")
            Log.e("position", "==" + position)
            // position is set in onCreate only when cat_id is 0, the same case that calls this; a
            // non-numeric or out-of-range value throws.
            val template: SavedTemplate? = savedTemplates.get(Integer.parseInt(position))
            template?.let {
                selectedIndex = it.templateId
                // ratio, backgroundName, templateType and seekValue use !!, so a saved template
                // missing any of them throws.
                ratio = it.ratio!!
                backgroundPath = it.temP_PATH
                backgroundName = it.backgroundName!!
                templateType = it.templateType!!
                backgroundColor = it.tempcolor
                backgroundEffect = it.overlaY_NAME
                effectAlpha = it.overlayOpacity
                // The seek value was stored as a string and is parsed back here.
                seekValue = Integer.parseInt(it.seekValue!!)
            }
            return@executeAsyncTask template
        }, { templates ->
            if (templates != null) {
                // Without a background name nothing loads; with one, applyBackground in "created"
                // mode loads the layers for the selectedIndex just set.
                val name = templates.backgroundName
                if (name != null) {
                    applyBackground(name, templates.temP_PATH, "created")
                }
                // The saved effect is laid over the background again.
                if (!backgroundEffect.isNullOrEmpty()) onBackgroundSelected(backgroundEffect)
            }
        })
    }

    // Pan buttons — moving stickers
    private fun nudgeUp(view: View) {
        // Moves 2 px up per repeat through mainStickerView.move and redraws.
        binding.mainStickerView.move(0f, -2f)
        binding.mainStickerView.invalidate()
    }
    private fun nudgeDown(view: View) {
        binding.mainStickerView.move(0f, 2f)
        binding.mainStickerView.invalidate()
    }
    private fun nudgeRight(view: View) {
        binding.mainStickerView.move(2f, 0f)
        binding.mainStickerView.invalidate()
    }

    private fun nudgeLeft(view: View) {
        binding.mainStickerView.move(-2f, 0f)
        binding.mainStickerView.invalidate()
    }

    /**
     * nudgeShadow takes 0 for right, 1 for left, 2 for down and 3 for up.
     */
    private fun nudgeShadowRight(view: View) {
        nudgeShadow(0)
    }

    private fun nudgeShadowLeft(view: View) {
        nudgeShadow(1)
    }

    private fun nudgeShadowDown(view: View) {
        nudgeShadow(2)
    }

    private fun nudgeShadowUp(view: View) {
        nudgeShadow(3)
    }

    /**
     * Sets the current sticker's mode (0-3) and redraws the canvas.
     */
    private fun applyTypefaceStyle(mode: Int) {
        // The model's bold and italic flags are updated so snapshots and updateIconStates see the
        // new style.
        val current = binding.mainStickerView.getCurrentSticker()
        // Only TextSticker stickers are changed, and any other selection is ignored.
        if (current is TextSticker) {
            // Mode 1 sets bold to 1 and italic to 0, mode 2 sets the reverse, and mode 3 sets both to 1.
            // Every other value, including 0, clears both.
            when (mode) {
                1 -> {
                    current.textInfo.setBold(1)
                    current.textInfo.setItalic(0)
                }
                2 -> {
                    current.textInfo.setBold(0)
                    current.textInfo.setItalic(1)
                }
                3 -> {
                    current.textInfo.setBold(1)
                    current.textInfo.setItalic(1)
                }
                else -> {
                    current.textInfo.setBold(0)
                    current.textInfo.setItalic(0)
                }
            }
            // The raw mode goes to the sticker, matching the 0 to 3 encoding used in addTextWith.
            current.setTypefaceStyle(mode)
            binding.mainStickerView.invalidate()
        }
    }


    private fun onTextColorPicked(position: Int) {
        // The colour int from textColorPicker goes to applyTextColor.
        applyTextColor(position)
    }


    private fun hideLayoutAnimated() {
        // Sets GONE with no animation; onBackPressed posts this 200 ms after its slide.
        frameLayout!!.visibility = View.GONE
    }

    private var isModified: Boolean = false
    private var panelAnimation: Animation? = null

    /**
     * Typeface from local assets, falling back to the font file in storage
     *
     * @param name font name
     */
    private fun loadFont(name: String): Typeface? {
        var font: Typeface? = null
        try {
            // Tries the app's "font/<name>" asset first.
            font = Typeface.createFromAsset(
                this.assets, "font/$name"
            )
        } catch (e: Exception) {
            // When the asset is missing, the file with that name in StorageHelper.getBaseDir is
            // tried.
            try {
                font = Typeface.createFromFile(
                    "${
                        StorageHelper.getBaseDir(this)
                    }/$name"
                )
            } catch (e0: Exception) {
            }
            // This logs on every asset failure, even when the file fallback succeeds.
            Log.e("CreatePosterActivityNew", "setTextFont: "
            )
        }
        // null when both lookups fail; callers pass it on to setTypeface.
        return font
    }

    private fun clearActiveTool() {
        // frameTools becomes INVISIBLE and keeps its space, while imageView becomes GONE.
        if (binding.frameTools.visibility != View.INVISIBLE) {
            binding.frameTools.startAnimation(hideAnimation)
            binding.imageView.startAnimation(hideAnimation)
            binding.frameTools.visibility = View.INVISIBLE
            binding.imageView.visibility = View.GONE
        }
        // The container is hidden with the same animation only when it is not already GONE.
        if (binding.frameToolsContainer.visibility != View.GONE) {
            binding.frameToolsContainer.startAnimation(hideAnimation)
            binding.frameToolsContainer.visibility = View.GONE
        }
    }

    /**
     * Shows the interstitial ad if one is loaded, else opens the share screen
     */
    private fun showInterstitialOrShare() {
        // show() returns Unit, so the share screen opens here only when no ad is loaded.
        interstitialAd?.show(this) ?: openShareScreen()
    }

    private fun finishEditing() {
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        // This dialog can be dismissed by back or outside touches, unlike the text dialogs.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.leave_popup)
        val desc = dialog.findViewById<TextView>(R.id.txt_free)
        val yesBtn = dialog.findViewById<Button>(R.id.btn_yes)
        val noBtn = dialog.findViewById<Button>(R.id.btn_no)
        val nativeLay = dialog.findViewById<RelativeLayout>(R.id.rv_lay)
        val errorMsg = dialog.findViewById<TextView>(R.id.tv_loading)
        errorMsg.typeface = getAppTypeface()
        // When AdsStatus.isDisabled() is true, "isAdsDisabled" is written as false.
        if (AdsStatus.isDisabled()) {
            preferences!!.putBoolean("isAdsDisabled", false)
        }
        // The dialog's ad area stays hidden.
        nativeLay.visibility = View.GONE
        dialog.findViewById<TextView>(R.id.txterorr).typeface = getAppTypeface()
        desc.typeface = getAppTypeface()
        yesBtn.typeface = getAppTypeface()
        noBtn.typeface = getAppTypeface()
        // Yes finishes the activity and no only closes the dialog.
        yesBtn.setOnClickListener {
            onLeaveConfirmed(this@EditingActivity, dialog, it)
        }
        noBtn.setOnClickListener {
            onLeaveCancelled(
                dialog, it
            )
        }
        dialog.show()
    }

    private fun onLeaveCancelled(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Resizes the bitmap to the canvas size and shows it
     */
    private fun processBitmap(
        overlayPath: String, filter: String, source: Bitmap, mode: String
    ) {
        // overlayPath and filter are not used; the bitmap is resized to canvasHeight and
        // canvasWidth.
        val bitmap = BitmapUtils.resizeBitmap(
            source, canvasHeight.toInt(), canvasWidth.toInt()
        )
        // Any mode other than "created" becomes "nonCreated", so only "created" loads the layers.
        var state = "created"
        if (mode == "created") {
            // A null resize returns in either mode, showing nothing and loading no layers.
            if (bitmap == null) return
        } else {
            if (bitmap == null) return
            state = "nonCreated"
        }
        showBitmap(bitmap, state)
    }

    /**
     * Show layer list fragment
     */
    private fun showLayerList() {
        layerController = LayerListFragment()
        // The fragment fills layerListView under the tag "fragment"; commit() applies it later, on
        // the main thread.
        supportFragmentManager.beginTransaction().replace(
            R.id.layerListView, layerController!!, "fragment"
        ).commit()
    }

    private fun onStickerChanged(sticker: Sticker) {
        // When the container is visible, frameTools is set GONE before the panels below are
        // chosen.
        if (binding.frameToolsContainer.visibility == View.VISIBLE) {
            binding.frameToolsContainer.startAnimation(hideAnimation)
            binding.frameTools.visibility = View.GONE
        }

        when (sticker) {
            is TextSticker -> {
                // With the text tool already active the panels are left as they are.
                if (binding.designToolView.currentTool == ToolType.TEXT) return

                if (binding.hsvText.visibility == View.GONE) {
                    binding.hsvText.visibility = View.VISIBLE
                    binding.textEditingLayout.visibility = View.VISIBLE
                    binding.hsvSticker.visibility = View.GONE
                    binding.stickerEditingLayout.visibility = View.GONE
                }
                // When the tools are already visible this returns before currentTool is set to
                // TEXT.
                if (binding.frameTools.visibility == View.VISIBLE) return
                binding.frameTools.startAnimation(showAnimation)
                binding.imageView.startAnimation(showAnimation)
                binding.frameTools.visibility = View.VISIBLE
                binding.imageView.visibility = View.VISIBLE
                binding.designToolView.currentTool = ToolType.TEXT
            }
            is DrawableSticker -> {
                // Switches the bottom panel to the image tools when they are hidden, before the
                // ART check.
                if (binding.hsvSticker.visibility == View.GONE) {
                    binding.hsvText.visibility = View.GONE
                    binding.textEditingLayout.visibility = View.GONE
                    binding.hsvSticker.visibility = View.VISIBLE
                    binding.stickerEditingLayout.visibility = View.VISIBLE
                }
                // With the image tool active nothing more changes.
                if (binding.designToolView.currentTool == ToolType.ART) return
                if (binding.frameTools.visibility != View.VISIBLE) {
                    binding.frameTools.startAnimation(showAnimation)
                    binding.imageView.startAnimation(showAnimation)
                    binding.frameTools.visibility = View.VISIBLE
                    binding.imageView.visibility = View.VISIBLE
                }
                binding.designToolView.currentTool = ToolType.ART
            }
        }
    }

    private fun onStickerSelected(selected: TextSticker) {
        // The as? cast needs the current sticker to be a TextSticker or null; an image sticker
        // makes it throw.
        val targetSticker = binding.mainStickerView.currentSticker as TextSticker?
        targetSticker?.let { showEditTextDialog(it) }
    }

    private fun loadTemplateLayers(context: EditingActivity, imageView: ImageView) {
        // Both parameters are unused; the layers stored under selectedIndex are loaded.
        loadTemplate(selectedIndex)
    }

    private fun redoTemplate() {
        // This icon is set before the move; saveDraft then sets both icons again from the new
        // stack sizes.
        binding.redoImage.setImageResource(
            if (redoStack.size > 1) R.drawable.ic_baseline_redo_visible_24 else R.drawable.ic_baseline_redo_24
        )
        // The snapshot is applied before it moves, so the canvas rebuilds from it first.
        if (redoStack.size > 0) {
            // The newest snapshot is the last element; it is applied, moved to undoStack, then
            // dropped, so with an empty list undo only saves the draft.
            applyTemplate(redoStack[redoStack.size - 1]!!)
            undoStack.add(redoStack[redoStack.size - 1])
            redoStack.remove(redoStack[redoStack.size - 1])
        }
        saveDraft()
    }

    /**
     * Convert pixels to scaled pixels
     *
     * @param pixels size in pixels
     */
    private fun pxToDp(pixels: Float): Float {
        // Example: a scaled density of 3 turns 90 px into 30.
        return pixels / resources.displayMetrics.scaledDensity
    }

    private fun updateIconStates(sticker: Sticker) {
        try {
            if (sticker is TextSticker) {
                // Alignments other than 1, 2 and 3 leave the three buttons as they were.
                when (sticker.textInfo.getAlignment()) {
                    1 -> {
                        binding.leftAlignmentButton.setIconEnabled(true)
                        binding.centerAlignmentButton.setIconEnabled(false)
                        binding.rightAlignmentButton.setIconEnabled(false)
                    }
                    2 -> {
                        binding.leftAlignmentButton.setIconEnabled(false)
                        binding.centerAlignmentButton.setIconEnabled(true)
                        binding.rightAlignmentButton.setIconEnabled(false)
                    }
                    3 -> {
                        binding.leftAlignmentButton.setIconEnabled(false)
                        binding.centerAlignmentButton.setIconEnabled(false)
                        binding.rightAlignmentButton.setIconEnabled(true)
                    }
                }
                // Any non-zero underline flag lights the button.
                binding.underlineFontButton.setIconEnabled(sticker.textInfo.getUnderline() != 0)
                val bold = sticker.textInfo.getBold()
                val italic = sticker.textInfo.getItalic()
                // Bold and italic give both buttons, italic alone gives italic, and otherwise bold
                // follows its flag.
                when {
                    bold == 1 && italic == 1 -> {
                        binding.boldFontButton.setIconEnabled(true)
                        binding.italicFontButton.setIconEnabled(true)
                    }
                    italic == 1 -> {
                        binding.boldFontButton.setIconEnabled(false)
                        binding.italicFontButton.setIconEnabled(true)
                    }
                    else -> {
                        binding.boldFontButton.setIconEnabled(bold == 1)
                        binding.italicFontButton.setIconEnabled(false)
                    }
                }
                binding.strikeFontButton.setIconEnabled(sticker.textInfo.getStrike() != 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadBackgroundImage(overlayName: String, path: String, mode: String) {
        if (File(backgroundPath).exists()) {
            // The decode is bounded by the larger of width and height; with canvasWidth 900 and
            // canvasHeight 1200 the bound is 1200. Nothing loads unless a file exists at
            // backgroundPath. Skipping the memory cache forces a fresh decode on every call.
            Glide.with(applicationContext).asBitmap().apply(RequestOptions().skipMemoryCache(true)).load(backgroundPath).apply(RequestOptions().override((if (canvasHeight > canvasWidth) canvasHeight else canvasWidth).toInt())).into(object : CustomTarget<Bitmap>() {
                // The path argument goes to processBitmap as its unused filter; the image loaded
                // is always the one at backgroundPath.
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    processBitmap(overlayName, path, bitmap, mode)
                }

                override fun onLoadCleared(drawable: Drawable?) {}
            })
        }
    }

    private fun syncControls() {
        if (binding.mainStickerView.getCurrentSticker() != null) {
            if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
                // The sticker's values are copied into the panels so they show the selected text's
                // state.
                val currentSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
                if (currentSticker == null) return
                // fontAdapter is null until setupViews has run.
                if (fontAdapter != null) {
                    fontAdapter!!.selectFont(currentSticker.textInfo.fontName)
                }
                if (binding.mainStickerView.getCurrentSticker() != null) {
                    // The text colour becomes the start colour of the text colour dialog.
                    setColorIndex(currentSticker.textInfo.getTextColor())
                }
                if (binding.mainStickerView.getCurrentSticker() != null) {
                    // The shadow colour goes through setMaxX and becomes the start colour of the
                    // shadow dialog.
                    setMaxX(currentSticker.textInfo.getShadowColor())
                }
                updateIconStates(currentSticker)
                // Each gate flag is cleared just before its bar's progress is set, so the bar's
                // listener does not write the value back.
                try {
                    shadowRadiusEnabled = false
                    binding.shadowSeekBar.progress = currentSticker.getShadowRadius()
                    setTextOpacityEnabled(false)
                    binding.opacitySeekBar.progress = currentSticker.getOpacity()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Rotation is truncated to an int: 45.7 degrees gives progress 45.
                textRotationEnabled = false
                binding.rotationSeekBar.progress = currentSticker.getRotation().toInt()
                // Spacing bars have no gate, so setting them runs applyLetterSpacing and
                // applyLineSpacing with the same values.
                binding.letterSpacingSeekBar.progress = currentSticker.textInfo.getLetterSpacing().toInt()
                binding.lineSpacingSeekBar.progress = currentSticker.textInfo.getLineSpacing().toInt()
                return
            }
            if (binding.mainStickerView.getCurrentSticker() == null) return
            if (binding.mainStickerView.getCurrentSticker() !is DrawableSticker) return
            // The image sticker's rotation, tint and opacity are copied the same way.
            stickerRotationEnabled = false
            if (binding.mainStickerView.getCurrentSticker() !is DrawableSticker) return
            val drawableSticker = binding.mainStickerView.getCurrentSticker() as DrawableSticker
            binding.rotationStickerSeekBar.progress = drawableSticker.getRotation().toInt()
            selectedIndex = drawableSticker.getTintColor()
            stickerOpacityEnabled = false
            binding.shadowStickerOpacitySeekBar.progress = drawableSticker.getOpacity()
        }
    }

    private fun applyBackground(overlayName: String, path: String, mode: String) {
        // An empty backgroundColor means an image background, loaded from path at full size.
        // Otherwise Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (backgroundColor == "" || backgroundColor.isNullOrEmpty()) {
            // An image background loads from path at full size, skipping the memory cache, and
            // processBitmap resizes it.
            Glide.with(applicationContext).asBitmap().apply(RequestOptions().skipMemoryCache(true)).load(path).apply(RequestOptions().override(Target.SIZE_ORIGINAL)).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    processBitmap(overlayName, "Background", bitmap, mode)
                }

                override fun onLoadCleared(drawable: Drawable?) {}
            })
        } else {
            // A colour background is drawn on backgroundImage behind the canvas.
            binding.backgroundImage.setBackgroundColor(Color.parseColor(backgroundColor))
            // In "created" mode the colour path loads the layers at once, as showBitmap does for
            // images.
            if (mode == "created") {
                loadTemplateLayers(this, binding.backgroundBlur)
            }
        }
    }

    private fun showToolFragment(fragmentPro: ToolFragment?) {
        fragmentPro!!.isCreated
        val beginTransaction = supportFragmentManager.beginTransaction()
        // The fragment fills frame_toolss; an exception from commit is printed and the fragment is
        // not shown.
        beginTransaction.replace(R.id.frame_toolss, fragmentPro)
        beginTransaction.show(fragmentPro)
        try {
            beginTransaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releaseBitmaps() {
        // Each non-null bitmap is recycled and its static field cleared.
        val bitmap = cachedBitmap
        if (bitmap != null) {
            bitmap.recycle()
            cachedBitmap = null
        }
        val bitmap2 = backgroundBitmap
        if (bitmap2 != null) {
            bitmap2.recycle()
            backgroundBitmap = null
        }
        val bitmap3 = sharedBitmap
        if (bitmap3 != null) {
            bitmap3.recycle()
            sharedBitmap = null
        }
        try {
            // Glide's clearDiskCache must run off the main thread, so it runs on a new thread.
            Thread {
                try {
                    Glide.get(this).clearDiskCache()
                    Thread.sleep(100L)
                } catch (e2: InterruptedException) {
                    e2.printStackTrace()
                }
            }.start()
            // clearMemory must run on the main thread, where onDestroy calls this.
            Glide.get(this).clearMemory()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        // The whole cache directory is deleted, cache files written by other code included.
        clearCache(this)
        // These only ask for finalization and garbage collection; the runtime decides when they
        // run.
        Runtime.getRuntime().runFinalization()
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
    }

    private fun nudgeShadow(i: Int) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker
            // Each call shifts the shadow offset by 1 px; any value above 2 counts as up.
            when (i) {
                0 -> textSticker.setShadowOffset(textSticker.getShadowDx() + 1.0f, textSticker.getShadowDy())
                1 -> textSticker.setShadowOffset(textSticker.getShadowDx() - 1.0f, textSticker.getShadowDy())
                2 -> textSticker.setShadowOffset(textSticker.getShadowDx(), textSticker.getShadowDy() + 1.0f)
                else -> textSticker.setShadowOffset(textSticker.getShadowDx(), textSticker.getShadowDy() - 1.0f)
            }
            binding.mainStickerView.invalidate()
        }
    }

    private fun captureView(view: View): Bitmap? {
        return try {
            // A view with zero width or height makes createBitmap throw, which returns null here
            // and lets saveDesign retry on the next layout.
            val createBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(createBitmap))
            createBitmap
        } catch (e: Exception) {
            null
        }
    }

    private fun applyStrike(i: Int) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            if (textSticker != null) {
                // Any non-zero value turns strike on and is stored as 1.
                val z = i != 0
                textSticker.textInfo.setStrike(if (i != 0) 1 else 0)
                textSticker.setStrikeThrough(z)
                binding.mainStickerView.invalidate()
            }
        }
    }

    private fun captureViewBitmap(view: View): Bitmap {
        // Unlike captureView, nothing is caught here, so a zero-size view throws to the caller.
        val createBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(createBitmap))
        return createBitmap
    }

    private fun applyUnderline(i: Int) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            if (textSticker != null) {
                // Any non-zero value turns underline on and is stored as 1.
                val z = i != 0
                textSticker.textInfo.setUnderline(if (i != 0) 1 else 0)
                textSticker.setUnderline(z)
                binding.mainStickerView.invalidate()
            }
        }
    }

    /**
     * The last entry of undoStack is the state on screen. Undo applies the one before it and
     * moves the last to redoStack; for [A, B, C], B is applied, C goes to redo and [A, B]
     * remains. With one entry or none nothing is undone, but saveDraft still runs.
     */
    private fun undoTemplate() {
        // A rebuild through applyTemplate runs before the stacks move.
        if (undoStack.size > 1) {
            applyTemplate(undoStack.get(undoStack.size - 2)!!)
            this.redoStack.add(undoStack.get(undoStack.size - 1))
            undoStack.remove(undoStack.get(undoStack.size - 1))
        }
        saveDraft()
    }

    /**
     * getOpacity returns minX, written by setMinX.
     */
    private var minX = 0
    private var maxY = 0
    private var shadowValue = 0
    /**
     * Read from the "cat_id" extra: 0 means a new or saved design, anything else a template.
     */
    private var catId = 0

    // Text size (in sp) at which the text spans the given width
    private fun fitTextSize(paint: TextPaint, width: Float, text: String, textInfo: TextInfo): Float {
        // Typeface and alignment are set on the paint before the measuring.
        paint.typeface = loadFont(textInfo.fontName)
        paint.textAlign = when (textInfo.getAlignment()) {
            2 -> Paint.Align.CENTER
            3 -> Paint.Align.RIGHT
            1 -> Paint.Align.LEFT
            else -> paint.textAlign
        }

        // Scales the paint size so the longest line spans width: width 600 measuring 200 at paint
        // size 12 gives 36 px, and a scaled density of 3 gives 12.
        return width / paint.measureText(normalizeLines(text)) * paint.textSize / resources.displayMetrics.scaledDensity
    }

    fun getCatId(): Int {
        // Decides the load path in onCreate and loadTemplate.
        return catId
    }

    fun getMaxY(): Int {
        // Holds the "pos_id" extra from onCreate.
        return maxY
    }

    fun getTemplateContent(): TemplateContent? {
        return templateContent
    }

    fun getCanvasWidth(): Float {
        // Zero until the sticker view's first layout.
        return canvasWidth
    }

    fun getCanvasHeight(): Float {
        return canvasHeight
    }

    fun getOpacity(): Int {
        // Returns minX, not an alpha value from the canvas.
        return minX
    }

    fun getBackgroundPath(): String? {
        // After savePoster this is the raw PNG path, or "null" when no background bitmap was kept.
        return backgroundPath
    }

    /**
     * This returns selectedIndex, which setSelectedIndex writes.
     */
    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun getTextInfos(): ArrayList<Text_info> {
        // Throws when the "text" extra was missing and left the list null.
        return textList!!
    }

    fun clearSelection() {
        // Deselects, resets the bottom tool and hides the tool panels, in that order.
        binding.mainStickerView.deselect()
        binding.designToolView.resetTool()
        clearActiveTool()
    }

    fun setTemplateLoaded(hasSaved: Boolean) {
        // Once true, onStickerReplaced takes snapshots.
        templateLoaded = hasSaved
    }

    fun setTextValue(text: String) {
        // Saved as the snapshot's frame name and as the template name.
        caption = text
    }

    fun isTemplateLoaded(): Boolean {
        return templateLoaded
    }

    fun setInterstitialAd(ad: InterstitialAd?) {
        // null makes showInterstitialOrShare open the share screen.
        interstitialAd = ad
    }

    fun setTextOpacityEnabled(loaded: Boolean) {
        textOpacityEnabled = loaded
    }

    fun isTextOpacityEnabled(): Boolean {
        return textOpacityEnabled
    }

    fun isStickerOpacityEnabled(): Boolean {
        return stickerOpacityEnabled
    }

    fun setStickerOpacityEnabled(effect: Boolean) {
        stickerOpacityEnabled = effect
    }

    fun setOutputFormat(format: String) {
        // Stored on save with setExtra; onBackgroundSelected also writes the effect name here.
        extraInfo = format
    }

    fun setTemplateContent(templateContent: TemplateContent?) {
        this.templateContent = templateContent
    }

    fun setShadowValue(value: Int) {
        shadowValue = value
    }

    fun setCanvasWidth(pivotX: Float) {
        // Called once from the first layout in onCreate with the view width.
        canvasWidth = pivotX
    }

    fun setCanvasHeight(pivotY: Float) {
        canvasHeight = pivotY
    }

    override fun resetBackgroundEffect() {
        // Clears the effect name and extraInfo, so a later savePoster stores "" for both.
        backgroundEffect = ""
        extraInfo = ""
        binding.mainStickerView.setEffect(false)
        binding.mainStickerView.invalidate()
    }

    fun setMaxX(maxX: Int) {
        // Writes the opacity field, the shadow dialog's start colour.
        opacity = maxX
    }

    fun setMinX(minX: Int) {
        this.minX = minX
    }

    fun consumeStickers(list: ArrayList<Sticker_info>) {
    }

    override fun clearTextInput() {
        // Opens the add-text dialog with an empty field.
        setPendingText("")
    }

    fun setBackgroundPath(name: String) {
        // applyBackground and loadBackgroundImage load from this path.
        backgroundPath = name
    }

    override fun showSaveDialog() {
        // Any active tool is cleared so the canvas is captured without tool panels.
        if (binding.designToolView.getCurrentTool() != ToolType.NONE) {
            clearSelection()
        }
        // Inflated against the content view for its layout params but not attached.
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

        // The defaults are PNG and original size, used when confirm is pressed without a choice.
        val isPng = Ref.BooleanRef()
        isPng.element = true
        val isHd = Ref.BooleanRef()
        isHd.element = false
        // Each handler gets both labels of its pair plus the shared flag.
        selectPng.setOnClickListener { choosePng(isPng, selectPng, this, selectJpg, it) }
        selectJpg.setOnClickListener { chooseJpg(isPng, selectPng, this, selectJpg, it) }
        selectLarge.setOnClickListener { chooseOriginalSize(isHd, selectLarge, this, selectSmall, it) }
        selectSmall.setOnClickListener { chooseHdSize(isHd, selectLarge, this, selectSmall, it) }
        // Confirm passes the flags as they stand when it is pressed.
        confirmButton.setOnClickListener {
            onSaveConfirmed(
                dialog,
                this,
                isHd,
                isPng,
                it
            )
        }
        dialog.show()
    }

    override fun applyTextColor(value: Int) {
        try {
            if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
                val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
                if (textSticker != null) {
                    // The model is written first, then the sticker draws its colour from it.
                    textSticker.textInfo.setTextColor(value)
                    textSticker.setTextColor(textSticker.textInfo.getTextColor())
                    binding.mainStickerView.invalidate()
                    // Unlike shadow and sticker colours, a text colour change takes a snapshot.
                    refreshEditor()
                }
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    fun setSelectedIndex(maxY: Int) {
        // The maxY parameter becomes selectedIndex.
        selectedIndex = maxY
    }

    override fun openBackgroundPicker() {
        // The picker gets the ratio and the "isActivityResult" flag; its result returns to
        // onBackgroundPicked.
        backgroundPickerLauncher.launch(Intent(this, BGImageActivity::class.java).apply {
            putExtra("isRatio", ratio)
            putExtra("isActivityResult", true)
        })
        // The tool is set after launch; onBackgroundPicked resets it to NONE on success.
        binding.designToolView.setCurrentTool(ToolType.BACKGROUND)
    }

    fun applyShadowColor(value: Int) {
        try {
            if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
                (binding.mainStickerView.getCurrentSticker() as TextSticker?)?.let {
                    // The colour goes to both the model and the sticker, with no snapshot.
                    it.textInfo.setShadowColor(value)
                    it.setShadowColor(value)
                    binding.mainStickerView.invalidate()
                }
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    fun setColorIndex(index: Int) {
        // The value is the start colour of the text colour dialog.
        colorIndex = index
    }

    override fun applyStickerColorFilter(color: Int) {
        try {
            if (binding.mainStickerView.getCurrentSticker() is DrawableSticker) {
                (binding.mainStickerView.getCurrentSticker() as DrawableSticker?)?.let {
                    // The tint is recorded on the sticker, where syncControls reads it with
                    // getTintColor.
                    it.setTintColor(color)
                    // Colour 0 clears the tint; any other colour is applied with PorterDuff SRC_IN
                    // on every Android version.
                    if (color == 0) {
                        it.getDrawable().mutate().clearColorFilter()
                    } else {
                        it.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    }
                    binding.mainStickerView.invalidate()
                }
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    fun setTextInfos(list: ArrayList<Text_info>) {
        // loadTemplate reads this list by index alongside the template texts.
        textList = list
    }

    fun applyCurve(size: Float) {
        if (binding.mainStickerView.getCurrentSticker() != null) {
            if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
                val sticker = binding.mainStickerView.getCurrentSticker() as TextSticker
                sticker.let {
                    sticker.setCurve(size)
                    // The sticker is refitted to the curved text and redrawn on the next frame.
                    sticker.fitToText()
                    binding.mainStickerView.postInvalidate()
                }
            }
        }
    }

    override fun onEffectAlphaChanged(alpha: Int) {
        effectAlpha = alpha
        // The new alpha is always stored but applied only while an effect is shown.
        if (binding.mainStickerView.getEffect()) {
            binding.mainStickerView.setBackgroundEffectAlpha(effectAlpha)
            binding.mainStickerView.invalidate()
        }
    }

    fun applyFont(name: String?, typeface: Typeface?) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            if (textSticker != null) {
                // A null name is stored as given.
                textSticker.textInfo.setFontName(name)
                textSticker.setTypeface(typeface)
                textSticker.fitToText()
                binding.mainStickerView.replace(textSticker)
                binding.mainStickerView.invalidate()
                // Re-applying the alignment rebuilds the layout and replaces the sticker again.
                applyTextAlignment(textSticker.textInfo.getAlignment())
            }
        }
    }

    override fun openStickerPicker() {
        // The tool is set after launch; a successful pick changes it to ART through
        // addImageSticker.
        stickerPickerLauncher.launch(Intent(this, StickerImageActivity::class.java))
        binding.designToolView.setCurrentTool(ToolType.ART)
    }

    fun applyStyleButtons() {
        // Bold and italic give 3, italic alone 2, bold alone 1, neither 0, matching addTextWith's
        // encoding.
        applyTypefaceStyle(if (binding.boldFontButton.isIconEnabled() && binding.italicFontButton.isIconEnabled()) {
            3
        } else if (binding.italicFontButton.isIconEnabled()) {
            2
        } else if (binding.boldFontButton.isIconEnabled()) {
            1
        } else {
            0
        })
    }

    fun applyLetterSpacing(width: Float) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val sticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            sticker?.let {
                // Locked stickers keep their size, and both the sticker and its model are left
                // unchanged.
                if (!sticker.locked) {
                    sticker.setLetterSpacing(width)
                    sticker.textInfo.setLetterSpacing(width)
                    sticker.fitToText()
                    binding.mainStickerView.replace(sticker)
                    binding.mainStickerView.invalidate()
                }
            }
        }
    }

    fun applyLineSpacing(height: Float) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val sticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            sticker?.let {
                if (!sticker.locked) {
                    // The current multiplier is kept while the extra spacing changes.
                    sticker.setLineSpacing(height, sticker.getLineSpacingMultiplier())
                    sticker.textInfo.setLineSpacing(height)
                    sticker.layoutText()
                    binding.mainStickerView.replace(sticker)
                    binding.mainStickerView.invalidate()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back first pops fragments, then closes an active tool, then slides the layer list away,
        // and only then asks to leave.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (binding.designToolView.getCurrentTool() != ToolType.NONE) {
            // Any active tool, not only the effect tool, goes through hideEffectPanel.
            hideEffectPanel()
        } else if (frameLayout!!.visibility == View.VISIBLE) {
            frameLayout!!.visibility = View.VISIBLE
            frameLayout!!.animate()
                .translationX(-frameLayout!!.right.toFloat())
                .setDuration(200)
                .setInterpolator(AccelerateInterpolator())
                .start()
            // The 200 ms delay matches the slide, so the list is set GONE after it.
            Handler(mainLooper).postDelayed({ hideLayoutAnimated() }, 200)
        } else {
            // With nothing else to close, the leave dialog opens.
            finishEditing()
        }
    }

    /**
     * Start colour of the sticker colour dialog, updated on its OK.
     */
    private var stickerColor = 0
    private var templateSize = 0

    override fun onClick(view: View) {
        var isChecked: Boolean
        when (view.id) {
            // Expand shows the shadow controller and hides the shadow colour layout; collapse
            // swaps them back.
            R.id.img_shadow_controller_expand -> {
                if (binding.textShadowControllerLayout.visibility != View.VISIBLE) {
                    binding.textShadowControllerLayout.startAnimation(fadeAnimation)
                    binding.textShadowControllerLayout.visibility = View.VISIBLE
                    binding.shadowColorLayout.visibility = View.GONE
                }
            }
            R.id.img_shadow_controller_collaps -> {
                if (binding.shadowColorLayout.visibility != View.VISIBLE) {
                    binding.shadowColorLayout.startAnimation(collapseAnimation)
                    binding.shadowColorLayout.visibility = View.VISIBLE
                    binding.textShadowControllerLayout.visibility = View.GONE
                }
            }
            // Each dialog opens with the stored colour; OK stores the pick and applies it to the
            // current sticker.
            R.id.img_add_shadow_color -> AmbilWarnaDialog(this, opacity,
                object : AmbilWarnaDialog.OnAmbilWarnaListener {
                    override fun onOk(ambilWarnaDialog: AmbilWarnaDialog, color: Int) {
                        setMaxX(color)
                        applyShadowColor(color)
                    }

                    override fun onCancel(ambilWarnaDialog: AmbilWarnaDialog) {
                    }
                }).show()

            R.id.img_add_color -> AmbilWarnaDialog(this, colorIndex,
                object : AmbilWarnaDialog.OnAmbilWarnaListener {
                    override fun onOk(ambilWarnaDialog: AmbilWarnaDialog, color: Int) {
                        setColorIndex(color)
                        applyTextColor(color)
                    }

                    override fun onCancel(ambilWarnaDialog: AmbilWarnaDialog) {
                    }
                }).show()

            R.id.img_add_sticker_color -> AmbilWarnaDialog(this, stickerColor,
                object : AmbilWarnaDialog.OnAmbilWarnaListener {
                    override fun onOk(ambilWarnaDialog: AmbilWarnaDialog, color: Int) {
                        stickerColor = color
                        applyStickerColorFilter(color)
                    }

                    override fun onCancel(ambilWarnaDialog: AmbilWarnaDialog) {
                    }
                }).show()

            // The icon is flipped first so that applyStyleButtons sees the new state.
            R.id.btnBoldFont -> {
                // The style is rebuilt from both button states, so bold and italic combine.
                binding.boldFontButton.setIconEnabled(!binding.boldFontButton.isIconEnabled())
                applyStyleButtons()
            }
            R.id.btnItalicFont -> {
                binding.italicFontButton.setIconEnabled(!binding.italicFontButton.isIconEnabled())
                applyStyleButtons()
            }
            // isChecked is true when underline is off, so the click turns it on; otherwise off.
            R.id.btnUnderlineFont -> {
                isChecked = true
                if (binding.underlineFontButton.isIconEnabled()) {
                    isChecked = false
                }
                if (isChecked) {
                    binding.underlineFontButton.setIconEnabled(true)
                    applyUnderline(1)
                    return
                }
                binding.underlineFontButton.setIconEnabled(false)
                applyUnderline(0)
                return
            }
            // Strike toggles the same way as underline.
            R.id.btnStrickFont -> {
                isChecked = false
                if (!binding.strikeFontButton.isIconEnabled()) {
                    isChecked = true
                }
                if (isChecked) {
                    binding.strikeFontButton.setIconEnabled(true)
                    applyStrike(1)
                    return
                }
                binding.strikeFontButton.setIconEnabled(false)
                applyStrike(0)
                return
            }
            // Every text tool tab goes through updateToolPanel, with lay_shadow_control landing in
            // its else branch.
            R.id.lay_colors_control,
            R.id.lay_controls_control,
            R.id.lay_rotation,
            R.id.lay_shadow_control,
            R.id.lay_fonts_Spacing,
            R.id.lay_fonts_alginment,
            R.id.lay_fonts_control,
            R.id.lay_fonts_opacity,
            R.id.lay_zoom_control,
            R.id.lay_fonts_curve_control -> updateToolPanel(view.id)

            // Every sticker tool tab goes through updateStickerToolPanel.
            R.id.lay_controls_masking,
            R.id.lay_control_edit,
            R.id.lay_control_rotate,
            R.id.lay_control_color,
            R.id.lay_control_zoom,
            R.id.lay_control_opacity -> updateStickerToolPanel(view.id)

            // Rotation wraps around between 1 and 360
            R.id.btn_rotation_clock -> if (binding.rotationSeekBar.progress < 360) {
                // 360 wraps to 0; anticlockwise 1 and 0 both wrap to 360.
                binding.rotationSeekBar.progress = binding.rotationSeekBar.progress + 1
            } else {
                binding.rotationSeekBar.progress = 0
            }
            R.id.btn_rotation_anticlock -> if (binding.rotationSeekBar.progress > 1) {
                binding.rotationSeekBar.progress =
                    binding.rotationSeekBar.progress - 1
            } else {
                binding.rotationSeekBar.progress = 360
            }
            // The bar clamps the new progress to its range, and its listener applies it through
            // the gate.
            R.id.btn_plus -> binding.shadowSeekBar.progress = binding.shadowSeekBar.progress + 1

            R.id.btn_minus -> binding.shadowSeekBar.progress = binding.shadowSeekBar.progress - 1

            // Each click makes one zoom step on the current sticker.
            R.id.btn_plus_sticker -> zoomSticker(true)

            R.id.btn_minus_sticker -> zoomSticker(false)

            // The sticker opacity bar clamps and applies like the shadow bar.
            R.id.btn_plus_sticker_opacity -> binding.shadowStickerOpacitySeekBar.progress =
                binding.shadowStickerOpacitySeekBar.progress + 1
            R.id.btn_minus_sticker_opacity -> binding.shadowStickerOpacitySeekBar.progress =
                binding.shadowStickerOpacitySeekBar.progress - 1

            R.id.btn_edit -> {
                // The cast needs a TextSticker to be selected; otherwise it throws.
                onStickerSelected(binding.mainStickerView.currentSticker as TextSticker)
            }
            R.id.layRemove -> {
                // Removing the sticker runs the view's delete listener, and the panels are then
                // cleared here.
                binding.mainStickerView.removeCurrentSticker()
                clearSelection()
                binding.designToolView.setCurrentTool(ToolType.NONE)
            }
            R.id.img_left_alignment -> {
                binding.leftAlignmentButton.setIconEnabled(true)
                binding.centerAlignmentButton.setIconEnabled(false)
                binding.rightAlignmentButton.setIconEnabled(false)
                applyTextAlignment(1)
            }
            R.id.img_center_alignment -> {
                binding.leftAlignmentButton.setIconEnabled(false)
                binding.centerAlignmentButton.setIconEnabled(true)
                binding.rightAlignmentButton.setIconEnabled(false)
                applyTextAlignment(2)
            }
            R.id.img_right_alignment -> {
                binding.leftAlignmentButton.setIconEnabled(false)
                binding.centerAlignmentButton.setIconEnabled(false)
                binding.rightAlignmentButton.setIconEnabled(true)
                applyTextAlignment(3)
            }
            // The grid toggle flips the view's grid and swaps the icon to match.
            R.id.img_grid -> if (binding.mainStickerView.isGridShow) {
                binding.mainStickerView.setGridShow(false)
                binding.gridImage.setImageResource(R.drawable.ic_baseline_grid_off_24)
            } else {
                binding.mainStickerView.setGridShow(true)
                binding.gridImage.setImageResource(R.drawable.ic_baseline_grid_on_24)
            }
            // Locks or unlocks the whole canvas view and swaps the icon.
            R.id.img_lock -> if (binding.mainStickerView.isLocked()) {
                binding.mainStickerView.setLocked(false)
                binding.lockImage.setImageResource(R.drawable.ic_baseline_lock_open_24)
            } else {
                binding.mainStickerView.setLocked(true)
                binding.lockImage.setImageResource(R.drawable.ic_baseline_lock_24)
            }
            R.id.img_layers -> {
                // Slide the layer list in when hidden, otherwise slide it out and hide it afterwards
                if (binding.layerListView.visibility == View.GONE) {
                    // layerController was set by showLayerList in onCreate; the list is refreshed
                    // before it slides in.
                    layerController!!.refreshLayers()
                    binding.layerListView.visibility = View.VISIBLE
                    binding.layerListView.animate().translationX(binding.layerListView.left.toFloat()).setDuration(200L).setInterpolator(DecelerateInterpolator()).start()
                    return
                }
                binding.layerListView.visibility = View.VISIBLE
                binding.layerListView.animate().translationX(-binding.layerListView.right.toFloat()).setDuration(200L).setInterpolator(AccelerateInterpolator()).start()
                // The 200 ms delay matches the slide-out, so hideLayerList runs after the slide has
                // finished.
                Handler(Looper.getMainLooper()).postDelayed({
                    hideLayerList(this@EditingActivity)
                }, 200L)
            }
            // Undo and redo move snapshots between the two stacks.
            R.id.img_action_undo -> undoTemplate()
            R.id.img_action_redo -> redoTemplate()
            // Only DrawableSticker stickers are handled; for any other sticker the click does nothing. Any
            // exception is printed and the click is dropped.
            R.id.img_remove_color -> {
                try {
                    if (binding.mainStickerView.currentSticker is DrawableSticker) {
                        val currentStickerView = binding.mainStickerView.currentSticker as DrawableSticker

                        // The tint, the element's stored colour and the drawable filter are all
                        // cleared.
                        currentStickerView.setTintColor(0)

                        currentStickerView.getElementInfo().setColor(0)

                        currentStickerView.getDrawable().mutate().clearColorFilter()
                        binding.mainStickerView.invalidate()
                        return
                    }
                    return
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    return
                }
            }
            // The left button increases progress and the right one decreases it, with the same
            // wrap as the text buttons.
            R.id.btn_rotation_sticker_left -> if (binding.rotationStickerSeekBar.progress < 360) {
                binding.rotationStickerSeekBar.progress = binding.rotationStickerSeekBar.progress + 1
            } else {
                binding.rotationStickerSeekBar.progress = 0
            }
            R.id.btn_rotation_sticker_right -> if (binding.rotationStickerSeekBar.progress > 1) {
                binding.rotationStickerSeekBar.progress =
                    binding.rotationStickerSeekBar.progress - 1
            } else {
                binding.rotationStickerSeekBar.progress = 360
            }
            // The text opacity bar clamps and applies through its gate.
            R.id.btn_plus_opacity -> binding.opacitySeekBar.progress = binding.opacitySeekBar.progress + 1

            R.id.btn_minus_opacity -> binding.opacitySeekBar.progress = binding.opacitySeekBar.progress - 1

            R.id.btn_plus_zoom -> zoomSticker(true)
            R.id.btn_minus_zoom -> zoomSticker(false)
            // imageView closes the tool panels and resets the tool.
            R.id.imageView -> {
                clearSelection()
                binding.designToolView.setCurrentTool(ToolType.NONE)
            }
        }
    }

    private var templateInfos: ArrayList<TemplateInfoUR>? = null
    private var currentIndex = 0
    private var isChangingText = false
    private var bitmapCopyAvailable = false
    private var canRetryCapture = false
    private var uiReady = false
    private var itemNames: Array<String>? = null
    private var templateList: ArrayList<TemplateContent>? = null
    /**
     * Counts layers added by loadTemplate.
     */
    private var loadedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is set before anything else uses it.
        binding = DalviZoBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        // The static stickerView points at this activity's canvas from here on.
        stickerView = binding.mainStickerView
        binding.toolbar.setTitle("")

        // frameLayout must be set before any back press or slide-out uses it.
        frameLayout = findViewById(R.id.layerListView)
        preferences = Preferences(this)

        // An ad is loaded only with a network and an ad config whose status is 1.
        if (AdUtils.isNetworkAvailable(this)) {
            val adConfig = AdUtils.adConfig
            if (adConfig != null && adConfig.adStatus == 1) {
                loadInterstitialAd()
            }
        }

        bitmapOptions = BitmapFactory.Options()
        bitmapOptions!!.inScaled = false

        // The toolbar acts as the action bar with an up button; its home press goes to
        // onBackPressed.
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(R.string.taxt_edit)

        AdUtils.setupToolbarNavigation(binding.toolbar, this)

        // The four panel animations are loaded before any panel is shown.
        fadeAnimation = AdUtils.loadFadeAnimation(this)
        collapseAnimation = AdUtils.loadCollapseAnimation(this)
        showAnimation = AdUtils.loadShowAnimation(this)
        hideAnimation = AdUtils.loadHideAnimation(this)

        // Decides the start path: a non-zero value means a template from the intent.
        catId = getIntent().getIntExtra("cat_id", 0)

        maxY = getIntent().getIntExtra("pos_id", 0)

        binding.removeLayout.setOnClickListener(this)

        // The template path reads the template list, texts, profile and saveSize from the intent.
        if (catId != 0) {
            templateList = intent.getParcelableArrayListExtra<TemplateContent>("template")

            textList = getIntent().getParcelableArrayListExtra("text")

            // A missing "profile" extra becomes the four-letter string "null".
            profileType = getIntent().getStringExtra("profile")?.let { it }.toString()

            if (intent.hasExtra("saveSize")) {
                saveSize = intent.getStringExtra("saveSize")
            }

            val templates = templateList
            if (templates != null) {
                // The first template is used; an empty list makes this index throw.
                setTemplateContent(templates[0])
                val content = getTemplateContent()
                if (content != null) {
                    setTextInfos(content.texts)
                    consumeStickers(content.stickers)
                    // The template's maxY becomes selectedIndex, the id loadTemplate uses.
                    setSelectedIndex(content.maxY)
                    // The background file sits in the template directory under the template's file
                    // name.
                    backgroundPath = StorageHelper.getTemplateDir(this).path + "/" + content.fileName
                    Log.e("temp", "===$backgroundPath")
                    ratio = content.ratio
                }
            }

            // The wait dialog is dismissed at the end of loadTemplate.
            dialogHelper.show(this, resources.getString(R.string.plzwait))
        } else {
            if (intent.hasExtra("saveSize")) {
                saveSize = intent.getStringExtra("saveSize")
            }
            // A missing "ratio" extra becomes "null" and goes to setDimensionRatio.
            ratio = getIntent().getStringExtra("ratio").toString()
            profileType = getIntent().getStringExtra("profile")?.let { it }.toString()
            if (intent.hasExtra("saveSize")) {
                saveSize = intent.getStringExtra("saveSize")
            }

            // A non-empty hex extra gives a colour background; otherwise backgroundColor stays
            // empty.
            if (getIntent().hasExtra("hex")) {
                val string = getIntent().getStringExtra("hex").toString()
                backgroundColor = if (string.isNotEmpty()) string else ""
            }

            // The list position defaults to "0" when the extra is missing.
            position = getIntent().getIntExtra("position", 0).toString()
        }

        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.removeLayout)
        // The ratio sizes mainLayoutContainer, which in turn sets the canvas size measured below.
        constraintSet.setDimensionRatio(binding.mainLayoutContainer.id, ratio)
        constraintSet.connect(binding.removeLayout.id, ConstraintSet.TOP, binding.removeLayout.id, ConstraintSet.TOP, 0)
        constraintSet.connect(binding.removeLayout.id, ConstraintSet.START, binding.removeLayout.id, ConstraintSet.START, 0)
        constraintSet.connect(binding.removeLayout.id, ConstraintSet.BOTTOM, binding.removeLayout.id, ConstraintSet.BOTTOM, 0)
        constraintSet.applyTo(binding.removeLayout)

        // The sticker view's size is only known once it has been laid out
        binding.mainStickerView.doOnLayout {
            // canvasWidth and canvasHeight stay 0 until this first layout.
            setCanvasWidth(binding.mainStickerView.width.toFloat())
            setCanvasHeight(binding.mainStickerView.height.toFloat())

            // Order matters here: a non-zero getCatId() takes priority over the "loadUserFrame"
            // extra, and only when neither applies is the preview refreshed.
            if (getCatId() != 0) {
                // A template loads its image background in "created" mode, which goes on to load
                // its layers.
                loadBackgroundImage(backgroundEffect ?: "", backgroundPath, "created")
            } else if (intent.getBooleanExtra("loadUserFrame", false)) {
                // The "loadUserFrame" path loads only the background, in "nonCreated" mode.
                applyBackground(backgroundEffect ?: "", backgroundPath, "nonCreated")
            } else {
                // A saved design reloads its background and then its layers through
                // loadSavedTemplate.
                loadSavedTemplate()
            }
        }

        layerPanel = LayerPanel.newInstance(effectAlpha)
        binding.controlsMaskingLayout.setOnClickListener(this)
        binding.controlEditLayout.setOnClickListener(this)
        binding.controlColorLayout.setOnClickListener(this)
        binding.controlZoomLayout.setOnClickListener(this)
        binding.controlRotateLayout.setOnClickListener(this)
        binding.controlOpacityLayout.setOnClickListener(this)
        binding.controlsControlLayout.setOnClickListener(this)
        binding.controlFontLayout.setOnClickListener(this)
        binding.fontsControlLayout.setOnClickListener(this)
        binding.fontsAlignmentLayout.setOnClickListener(this)
        binding.fontsSpacingLayout.setOnClickListener(this)
        binding.fontsOpacityLayout.setOnClickListener(this)
        binding.shadowControlLayout.setOnClickListener(this)
        binding.zoomControlLayout.setOnClickListener(this)
        binding.rotationLayout.setOnClickListener(this)
        binding.fontsCurveControlLayout.setOnClickListener(this)
        binding.imageView.setOnClickListener(this)
        binding.layersImage.setOnClickListener(this)
        binding.gridImage.setOnClickListener(this)
        binding.lockImage.setOnClickListener(this)
        binding.undoImage.setOnClickListener(this)
        binding.redoImage.setOnClickListener(this)
        // The bottom tool bar reports tool picks to this activity.
        binding.designToolView.setDesignToolViewListener(this)

        // The canvas starts unlocked, with borders, and does not pass touches to child views.
        binding.mainStickerView.setLocked(false)
        binding.mainStickerView.setShowBorder(true)
        binding.mainStickerView.setDispatchToChild(false)
        binding.mainStickerView.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {
                // Layers laid out again by a load or an undo take no snapshot of their own.
                if (restoringLayers) return
                refreshEditor()

                syncControls()
                onStickerChanged(sticker)
            }

            // Drags, zooms and flips each end with one snapshot.
            override fun onStickerDragFinished(sticker: Sticker) {
                refreshEditor()
            }

            override fun onStickerZoomFinished(sticker: Sticker) {
                refreshEditor()
            }

            override fun onStickerDoubleTapped(sticker: Sticker) {
                // Only TextSticker stickers are forwarded. Other sticker types are ignored here.
                if (sticker is TextSticker) {
                    onStickerSelected(sticker)
                }
            }

            override fun onStickerReplaced(sticker: Sticker) {
                // Refreshes only once isTemplateLoaded is set.
                if (isTemplateLoaded()) {
                    refreshEditor()
                }
            }

            // A deletion takes a snapshot and closes any open tool.
            override fun onStickerDeleted(sticker: Sticker) {
                refreshEditor()
                if (binding.designToolView.currentTool != ToolType.NONE) {
                    clearSelection()
                }
            }

            // A tap on empty canvas clears the selection and slides the layer list out.
            override fun onNoStickerTouched() {
                clearSelection()
                slideOutLayerList()

                binding.mainStickerView.invalidate()
            }

            override fun onStickerFlipped(sticker: Sticker) {
                refreshEditor()
            }

            // A click copies the sticker's values into the panels and opens its tools.
            override fun onStickerClicked(sticker: Sticker) {
                syncControls()
                onStickerChanged(sticker)
                slideOutLayerList()
            }

            override fun onStickerTouchedDown(sticker: Sticker) {

            }

        })
        // The layer list fragment is attached before setupViews wires the controls.
        showLayerList()

        setupViews()
    }

    override fun onDestroy() {
        // Bitmaps and caches are released before the base class is destroyed.
        releaseBitmaps()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar's home button follows the same steps as the back button.
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onResume() {
        super.onResume()
        // The canvas is set to a software layer on every resume.
        binding.mainStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    fun setStickerOpacity(value: Int) {
        val currentSticker = binding.mainStickerView.currentSticker
        // Only TextSticker and DrawableSticker stickers take the value. With no current sticker or another type, the
        // method returns without invalidating.
        if (currentSticker is TextSticker) {
            currentSticker.setOpacity(value)
            currentSticker.setAlpha(value)
        } else if (currentSticker is DrawableSticker) {
            currentSticker.setOpacity(value)
            currentSticker.setAlpha(value)
        } else {
            return
        }
        binding.mainStickerView.invalidate()
    }

    /**
     * A null name is ignored.
     */
    override fun onBackgroundSelected(name: String?) {
        if (name != null) {
            backgroundEffect = name
            backgroundName = name
            extraInfo = name
            // The name is resolved as a drawable in this package; the result is handed to
            // applyBackgroundEffect.
            applyBackgroundEffect(resources.getIdentifier(backgroundEffect, "drawable", packageName))
        }
    }

    fun setStickerRotation(value: Float) {
        // Both rotation bars call this, so it rotates whatever sticker is current.
        binding.mainStickerView.setCurrentStickerRotation(value)
        binding.mainStickerView.invalidate()
    }

    fun zoomSticker(enabled: Boolean) {
        // true zooms in one step and false zooms out one step.
        binding.mainStickerView.zoomCurrentSticker(enabled)
        binding.mainStickerView.invalidate()
    }

    override fun onEffectToolSelected() {
        // clearSelection resets the tool first, so EFFECT is set after it and stays.
        clearSelection()
        binding.designToolView.currentTool = ToolType.EFFECT
        // The effect panel fragment is shown, and its container fades in only when hidden.
        showToolFragment(layerPanel)
        if (binding.effectContainer.visibility == View.GONE) {
            binding.effectContainer.startAnimation(showAnimation)
            binding.effectContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Applies only when the current sticker is a TextSticker. Otherwise nothing changes and no redraw
     * happens.
     */
    fun setTextShadow(value: Int) {
        if (binding.mainStickerView.currentSticker is TextSticker) {
            if ((binding.mainStickerView.currentSticker as TextSticker?) != null) {
                val currentSticker = binding.mainStickerView.currentSticker as TextSticker?
                currentSticker!!.setShadowRadius(value)
                binding.mainStickerView.invalidate()
            }
        }
    }

    fun hideEffectPanel() {
        // The container hides only when it is visible, and the selection is cleared in every case.
        if (binding.effectContainer.visibility == View.VISIBLE) {
            binding.effectContainer.startAnimation(hideAnimation)
            binding.effectContainer.visibility = View.GONE
        }
        clearSelection()
    }
}
