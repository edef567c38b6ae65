/*
 * Binds the fragment_crop layout to typed fields: inflate builds the view tree and passes its root
 * to bind, which looks up the CropImageView and sixteen buttons by id in a fixed order. It builds
 * the binding only when all seventeen are found. The first id that comes back empty stops the
 * lookups and is reported by its resource name in a NullPointerException. Every field is final and
 * set once by the private constructor, so each binding refers to the views of one inflation.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dalvizo.banner.R;
import com.isseiaoki.simplecropview.CropImageView;

/**
 * Typed handles to fragment_crop, whose root must be a LinearLayout. view1 to view16 are the
 * buttons, in the order of their ids: button16_9, button1_1, button2_3, button3_2, button3_4,
 * button4_3, button9_16, buttonCircle, buttonCustom, buttonDone, buttonFitImage, buttonFree,
 * buttonPickImage, buttonRotateLeft, buttonRotateRight, buttonShowCircleButCropAsSquare.
 */
public final class FragmentCropBinding {
  /**
   * Kept private so callers reach the root only through getRoot, typed as the layout's root class
   * rather than View.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Kept with its concrete class so crop calls need no cast, unlike the buttons, which are held as
   * plain View.
   */
  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final View view6;

  @NonNull
  public final View view7;

  @NonNull
  public final View view8;

  @NonNull
  public final View view9;

  @NonNull
  public final View view10;

  @NonNull
  public final View view11;

  @NonNull
  public final View view12;

  @NonNull
  public final View view13;

  @NonNull
  public final View view14;

  @NonNull
  public final View view15;

  @NonNull
  public final View view16;

  /**
   * Private so bind is the only way to build one, and bind calls it only after every argument has
   * been found non-null.
   */
  private FragmentCropBinding(@NonNull LinearLayout rootView, @NonNull CropImageView cropImageView,
      @NonNull View view1, @NonNull View view2, @NonNull View view3, @NonNull View view4,
      @NonNull View view5, @NonNull View view6, @NonNull View view7, @NonNull View view8,
      @NonNull View view9, @NonNull View view10, @NonNull View view11, @NonNull View view12,
      @NonNull View view13, @NonNull View view14, @NonNull View view15, @NonNull View view16) {
    this.rootView = rootView;
    this.cropImageView = cropImageView;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.view6 = view6;
    this.view7 = view7;
    this.view8 = view8;
    this.view9 = view9;
    this.view10 = view10;
    this.view11 = view11;
    this.view12 = view12;
    this.view13 = view13;
    this.view14 = view14;
    this.view15 = view15;
    this.view16 = view16;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, addView
   * throws NullPointerException.
   */
  @NonNull
  public static FragmentCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false still gives the root layout params
    // generated by parent, so a later addView keeps the XML sizes. Attaching separately also means
    // the view returned here is the inflated root, not parent.
    View root = inflater.inflate(R.layout.fragment_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, on the same root either way, so attaching changes nothing
    // about which views are found.
    return bind(root);
  }

  @NonNull
  public static FragmentCropBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still names the view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below, and only the final
    // line inside it returns. Example: if buttonDone is absent, the crop view and view1 to view9
    // are found, the tenth lookup breaks with id set to R.id.buttonDone, and the message ends in
    // id/buttonDone.
    missingId: {
      id = R.id.cropImageView;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself. The
      // result is cast to the assigned type, so a view of another class under this id throws
      // ClassCastException instead of breaking.
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.button16_9;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.button1_1;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.button2_3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.button3_2;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.button3_4;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      id = R.id.button4_3;
      View view6 = ViewBindings.findChildViewById(rootView, id);
      if (view6 == null) {
        break missingId;
      }

      id = R.id.button9_16;
      View view7 = ViewBindings.findChildViewById(rootView, id);
      if (view7 == null) {
        break missingId;
      }

      id = R.id.buttonCircle;
      View view8 = ViewBindings.findChildViewById(rootView, id);
      if (view8 == null) {
        break missingId;
      }

      id = R.id.buttonCustom;
      View view9 = ViewBindings.findChildViewById(rootView, id);
      if (view9 == null) {
        break missingId;
      }

      id = R.id.buttonDone;
      View view10 = ViewBindings.findChildViewById(rootView, id);
      if (view10 == null) {
        break missingId;
      }

      id = R.id.buttonFitImage;
      View view11 = ViewBindings.findChildViewById(rootView, id);
      if (view11 == null) {
        break missingId;
      }

      id = R.id.buttonFree;
      View view12 = ViewBindings.findChildViewById(rootView, id);
      if (view12 == null) {
        break missingId;
      }

      id = R.id.buttonPickImage;
      View view13 = ViewBindings.findChildViewById(rootView, id);
      if (view13 == null) {
        break missingId;
      }

      id = R.id.buttonRotateLeft;
      View view14 = ViewBindings.findChildViewById(rootView, id);
      if (view14 == null) {
        break missingId;
      }

      id = R.id.buttonRotateRight;
      View view15 = ViewBindings.findChildViewById(rootView, id);
      if (view15 == null) {
        break missingId;
      }

      id = R.id.buttonShowCircleButCropAsSquare;
      View view16 = ViewBindings.findChildViewById(rootView, id);
      if (view16 == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout, and it runs only
      // after all lookups succeed.
      return new FragmentCropBinding((LinearLayout) rootView, cropImageView, view1, view2,
          view3, view4, view5, view6, view7, view8, view9, view10, view11, view12, view13, view14,
          view15, view16);
    }
    // getResourceName returns the full name in the form package:type/entry, so the message points
    // at the exact id in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means a missing view surfaces at bind time, not as a null field used later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
