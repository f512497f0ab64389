package com.prisario.gallery.view.recyclerview;

/** An adapter whose list is split into sections, each led by a title row. */
public interface SectionIndexProvider {
    boolean isTitleItem(int position);

    /** Rows taken by the children of the title at this position, or -1 when unknown. */
    int getTitleRowCount(int position);
}
