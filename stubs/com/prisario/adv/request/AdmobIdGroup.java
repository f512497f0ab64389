package com.prisario.adv.request;

import com.google.android.gms.ads.AdFormat;

/**
 * Stands in for the ad library's placement: a name, its ad type and format, and its ad unit id.
 * The stand-in holds no placement (see RequestBuilder).
 */
public abstract class AdmobIdGroup {
    public abstract String getName();

    public abstract int getType();

    public abstract String getId();

    public abstract AdFormat getAdFormat();
}
