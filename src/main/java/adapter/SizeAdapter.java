/*
 * Binds each Size to a carousel card, setting only the card's icon from the Size's drawable
 * through the generated ListItemSizeBinding. The view holder also offers two 300 ms YoYo
 * animations, a pulse on the card button and a fade-in on the icon. The adapter never starts these
 * itself; callers run them on a holder.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ListItemSizeBinding;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dalvizo.banner.activity.sizeselectionactivity.Size;

import java.util.ArrayList;

/**
 * The carousel items of SizeSelectionActivity: one icon card a size, in list order.
 */
public final class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.SizeViewHolder> {
    private final Context context;
    /**
     * The constructor keeps the caller's list rather than a copy, so later edits show only after
     * the caller notifies the adapter.
     */
    private final ArrayList<Size> sizes;

    public SizeAdapter(Context context, ArrayList<Size> sizes) {
        this.context = context;
        this.sizes = sizes;
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SizeViewHolder(ListItemSizeBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(SizeViewHolder holder, int position) {
        // Only the icon is set on rebind; the holder's other views stay as inflated or as earlier
        // code left them.
        holder.binding.ivItem.setImageResource(sizes.get(position).getIconDrawable());
    }

    @Override
    public int getItemCount() {
        return sizes.size();
    }

    public static final class SizeViewHolder extends RecyclerView.ViewHolder {
        final ListItemSizeBinding binding;

        SizeViewHolder(ListItemSizeBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        // The centred item pulses once.
        public void animateSelected() {
            // Plays on rvButton, the card, while animateIn plays on the icon image.
            YoYo.with(Techniques.Pulse).duration(300).playOn(binding.rvButton);
        }

        // The icon fades back in when the carousel comes to rest.
        public void animateIn() {
            YoYo.with(Techniques.FadeIn).duration(300).playOn(binding.ivItem);
        }
    }
}
