// A small working replacement of the sticker canvas library (not obtainable here), written from this app's calls:
// the saved values of one text sticker, under the short accessor names the editor calls.
package com.xiaopo.flying.sticker;

public class TextInfo implements Cloneable {
    int templateId;
    int order;
    String text = "";
    float textSize;
    int fontStyle;
    int bold;
    int italic;
    int strike;
    int underline;
    int lockUnlock;
    int opacity = 255;
    float x;
    float y;
    float width;
    float height;
    float rotation;
    String fontName = "";
    int textColor;
    int shadowColor;
    int shadowRadius;
    float shadowDx;
    float shadowDy;
    float lineSpacing;
    float letterSpacing;
    int alignment;
    float scale = 1f;
    float curve;
    String type = "TEXT";

    public TextInfo() {
    }

    public TextInfo(int templateId, int order, String text, float textSize, int fontStyle, int bold, int italic,
            int strike, int underline, int lockUnlock, int opacity, float x, float y, float width, float height,
            float rotation, String fontName, int textColor, int shadowColor, int shadowRadius, float lineSpacing,
            float letterSpacing, int alignment) {
        this.templateId = templateId;
        this.order = order;
        this.text = text;
        this.textSize = textSize;
        this.fontStyle = fontStyle;
        this.bold = bold;
        this.italic = italic;
        this.strike = strike;
        this.underline = underline;
        this.lockUnlock = lockUnlock;
        this.opacity = opacity;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.fontName = fontName;
        this.textColor = textColor;
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.lineSpacing = lineSpacing;
        this.letterSpacing = letterSpacing;
        this.alignment = alignment;
    }

    TextInfo copy() {
        try {
            return (TextInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getTemplateId() { return templateId; }
    public void h0(int templateId) { this.templateId = templateId; }
    public String getType() { return type; }
    public void m0(String type) { this.type = type; }
    public int o() { return order; }
    public void X(int order) { this.order = order; }
    public String z() { return text; }
    public void i0(String text) { this.text = text; }
    /** Text size in pixels. */
    public float n() { return textSize; }
    public void W(float textSize) { this.textSize = textSize; }
    public int i() { return fontStyle; }
    public int d() { return bold; }
    public void J(int bold) { this.bold = bold; }
    public int k() { return italic; }
    public void Q(int italic) { this.italic = italic; }
    public int x() { return strike; }
    public void g0(int strike) { this.strike = strike; }
    public int D() { return underline; }
    public void n0(int underline) { this.underline = underline; }
    public int F() { return lockUnlock; }
    public int p() { return opacity; }
    public void j0(int opacity) { this.opacity = opacity; }
    /** Left and top of the sticker on the canvas, in pixels. */
    public float q() { return x; }
    public float r() { return y; }
    public float E() { return width; }
    public float j() { return height; }
    public float s() { return rotation; }
    /** The font file under assets/font. */
    public String getFONT_NAME() { return fontName; }
    public void M(String fontName) { this.fontName = fontName; }
    public int B() { return textColor; }
    public void k0(int textColor) { this.textColor = textColor; }
    public int t() { return shadowColor; }
    public void c0(int shadowColor) { this.shadowColor = shadowColor; }
    public int u() { return shadowRadius; }
    public float v() { return shadowDx; }
    public float w() { return shadowDy; }
    /** The shadow offset, as a saved design gives it back. */
    public void setShadowOffset(float dx, float dy) { shadowDx = dx; shadowDy = dy; }
    /** Extra line spacing in pixels. */
    public float m() { return lineSpacing; }
    public void S(float lineSpacing) { this.lineSpacing = lineSpacing; }
    /** Letter spacing in hundredths of the text size. */
    public float l() { return letterSpacing; }
    public void R(float letterSpacing) { this.letterSpacing = letterSpacing; }
    /** 1 left, 2 centre, 3 right. */
    public int h() { return alignment; }
    public void N(int alignment) { this.alignment = alignment; }
    public float e() { return scale; }
    public void K(float scale) { this.scale = scale; }
    /** Bend of the text in degrees of arc; 0 is straight. */
    public float f() { return curve; }
    public void b0(float curve) { this.curve = curve; }
}
