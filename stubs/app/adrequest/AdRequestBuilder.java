package app.adrequest;

/** Stands in for the ad library's request builder; the key picks the light or dark ad layout. */
public class AdRequestBuilder {
    public AdRequestBuilder setRequestKey(String key) {
        return this;
    }
}
