package query;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHolder;
import app.util.PackageUtils;

/** Checks which gifts were installed or removed meanwhile, records it, and returns those gifts. */
public class GiftFilter {
    public List<GiftEntity> filter(List<GiftEntity> gifts) {
        List<GiftEntity> changed = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            boolean installed = PackageUtils.isInstalled(AppHolder.getInstance().getContext(), gift.getPackageName());
            if (installed != gift.isInstalled()) {
                gift.setInstalled(installed);
                changed.add(gift);
            }
        }
        return changed;
    }
}
