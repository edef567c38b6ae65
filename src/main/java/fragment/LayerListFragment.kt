/*
 * Lists the stickers of the editor's shared sticker view as vertical rows, the top layer first.
 * Each call to refreshLayers rebuilds every row from scratch: a TextSticker becomes a one-line
 * label of its text, a DrawableSticker becomes an image of its drawable, and any other sticker
 * type is skipped. The canvas is read through EditingActivity.stickerView, so when that is null
 * the list stays empty.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dalvizo.banner.R
import com.dalvizo.banner.activity.editingactivity.EditingActivity
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.TextSticker

/**
 * The layer list: one row per sticker of the editor's canvas, the top one first (a text shows
 * its text, an image sticker its picture). refreshLayers() lists them again.
 */
class LayerListFragment : Fragment() {
    /**
     * Set only while the fragment's view exists; onDestroyView clears it, so refreshLayers then
     * returns at once instead of touching a destroyed view.
     */
    private var rows: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layer_list_fragment, container, false)
        rows = view.findViewById(R.id.layerRows)
        refreshLayers()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rows = null
    }

    fun refreshLayers() {
        val list = rows ?: return
        list.removeAllViews()
        val stickers = EditingActivity.stickerView?.stickers ?: return
        val size = (48 * resources.displayMetrics.density).toInt()
        // Reversed so that the last sticker in the list becomes the first row; for example,
        // stickers [A, B, C] are shown as C, B, A.
        for (sticker in stickers.reversed()) {
            val row: View = when (sticker) {
                is TextSticker -> TextView(requireContext()).apply {
                    text = sticker.textInfo.getText()
                    maxLines = 1
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                }
                is DrawableSticker -> ImageView(requireContext()).apply {
                    // A new drawable made from the constant state keeps the row from sharing
                    // bounds and state with the sticker's own drawable. If there is no constant
                    // state, the row shows no image.
                    setImageDrawable(sticker.getDrawable().constantState?.newDrawable(resources))
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                else -> continue
            }
            list.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size))
        }
    }
}
