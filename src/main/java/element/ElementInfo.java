package element;

/**
 * One image sticker of a design: where it sits on the canvas, its size, rotation, layer order,
 * alpha, tint and image file. The editor builds it for a picked image or a server template, the
 * sticker view keeps it, and TemplateDatabase stores one row of it per sticker of a saved design.
 */
public class ElementInfo {
    private int templateId;
    private float posX;
    private float posY;
    private int width;
    private int height;
    private float rotation;
    private String elementType = "STICKER";
    private int order;
    private int type;
    private int alpha = 255;
    // 0 means no tint.
    private int color;
    private String path = "";

    public ElementInfo() {
    }

    /**
     * Argument 9 is the element kind ("STICKER"), 11 the kind number that getType() gives back
     * (0 and 2 are the free-resizing kinds), 12 the alpha and 13 the tint. The arguments the
     * editor never reads back (7, 8, 14-16, 18-26: a second angle, a resource name, three
     * progress values, the colour kind, two spare numbers and five spare values) are not kept.
     */
    public ElementInfo(int templateId, float posX, float posY, int width, int height,
            float rotation, float rotationY, String resName, String elementType, int order,
            int type, int alpha, int color, int rotateX, int rotateY, int rotateZ, String path,
            String colorType, int hue, int field1, String field2, String field3, String field4,
            Object extra1, Object extra2, int field5) {
        this.templateId = templateId;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.elementType = elementType;
        this.order = order;
        this.type = type;
        this.alpha = alpha;
        this.color = color;
        this.path = path;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getRotation() {
        return rotation;
    }

    /** The element kind, "STICKER" for an image sticker. */
    public String getElementType() {
        return elementType;
    }

    public void setType(String elementType) {
        this.elementType = elementType;
    }

    /** The kind number; kinds 0 and 2 are not fixed in size. */
    public int getType() {
        return type;
    }

    /** The layer order. */
    public int getOrder() {
        return order;
    }

    public void setPosition(int order) {
        this.order = order;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getOpacity() {
        return alpha;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The image file. */
    public String getPath() {
        return path;
    }

    public String getImagePath() {
        return path;
    }

    public String getStickerPath() {
        return path;
    }

    public void setImagePath(String path) {
        this.path = path;
    }

    /** Not kept: the image comes from the path. */
    public void setResId(int resId) {
    }
}
