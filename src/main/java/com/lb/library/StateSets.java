package com.lb.library;

/** Drawable state sets: a pressed (active) state and the plain one. */
public final class StateSets {
    public static final int[] ACTIVE = {android.R.attr.state_pressed};
    public static final int[] NORMAL = {};

    private StateSets() {
    }
}
