package adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.MosaicGroup;

/** Lists of mosaics; the listener holds the choice and the eraser state. */
public abstract class MosaicAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Listener listener;

    protected MosaicAdapterBase(Listener listener) {
        this.listener = listener;
    }

    /** Redraws which mosaic is chosen. */
    public void refresh() {
        notifyItemRangeChanged(0, getItemCount());
    }

    /** True for the mosaic shown as chosen: the listener's, unless the eraser is on. */
    protected boolean isChosen(MosaicGroup.MosaicEntity entity) {
        return !listener.isEraserMode() && entity == listener.getSelectedMosaic();
    }

    public interface Listener {
        void onMosaicSelected(MosaicGroup.MosaicEntity entity);

        boolean isEraserMode();

        MosaicGroup.MosaicEntity getSelectedMosaic();
    }
}
