package com.dalvizo.banner.activity.editingactivity

import adapter.FontAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvizo.banner.R
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.model.TemplateInfoUR
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.StickerView
import app.databinding.DalviZoBinding
import listener.ColorChangeListener
import listener.FontSelectListener
import touch.RepeatTouchListener

/**
 * Editor screen. Buttons route through onClick, colour picks through ColorChangeListener, and the
 * bottom bar through BottomToolListener.
 */
class EditingActivity : BaseActivity(), View.OnClickListener, ColorChangeListener,
    BottomToolView.BottomToolListener {
    private lateinit var binding: DalviZoBinding
    private var currentFont: String? = null
    private lateinit var colorHexes: Array<String>
    private var fontAdapter: FontAdapter? = null
    /**
     * Set to true by each change on the sticker rotation seek bar.
     */
    private var exporting = false
    private var curveValue = 0f
    private var extraInfo: String? = null
    /**
     * Set to true by each change on the rotation seek bar.
     */
    private var autoSave = false
    private var redoHistory: ArrayList<TemplateInfoUR>? = null
    private var backgroundPickerLauncher: ActivityResultLauncher<Intent>? = null
    private var templateIndex = 0
    private var colorLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Wires every editing control to this activity. Both binding and colorHexes are lateinit, so
     * they must be assigned before this runs. Otherwise the first read throws
     * UninitializedPropertyAccessException.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        (findViewById<View>(R.id.img_shadow_controller_collaps) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.img_shadow_controller_collaps) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.img_shadow_controller_expand) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_edit) as ImageView).setOnClickListener(this)

        /**
         * Handle RepeatTouchListener( move left ,right ,up ,down of the background image)
         */
        val activity: EditingActivity = this
        (findViewById<View>(R.id.btn_left) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.moveBackgroundRight(v) }
        )
        (findViewById<View>(R.id.btn_right) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.moveBackgroundLeft(v) }
        )
        (findViewById<View>(R.id.btn_down) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.moveBackgroundUp(v) }
        )
        (findViewById<View>(R.id.btn_up) as ImageView).setOnTouchListener(RepeatTouchListener(200, 100) { v ->
            activity.moveBackgroundDown(
                v
            )
        })

        /**
         * Handle RepeatTouchListener( move left ,right ,up ,down of the sticker)
         */
        (findViewById<View>(R.id.btn_left_sticker) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeRight(v) }
        )
        (findViewById<View>(R.id.btn_right_sticker) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeLeft(v) }
        )
        (findViewById<View>(R.id.btn_down_sticker) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeUp(v) }
        )
        (findViewById<View>(R.id.btn_up_sticker) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.nudgeDown(v) }
        )

        /**
         * Handle RepeatTouchListener( move left ,right ,up ,down of the shadow)
         */
        (findViewById<View>(R.id.btn_left_shadow) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.onModeOneClick(v) }
        )
        (findViewById<View>(R.id.btn_right_shadow) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.onModeZeroClick(v) }
        )
        (findViewById<View>(R.id.btn_up_shadow) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.onModeThreeClick(v) }
        )
        (findViewById<View>(R.id.btn_down_shadow) as ImageView).setOnTouchListener(
            RepeatTouchListener(
                200, 100
            ) { v -> activity.onModeTwoClick(v) }
        )

        /**
         * Parse colorHexes into colours and give them to the sticker, shadow and text colour pickers.
         */
        val length = colorHexes.size
        val colors = IntArray(length)
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, such as a
        // missing '#'. One bad entry therefore stops setup. A valid entry maps directly: "#FF0000"
        // gives 0xFFFF0000. An empty colorHexes gives all three pickers an empty list.
        for (i in 0..<length) {
            colors[i] = Color.parseColor(colorHexes[i])
        }
        // All three pickers get the same IntArray instance.
        binding.stickerColorPicker.setColors(colors)
        binding.shadowColorPicker.setColors(colors)
        binding.textColorPicker.setColors(colors)
        binding.textColorPicker.setOnColorChangedListener { color ->
            activity.onItemSelected(
                color
            )
        }
        binding.shadowColorPicker.setOnColorChangedListener { color ->
            activity.onLayerIndexChanged(
                color
            )
        }
        binding.stickerColorPicker.setOnColorChangedListener { color ->
            activity.onTemplateIndexChanged(
                color
            )
        }

        /**
         * Set click listeners for the colour, size, opacity, zoom and rotation buttons.
         */

        (findViewById<View>(R.id.img_add_color) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.img_add_shadow_color) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.img_remove_color) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.img_add_sticker_color) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_minus_sticker) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_plus_sticker) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_plus) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_minus) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_plus_opacity) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_minus_opacity) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_minus_zoom) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_plus_zoom) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_rotation_clock) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_rotation_anticlock) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_rotation_sticker_left) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_rotation_sticker_right) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_plus_sticker_opacity) as ImageView).setOnClickListener(this)

        (findViewById<View>(R.id.btn_minus_sticker_opacity) as ImageView).setOnClickListener(this)


        /**
         * Set up the seek bars for curve, spacing, rotation, scale, opacity and shadow.
         */

        val txtCurveValue =
            findViewById<TextView>(R.id.txt_curveValue)
        // The start value is set before the listener is attached, so it fires no callback. The
        // label and text size stay unchanged until the user drags.
        binding.curveSeekBar.progress = 360
        binding.curveSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress from 351 to 369 snaps back to 360, so the centre value is easy to hit.
                // For example, a drag to 355 is reset to 360 and the size is taken from
                // scaleSize(360f). Setting the progress here calls this listener again with
                // fromUser false. That call finds 360 inside the band and sets the same value, so
                // it stops there. It also leaves the label and text size alone.
                if (seekBar.progress <= 350 || seekBar.progress >= 370) {
                    val progValue: Float =
                        scaleSize(activity, seekBar.getProgress().toFloat())
                    // Only user drags update the label and text. A programmatic setProgress,
                    // including the snap below, moves only the thumb.
                    if (fromUser) {
                        txtCurveValue.text = "" + progValue
                        activity.applyTextSize(progValue)
                    }
                } else {
                    // Snap to the middle value when close to it
                    seekBar.progress = 360
                    val progValue: Float = scaleSize(activity, 360f)
                    if (fromUser) {
                        txtCurveValue.text = "" + progValue
                        activity.applyTextSize(progValue)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Both maxima are set before any listener is attached, so clamping the current progress
        // reports to no one. Letter spacing runs 0 to 50 and line spacing runs 0 to 100.
        binding.letterSpacingSeekBar.setMax(50)
        binding.lineSpacingSeekBar.setMax(100)

        // Slider - 'Line Spacing'
        binding.lineSpacingSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // The height is applied on every progress step. The heavier refreshEditor waits
                // for the release below, so it runs once per drag.
                activity.applyStickerHeight(progValue.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Runs once when the thumb is released, after the last applyStickerHeight of the
                // drag.
                activity.refreshEditor()
            }
        })

        // Slider - 'Letter Spacing'
        binding.letterSpacingSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                activity.applyStickerWidth(progValue.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        //  Slider - Rotation of the sticker
        binding.rotationStickerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // The check runs before exporting is written on the next line. The rotation call
                // sees the flag as it was before this change.
                if (activity.isExporting()) {
                    activity.setStickerRotation(progValue.toFloat())
                }
                activity.exporting = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        binding.rotationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // As with the sticker rotation bar, the check reads the flag before autoSave is
                // written on the next line.
                if (activity.isSaved()) {
                    activity.setStickerRotation(progValue.toFloat())
                }
                activity.autoSave = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        binding.scaleStickerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                activity.setStickerLocked(activity.getTouchDownY() <= seekBar.progress.toFloat())
                val yProgress: Float =
                    activity.binding.scaleStickerSeekBar.progress.toFloat()
                // curveValue follows the thumb during the drag and is written again with the final
                // progress on release.
                activity.curveValue = yProgress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val progLay = seekBar.progress.toFloat()
                activity.curveValue = progLay
            }
        })
        binding.scaleSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                activity.setStickerLocked(activity.getTouchDownX() <= seekBar.progress.toFloat())
                val xProgress: Float =
                    activity.binding.scaleSeekBar.progress.toFloat()
                // setLastX is called on every step and once more on release with the final
                // progress.
                activity.setLastX(xProgress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val progLay = seekBar.progress.toFloat()
                activity.setLastX(progLay)
            }
        })
        binding.shadowStickerOpacitySeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // The check reads the flag before setHasEffect(true) below.
                if (activity.isHasEffect()) {
                    activity.setStickerOpacity(progValue)
                }
                activity.setHasEffect(true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        binding.opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // The check reads the flag before setHasLoadedAd(true) below.
                if (activity.isHasLoadedAd()) {
                    activity.setStickerOpacity(progValue)
                }
                activity.setHasLoadedAd(true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Slider - Shadow of the text
        binding.shadowSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progValue: Int, fromUser: Boolean) {
                // The check reads the flag before setShowGuide(true) below.
                if (activity.isAdLoaded()) {
                    activity.setTextShadow(progValue)
                }
                activity.setShowGuide(true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        /**
         * Font Adapter and RecyclerView setup
         */
        binding.fontRecycler.setLayoutManager(LinearLayoutManager(this, 0, false))
        // The adapter is built from the fonts_array resource, and its list is laid out
        // horizontally with orientation 0. A pick forwards the name and typeface as given, both
        // nullable, to applyFont.
        fontAdapter = FontAdapter(resources.getStringArray(R.array.fonts_array), this,
            object : FontSelectListener {
                override fun onFontSelected(mFontName: String?, mTypeface: Typeface?) {
                    activity.applyFont(mFontName, mTypeface)
                }
            })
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

        // Runs last, after every listener is attached.
        clearActiveTool()
    }

    companion object {
        /**
         * stickerView is static and holds a view, and a view keeps its activity reachable. The
         * lint warning is suppressed on this field.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var stickerView: StickerView? = null
        /**
         * Shared by every instance of this activity, not owned by a single one.
         */
        private var frameLayout: FrameLayout? = null
        private var cachedBitmap: Bitmap? = null
    }
}
