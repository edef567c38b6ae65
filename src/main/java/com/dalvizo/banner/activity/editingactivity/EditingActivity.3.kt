package com.dalvizo.banner.activity.editingactivity

import android.view.View
import androidx.core.content.ContextCompat
import app.databinding.DalviZoBinding
import com.dalvizo.banner.R
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.view.BottomToolView
import listener.ColorChangeListener

class EditingActivity : BaseActivity(),
    View.OnClickListener, ColorChangeListener, BottomToolView.BottomToolListener {

    /**
     * This must be assigned before updateToolPanel runs, because reading a lateinit property
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: DalviZoBinding

    // Highlights the selected tool and shows only its control layout.
    private fun updateToolPanel(id: Int) {
        // Both colors are resolved through the activity context on every call, so they follow the
        // current theme and configuration.
        val white = ContextCompat.getColor(this, R.color.white)
        val accent = ContextCompat.getColor(this, R.color.colorAccent)

        // ===== Reset all labels & icons =====
        with(binding) {
            // The int overload of ImageView.setColorFilter tints with SRC_ATOP, recoloring every
            // opaque pixel of the icon to the given color.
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
            R.id.lay_colors_control -> {
                // The color tool pairs leftLabel with colorControlImage, so label names do not map
                // one to one onto tool names.
                binding.leftLabel.setTextColor(accent)
                binding.colorControlImage.setColorFilter(accent)

                // Each branch sets all ten control layouts, not just the one it shows. Nothing
                // else in this method hides them, so a layout left out of a branch keeps whatever
                // visibility the previous selection gave it. GONE rather than INVISIBLE also drops
                // hidden layouts from measurement, so the visible one gets the space.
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

                // The controls tool shows editLayout and highlights textControlsLabel with
                // textControlImage.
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
                // Zoom pairs zoomControlLabel with sizeImage.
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
                // Every id not matched above ends up here, so the shadow tool is also the
                // fallback. An unknown or newly added id highlights the shadow label and icon and
                // shows shadowRadiusLayout instead of doing nothing. A new tool needs its own
                // branch above this one.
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
}
