package collage.panel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;

/** The effect menu's blur page: 0 keeps the plain background colour, above it the first photo, that blurred, shows behind the cells. */
public class BlurPanel extends CollageSliderPanel {

    public BlurPanel(CollageActivity activity, CollageView collageView) {
        super(activity, collageView);
    }

    @Override
    protected int read() {
        return collageView.getBlur();
    }

    @Override
    protected void write(int value) {
        collageView.setBlur(value);
    }
}
