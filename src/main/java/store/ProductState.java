/*
 * Holds the store's answer for one ProductInfo: its purchase state and token, the raw details in
 * ProductDetails or SkuDetails form, and the display strings and amounts taken from them. Callers
 * fill it through setters as queries return. isPurchased and getCurrencySymbol derive values from
 * those fields, and toString prints every field on one line.
 */
package store;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.Currency;

/**
 * What the store reported about one product: its details and prices, and its purchase state
 * ({@link #UNKNOWN} until a purchase query answers, then {@link #NOT_PURCHASED} or
 * {@link #PURCHASED}).
 */
public class ProductState {
    public static final int UNKNOWN = -1;
    public static final int NOT_PURCHASED = 0;
    /**
     * isPurchased tests for this value alone, so UNKNOWN and NOT_PURCHASED both count as not
     * purchased.
     */
    public static final int PURCHASED = 3;

    private final ProductInfo info;
    private int purchaseState;
    /**
     * Null until setPurchaseToken is called.
     */
    private String purchaseToken;
    /**
     * The two detail forms are set independently of each other; either one may stay null.
     */
    private ProductDetails productDetails;
    private SkuDetails skuDetails;
    private String title;
    private String description;
    private String offerToken;
    private String price;
    /**
     * Amounts are in micros, millionths of the currency unit: a price of 2.99 is stored as
     * 2990000.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * The original price and its amount are only set and then printed by toString; no getter here
     * reads them.
     */
    private String originalPrice;
    private long originalPriceAmountMicros;
    private String billingPeriod;
    private String freeTrialPeriod;
    private int recurrenceMode;

    /**
     * info must not be null, because the id and type getters read through it.
     */
    public ProductState(ProductInfo info, int purchaseState) {
        this.info = info;
        this.purchaseState = purchaseState;
    }

    public String getProductId() {
        return info.getProductId();
    }

    public String getType() {
        return info.getType();
    }

    public boolean isPurchased() {
        return purchaseState == PURCHASED;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /** The symbol of the price's currency in the default locale, or null before details arrive. */
    public String getCurrencySymbol() {
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217;
        // "USD" gives "$" in a US locale.
        return priceCurrencyCode == null ? null : Currency.getInstance(priceCurrencyCode).getSymbol();
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public void setRecurrenceMode(int recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
    }

    @Override
    public String toString() {
        // Unset strings print as null and unset amounts as 0, for example pro{state=-1,
        // title=null, ..., price=null (0 null), ...}.
        return getProductId() + "{state=" + purchaseState + ", title=" + title + ", description=" + description
                + ", price=" + price + " (" + priceAmountMicros + " " + priceCurrencyCode + "), original="
                + originalPrice + " (" + originalPriceAmountMicros + "), period=" + billingPeriod
                + ", trial=" + freeTrialPeriod + ", recurrence=" + recurrenceMode + "}";
    }
}
