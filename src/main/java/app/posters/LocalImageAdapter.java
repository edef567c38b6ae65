/*
 * Shows local images in a RecyclerView grid, loading each one with Glide from either a content Uri
 * list or a File array. The constructor that was called decides which of the two sources is
 * filled. getItemCount and onBindViewHolder then pick the source by SDK level: the Uri list on Q
 * and newer, the File array below that. The constructor used must therefore match the device
 * level. Image taps go to the PosterSelectListener and delete-icon taps go to the DeleteCallback,
 * both carrying the bound position.
 */
package app.posters;

import app.callbacks.DeleteCallback;
import app.crop.PosterSelectListener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.dalvizo.banner.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class LocalImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private Context context;
   private PosterSelectListener itemClickListener;
   /**
    * Only one of files and uris is set, by whichever constructor ran; the other stays null.
    */
   private File[] files;
   private ArrayList<Uri> uris;
   /**
    * Optional; while it is null, delete taps do nothing.
    */
   private DeleteCallback<ArrayList<String>, Integer, String, Context> deleteCallback;

   /**
    * File-based source, read only when the SDK level is below Q.
    */
   public LocalImageAdapter(Context c, File[] paths,int i ) {
      super();
      Intrinsics.checkNotNullParameter(c, "c");
      new ConstraintSet();
      this.context = c;
      this.files = paths;
   }

   /**
    * Uri-based source, read on Q and newer, where getItemCount requires it to be non-null.
    */
   public LocalImageAdapter(Context c, ArrayList<Uri> uris,int i ) {
         super();
         Intrinsics.checkNotNullParameter(c, "c");
         new ConstraintSet();
         this.context = c;
         this.uris = uris;


   }


   /**
    * Sends only the position and the adapter's context: the list argument is null and the string
    * is empty, so the receiver must find the item from the position alone.
    */
   private static  void onDeleteClick(final LocalImageAdapter adapter, int position, View view) {
      Intrinsics.checkNotNullParameter(adapter, "adapter");
      DeleteCallback callback;
      callback = adapter.deleteCallback;
      if (callback != null) {
         Intrinsics.checkNotNull(callback);
         callback.onDelete((ArrayList)null,position,"",adapter.context);
      }
   }

   /**
    * Reports the bound position with a null second argument; nothing happens when no listener is
    * set.
    */
   private static  void onItemClick(final LocalImageAdapter adapter, final int position, View view) {
      if(adapter.itemClickListener!=null){
         adapter.itemClickListener.onItemSelected(position,null);
      }


   }


   public final void setItemClickListener(PosterSelectListener listener) {
      this.itemClickListener= listener;
   }

   public final  void setDeleteCallback(DeleteCallback<ArrayList<String>,Integer, String, Context> callback) {
      this.deleteCallback = callback;
   }

   // from API 29 the images come as content URIs, before as files
   @Override
   public int getItemCount() {
      int size;
      // On Q and newer a null Uri list makes checkNotNull throw; older levels treat a null File
      // array as zero items.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         ArrayList<Uri> uriList = this.uris;
         Intrinsics.checkNotNull(uriList);
         size = uriList.size();
      } else {
         File[] fileList = this.files;
         if (fileList == null) {
            size = 0;
         } else {
            Intrinsics.checkNotNull(fileList);
            size = fileList.length;
         }
      }

      return size;
   }

   @Override
   public long getItemId(int position) {
      return super.getItemId(position);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holders");
      final LocalImageAdapter.LocalImageViewHolder h = (LocalImageAdapter.LocalImageViewHolder)holder;
      // The delete icon is hidden on every bind, so its click listener below fires only if
      // something else makes it visible.
      h.getDeleteButton().setVisibility(View.GONE);
      RequestBuilder<Drawable> builder;
      RequestOptions options;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         RequestManager manager = Glide.with(this.context);
         ArrayList<Uri> uriList = this.uris;
         Intrinsics.checkNotNull(uriList);
         // thumbnail(0.1F) first shows a tenth-size version of the same image while the full load
         // runs.
         builder = manager.load(uriList.get(position)).thumbnail(0.1F);
         // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so Uri images are requested at their
         // original size instead of the view's size.
         options = new RequestOptions().dontTransform().override(Integer.MIN_VALUE);

      } else {
         RequestManager manager = Glide.with(this.context);
         File[] fileList = this.files;
         Intrinsics.checkNotNull(fileList);
         builder = manager.load(fileList[position]).thumbnail(0.1F);
         options = new RequestOptions().dontTransform();
      }

      // The no_image drawable shows both while loading and when the load fails.
      builder.apply(options.placeholder(R.drawable.no_image).error(R.drawable.no_image)).into(h.getImageView());

      final LocalImageAdapter adapter = this;

      h.getDeleteButton().setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // The position is captured at bind time, so the callbacks receive the index this row
            // had when it was last bound.
            onDeleteClick(adapter,position,view);
         }
      });

      h.getImageView().setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            onItemClick(adapter,position,view);
         }
      });
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // grid_itemthumb must contain imgDeletePoster and ivItem, which the holder looks up.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_itemthumb, parent, false);

      Intrinsics.checkNotNullExpressionValue(view, "view");
      return (RecyclerView.ViewHolder)(new LocalImageAdapter.LocalImageViewHolder(view));
   }

   public static final class LocalImageViewHolder extends RecyclerView.ViewHolder {
      private ImageView deleteButton;
      private ImageView imageView;

      /**
       * Looks up both views once, so each bind reuses them; a missing id fails its
       * checkNotNullExpressionValue.
       */
      public LocalImageViewHolder(View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
         View found = view.findViewById(R.id.imgDeletePoster);
         Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.imgDeletePoster)");
         this.deleteButton = (ImageView)found;
         found = view.findViewById(R.id.ivItem);
         Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.ivItem)");
         this.imageView = (ImageView)found;
      }

      public final ImageView getDeleteButton() {
         return this.deleteButton;
      }

      public final ImageView getImageView() {
         return this.imageView;
      }
   }

}
