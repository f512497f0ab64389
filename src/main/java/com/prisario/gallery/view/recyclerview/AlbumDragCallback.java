package com.prisario.gallery.view.recyclerview;

/** DragCallback of the Albums tab grid. */
public class AlbumDragCallback extends DragCallback {
    public AlbumDragCallback(DragFilter filter) {
        super(filter);
    }
}
