package gift;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import query.GiftQuery;

/** A list of app-wall gifts, as loaded or as currently shown. */
public class GiftList {
    private final List<GiftEntity> gifts = new ArrayList<>();

    public GiftList() {
    }

    public GiftList(List<GiftEntity> gifts) {
        this.gifts.addAll(gifts);
    }

    public List<GiftEntity> getGifts() {
        return gifts;
    }

    public int size() {
        return gifts.size();
    }

    public void clear() {
        gifts.clear();
    }

    /** An empty list has to be fetched again. */
    public boolean needsUpdate() {
        return gifts.isEmpty();
    }

    /** Orders the gifts for showing: not installed ones first, each part by index. */
    public void prepare() {
        Collections.sort(gifts, (a, b) -> a.isInstalled() != b.isInstalled()
                ? (a.isInstalled() ? 1 : -1) : Integer.compare(a.getIndex(), b.getIndex()));
    }

    public void replaceWith(GiftList other) {
        gifts.clear();
        gifts.addAll(other.gifts);
    }

    /** Records the install state of packageName; true when a gift's state changed. */
    public boolean updateInstallState(String packageName, boolean installed) {
        boolean changed = false;
        for (GiftEntity gift : gifts) {
            if (gift.getPackageName().equals(packageName) && gift.isInstalled() != installed) {
                gift.setInstalled(installed);
                changed = true;
            }
        }
        return changed;
    }

    public Object findGift(GiftQuery query) {
        return query.apply(gifts);
    }

    @Override
    public String toString() {
        return "GiftList" + gifts;
    }
}
