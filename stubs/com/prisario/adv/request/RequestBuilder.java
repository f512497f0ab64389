package com.prisario.adv.request;

/**
 * Stands in for the ad library's table of placements and their ad unit ids. The stand-in is given
 * no ad unit ids, so it knows no placement.
 */
public final class RequestBuilder {
    private RequestBuilder() {
    }

    public static AdmobIdGroup getGroupByName(String name) {
        return null;
    }

    public static AdmobIdGroup getGroupByAdUnitId(String adUnitId) {
        return null;
    }
}
