package query;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/** Picks something out of the current gifts (a gift, a list of gifts...). */
public interface GiftQuery {
    Object apply(List<GiftEntity> gifts);
}
