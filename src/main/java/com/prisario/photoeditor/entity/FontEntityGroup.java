package com.prisario.photoeditor.entity;

import java.util.ArrayList;
import java.util.List;

/** The fonts of one language (font_art.json is a list of these). */
public class FontEntityGroup {
    private String name;
    private List<FontEntity> fonts = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<FontEntity> getFonts() {
        return fonts;
    }
}
