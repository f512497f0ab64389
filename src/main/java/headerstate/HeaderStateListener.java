package headerstate;

/** State of a HeaderLayoutBehavior header: STATE_COLLAPSED, STATE_EXPANDED or STATE_SCROLLING. */
public interface HeaderStateListener {
    void onStateChanged(int state);
}
