package com.google.android.gms.ads;

/** Stands in for Google's Mobile Ads SDK ad request (targeting is not used by the stand-in). */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
