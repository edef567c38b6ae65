/*
 * Shows font file names as a list, each drawn in its own typeface with ".ttf" removed, and the
 * selected row in the accent colour. Typefaces load from the assets "font/" folder the first time
 * a row needs one and stay cached by position. A tap calls selectFont, which rebinds the old and
 * new rows, then passes the file name and typeface to the FontSelectListener.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvizo.banner.R;

import listener.FontSelectListener;

/**
 * The editor's font list: one item per font file of assets/font, its name written in that font.
 * A tap marks the font and reports it with its typeface.
 */
public final class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private final String[] fonts;
    private final Context context;
    private final FontSelectListener listener;
    private final Typeface[] typefaces;
    /**
     * -1 means no row is marked.
     */
    private int selected = -1;

    public FontAdapter(String[] fonts, Context context, FontSelectListener listener) {
        this.fonts = fonts;
        this.context = context;
        this.listener = listener;
        // The cache is sized once from fonts, so both arrays must keep the same length and order.
        this.typefaces = new Typeface[fonts.length];
    }

    /**
     * Reads the asset only on the first call for a position; for example, "Lato.ttf" is read once
     * from "font/Lato.ttf" and the same Typeface is returned afterwards.
     */
    private Typeface typeface(int position) {
        if (typefaces[position] == null) {
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), "font/" + fonts[position]);
        }
        return typefaces[position];
    }

    /** Marks the font of that file name; an unknown name leaves none marked. */
    public void selectFont(String fontName) {
        int previous = selected;
        selected = -1;
        // The loop has no break, so if a name appears twice the last matching index is marked.
        for (int i = 0; i < fonts.length; i++) {
            if (fonts[i].equals(fontName)) {
                selected = i;
            }
        }
        // Only the old and new rows are rebound, not the whole list.
        if (previous != -1) notifyItemChanged(previous);
        if (selected != -1) notifyItemChanged(selected);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // A file named "Roboto.ttf" is shown as "Roboto"; other extensions stay in the label.
        holder.fontName.setText(fonts[position].replace(".ttf", ""));
        holder.fontName.setTypeface(typeface(position));
        holder.fontName.setTextColor(ContextCompat.getColor(context,
                position == selected ? R.color.colorAccent : R.color.white));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, because the
            // row may have moved since it was bound.
            int current = holder.getAdapterPosition();
            selectFont(fonts[current]);
            listener.onFontSelected(fonts[current], typeface(current));
        });
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    static final class FontViewHolder extends RecyclerView.ViewHolder {
        final TextView fontName;

        FontViewHolder(View itemView) {
            super(itemView);
            fontName = itemView.findViewById(R.id.txtFontName);
        }
    }
}
