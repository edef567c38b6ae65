/*
 * Binds one category's poster thumbnails, loading each thumb URL with Glide and setting the
 * image's aspect ratio per item through a shared ConstraintSet. The adapter stores the caller's
 * posters list as it is and changes it in place. showLoading posts a null footer onto the main
 * thread, and hideLoading removes the last entry. appendItems only signals a full refresh, so the
 * caller must add new entries to that same list beforehand. Taps report the poster id, the
 * adapter's category id and the thumb URL to the PosterClickListener.
 */
package app.posters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalvizo.banner.R;
import com.dalvizo.banner.model.PosterThumbFull;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.crop.PositionSignature;
import app.crop.PosterClickListener;

public final class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private final Activity context;
   /**
    * One instance is reused for every bind; each bind first clones the holder's container into it,
    * so no constraints carry over from earlier items.
    */
   private final ConstraintSet constraintSet;
   private int categoryId;
   private PosterClickListener listener;
   /**
    * The caller's list is assigned directly, so changes made on either side are seen by both.
    */
   private final ArrayList<Object> posters;

   public ThumbAdapter(int categoryId, ArrayList<Object> posterData, String ratio, Activity context) {
      super();
      Intrinsics.checkNotNullParameter(posterData, "posterData");
      Intrinsics.checkNotNullParameter(ratio, "ratio");
      Intrinsics.checkNotNullParameter(context, "context");
      this.categoryId = categoryId;
      this.posters = posterData;
      this.context = context;
      this.constraintSet = new ConstraintSet();
   }

   /**
    * Appends null as the footer and announces its index, which is size - 1.
    */
   private static final void addLoadingItem(final ThumbAdapter adapter) {
      Intrinsics.checkNotNullParameter(adapter, "adapter");
      adapter.posters.add((Object)null);
      adapter.notifyItemInserted(adapter.posters.size() - 1);
   }

   private static final void onThumbClick(final ThumbAdapter adapter, PosterThumbFull poster, View view) {
      ThumbAdapter thisAdapter = adapter;
      Intrinsics.checkNotNullParameter(thisAdapter, "adapter");
      if (adapter.listener != null) {
         PosterClickListener clickListener = adapter.listener;
         Intrinsics.checkNotNull(clickListener);
         // The category id comes from the constructor, not from the poster.
         clickListener.onPosterClick(poster.getPost_id(), adapter.categoryId, poster.getPost_thumb());

      }

   }

   /**
    * Redraws every item from the shared posters list; new entries must already be in that list
    * before this is called.
    */
   public final void appendItems(List<? extends Object> list) {
      this.notifyDataSetChanged();
   }

   public final void showLoading() {
      // The footer is added through a main-looper Handler, so it lands after the current
      // main-thread work; hideLoading must run only after that posted add has executed.
      Handler handler = new Handler(Looper.getMainLooper());
      final ThumbAdapter adapter = this;
      handler.post(new Runnable() {
         public void run() {
            addLoadingItem(adapter);
         }
      });
   }

   public final void hideLoading() {
      // Removes the last entry by index, footer or not, and throws on an empty list; after removal
      // the size equals the old last index, so 8 entries become 7 and item 7 is reported removed.
      this.posters.remove(this.posters.size() - 1);
      this.notifyItemRemoved(this.posters.size());
   }

   public final void setListener(PosterClickListener listener) {
      this.listener = listener;
   }

   @Override
   public int getItemCount() {
      return this.posters.size();
   }

   @Override
   public long getItemId(int position) {
      // Ids are the positions themselves, so they change whenever items shift.
      return (long)position;
   }

   // null entries stand for the loading footer
   @Override
   public int getItemViewType(int position) {
      boolean isLoading;
      if (this.posters.get(position) == null) {
         isLoading = true;
      } else {
         isLoading = false;
      }

      byte viewType;
      if (isLoading) {
         viewType = 1;
      } else {
         viewType = 0;
      }

      return viewType;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      Intrinsics.checkNotNullParameter(viewHolder, "holders");
      if (this.getItemViewType(position) == 0) {
         ThumbViewHolder  holder = (ThumbViewHolder)viewHolder;
         final PosterThumbFull poster = (PosterThumbFull) this.posters.get(position);
         // Options are rebuilt on every bind with the position passed into the placeholder. The disk
         // cache keeps all variants and the load runs at high priority.
         RequestOptions options = new RequestOptions().placeholder(PositionSignature.forPosition(position)).dontTransform().fitCenter().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL);
         Intrinsics.checkNotNullExpressionValue(options, "RequestOptions().placeho\u2026gy(DiskCacheStrategy.ALL)");
         // thumbnail(0.01F) shows a one-percent-size version of the image first.
         Glide.with(this.context).load(poster.getPost_thumb()).thumbnail(0.01F).apply(options).into(holder.getPosterImage());
         // clone copies the container's current constraints, setDimensionRatio replaces only the
         // image's ratio with the poster's ratio string, and applyTo writes the result back.
         this.constraintSet.clone(holder.getContainer());
         this.constraintSet.setDimensionRatio(holder.getPosterImage().getId(), poster.getRatio());
         this.constraintSet.applyTo(holder.getContainer());
         final ThumbAdapter adapter =this;

         // The click listener sits on the whole container, not just the image.
         holder.getContainer().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               onThumbClick(adapter,poster,view);
            }
         });
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      RecyclerView.ViewHolder holder;
      if (viewType == 1) {
         // Footer rows use progress_view; every other view type inflates grid_itemthumb_const.
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_view, parent, false);
         holder = new ThumbProgressViewHolder(view);
      } else {
           View menuItemLayoutView =LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_itemthumb_const, parent, false);
           Intrinsics.checkNotNullExpressionValue(menuItemLayoutView, "menuItemLayoutView");
          holder = new ThumbViewHolder(menuItemLayoutView);

      }

      return holder;


   }

   public final class ThumbProgressViewHolder extends RecyclerView.ViewHolder {
      public ThumbProgressViewHolder(View view) {
         super(view);
         Intrinsics.checkNotNullParameter(ThumbAdapter.this, "adapter");
         Intrinsics.checkNotNull(view);
      }
   }

   public static final class ThumbViewHolder extends RecyclerView.ViewHolder {
      private ConstraintLayout container;
      private ImageView posterImage;

      /**
       * The layout must contain imgDeletePoster, ivItem and parentContsraint; a missing id fails
       * its null check.
       */
      public ThumbViewHolder(View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
         View value = view.findViewById(R.id.imgDeletePoster);
         ImageView imgDeletePoster = (ImageView) value;
         Intrinsics.checkNotNullExpressionValue(value, "view.findViewById(R.id.imgDeletePoster)");
         value = view.findViewById(R.id.ivItem);
         Intrinsics.checkNotNullExpressionValue(value, "view.findViewById(R.id.ivItem)");
         this.posterImage = (ImageView) value;
         value = view.findViewById(R.id.parentContsraint);
         Intrinsics.checkNotNullExpressionValue(value, "view.findViewById(R.id.parentContsraint)");
         this.container = (ConstraintLayout) value;
      }

      public final ConstraintLayout getContainer() {
         return this.container;
      }

      public final ImageView getPosterImage() {
         return this.posterImage;
      }
   }

}
