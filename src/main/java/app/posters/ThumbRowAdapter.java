/*
 * Shows one row of poster thumbnails. onCreateViewHolder inflates the thumbnail layout, fixing its
 * width when the row scrolls sideways. onBindViewHolder loads the thumbnail with Glide, reshapes
 * the image to the poster's own ratio and wires the tap. Taps go to whichever listener is set when
 * the tap happens, so the listener can be set after binding.
 */
package app.posters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvizo.banner.R;
import com.dalvizo.banner.model.PosterThumbFull;

import java.util.ArrayList;

import app.crop.PositionSignature;
import app.crop.SnapClickListener;

/**
 * The thumbnails of one poster list row (SnapAdapter passes at most five). A tap reports the
 * poster's id, the row's category id and the thumbnail URL.
 */
public final class ThumbRowAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
    private final Activity context;
    private final int categoryId;
    private final boolean horizontal;
    private final ArrayList<PosterThumbFull> posters;
    /**
     * One ConstraintSet is reused for every bind; each bind clones into it first, so nothing
     * carries over from the previous holder.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();
    /**
     * May stay null, in which case taps are ignored.
     */
    private SnapClickListener snapClickListener;

    /**
     * horizontal: the row scrolls sideways, so each thumbnail gets a fixed width. ratio is the
     * row's; each thumbnail is shaped by its own poster's ratio instead.
     */
    public ThumbRowAdapter(Activity context, int categoryId, boolean horizontal, ArrayList<PosterThumbFull> posters, String ratio) {
        this.context = context;
        this.categoryId = categoryId;
        this.horizontal = horizontal;
        this.posters = posters;
    }

    public void setSnapClickListener(SnapClickListener snapClickListener) {
        this.snapClickListener = snapClickListener;
    }

    @Override
    public ThumbAdapter.ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent so the root has layout params whose width can be set below.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_itemthumb_const, parent, false);
        if (horizontal) {
            view.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.snap_thumb_width);
        }
        return new ThumbAdapter.ThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbAdapter.ThumbViewHolder holder, int position) {
        PosterThumbFull poster = posters.get(position);
        Glide.with(context).load(poster.getPost_thumb())
                .apply(new RequestOptions().placeholder(PositionSignature.forPosition(position)))
                .into(holder.getPosterImage());
        // Cloning the container's current constraints first keeps every other constraint from the
        // layout. applyTo then writes them all back with only the image's dimension ratio changed.
        constraintSet.clone(holder.getContainer());
        constraintSet.setDimensionRatio(holder.getPosterImage().getId(), poster.getRatio());
        constraintSet.applyTo(holder.getContainer());
        // Each bind sets a new listener that captures this position's poster, replacing the one
        // left by the holder's earlier item.
        holder.getContainer().setOnClickListener(view -> {
            if (snapClickListener != null) {
                snapClickListener.onThumbClick(poster.getPost_id(), categoryId, poster.getPost_thumb());
            }
        });
    }

    @Override
    public int getItemCount() {
        return posters.size();
    }
}
