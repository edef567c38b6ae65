// A small working replacement of the sticker canvas library (not obtainable here), written from this app's calls:
// a text sticker, laid out with StaticLayout and drawn with its font, style, colour, shadow and spacing,
// or along an arc when it has a curve.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private TextInfo textInfo = new TextInfo();
    private String text = "";
    private Typeface typeface;
    private int style;
    private int fontStyle;
    private float minTextSize;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float letterSpacing;
    private float lineSpacingExtra;
    private float lineSpacingMultiplier = 1f;
    private int shadowRadius;
    private int shadowColor;
    private float shadowDx;
    private float shadowDy;
    private float curve;
    // A box size set by setBoxSize; 0 lets the box follow the text.
    private int boxWidth;
    private int boxHeight;
    private StaticLayout layout;

    public TextSticker(Context context) {
        this.context = context;
        paint.setColor(Color.BLACK);
    }

    /**
     * The saved values of this text. Position, size, rotation, opacity, text, shadow size and
     * offset and curve are taken from the sticker as it is now; the rest are kept as the editor
     * wrote them. Each call gives a fresh copy, so a copy kept earlier (an undo snapshot) keeps
     * the values of its time, and the editor's writes go to the copy the sticker now holds.
     */
    public TextInfo getTextInfo() {
        textInfo = textInfo.copy();
        textInfo.text = text;
        textInfo.textSize = paint.getTextSize() * scale;
        textInfo.scale = 1f;
        textInfo.opacity = alpha;
        textInfo.fontStyle = fontStyle;
        textInfo.x = getLeft();
        textInfo.y = getTop();
        textInfo.width = getWidth() * scale;
        textInfo.height = getHeight() * scale;
        textInfo.rotation = rotation;
        textInfo.shadowRadius = shadowRadius;
        textInfo.shadowDx = shadowDx;
        textInfo.shadowDy = shadowDy;
        textInfo.curve = curve;
        return textInfo;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyTypeface();
    }


    /** Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic. */
    public void setTypefaceStyle(int style) {
        this.style = style;
        applyTypeface();
    }

    /** The template's font style code, kept with the saved values. */
    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        paint.setTextSize(sp(size));
        layout = null;
    }

    /** Smallest text size in sp that shrinkToFit shrinks to. */
    public void setMinTextSize(float size) {
        minTextSize = sp(size);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBoxSize(int width, int height) {
        boxWidth = width;
        boxHeight = height;
        layout = null;
    }

    /** Letter spacing in hundredths of the text size. */
    public void setLetterSpacing(float spacing) {
        letterSpacing = spacing;
        layout = null;
    }

    /** Extra line spacing in pixels. */
    public void setLineSpacingExtra(float extra) {
        lineSpacingExtra = extra;
        layout = null;
    }


    public void setLineSpacing(float extra, float multiplier) {
        lineSpacingExtra = extra;
        lineSpacingMultiplier = multiplier;
        layout = null;
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    /** Bend in degrees of arc: positive bends the text up, negative down, 0 is straight. */
    public void setCurve(float curve) {
        this.curve = curve;
    }

    public void setUnderline(boolean underline) {
        paint.setUnderlineText(underline);
    }

    public void setStrikeThrough(boolean strike) {
        paint.setStrikeThruText(strike);
    }

    public void setOpacity(int opacity) {
        setAlpha(opacity);
    }


    public int getOpacity() {
        return alpha;
    }

    public void setShadowRadius(int radius) {
        shadowRadius = radius;
        applyShadow();
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        applyShadow();
    }

    public void setShadow(int radius, int color) {
        shadowRadius = radius;
        shadowColor = color;
        applyShadow();
    }

    public void setShadowOffset(float dx, float dy) {
        shadowDx = dx;
        shadowDy = dy;
        applyShadow();
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    /** Lets the box follow the text again and lays it out. */
    public void fitToText() {
        boxWidth = 0;
        boxHeight = 0;
        layOut();
    }

    /** Lays the text out again in its box. */
    public void layoutText() {
        layOut();
    }

    /** Shrinks the text, down to the setMinTextSize size, until it fits the box set by setBoxSize. */
    public void shrinkToFit() {
        layOut();
        float min = Math.max(1f, minTextSize);
        while (boxWidth > 0 && boxHeight > 0 && paint.getTextSize() > min
                && (Layout.getDesiredWidth(text, paint) > boxWidth || layout.getHeight() > boxHeight)) {
            paint.setTextSize(Math.max(min, paint.getTextSize() - 1f));
            layOut();
        }
    }

    @Override
    public int getWidth() {
        if (layout == null) layOut();
        return layout.getWidth();
    }

    @Override
    public int getHeight() {
        if (layout == null) layOut();
        return Math.max(layout.getHeight(), boxHeight);
    }

    @Override
    void draw(Canvas canvas) {
        float top = (getHeight() - layout.getHeight()) / 2f;
        if (curve == 0f) {
            canvas.translate(0f, top);
            layout.draw(canvas);
            return;
        }
        // Each line follows a circular arc whose length is the line's width.
        float sweep = Math.min(360f, Math.abs(curve));
        float centerX = getWidth() / 2f;
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.substring(layout.getLineStart(i), layout.getLineEnd(i)).trim();
            float radius = (float) (paint.measureText(line) / Math.toRadians(sweep));
            float baseline = top + layout.getLineBaseline(i);
            Path path = new Path();
            if (curve > 0f) {
                path.addArc(new RectF(centerX - radius, baseline, centerX + radius, baseline + 2 * radius),
                        270f - sweep / 2f, sweep);
            } else {
                path.addArc(new RectF(centerX - radius, baseline - 2 * radius, centerX + radius, baseline),
                        90f + sweep / 2f, -sweep);
            }
            canvas.drawTextOnPath(line, path, 0f, 0f, paint);
        }
    }

    private void layOut() {
        paint.setLetterSpacing(letterSpacing / 100f);
        int width = boxWidth > 0 ? boxWidth : (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width))
                .setAlignment(alignment)
                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                .build();
    }

    private void applyTypeface() {
        Typeface styled = Typeface.create(typeface == null ? Typeface.DEFAULT : typeface, style);
        paint.setTypeface(styled);
        // As TextView does: a style the font lacks is drawn with fake bold and a slant.
        int missing = style & ~styled.getStyle();
        paint.setFakeBoldText((missing & Typeface.BOLD) != 0);
        paint.setTextSkewX((missing & Typeface.ITALIC) != 0 ? -0.25f : 0f);
        layout = null;
    }

    private void applyShadow() {
        if (shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }
}
