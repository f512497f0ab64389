/*
 * Reads and writes video player preferences in the "player_settings" store; each getter reads the
 * stored value on every call and falls back to its default when the key was never written.
 */
package app.player;

import android.graphics.Color;

import app.preference.PreferenceStore;

/**
 * Video player preferences: the play mode (option index: 0 play the next video, 1 repeat the
 * current one, 2 stop after the current one) and how subtitles look.
 */
public final class PlayerSettings {
    private static final PlayerSettings instance = new PlayerSettings();
    private final PreferenceStore store = new PreferenceStore("player_settings");

    public static PlayerSettings getInstance() {
        return instance;
    }

    /**
     * 0, 1 or 2 as in the class comment; PlayerManager loops the current item when this is 1.
     */
    public int getOptionIndex() {
        return store.getInt("option_index", 0);
    }

    public void setOptionIndex(int index) {
        store.putInt("option_index", index);
    }

    public boolean isSubtitleEnabled() {
        return store.getBoolean("subtitle_enabled", true);
    }

    public void setSubtitleEnabled(boolean enabled) {
        store.putBoolean("subtitle_enabled", enabled);
    }

    /**
     * Colors are packed ARGB ints, with Color.WHITE as the text default and Color.TRANSPARENT as
     * the background default.
     */
    public int getSubtitleTextColor() {
        return store.getInt("subtitle_text_color", Color.WHITE);
    }

    public int getSubtitleBackgroundColor() {
        return store.getInt("subtitle_background_color", Color.TRANSPARENT);
    }

    /** In sp. */
    public float getSubtitleTextSize() {
        // Stored as an int, so sizes are whole sp; the float return only widens it.
        return store.getInt("subtitle_text_size", 18);
    }

    /** Distance of the subtitle above the bottom of the video, in px. */
    public int getSubtitleBottomMargin() {
        return store.getInt("subtitle_bottom_margin", 60);
    }

    public void setSubtitleBottomMargin(int margin) {
        store.putInt("subtitle_bottom_margin", margin);
    }

    public int getSubtitleStrokeColor() {
        return store.getInt("subtitle_stroke_color", Color.BLACK);
    }

    /**
     * Stroke, shadow and offset values are stored as ints and widened to float, so they never have
     * a fractional part.
     */
    public float getSubtitleStrokeWidth() {
        return store.getInt("subtitle_stroke_width", 3);
    }

    public int getSubtitleShadowColor() {
        return store.getInt("subtitle_shadow_color", Color.BLACK);
    }

    public float getSubtitleShadowRadius() {
        return store.getInt("subtitle_shadow_radius", 0);
    }

    public float getSubtitleOffsetX() {
        return store.getInt("subtitle_offset_x", 0);
    }

    public float getSubtitleOffsetY() {
        return store.getInt("subtitle_offset_y", 0);
    }
}
