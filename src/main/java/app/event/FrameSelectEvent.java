package app.event;

import com.prisario.photoeditor.entity.FrameBean;

/** A frame was picked from a frame list (null: no frame). */
public class FrameSelectEvent {
    private final FrameBean.Frame frame;

    public FrameSelectEvent(FrameBean.Frame frame) {
        this.frame = frame;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }
}
