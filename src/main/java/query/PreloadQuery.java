package query;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts whose posters to fetch ahead: the gift after the current one (the first when there is
 * no current gift), and the current gift itself when loadSelf; those with a stored poster are left
 * out.
 */
public class PreloadQuery implements GiftQuery {
    private final GiftEntity current;
    private final boolean loadSelf;

    public PreloadQuery(GiftEntity current, boolean loadSelf) {
        this.current = current;
        this.loadSelf = loadSelf;
    }

    @Override
    public Object apply(List<GiftEntity> gifts) {
        List<GiftEntity> result = new ArrayList<>();
        int position = gifts.indexOf(current);
        if (loadSelf && position >= 0) {
            result.add(gifts.get(position));
        }
        if (position + 1 < gifts.size()) {
            result.add(gifts.get(position + 1));
        }
        result.removeIf(GiftEntity::isPosterExists);
        return result;
    }
}
