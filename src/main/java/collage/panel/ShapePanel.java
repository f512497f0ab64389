package collage.panel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;

/** The effect menu's shape page: how round the cells' corners are, from square (0) to fully round ends (100). */
public class ShapePanel extends CollageSliderPanel {

    public ShapePanel(CollageActivity activity, CollageView collageView) {
        super(activity, collageView);
    }

    @Override
    protected int read() {
        return collageView.getCorner();
    }

    @Override
    protected void write(int value) {
        collageView.setCorner(value);
    }
}
