package clean;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary of a compression run: the images rewritten (recorded one by one), the bytes freed
 * in all and a status (0 when the run ended normally).
 */
public class CleanFinishEvent {
    private final List<ImageEntity> items = new ArrayList<>();
    private long freedSize;
    private int status;

    public void record(ImageEntity image) {
        items.add(image);
    }

    public List<ImageEntity> getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    public long getFreedSize() {
        return freedSize;
    }

    public void setReclaimedBytes(long freedSize) {
        this.freedSize = freedSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
