package com.dalvizo.banner;

/**
 * The editor tool in use: none, text, image sticker (ART), background or overlay effect.
 */
public enum ToolType {
    NONE, TEXT, ART, BACKGROUND, EFFECT
}
