package com.dalvizo.banner.activity.editingactivity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.dalvizo.banner.R
import com.dalvizo.banner.ToolType
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.model.TemplateInfoUR
import com.dalvizo.banner.model.Text_info
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import com.xiaopo.flying.sticker.b_2
import listener.ColorChangeListener
import app.databinding.DalviZoBinding
import element.ElementInfo
import prefs.Preferences
import adapter.FontAdapter
import layers.LayerListFragment
import yuku.ambilwarna.AmbilWarnaDialog

/**
 * Handles every click in the poster editor, along with color changes and bottom tool choices.
 */
class EditingActivity : BaseActivity(), View.OnClickListener, ColorChangeListener,
    BottomToolView.BottomToolListener {
    private var dialogHelper2: Preferences? = null
    private var layerController: LayerListFragment? = null
    private var fontAdapter: FontAdapter? = null

    private var collapseAnimation: Animation? = null
    private var fadeAnimation: Animation? = null
    private var showAnimation: Animation? = null

    private var curveValue = 0f

    private lateinit var binding: DalviZoBinding
    private var textInfos: ArrayList<Text_info> = ArrayList<Text_info>()
    private var redoHistory: ArrayList<TemplateInfoUR>? = null
    private var colorItems: ArrayList<ElementInfo>? = null
    private var stickers: ArrayList<com.xiaopo.flying.sticker.f_2>? = null

    private var extraInfo: String? = null
    private var textColor = 0
    private var shadowColor = 0
    private var stickerColor = 0
    private var colorHexes: Array<String>? = null
    private var templateSize = 0
    private var isAutoSave = false
    private var isExport = false

    override fun onClick(view: View) {
        var isChecked: Boolean
        when (view.id) {
            // The shadow controller and the shadow color layouts never show together. The guard
            // keeps the animation from replaying when the layout is already visible.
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
            // The dialog opens on the stored color. OK stores the new color and then applies it,
            // and cancel changes nothing.
            R.id.img_add_shadow_color -> AmbilWarnaDialog(this, shadowColor,
                object : AmbilWarnaDialog.OnAmbilWarnaListener {
                    override fun onOk(ambilWarnaDialog: AmbilWarnaDialog, color: Int) {
                        updateShadowColor(color)
                        applyShadowColor(color)
                    }

                    override fun onCancel(ambilWarnaDialog: AmbilWarnaDialog) {
                    }
                }).u()

            R.id.img_add_color -> AmbilWarnaDialog(this, textColor,
                object : AmbilWarnaDialog.OnAmbilWarnaListener {
                    override fun onOk(ambilWarnaDialog: AmbilWarnaDialog, color: Int) {
                        updateTextColor(color)
                        applyTextColor(color)
                    }

                    override fun onCancel(ambilWarnaDialog: AmbilWarnaDialog) {
                    }
                }).u()

            R.id.img_add_sticker_color -> AmbilWarnaDialog(this, stickerColor,
                object : AmbilWarnaDialog.OnAmbilWarnaListener {
                    override fun onOk(ambilWarnaDialog: AmbilWarnaDialog, color: Int) {
                        updateStickerColor(color)
                        applyStickerColor(color)
                    }

                    override fun onCancel(ambilWarnaDialog: AmbilWarnaDialog) {
                    }
                }).u()

            // The icon is flipped first so that refreshToolState sees the new state.
            R.id.btnBoldFont -> {
                binding.boldFontButton.setIconEnabled(!binding.boldFontButton.g())
                refreshToolState()
            }
            R.id.btnItalicFont -> {
                binding.italicFontButton.setIconEnabled(!binding.italicFontButton.g())
                refreshToolState()
            }
            // Toggles from the current icon state. It passes 1 when turning on and 0 when turning
            // off, then returns without reaching any shared code below.
            R.id.btnUnderlineFont -> {
                isChecked = true
                if (binding.underlineFontButton.g()) {
                    isChecked = false
                }
                if (isChecked) {
                    binding.underlineFontButton.setIconEnabled(true)
                    flipStickerVertical(1)
                    return
                }
                binding.underlineFontButton.setIconEnabled(false)
                flipStickerVertical(0)
                return
            }
            // Same toggle as underline: 1 when turning on, 0 when turning off.
            R.id.btnStrickFont -> {
                isChecked = false
                if (!binding.strikeFontButton.g()) {
                    isChecked = true
                }
                if (isChecked) {
                    binding.strikeFontButton.setIconEnabled(true)
                    flipStickerHorizontal(1)
                    return
                }
                binding.strikeFontButton.setIconEnabled(false)
                flipStickerHorizontal(0)
                return
            }
            // Every text tool panel goes to updateToolPanel, which receives the clicked id.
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

            // Every sticker tool panel goes to updateStickerToolPanel, which receives the clicked
            // id.
            R.id.lay_controls_masking,
            R.id.lay_control_edit,
            R.id.lay_control_rotate,
            R.id.lay_control_color,
            R.id.lay_control_zoom,
            R.id.lay_control_opacity -> updateStickerToolPanel(view.id)

            // Rotation wraps around between 1 and 360
            R.id.btn_rotation_clock -> if (binding.rotationSeekBar.progress < 360) {
                binding.rotationSeekBar.progress = binding.rotationSeekBar.progress + 1
            } else {
                binding.rotationSeekBar.progress = 0
            }
            // At 1 or below the next step jumps to 360 instead of going to 0.
            R.id.btn_rotation_anticlock -> if (binding.rotationSeekBar.progress > 1) {
                binding.rotationSeekBar.progress =
                    binding.rotationSeekBar.progress - 1
            } else {
                binding.rotationSeekBar.progress = 360
            }
            // setProgress clamps to the bar's range, so repeated taps stop at either end.
            R.id.btn_plus -> binding.shadowSeekBar.progress = binding.shadowSeekBar.progress + 1

            R.id.btn_minus -> binding.shadowSeekBar.progress = binding.shadowSeekBar.progress - 1

            R.id.btn_plus_sticker -> setStickerLocked(true)

            R.id.btn_minus_sticker -> setStickerLocked(false)

            R.id.btn_plus_sticker_opacity -> binding.shadowStickerOpacitySeekBar.progress =
                binding.shadowStickerOpacitySeekBar.progress + 1
            R.id.btn_minus_sticker_opacity -> binding.shadowStickerOpacitySeekBar.progress =
                binding.shadowStickerOpacitySeekBar.progress - 1

            R.id.btn_edit -> {
                onStickerSelected(binding.mainStickerView.currentSticker as TextSticker)
            }
            // After the sticker is removed, the selection is cleared and the bottom tool is reset
            // to NONE.
            R.id.layRemove -> {
                removeCurrentSticker()
                clearSelection()
                binding.designToolView.setCurrentTool(ToolType.NONE)
            }
            // Exactly one alignment icon is enabled at a time. Modes are 1 left, 2 center, 3
            // right.
            R.id.img_left_alignment -> {
                binding.leftAlignmentButton.setIconEnabled(true)
                binding.centerAlignmentButton.setIconEnabled(false)
                binding.rightAlignmentButton.setIconEnabled(false)
                applyModeChange(1)
            }
            R.id.img_center_alignment -> {
                binding.leftAlignmentButton.setIconEnabled(false)
                binding.centerAlignmentButton.setIconEnabled(true)
                binding.rightAlignmentButton.setIconEnabled(false)
                applyModeChange(2)
            }
            R.id.img_right_alignment -> {
                binding.leftAlignmentButton.setIconEnabled(false)
                binding.centerAlignmentButton.setIconEnabled(false)
                binding.rightAlignmentButton.setIconEnabled(true)
                applyModeChange(3)
            }
            R.id.img_grid -> if (binding.mainStickerView.isGridSHow) {
                binding.mainStickerView.G(false)
                binding.gridImage.setImageResource(R.drawable.ic_baseline_grid_off_24)
            } else {
                binding.mainStickerView.G(true)
                binding.gridImage.setImageResource(R.drawable.ic_baseline_grid_on_24)
            }
            R.id.img_lock -> if (binding.mainStickerView.I()) {
                binding.mainStickerView.X(false)
                binding.lockImage.setImageResource(R.drawable.ic_baseline_lock_open_24)
            } else {
                binding.mainStickerView.X(true)
                binding.lockImage.setImageResource(R.drawable.ic_baseline_lock_24)
            }
            R.id.img_layers -> {
                // Slide the layer list in when hidden, otherwise slide it out and hide it afterwards
                if (binding.layerListView.visibility == View.GONE) {
                    layerController!!.h()
                    binding.layerListView.visibility = View.VISIBLE
                    binding.layerListView.animate().translationX(binding.layerListView.left.toFloat()).setDuration(200L).setInterpolator(DecelerateInterpolator()).start()
                    return
                }
                binding.layerListView.visibility = View.VISIBLE
                binding.layerListView.animate().translationX(-binding.layerListView.right.toFloat()).setDuration(200L).setInterpolator(AccelerateInterpolator()).start()
                // The 200 ms delay matches the slide-out, so hideProgress runs after the slide has
                // finished.
                Handler(Looper.getMainLooper()).postDelayed({
                    hideProgress(this@EditingActivity)
                }, 200L)
            }
            R.id.img_action_undo -> undoTemplate2()
            R.id.img_action_redo -> undoTemplate()
            // Only b_2 stickers are handled; for any other sticker the click does nothing. Any
            // exception is printed and the click is dropped.
            R.id.img_remove_color -> {
                try {
                    if (binding.mainStickerView.currentSticker is b_2) {
                        val currentStickerView = binding.mainStickerView.currentSticker as b_2

                        currentStickerView.f0(0)

                        currentStickerView.u().V(0)

                        // mutate() gives this drawable its own state, so clearing the filter does
                        // not change other drawables built from the same resource.
                        currentStickerView.t().mutate().clearColorFilter()
                        // Forces a redraw so the cleared color shows at once.
                        binding.mainStickerView.invalidate()
                        return
                    }
                    return
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    return
                }
            }
            // At 360 the next step goes to 0; otherwise it adds one.
            R.id.btn_rotation_sticker_left -> if (binding.rotationStickerSeekBar.progress < 360) {
                binding.rotationStickerSeekBar.progress = binding.rotationStickerSeekBar.progress + 1
            } else {
                binding.rotationStickerSeekBar.progress = 0
            }
            // Same stepping as the text rotation: at 1 or below the next step jumps to 360.
            R.id.btn_rotation_sticker_right -> if (binding.rotationStickerSeekBar.progress > 1) {
                binding.rotationStickerSeekBar.progress =
                    binding.rotationStickerSeekBar.progress - 1
            } else {
                binding.rotationStickerSeekBar.progress = 360
            }
            R.id.btn_plus_opacity -> binding.opacitySeekBar.progress = binding.opacitySeekBar.progress + 1

            R.id.btn_minus_opacity -> binding.opacitySeekBar.progress = binding.opacitySeekBar.progress - 1

            R.id.btn_plus_zoom -> setStickerLocked(true)
            R.id.btn_minus_zoom -> setStickerLocked(false)
            // A tap here resets things the same way as after a removal: nothing is selected and no
            // tool is active.
            R.id.imageView -> {
                clearSelection()
                binding.designToolView.setCurrentTool(ToolType.NONE)
            }
        }
    }

    companion object {
        private var frameLayout: FrameLayout? = null

        @SuppressLint("StaticFieldLeak")
        var stickerView: StickerView? = null
    }
}
