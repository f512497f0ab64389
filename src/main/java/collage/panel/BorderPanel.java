package collage.panel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;

/** The effect menu's border page: the width of the border around and between the cells (0..10% of the shorter side). */
public class BorderPanel extends CollageSliderPanel {

    public BorderPanel(CollageActivity activity, CollageView collageView) {
        super(activity, collageView);
    }

    @Override
    protected int read() {
        return Math.round(collageView.getBorderFraction() * 1000);
    }

    @Override
    protected void write(int value) {
        collageView.setBorderFraction(value / 1000f);
    }
}
