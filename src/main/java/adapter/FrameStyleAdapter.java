package adapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/** The plain-colour frames: one square swatch per colour; the listener holds the selected colour. */
public class FrameStyleAdapter extends palette.ColorAdapter {

    public FrameStyleAdapter(AppCompatActivity activity, List<Integer> colors, Listener listener) {
        super(activity, colors, listener, false);
    }

    public void notifySelectionChanged() {
        refreshSelection();
    }

    public interface Listener extends ColorListener {
        void onColorSelected(int position, int color);

        @Override
        default void onColorSelect(int index, int color) {
            onColorSelected(index, color);
        }
    }
}
