package com.dalvizo.banner.activity.editingactivity

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.dalvizo.banner.R
import com.dalvizo.banner.ToolType
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.model.TemplateInfoUR
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.g_2
import app.databinding.DalviZoBinding
import listeners.ColorChangeListener
import utils.BitmapHelper
import utils.Preferences
import utils.StorageHelper
import ads.AdsStatus
import fragments.LayerListFragment
import callbacks.EditingCallback

class EditingActivity : BaseActivity(),
    View.OnClickListener,
    ColorChangeListener,
    BottomToolView.BottomToolListener {

    private lateinit var binding: DalviZoBinding
    private var layerController: LayerListFragment? = null
    private var interstitialAd: InterstitialAd? = null
    private var preferences: Preferences? = null
    private var canvasHeight = 0.0f
    private var canvasHeight2 = 0.0f
    private var author: String = ""
    private var backgroundColor: String = ""
    private var selectedIndex: Int = 0
    private var pendingIndex: Int = 0
    private var isModified: Boolean = false

    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    private var panelAnimation: Animation? = null

    /**
     * Snapshots taken off templatingU by undo are pushed here.
     */
    private var redoStack: ArrayList<TemplateInfoUR?> = ArrayList()

    private var stickers: ArrayList<com.xiaopo.flying.sticker.f_2> = ArrayList()
    /**
     * Undo history; the last element is the most recent snapshot.
     */
    private var templatingU: ArrayList<TemplateInfoUR?> = ArrayList()
    private var elementList: ArrayList<EditingCallback> = ArrayList()
    private var bgOpacity: Int = 0

    /**
     * Typeface from local assets, falling back to the font file in storage
     *
     * @param name font name
     */
    private fun loadFont(name: String): Typeface? {
        var font: Typeface? = null
        try {
            // A font under "font/" in assets wins over a file of the same name in the base storage
            // directory.
            font = Typeface.createFromAsset(
                this.assets, "font/$name"
            )
        } catch (e: Exception) {
            try {
                font = Typeface.createFromFile(
                    "${
                        StorageHelper.getBaseDir(this)
                    }/$name"
                )
            } catch (e0: Exception) {
            }
            // Logged whenever the asset lookup fails, even if the storage file then loads; the
            // result is null only when both lookups fail.
            Log.e("CreatePosterActivityNew", "setTextFont: "
            )
        }
        return font
    }

    private var autoSave: Boolean = false
    private var adLoaded: Boolean = false
    private var isExporting: Boolean = false

    private fun clearActiveTool() {
        // Each view is animated out only while shown, so repeated calls do not replay the hide
        // animation.
        if (binding.frameTools.visibility != View.INVISIBLE) {
            binding.frameTools.startAnimation(hideAnimation)
            binding.imageView.startAnimation(hideAnimation)
            binding.frameTools.visibility = View.INVISIBLE
            binding.imageView.visibility = View.GONE
        }
        if (binding.frameToolsContainer.visibility != View.GONE) {
            binding.frameToolsContainer.startAnimation(hideAnimation)
            binding.frameToolsContainer.visibility = View.GONE
        }
    }

    /**
     * Shows the interstitial ad if one is loaded, else opens the share screen
     */
    private fun refreshTemplateList() {
        // show() returns Unit, so the share screen opens only when interstitialAd is null.
        interstitialAd?.show(this) ?: openShareScreen()
    }

    private fun finishEditing() {
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        // The back key dismisses the dialog just as No does.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.leave_popup)
        val desc = dialog.findViewById<TextView>(R.id.txt_free)
        val yesBtn = dialog.findViewById<Button>(R.id.btn_yes)
        val noBtn = dialog.findViewById<Button>(R.id.btn_no)
        val nativeLay = dialog.findViewById<RelativeLayout>(R.id.rv_lay)
        val errorMsg = dialog.findViewById<View>(R.id.tv_loading) as TextView
        errorMsg.typeface = getAppTypeface()
        if (AdsStatus.isDisabled()) {
            preferences!!.putBoolean("isAdsDisabled", false)
        }
        nativeLay.visibility = View.GONE
        (dialog.findViewById<View>(R.id.txterorr) as TextView).typeface = getAppTypeface()
        desc.typeface = getAppTypeface()
        yesBtn.typeface = getAppTypeface()
        noBtn.typeface = getAppTypeface()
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
        overlayPath: String, filter: String, timeCapture: Bitmap, timeCapture2: String
    ) {
        val bitmap = BitmapHelper.resize(
            timeCapture, canvasHeight2.toInt(), canvasHeight.toInt()
        )
        var state = "created"
        // A null resize result shows nothing; any tag other than "created" is passed on as
        // "nonCreated".
        if (timeCapture2 == "created") {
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
        // A new fragment is created on every call and placed in layerListView under the tag
        // "fragment".
        layerController = LayerListFragment()
        I().m().q(
            R.id.layerListView, layerController!!, "fragment"
        ).h()
    }

    private fun showToolForSticker(sticker: com.xiaopo.flying.sticker.d_2) {
        if (binding.frameToolsContainer.visibility == View.VISIBLE) {
            binding.frameToolsContainer.startAnimation(hideAnimation)
            binding.frameTools.visibility = View.GONE
        }

        when (sticker) {
            is g_2 -> {
                // Returns before touching any panel when TEXT is already active.
                if (binding.designToolView.currentTool == ToolType.TEXT) return

                if (binding.hsvText.visibility == View.GONE) {
                    binding.hsvText.visibility = View.VISIBLE
                    binding.textEditingLayout.visibility = View.VISIBLE
                    binding.hsvSticker.visibility = View.GONE
                    binding.stickerEditingLayout.visibility = View.GONE
                }
                // When the tools are already on screen this returns early, so currentTool is not
                // set to TEXT here.
                if (binding.frameTools.visibility == View.VISIBLE) return
                binding.frameTools.startAnimation(showAnimation)
                binding.imageView.startAnimation(showAnimation)
                binding.frameTools.visibility = View.VISIBLE
                binding.imageView.visibility = View.VISIBLE
                binding.designToolView.currentTool = ToolType.TEXT
            }
            is com.xiaopo.flying.sticker.b_2 -> {
                if (binding.hsvSticker.visibility == View.GONE) {
                    binding.hsvText.visibility = View.GONE
                    binding.textEditingLayout.visibility = View.GONE
                    binding.hsvSticker.visibility = View.VISIBLE
                    binding.stickerEditingLayout.visibility = View.VISIBLE
                }
                // The panel swap above runs before this check, so the sticker panels are shown
                // even when ART is already the active tool.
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

    private fun onStickerSelected(selected: g_2) {
        // Uses the view's current sticker rather than the argument; nothing happens when no
        // sticker is selected.
        val targetSticker = binding.mainStickerView.currentSticker as g_2?
        targetSticker?.let { selectSticker(it) }
    }

    private fun applyBlurBackground(context: EditingActivity, imageView: ImageView) {
        loadTemplateContent(selectedIndex)
    }

    private fun undoTemplate() {
        // The icon is picked before popping: a size above 1 means at least one snapshot is still
        // left after this undo.
        binding.redoImage.setImageResource(
            if (templatingU.size > 1) 2131231174 else 2131231175
        )
        if (templatingU.size > 0) {
            // The newest snapshot is the last element; it is applied, moved to redoStack, then
            // dropped, so with an empty list undo only saves the draft.
            applyTemplate(templatingU[templatingU.size - 1]!!)
            redoStack.add(templatingU[templatingU.size - 1])
            templatingU.remove(templatingU[templatingU.size - 1])
        }
        // Runs even when there was nothing to undo.
        saveDraft()
    }

    /**
     * Convert pixels to scaled pixels
     *
     * @param pixels size in pixels
     */
    private fun pxToDp(pixels: Float): Float {
        // Example: 30 px with a scaledDensity of 3.0 gives 10.
        return pixels / resources.displayMetrics.scaledDensity
    }

    companion object {

        private fun onTemplateIndexChanged(
            activity: EditingActivity,
            position: Int
        ) {
            activity.applyStickerColorFilter(position)
        }

        private val onLayerIndexChanged = { activity: EditingActivity, position: Int ->
            activity.applyStickerShadow(position)
        }

        private fun hideProgress(activity: EditingActivity) {
            activity.binding.layerListView.visibility = View.GONE
        }

        private fun moveBackgroundLeft(activity: EditingActivity, v: View) {
            activity.binding.mainStickerView.c0(2f, 0f)
            // invalidate() makes the view redraw with the shifted background.
            activity.binding.mainStickerView.invalidate()
        }

        private val moveBackgroundRight = { activity: EditingActivity, v: View ->
            activity.binding.mainStickerView.c0(-2f, 0f)
            activity.binding.mainStickerView.invalidate()
        }

        private val moveBackgroundUp = { activity: EditingActivity, v: View ->
            activity.binding.mainStickerView.c0(0f, -2f)
            activity.binding.mainStickerView.invalidate()
        }

        private val moveBackgroundDown = { context: EditingActivity, selColor: View ->
            context.binding.mainStickerView.c0(0f, 2f)
            context.binding.mainStickerView.invalidate()
        }

        private fun onLeaveConfirmed(activity: EditingActivity, dialog: Dialog, view: View) {
            // The activity is finished before the dialog is dismissed.
            activity.finish()
            dialog.dismiss()
        }

        /**
         * Background picker result: either an image uri or a hex colour
         */
        private val onCropResult: (EditingActivity, androidx.activity.result.a_2) -> Unit = { activity, result ->
            val resultCode = result.b()

            if (resultCode == Activity.RESULT_OK) {
                // Set to NONE on success so the check below skips clearSelection; a cancelled
                // result keeps the tool and clears the selection.
                activity.binding.designToolView.currentTool =
                    ToolType.NONE
                val intent = result.a()!!
                val uri = intent.data

                // A returned uri means an image was picked: the stored colour is cleared and the
                // image is loaded as a bitmap, then handed on as "nonCreated".
                if (uri != null) {
                    activity.author = "Temp_Path"
                    activity.backgroundColor = ""
                    com.bumptech.glide.b_2
                        .v(activity.applicationContext)
                        .f()
                        .b(
                            b3.h_2()
                                .Z(Int.MIN_VALUE)
                                .l0(true)
                        )
                        .E0(uri)
                        .z0(object : c3.c_2<Bitmap>() {
                            override fun j(drawable: Drawable?) {}
                            override fun c(
                                resource: Bitmap, transition: d3.d_2<in Bitmap>?
                            ) {
                                onBitmapReady(activity, getOverlayPath(activity), "", resource, "nonCreated")
                            }
                        })
                } else {
                    activity.backgroundColor = "${intent.getStringExtra("hex")}"
                    // An empty hex leaves the background as it was; otherwise style, colour and
                    // the stored opacity are applied together.
                    if (activity.backgroundColor != "") {
                        activity.binding.mainStickerView.setBackgroundStyle(com.xiaopo.flying.sticker.a_2.a_3.COLOR)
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

        private val onStickerPicked = { activity: EditingActivity, result: androidx.activity.result.a_2 ->
            val resultCode = result.b()
            if (resultCode == Activity.RESULT_OK) {
                val intent = result.a()
                // No sticker is added when the result carries no intent.
                if (intent != null) {
                    activity.addSticker("", intent.getStringExtra("sticker"), null)
                }
                if (activity.binding.designToolView.currentTool != ToolType.NONE) {
                    activity.clearSelection()
                }
            }
            if (activity.binding.designToolView.currentTool != ToolType.NONE) {
                activity.clearSelection()
            }
        }

    }

}
