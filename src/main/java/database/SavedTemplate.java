package database;

/**
 * One saved design (a row of TemplateDatabase's templates table): its preview image, ratio,
 * background file, background colour, effect and settings. Its texts and stickers are rows of
 * their own, keyed by templateId.
 */
public class SavedTemplate {
    int templateId;
    String imagePath;
    String name;
    String quote;
    String ratio;
    String authorName;
    String seekValue;
    String category;
    String fontPath;
    String bgColor;
    String extra;
    int alphaValue;
    int favorite;

    public int getTemplateId() {
        return templateId;
    }

    /** The saved preview image. */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** The name the design was saved under; the editor reloads the background when it is set. */
    public String getBackgroundName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getRatio() {
        return ratio;
    }

    public void setAspectRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getSeekValue() {
        return seekValue;
    }

    public void setSeekProgress(String seekValue) {
        this.seekValue = seekValue;
    }

    /** "USER" for a design the user saved. */
    public String getTemplateType() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** The background image file. */
    public String getTEMP_PATH() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    /** The background colour ("#RRGGBB"), empty for an image background. */
    public String getTEMPCOLOR() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getOVERLAY_NAME() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getOverlayOpacity() {
        return alphaValue;
    }

    public void setAlphaValue(int alphaValue) {
        this.alphaValue = alphaValue;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
