package behavior;

/** Movement of the content under a HeaderLayoutBehavior header. */
public interface HeaderOffsetListener {
    /** The content now starts offset px below the top (the part the header still covers). */
    void onOffsetChanged(float offset);

    /** The header or content moved by a scroll or animation frame. */
    void onScroll(float offset);
}
