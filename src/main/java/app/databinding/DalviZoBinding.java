/*
 * Gives typed access to the views of the dalvi_zo editor layout. The constructor looks up every
 * view by id through find, which throws with the missing id's resource name. So a binding only
 * exists when the whole layout matched. The fields are public and final, so callers use the views
 * directly, and getRoot returns the LinearLayout the layout was inflated into. The views cover the
 * toolbar actions, the canvas with its backgrounds and StickerView, the text and sticker tool
 * rows, and the bottom tool bar.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvizo.banner.R;
import com.dalvizo.banner.view.BottomToolView;
import com.dalvizo.banner.view.ColorSwatchView;
import com.dalvizo.banner.view.IconToggleView;
import com.xiaopo.flying.sticker.StickerView;

/**
 * Typed handles to the editor layout dalvi_zo, whose root is a vertical LinearLayout. Instances
 * come only from inflate, which fails unless every looked-up view is present.
 */
public final class DalviZoBinding {
  /**
   * Private and reached only through getRoot; every other field is found beneath this view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The toolbar and the five image fields after it are only looked up; this binding attaches no
   * listeners, so the owner adds any behaviour.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView layersImage;

  @NonNull
  public final ImageView gridImage;

  @NonNull
  public final ImageView lockImage;

  @NonNull
  public final ImageView undoImage;

  @NonNull
  public final ImageView redoImage;

  /**
   * Found by layRemove; the only field typed as ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout removeLayout;

  /**
   * The canvas: this container, the blurred and plain background images, and the StickerView from
   * the flying sticker library.
   */
  @NonNull
  public final FrameLayout mainLayoutContainer;

  @NonNull
  public final ImageView backgroundBlur;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final StickerView mainStickerView;

  /**
   * Three FrameLayouts for layers, effects and frame tools; none of their children are bound here.
   */
  @NonNull
  public final FrameLayout layerListView;

  @NonNull
  public final FrameLayout effectContainer;

  @NonNull
  public final FrameLayout frameToolsContainer;

  /**
   * Text tool tabs come in triples of layout, icon and label, found by lay_, img_ and txt_ ids
   * with a shared suffix, for example lay_controls_control, img_controls_control and
   * txt_controls_control.
   */
  @NonNull
  public final LinearLayout controlsControlLayout;

  @NonNull
  public final ImageView textControlImage;

  @NonNull
  public final TextView textControlsLabel;

  /**
   * This triple is found by the colors_control ids: lay_colors_control, img_colors_control and
   * txt_colors_control.
   */
  @NonNull
  public final LinearLayout controlFontLayout;

  @NonNull
  public final ImageView colorControlImage;

  @NonNull
  public final TextView leftLabel;

  @NonNull
  public final LinearLayout fontsControlLayout;

  @NonNull
  public final ImageView fontTypefaceImage;

  @NonNull
  public final TextView fontsControlLabel;

  /**
   * Found by lay_fonts_alginment, spelled that way in the id, while its icon and label use the
   * fonts_alignment ids.
   */
  @NonNull
  public final LinearLayout fontsAlignmentLayout;

  @NonNull
  public final ImageView fontAlignImage;

  @NonNull
  public final TextView fontsAlignmentLabel;

  @NonNull
  public final LinearLayout fontsSpacingLayout;

  @NonNull
  public final ImageView fontSpacingImage;

  @NonNull
  public final TextView fontsSpacingLabel;

  @NonNull
  public final LinearLayout fontsOpacityLayout;

  @NonNull
  public final ImageView fontOpacityImage;

  @NonNull
  public final TextView fontsOpacityLabel;

  @NonNull
  public final LinearLayout shadowControlLayout;

  @NonNull
  public final ImageView shadowControlImage;

  /**
   * Found by txt_shadow_control, the label of the shadow_control triple.
   */
  @NonNull
  public final TextView fontsShadowLabel;

  @NonNull
  public final LinearLayout zoomControlLayout;

  /**
   * Found by img_zoom_control, the icon of the zoom_control triple.
   */
  @NonNull
  public final ImageView sizeImage;

  @NonNull
  public final TextView zoomControlLabel;

  @NonNull
  public final LinearLayout rotationLayout;

  @NonNull
  public final ImageView rotationControlImage;

  @NonNull
  public final TextView fontsRotationLabel;

  @NonNull
  public final LinearLayout fontsCurveControlLayout;

  @NonNull
  public final ImageView fontCurveControlImage;

  @NonNull
  public final TextView fontsCurveLabel;

  /**
   * Only looked up here; which adapter fills it is up to the owner.
   */
  @NonNull
  public final RecyclerView fontRecycler;

  @NonNull
  public final LinearLayout textShadowControllerLayout;

  @NonNull
  public final LinearLayout shadowColorLayout;

  @NonNull
  public final LinearLayout editLayout;

  /**
   * One of three ColorSwatchView fields, along with shadowColorPicker and stickerColorPicker.
   */
  @NonNull
  public final ColorSwatchView textColorPicker;

  @NonNull
  public final LinearLayout colorLayout;

  @NonNull
  public final LinearLayout fontsRecyclerLayout;

  /**
   * Seven IconToggleView buttons: three for alignment and four for bold, italic, underline and
   * strike. strikeFontButton is found by btnStrickFont.
   */
  @NonNull
  public final IconToggleView leftAlignmentButton;

  @NonNull
  public final IconToggleView centerAlignmentButton;

  @NonNull
  public final IconToggleView rightAlignmentButton;

  @NonNull
  public final IconToggleView boldFontButton;

  @NonNull
  public final IconToggleView italicFontButton;

  @NonNull
  public final IconToggleView underlineFontButton;

  @NonNull
  public final IconToggleView strikeFontButton;

  @NonNull
  public final LinearLayout alignmentLayout;

  /**
   * Each SeekBar is found by an id equal to its field name, for example R.id.letterSpacingSeekBar;
   * no range, progress or listener is set in this class.
   */
  @NonNull
  public final SeekBar letterSpacingSeekBar;

  @NonNull
  public final SeekBar lineSpacingSeekBar;

  @NonNull
  public final LinearLayout letterSpacingLayout;

  @NonNull
  public final SeekBar opacitySeekBar;

  @NonNull
  public final LinearLayout opacityLayout;

  @NonNull
  public final SeekBar shadowSeekBar;

  @NonNull
  public final ColorSwatchView shadowColorPicker;

  @NonNull
  public final LinearLayout shadowRadiusLayout;

  @NonNull
  public final SeekBar scaleSeekBar;

  @NonNull
  public final LinearLayout zoomLayout;

  @NonNull
  public final SeekBar rotationSeekBar;

  /**
   * Typed as LinearLayout despite its name, so the view with id rotationConstraintLayout must be a
   * LinearLayout or the constructor's assignment fails.
   */
  @NonNull
  public final LinearLayout rotationConstraintLayout;

  @NonNull
  public final SeekBar curveSeekBar;

  @NonNull
  public final LinearLayout curveLayout;

  @NonNull
  public final LinearLayout controlsMaskingLayout;

  @NonNull
  public final ImageView maskingImage;

  @NonNull
  public final TextView textMaskingLabel;

  /**
   * A second row of layout, icon and label triples. Each label follows its row's icon:
   * controlColorLabel is txt_control_edit, colorsZoomLabel is txt_control_color, colorsRotateLabel
   * is txt_control_zoom, colorsOpacityLabel is txt_control_rotate and colorsControlLabel is
   * txt_control_opacity.
   */
  @NonNull
  public final LinearLayout controlEditLayout;

  @NonNull
  public final ImageView editImage;

  @NonNull
  public final TextView controlColorLabel;

  @NonNull
  public final LinearLayout controlColorLayout;

  @NonNull
  public final ImageView colorImage;

  @NonNull
  public final TextView colorsZoomLabel;

  @NonNull
  public final LinearLayout controlZoomLayout;

  @NonNull
  public final ImageView zoomImage;

  @NonNull
  public final TextView colorsRotateLabel;

  @NonNull
  public final LinearLayout controlRotateLayout;

  @NonNull
  public final ImageView rotateImage;

  @NonNull
  public final TextView colorsOpacityLabel;

  @NonNull
  public final LinearLayout controlOpacityLayout;

  @NonNull
  public final ImageView opacityImage;

  @NonNull
  public final TextView colorsControlLabel;

  /**
   * Sticker tools: a colour picker and SeekBars for scale, rotation and opacity, each inside its
   * own LinearLayout.
   */
  @NonNull
  public final LinearLayout stickerControlLayout;

  @NonNull
  public final ColorSwatchView stickerColorPicker;

  @NonNull
  public final LinearLayout stickerColorLayout;

  @NonNull
  public final SeekBar scaleStickerSeekBar;

  @NonNull
  public final LinearLayout stickerZoomLayout;

  @NonNull
  public final SeekBar rotationStickerSeekBar;

  @NonNull
  public final LinearLayout stickerRotationLayout;

  @NonNull
  public final SeekBar shadowStickerOpacitySeekBar;

  @NonNull
  public final LinearLayout stickerOpacityLayout;

  @NonNull
  public final LinearLayout frameTools;

  /**
   * Found by R.id.imageView.
   */
  @NonNull
  public final ImageView imageView;

  /**
   * hsvText and hsvSticker each come before a FrameLayout of the same tool, the text and sticker
   * editing layouts.
   */
  @NonNull
  public final HorizontalScrollView hsvText;

  @NonNull
  public final FrameLayout textEditingLayout;

  @NonNull
  public final HorizontalScrollView hsvSticker;

  @NonNull
  public final FrameLayout stickerEditingLayout;

  /**
   * The last view looked up in the constructor.
   */
  @NonNull
  public final BottomToolView designToolView;

  /**
   * Private, so inflate is the only way in. Views are looked up in field order; the first missing
   * id stops construction with an exception, and later ids are never checked.
   */
  private DalviZoBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // find takes its view class from the field being assigned, and Java checks that cast here at
    // the assignment. A view of another class at this id therefore throws ClassCastException on
    // this line, not inside find.
    toolbar = find(rootView, R.id.toolbar);
    layersImage = find(rootView, R.id.img_layers);
    gridImage = find(rootView, R.id.img_grid);
    lockImage = find(rootView, R.id.img_lock);
    undoImage = find(rootView, R.id.img_action_undo);
    redoImage = find(rootView, R.id.img_action_redo);
    removeLayout = find(rootView, R.id.layRemove);
    mainLayoutContainer = find(rootView, R.id.mainLayoutContainer);
    backgroundBlur = find(rootView, R.id.backgroundBlur);
    backgroundImage = find(rootView, R.id.backgroundImage);
    mainStickerView = find(rootView, R.id.mainStickerView);
    layerListView = find(rootView, R.id.layerListView);
    effectContainer = find(rootView, R.id.effectContainer);
    frameToolsContainer = find(rootView, R.id.frameToolsContainer);
    controlsControlLayout = find(rootView, R.id.lay_controls_control);
    textControlImage = find(rootView, R.id.img_controls_control);
    textControlsLabel = find(rootView, R.id.txt_controls_control);
    controlFontLayout = find(rootView, R.id.lay_colors_control);
    colorControlImage = find(rootView, R.id.img_colors_control);
    leftLabel = find(rootView, R.id.txt_colors_control);
    fontsControlLayout = find(rootView, R.id.lay_fonts_control);
    fontTypefaceImage = find(rootView, R.id.img_fonts_control);
    fontsControlLabel = find(rootView, R.id.txt_fonts_control);
    fontsAlignmentLayout = find(rootView, R.id.lay_fonts_alginment);
    fontAlignImage = find(rootView, R.id.img_fonts_alignment);
    fontsAlignmentLabel = find(rootView, R.id.txt_fonts_alignment);
    fontsSpacingLayout = find(rootView, R.id.lay_fonts_Spacing);
    fontSpacingImage = find(rootView, R.id.img_fonts_spacing);
    fontsSpacingLabel = find(rootView, R.id.txt_fonts_spacing);
    fontsOpacityLayout = find(rootView, R.id.lay_fonts_opacity);
    fontOpacityImage = find(rootView, R.id.img_fonts_opacity);
    fontsOpacityLabel = find(rootView, R.id.txt_fonts_opacity);
    shadowControlLayout = find(rootView, R.id.lay_shadow_control);
    shadowControlImage = find(rootView, R.id.img_shadow_control);
    fontsShadowLabel = find(rootView, R.id.txt_shadow_control);
    zoomControlLayout = find(rootView, R.id.lay_zoom_control);
    sizeImage = find(rootView, R.id.img_zoom_control);
    zoomControlLabel = find(rootView, R.id.txt_zoom_control);
    rotationLayout = find(rootView, R.id.lay_rotation);
    rotationControlImage = find(rootView, R.id.img_rotation);
    fontsRotationLabel = find(rootView, R.id.txt_rotation);
    fontsCurveControlLayout = find(rootView, R.id.lay_fonts_curve_control);
    fontCurveControlImage = find(rootView, R.id.img_fonts_curve_control);
    fontsCurveLabel = find(rootView, R.id.txt_fonts_curve_control);
    fontRecycler = find(rootView, R.id.fontRecycler);
    textShadowControllerLayout = find(rootView, R.id.textShadowControllerLayout);
    shadowColorLayout = find(rootView, R.id.shadowColorLayout);
    editLayout = find(rootView, R.id.editLayout);
    textColorPicker = find(rootView, R.id.textColorPicker);
    colorLayout = find(rootView, R.id.colorLayout);
    fontsRecyclerLayout = find(rootView, R.id.fontsRecyclerLayout);
    leftAlignmentButton = find(rootView, R.id.img_left_alignment);
    centerAlignmentButton = find(rootView, R.id.img_center_alignment);
    rightAlignmentButton = find(rootView, R.id.img_right_alignment);
    boldFontButton = find(rootView, R.id.btnBoldFont);
    italicFontButton = find(rootView, R.id.btnItalicFont);
    underlineFontButton = find(rootView, R.id.btnUnderlineFont);
    strikeFontButton = find(rootView, R.id.btnStrickFont);
    alignmentLayout = find(rootView, R.id.alignmentLayout);
    letterSpacingSeekBar = find(rootView, R.id.letterSpacingSeekBar);
    lineSpacingSeekBar = find(rootView, R.id.lineSpacingSeekBar);
    letterSpacingLayout = find(rootView, R.id.letterSpacingLayout);
    opacitySeekBar = find(rootView, R.id.opacitySeekBar);
    opacityLayout = find(rootView, R.id.opacityLayout);
    shadowSeekBar = find(rootView, R.id.shadowSeekBar);
    shadowColorPicker = find(rootView, R.id.shadowColorPicker);
    shadowRadiusLayout = find(rootView, R.id.shadowRadiusLayout);
    scaleSeekBar = find(rootView, R.id.scaleSeekBar);
    zoomLayout = find(rootView, R.id.zoomLayout);
    rotationSeekBar = find(rootView, R.id.rotationSeekBar);
    rotationConstraintLayout = find(rootView, R.id.rotationConstraintLayout);
    curveSeekBar = find(rootView, R.id.curveSeekBar);
    curveLayout = find(rootView, R.id.curveLayout);
    controlsMaskingLayout = find(rootView, R.id.lay_controls_masking);
    maskingImage = find(rootView, R.id.img_controls_masking);
    textMaskingLabel = find(rootView, R.id.txt_controls_masking);
    controlEditLayout = find(rootView, R.id.lay_control_edit);
    editImage = find(rootView, R.id.img_control_edit);
    controlColorLabel = find(rootView, R.id.txt_control_edit);
    controlColorLayout = find(rootView, R.id.lay_control_color);
    colorImage = find(rootView, R.id.img_control_color);
    colorsZoomLabel = find(rootView, R.id.txt_control_color);
    controlZoomLayout = find(rootView, R.id.lay_control_zoom);
    zoomImage = find(rootView, R.id.img_control_zoom);
    colorsRotateLabel = find(rootView, R.id.txt_control_zoom);
    controlRotateLayout = find(rootView, R.id.lay_control_rotate);
    rotateImage = find(rootView, R.id.img_control_rotate);
    colorsOpacityLabel = find(rootView, R.id.txt_control_rotate);
    controlOpacityLayout = find(rootView, R.id.lay_control_opacity);
    opacityImage = find(rootView, R.id.img_control_opacity);
    colorsControlLabel = find(rootView, R.id.txt_control_opacity);
    stickerControlLayout = find(rootView, R.id.stickerControlLayout);
    stickerColorPicker = find(rootView, R.id.stickerColorPicker);
    stickerColorLayout = find(rootView, R.id.stickerColorLayout);
    scaleStickerSeekBar = find(rootView, R.id.scaleStickerSeekBar);
    stickerZoomLayout = find(rootView, R.id.stickerZoomLayout);
    rotationStickerSeekBar = find(rootView, R.id.rotationStickerSeekBar);
    stickerRotationLayout = find(rootView, R.id.stickerRotationLayout);
    shadowStickerOpacitySeekBar = find(rootView, R.id.shadowStickerOpacitySeekBar);
    stickerOpacityLayout = find(rootView, R.id.stickerOpacityLayout);
    frameTools = find(rootView, R.id.frameTools);
    imageView = find(rootView, R.id.imageView);
    hsvText = find(rootView, R.id.hsvText);
    textEditingLayout = find(rootView, R.id.textEditingLayout);
    hsvSticker = find(rootView, R.id.hsvSticker);
    stickerEditingLayout = find(rootView, R.id.stickerEditingLayout);
    designToolView = find(rootView, R.id.designToolView);
  }

  @NonNull
  public LinearLayout getRoot() {
    // Returns the same instance on every call, the one passed to the constructor.
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached.
   */
  @NonNull
  public static DalviZoBinding inflate(@NonNull LayoutInflater inflater) {
    // The root element of dalvi_zo must be a LinearLayout, or this cast throws before any view is
    // looked up; there is no overload that takes a parent.
    return new DalviZoBinding((LinearLayout) inflater.inflate(R.layout.dalvi_zo, null, false));
  }

  private static <T extends View> T find(View rootView, int id) {
    // findViewById searches rootView and its descendants; if an id appears twice, the field gets
    // whichever match the search reaches first.
    T view = rootView.findViewById(id);
    if (view == null) {
      // getResourceName gives the full "package:id/name" form, so the message names the exact id
      // that is missing.
      String missingId = rootView.getResources().getResourceName(id);
      // An unchecked exception, so inflate declares nothing and callers need no try block; a
      // mismatched layout fails right at inflation.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Non-null on every normal return, which is what keeps the @NonNull field annotations true.
    return view;
  }
}
