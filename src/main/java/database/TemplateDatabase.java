/*
 * Stores saved banner designs in an SQLite database through one shared SQLiteOpenHelper. A design
 * is written first with insertTemplate. The row id it returns is then placed in each text and
 * sticker record before addTextInfo and addElementInfo store them. The child tables point back
 * only through a plain template_id column, with no foreign-key constraint. Reading runs the other
 * way: getTemplateListDes lists the designs of one category, and each design's id is passed to
 * getTextInfoLists and getComponentInfoLists to fetch its parts in layer order.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaopo.flying.sticker.TextInfo;

import java.util.ArrayList;

import element.ElementInfo;

/**
 * The saved designs: one row per design in templates, and one row per text (texts) and per
 * sticker (stickers) of a design, keyed by the design's template_id.
 */
public class TemplateDatabase extends SQLiteOpenHelper {
    /**
     * File name and schema version handed to SQLiteOpenHelper. onCreate runs only when the file is
     * first created, so changing the tables there does not alter a database that already exists.
     */
    private static final String DB_NAME = "templates.db";
    private static final int DB_VERSION = 1;
    /**
     * The shared helper; only the synchronized getInstance reads or replaces it.
     */
    private static TemplateDatabase instance;
    /**
     * The application context the helper was built with; getInstance compares it by identity to
     * decide whether to reuse the helper.
     */
    private final Context appContext;

    /** One helper per application. */
    public static synchronized TemplateDatabase getInstance(Context context) {
        // Reuses the helper while the caller's application context is the same object and
        // otherwise builds a new one. The helper keeps only the application context, so passing an
        // Activity does not tie the helper to that Activity.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new TemplateDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private TemplateDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match the keys in insertTemplate and the reads in
        // getTemplateListDes. getColumnIndexOrThrow throws IllegalArgumentException for a name
        // that is not in the table.
        db.execSQL("CREATE TABLE templates (template_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "image_path TEXT, name TEXT, quote TEXT, ratio TEXT, author TEXT, seek_value TEXT, "
                + "type TEXT, temp_path TEXT, temp_color TEXT, overlay_name TEXT, "
                + "overlay_opacity INTEGER, favorite INTEGER)");
        // Each text row keeps its design's template_id and an ord value. getTextInfoLists sorts by
        // ord to restore the layer order.
        db.execSQL("CREATE TABLE texts (id INTEGER PRIMARY KEY AUTOINCREMENT, template_id INTEGER, "
                + "ord INTEGER, text TEXT, text_size REAL, font_style INTEGER, bold INTEGER, "
                + "italic INTEGER, strike INTEGER, underline INTEGER, lock_unlock INTEGER, "
                + "opacity INTEGER, pos_x REAL, pos_y REAL, width REAL, height REAL, rotation REAL, "
                + "font_name TEXT, text_color INTEGER, shadow_color INTEGER, shadow_radius INTEGER, "
                + "shadow_dx REAL, shadow_dy REAL, "
                + "line_spacing REAL, letter_spacing REAL, alignment INTEGER, type TEXT, scale REAL, "
                + "curve REAL)");
        // type holds the element kind string (such as "STICKER") and kind holds the kind number;
        // getComponentInfoLists filters on type.
        db.execSQL("CREATE TABLE stickers (id INTEGER PRIMARY KEY AUTOINCREMENT, template_id INTEGER, "
                + "pos_x REAL, pos_y REAL, width INTEGER, height INTEGER, rotation REAL, type TEXT, "
                + "ord INTEGER, kind INTEGER, alpha INTEGER, color INTEGER, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the design and returns its new template id. */
    public long insertTemplate(SavedTemplate template) {
        // Reads SavedTemplate's package-access fields directly; quote, authorName and favorite
        // have no getters. insert returns the new row id, or -1 if the row could not be stored, so
        // check the result before using it as a template_id.
        ContentValues values = new ContentValues();
        values.put("image_path", template.imagePath);
        values.put("name", template.name);
        values.put("quote", template.quote);
        values.put("ratio", template.ratio);
        values.put("author", template.authorName);
        values.put("seek_value", template.seekValue);
        values.put("type", template.category);
        values.put("temp_path", template.fontPath);
        values.put("temp_color", template.bgColor);
        values.put("overlay_name", template.extra);
        values.put("overlay_opacity", template.alphaValue);
        values.put("favorite", template.favorite);
        return getWritableDatabase().insert("templates", null, values);
    }

    /** The designs of one category ("USER" for the user's own), newest first. */
    public ArrayList<SavedTemplate> getTemplateListDes(String category) {
        ArrayList<SavedTemplate> list = new ArrayList<>();
        // The category is matched against the type column. template_id DESC puts the newest design
        // first because AUTOINCREMENT ids only grow. A category with no rows gives an empty list.
        Cursor cursor = getReadableDatabase().query("templates", null, "type = ?",
                new String[]{category}, null, null, "template_id DESC");
        while (cursor.moveToNext()) {
            SavedTemplate template = new SavedTemplate();
            template.templateId = cursor.getInt(cursor.getColumnIndexOrThrow("template_id"));
            template.imagePath = cursor.getString(cursor.getColumnIndexOrThrow("image_path"));
            template.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            template.quote = cursor.getString(cursor.getColumnIndexOrThrow("quote"));
            template.ratio = cursor.getString(cursor.getColumnIndexOrThrow("ratio"));
            template.authorName = cursor.getString(cursor.getColumnIndexOrThrow("author"));
            template.seekValue = cursor.getString(cursor.getColumnIndexOrThrow("seek_value"));
            template.category = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            template.fontPath = cursor.getString(cursor.getColumnIndexOrThrow("temp_path"));
            template.bgColor = cursor.getString(cursor.getColumnIndexOrThrow("temp_color"));
            template.extra = cursor.getString(cursor.getColumnIndexOrThrow("overlay_name"));
            template.alphaValue = cursor.getInt(cursor.getColumnIndexOrThrow("overlay_opacity"));
            template.favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
            list.add(template);
        }
        cursor.close();
        return list;
    }

    /**
     * Stores one sticker row, which must already carry the id returned by insertTemplate.
     * getType(), the kind number, goes to kind, while getElementType(), the kind string, goes to
     * type.
     */
    public void addElementInfo(ElementInfo element) {
        ContentValues values = new ContentValues();
        values.put("template_id", element.getTemplateId());
        values.put("pos_x", element.getPosX());
        values.put("pos_y", element.getPosY());
        values.put("width", element.getWidth());
        values.put("height", element.getHeight());
        values.put("rotation", element.getRotation());
        values.put("type", element.getElementType());
        values.put("ord", element.getOrder());
        values.put("kind", element.getType());
        values.put("alpha", element.getAlpha());
        values.put("color", element.getColor());
        values.put("path", element.getPath());
        getWritableDatabase().insert("stickers", null, values);
    }

    /** The stickers of a design of the given element kind ("STICKER"), in stored order. */
    public ArrayList<ElementInfo> getComponentInfoLists(int templateId, String type) {
        ArrayList<ElementInfo> list = new ArrayList<>();
        // Returns only the rows of that design whose type equals the given string, sorted by ord
        // so the lowest layer comes first.
        Cursor cursor = getReadableDatabase().query("stickers", null,
                "template_id = ? AND type = ?", new String[]{String.valueOf(templateId), type},
                null, null, "ord");
        while (cursor.moveToNext()) {
            // Rebuilds each element through the 26-argument constructor. The literal zeros, empty
            // strings and nulls fill the slots ElementInfo does not keep. Argument 9 is the
            // query's type and is not read from the row; the filter guarantees they are equal.
            list.add(new ElementInfo(templateId,
                    cursor.getFloat(cursor.getColumnIndexOrThrow("pos_x")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("pos_y")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("width")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("height")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("rotation")),
                    0f, "", type,
                    cursor.getInt(cursor.getColumnIndexOrThrow("ord")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("kind")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("alpha")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("color")),
                    0, 0, 0,
                    cursor.getString(cursor.getColumnIndexOrThrow("path")),
                    "", 0, 0, "", "", "", null, null, 0));
        }
        cursor.close();
        return list;
    }

    /**
     * Stores one text row, which must carry the design's template id. shadow_dx, shadow_dy, type,
     * scale and curve are stored here, but getTextInfoLists restores them through setters rather
     * than the constructor.
     */
    public void addTextInfo(TextInfo text) {
        ContentValues values = new ContentValues();
        values.put("template_id", text.getTemplateId());
        values.put("ord", text.getOrder());
        values.put("text", text.getText());
        values.put("text_size", text.getTextSize());
        values.put("font_style", text.getFontStyle());
        values.put("bold", text.getBold());
        values.put("italic", text.getItalic());
        values.put("strike", text.getStrike());
        values.put("underline", text.getUnderline());
        values.put("lock_unlock", text.getLockUnlock());
        values.put("opacity", text.getOpacity());
        values.put("pos_x", text.getPosX());
        values.put("pos_y", text.getPosY());
        values.put("width", text.getWidth());
        values.put("height", text.getHeight());
        values.put("rotation", text.getRotation());
        values.put("font_name", text.getFontName());
        values.put("text_color", text.getTextColor());
        values.put("shadow_color", text.getShadowColor());
        values.put("shadow_radius", text.getShadowRadius());
        values.put("shadow_dx", text.getShadowDx());
        values.put("shadow_dy", text.getShadowDy());
        values.put("line_spacing", text.getLineSpacing());
        values.put("letter_spacing", text.getLetterSpacing());
        values.put("alignment", text.getAlignment());
        values.put("type", text.getType());
        values.put("scale", text.getScale());
        values.put("curve", text.getCurve());
        getWritableDatabase().insert("texts", null, values);
    }

    /** The texts of a design, in stored order. */
    public ArrayList<TextInfo> getTextInfoLists(int templateId) {
        ArrayList<TextInfo> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("texts", null, "template_id = ?",
                new String[]{String.valueOf(templateId)}, null, null, "ord");
        while (cursor.moveToNext()) {
            // The arguments must follow the parameter order of TextInfo's constructor. The
            // compiler checks only their types, so two neighbouring floats such as pos_x and pos_y
            // could be swapped without any error.
            TextInfo text = new TextInfo(templateId,
                    cursor.getInt(cursor.getColumnIndexOrThrow("ord")),
                    cursor.getString(cursor.getColumnIndexOrThrow("text")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("text_size")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("font_style")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("bold")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("italic")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("strike")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("underline")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("lock_unlock")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("opacity")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("pos_x")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("pos_y")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("width")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("height")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("rotation")),
                    cursor.getString(cursor.getColumnIndexOrThrow("font_name")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("text_color")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("shadow_color")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("shadow_radius")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("line_spacing")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("letter_spacing")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("alignment")));
            // The columns that the constructor does not take are applied here through setters,
            // after the object is built.
            text.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
            text.setScale(cursor.getFloat(cursor.getColumnIndexOrThrow("scale")));
            text.setCurve(cursor.getFloat(cursor.getColumnIndexOrThrow("curve")));
            text.setShadowOffset(cursor.getFloat(cursor.getColumnIndexOrThrow("shadow_dx")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("shadow_dy")));
            list.add(text);
        }
        cursor.close();
        return list;
    }
}
