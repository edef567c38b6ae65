// A small working replacement of the sticker canvas library (not obtainable here), written from this app's calls:
// the saved values of one text sticker.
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
    public void setTemplateId(int templateId) { this.templateId = templateId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    /** Text size in pixels. */
    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public int getFontStyle() { return fontStyle; }
    public int getBold() { return bold; }
    public void setBold(int bold) { this.bold = bold; }
    public int getItalic() { return italic; }
    public void setItalic(int italic) { this.italic = italic; }
    public int getStrike() { return strike; }
    public void setStrike(int strike) { this.strike = strike; }
    public int getUnderline() { return underline; }
    public void setUnderline(int underline) { this.underline = underline; }
    public int getLockUnlock() { return lockUnlock; }
    public int getOpacity() { return opacity; }
    public void setOpacity(int opacity) { this.opacity = opacity; }
    /** Left and top of the sticker on the canvas, in pixels. */
    public float getPosX() { return x; }
    public float getPosY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getRotation() { return rotation; }
    /** The font file under assets/font. */
    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getShadowColor() { return shadowColor; }
    public void setShadowColor(int shadowColor) { this.shadowColor = shadowColor; }
    public int getShadowRadius() { return shadowRadius; }
    public float getShadowDx() { return shadowDx; }
    public float getShadowDy() { return shadowDy; }
    /** The shadow offset, as a saved design gives it back. */
    public void setShadowOffset(float dx, float dy) { shadowDx = dx; shadowDy = dy; }
    /** Extra line spacing in pixels. */
    public float getLineSpacing() { return lineSpacing; }
    public void setLineSpacing(float lineSpacing) { this.lineSpacing = lineSpacing; }
    /** Letter spacing in hundredths of the text size. */
    public float getLetterSpacing() { return letterSpacing; }
    public void setLetterSpacing(float letterSpacing) { this.letterSpacing = letterSpacing; }
    /** 1 left, 2 centre, 3 right. */
    public int getAlignment() { return alignment; }
    public void setAlignment(int alignment) { this.alignment = alignment; }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
    /** Bend of the text in degrees of arc; 0 is straight. */
    public float getCurve() { return curve; }
    public void setCurve(float curve) { this.curve = curve; }
}
