package helper;

import com.prisario.photoeditor.entity.FrameBean;

import java.util.ArrayList;
import java.util.List;

/** Frame list helpers. */
public final class FrameHelper {
    private FrameHelper() {
    }

    /** The frames of one type, in list order. */
    public static List getFrames(FrameBean bean, String type) {
        List frames = new ArrayList();
        for (FrameBean.Frame frame : bean.getFrames()) {
            if (type != null && type.equals(frame.getType())) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** True for frames made in the app (plain colour borders), which need no download. */
    public static boolean isBuiltIn(FrameBean.Frame frame) {
        return frame.getDownloadPath() == null;
    }
}
