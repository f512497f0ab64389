package ads.wrapper;

import android.content.Context;

import com.prisario.adv.request.AdmobIdGroup;

/** Stands in for the ad library's wrapper of a loaded ad and the id group it came from. */
public class AdWrapper {
    private final AdmobIdGroup group;
    private final Object ad;

    private AdWrapper(AdmobIdGroup group, Object ad) {
        this.group = group;
        this.ad = ad;
    }

    public static AdWrapper create(Context context, AdmobIdGroup group, Object ad) {
        return new AdWrapper(group, ad);
    }

    public AdmobIdGroup getGroup() {
        return group;
    }

    public Object getAd() {
        return ad;
    }
}
