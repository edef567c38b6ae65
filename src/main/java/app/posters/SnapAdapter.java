/*
 * Feeds an outer RecyclerView from a list of Objects, binding each Snap entry to a row holder that
 * builds a fresh ThumbRowAdapter. The loadingFooter flag and the entry count decide the view type:
 * the last entry is the footer only while the flag is true. showLoading must come before
 * hideLoading, because hideLoading removes whatever entry is last. Items appended in between would
 * sit after the placeholder, and hideLoading would then remove one of them. Title taps report the
 * whole category and thumbnail taps report one poster, both through the single
 * PosterClickListener.
 */
package app.posters;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvizo.banner.R;
import com.dalvizo.banner.model.Snap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.crop.PosterClickListener;
import app.crop.SnapClickListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Outer list adapter. Each row is a Snap category with a title and a horizontal thumbnail list.
 * While loading, a plain placeholder object at the end of the list shows as a progress footer.
 */
public final class SnapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Passed on to every ThumbRowAdapter created during binding.
    */
   private Activity context;
   /**
    * True between showLoading and hideLoading; getItemViewType reads it to treat the last entry as
    * the footer.
    */
   private boolean loadingFooter;
   private PosterClickListener listener;
   /**
    * May be null, which getItemCount reports as empty, but the other methods call checkNotNull on
    * it and throw.
    */
   private ArrayList<Object> snaps;

   public SnapAdapter(Activity context, ArrayList<Object> snaps) {
      super();
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      this.snaps = snaps;
   }


   /**
    * Passes the category's full poster list, id, title and ratio, not the five-item slice shown in
    * the row; nothing happens when no listener is set.
    */
   private static  void onSnapClick ( final SnapAdapter adapter, final Snap snap, View view)
   {
      Intrinsics.checkNotNullParameter(adapter, "adapter");
      Intrinsics.checkNotNullParameter(snap, "$snap");
      if (adapter.listener != null) {
         PosterClickListener clickListener = adapter.listener;
         Intrinsics.checkNotNull(clickListener);
         clickListener.onCategoryClick(snap.getPosterThumbFulls(), snap.getCat_id(), snap.getText(), snap.getRatio());
      }
   }

   public final void appendItems(List<? extends Object> dataViews) {
      Intrinsics.checkNotNullParameter(dataViews, "dataViews");
      ArrayList<Object> current = this.snaps;
      Intrinsics.checkNotNull(current);
      // On a non-empty list only the new range is announced: with 6 items and 3 added, size
      // becomes 9 and notifyItemRangeInserted(6, 3) runs. An empty list gets a full
      // notifyDataSetChanged instead.
      if (current.size() > 0) {
         ArrayList<Object> items = this.snaps;
         Intrinsics.checkNotNull(items);
         items.addAll(dataViews);
         this.notifyItemRangeInserted(items.size() - dataViews.size(), dataViews.size());
      } else {
         ArrayList<Object> items = this.snaps;
         Intrinsics.checkNotNull(items);
         items.addAll(dataViews);
         this.notifyDataSetChanged();
      }

   }

   public final void showLoading() {
      // The flag is set before the placeholder is added, so the inserted position already reports
      // the footer type; a list growing from 4 to 5 entries announces index 4.
      this.loadingFooter = true;
      ArrayList<Object> items = this.snaps;
      Intrinsics.checkNotNull(items);
      items.add(new Object());
      items = this.snaps;
      Intrinsics.checkNotNull(items);
      this.notifyItemInserted(items.size() - 1);
   }

   /**
    * Returns the raw entry, which may be the placeholder Object; a position out of range throws
    * from ArrayList.get.
    */
   public final Object getItem(int position) {
      Object item = this.snaps ;


      Intrinsics.checkNotNull(item);

      List snapList=this.snaps;
      item = ( snapList).get(position);
      Intrinsics.checkNotNullExpressionValue(item, "mSnaps!![position]");
      return ((Object)item);
   }

   public final void hideLoading() {
      this.loadingFooter = false;
      ArrayList<Object> items = this.snaps;
      Intrinsics.checkNotNull(items);
      int lastIndex = items.size() - 1;
      // On an empty list lastIndex is -1, so this lookup throws before anything is removed.
      this.getItem(lastIndex);
      items = this.snaps;
      Intrinsics.checkNotNull(items);
      // remove(int) removes by index whatever entry is last, so this depends on showLoading having
      // put the placeholder there.
      items.remove(lastIndex);
      this.notifyItemRemoved(lastIndex);
   }

   public final void setListener(PosterClickListener listener) {
      this.listener = listener;
   }

   @Override
   public int getItemCount() {
      int count;
      ArrayList<Object> items;
      if (this.snaps == null) {
         count = 0;
      } else {
         items = this.snaps;
         Intrinsics.checkNotNull(items);
         count = items.size();
      }

      return count;
   }

   // 0: loading footer, 2: snap row
   @Override
   public int getItemViewType(int position) {
      byte viewType;
      // Only the last position counts as the footer, and only while the flag is set. Without the
      // flag, a placeholder at the end would be cast to Snap and fail. For example, with 4 items
      // and the flag set, positions 0 to 2 are rows and 3 is the footer.
      if (this.loadingFooter) {
         ArrayList<Object> items = this.snaps;
         Intrinsics.checkNotNull(items);
         if (position == items.size() - 1) {
            viewType = 0;
         } else {
            viewType = 2;
         }
      } else {
         viewType = 2;
      }

      return viewType;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      // Footer positions are not bound; the progress layout needs no data.
      if (this.getItemViewType(position) == 2) {
         SnapViewHolder h = (SnapViewHolder)holder;
         ArrayList<Object> items = this.snaps;
         Intrinsics.checkNotNull(items);
         final Snap snap = (Snap)items.get(position);
         // A category with no posters hides the ll_item container; the title is still set below.
         if (snap.getPosterThumbFulls().size() == 0) {
            h.getContainer().setVisibility(View.GONE);
         } else {
            h.getContainer().setVisibility(View.VISIBLE);
         }

         TextView titleView = h.getTitleView();
         // Locale.ROOT keeps the uppercase form the same whatever the device language.
         String title = snap.getText().toUpperCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(title, "this as java.lang.String).toUpperCase(Locale.ROOT)");
         titleView.setText((CharSequence)title);

         h.getTitleView().setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
               onSnapClick(SnapAdapter.this,snap, view);
            }
         });

         // Resets the recycled row list's fling listener to null before each bind.
         h.getThumbList().setOnFlingListener((RecyclerView.OnFlingListener)null);


         // A new layout manager and ThumbRowAdapter are created on every bind, so a recycled row
         // carries no state from its previous category.
         h.getThumbList().setLayoutManager(new LinearLayoutManager(h.getThumbList().getContext(), RecyclerView.HORIZONTAL, false));
         // at most the first five thumbnails are shown in a row
         ArrayList data=null;
         // With 7 posters the loop copies indices 0 to 4 into a new list; with 3 posters the
         // Snap's own list is passed as it is.
         if (snap.getPosterThumbFulls().size() >= 5) {
              data = new ArrayList<>();
            int i = 0;

            while(i < 5){
               data.add(snap.getPosterThumbFulls().get(i));
               ++i;
            }
         } else {
            data = snap.getPosterThumbFulls();
         }
         ThumbRowAdapter rowAdapter;
         // START, END and CENTER_HORIZONTAL set the third ThumbRowAdapter argument to true; any
         // other gravity gives false.
         if(snap.getGravity() == Gravity.START||snap.getGravity() == Gravity.END|| snap.getGravity() == Gravity.CENTER_HORIZONTAL){
             rowAdapter = new ThumbRowAdapter(this.context, snap.getCat_id(), true, data, snap.getRatio());
         }else {
            rowAdapter = new ThumbRowAdapter(this.context, snap.getCat_id(), false, data, snap.getRatio());
         }

         h.getThumbList().setAdapter((RecyclerView.Adapter)rowAdapter);
         rowAdapter.setSnapClickListener(new SnapClickListener() {
            @Override
            public void onThumbClick(int postId, int categoryId, String thumb) {
               // Unlike the title tap, this path requires a listener: checkNotNull throws if none
               // was set, and also if thumb is null.
               PosterClickListener clickListener = SnapAdapter.this.listener;
               Intrinsics.checkNotNull(clickListener);
               Intrinsics.checkNotNull(thumb);
               clickListener.onPosterClick(postId, categoryId, thumb);
            }
         });
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      Object viewHolder;
      View menuItemLayoutView;
      // View type 0 gets the progress layout; every other value, in practice 2, gets a snap row.
      if (viewType == 0) {
         menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_view, parent, false);
         viewHolder = new ProgressViewHolder(menuItemLayoutView);
      } else {
              menuItemLayoutView =LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_snap, parent, false);
              Intrinsics.checkNotNullExpressionValue(menuItemLayoutView, "menuItemLayoutView");
              viewHolder = new SnapViewHolder(menuItemLayoutView);

      }


      return (RecyclerView.ViewHolder)viewHolder;


   }

   public final class ProgressViewHolder extends RecyclerView.ViewHolder {
      public ProgressViewHolder(View view) {
         super(view);
         Intrinsics.checkNotNullParameter(SnapAdapter.this, "adapter");
         Intrinsics.checkNotNull(view);
      }
   }

   public final class SnapViewHolder extends RecyclerView.ViewHolder {
      private ConstraintLayout container;
      private RecyclerView thumbList;
      private TextView titleView;

      /**
       * adapter_snap must contain snapTextView, recyclerView and ll_item; each is looked up once
       * here and reused on every bind.
       */
      public SnapViewHolder(View itemView) {

         super(itemView);

         Intrinsics.checkNotNullParameter(SnapAdapter.this, "adapter");
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         View value = itemView.findViewById(R.id.snapTextView);
         Intrinsics.checkNotNullExpressionValue(value, "itemView.findViewById(R.id.snapTextView)");
         this.titleView = (TextView)value;
         value = itemView.findViewById(R.id.recyclerView);
         Intrinsics.checkNotNullExpressionValue(value, "itemView.findViewById(R.id.recyclerView)");
         this.thumbList = (RecyclerView)value;
         value = itemView.findViewById(R.id.ll_item);
         Intrinsics.checkNotNullExpressionValue(value, "itemView.findViewById(R.id.ll_item)");
         this.container = (ConstraintLayout) value;
      }

      public final ConstraintLayout getContainer() {
         return this.container;
      }

      public final RecyclerView getThumbList() {
         return this.thumbList;
      }

      public final TextView getTitleView() {
         return this.titleView;
      }
   }

   static {
      new SnapAdapter.SnapAdapterCompanion((DefaultConstructorMarker)null);
   }

   public static final class SnapAdapterCompanion {
      private SnapAdapterCompanion() {
      }

      public SnapAdapterCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
