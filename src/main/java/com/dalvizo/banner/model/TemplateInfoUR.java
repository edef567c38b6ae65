package com.dalvizo.banner.model;

import com.xiaopo.flying.sticker.TextInfo;

import java.util.ArrayList;

import element.ElementInfo;

/**
 * One undo/redo snapshot of the design: its settings and the texts and stickers on the canvas.
 */
public class TemplateInfoUR {
    public String THUMB_URI;
    public int TEMPLATE_ID;
    public String FRAME_NAME;
    public String RATIO;
    public String PROFILE_TYPE;
    public String SEEK_VALUE;
    public String TYPE;
    public String TEMP_PATH;
    public String TEMPCOLOR;
    public String OVERLAY_NAME;
    public int OVERLAY_OPACITY;
    public ArrayList<TextInfo> textInfoArrayList;
    public ArrayList<ElementInfo> elementInfoArrayList;
}
