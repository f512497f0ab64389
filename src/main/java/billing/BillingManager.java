/*
 * Keeps the configured products and a cache of one ProductState per product id, which the billing
 * tasks fill from query and purchase results. Each details or purchase change is pushed to
 * listeners through the ProductRepository, with code 1 after details change and code 2 after a
 * purchase-state change. A per-id purchased flag is written to a PreferenceStore, so isPurchased
 * reads stored data rather than the in-memory state. Every state lookup also checks when details
 * last arrived and asks the callback to run on PeriodicRefresher once that is more than four hours
 * ago.
 */
package billing;

import android.os.SystemClock;
import android.util.Log;

import store.ProductInfo;
import store.ProductState;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.Purchase;

import app.common.AppConfig;
import app.util.ListUtil;
import util.PeriodicRefresher;
import util.ProductRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.preference.PreferenceStore;

/**
 * Keeps the configured products together with their details and purchase state.
 */
public class BillingManager {
    /**
     * Only forEachListener is used on this object, to broadcast each ProductState that changed.
     */
    private final ProductRepository listener;
    /**
     * Run through PeriodicRefresher when details are stale; see refreshIfExpired.
     */
    private final Callback callback;
    /**
     * Insertion-ordered list with no duplicates by equals, as enforced in addProducts.
     */
    private final List<ProductInfo> products;
    /**
     * Keyed by product id; filled eagerly by addProducts and lazily by getProductState for ids it
     * has not seen.
     */
    private final Map<String, ProductState> productStates = new HashMap<>();
    /**
     * Holds one boolean per product under the key id + "_purchased".
     */
    private final PreferenceStore preferences;

    /**
     * Value of SystemClock.elapsedRealtime() in milliseconds; set at construction and again each
     * time a details list arrives, so the first refresh can be requested no sooner than four hours
     * after creation.
     */
    private long lastUpdateTime;

    public BillingManager(ProductRepository listener, Callback callback) {
        this.listener = listener;
        this.callback = callback;
        products = new ArrayList<>();
        preferences = new PreferenceStore("billing_preference");
        lastUpdateTime = SystemClock.elapsedRealtime();
    }

    // asks for a refresh once the last update is older than four hours
    private void refreshIfExpired() {
        // 14400000 ms is 4 × 60 × 60 × 1000; a difference of 14400001 triggers, exactly 14400000
        // does not. Nothing here advances lastUpdateTime, so every lookup while stale requests
        // another run until details arrive.
        if (SystemClock.elapsedRealtime() - lastUpdateTime > 14400000L) {
            PeriodicRefresher.getInstance().execute(callback::run);
        }
    }


    /**
     * Writes the flag that isPurchased reads back.
     */
    private void savePurchased(String sku, boolean purchase) {
        preferences.putBoolean(sku + "_purchased", purchase);
    }


    /**
     * Never returns null: a cached state is returned as is; otherwise one is built from the
     * matching configured product, or from a new "inapp" ProductInfo for an unknown id, and cached
     * so later calls get the same instance.
     */
    public ProductState getProductState(String sku) {
        ProductState skuState = productStates.get(sku);
        if (skuState == null) {
            ProductInfo details = ListUtil.find(products, it -> it.getProductId().equals(sku));
            if (details == null) {
                details = ProductInfo.create("inapp", sku);
            }
            // Initial purchase state is 3 when the stored flag is true and -1 otherwise, the same
            // rule addProducts uses.
            int purchase = (isPurchased(sku))
                    ? 3
                    : -1;
            skuState = new ProductState(details, purchase);
            productStates.put(sku, skuState);
        }
        // Runs for cached and new states alike.
        refreshIfExpired();
        return skuState;
    }

    public List<ProductInfo> getProducts() {
        // Returns the internal list itself, so changes made through it affect every later query
        // here.
        return products;
    }

    /**
     * Uses the first product whose id matches; an unknown id gives false.
     */
    public boolean isAutoRenewing(String sku) {
        for (ProductInfo it : products) {
            if (it.getProductId().equals(sku)) {
                return it.isAutoRenewing();
            }
        }
        return false;
    }

    public boolean containsProduct(String sku) {
        for (ProductInfo it : products) {
            if (it.getProductId().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty id list gives true.
     */
    public boolean containsAllProducts(List<String> ids) {
        for (String id : ids) {
            if (!containsProduct(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads only the stored flag; a state changed in memory is not consulted.
     */
    public boolean isPurchased(String sku) {
        return preferences.getBoolean(sku + "_purchased", false);
    }

    /**
     * Counts a product as bought if either the stored flag or its cached state says so; only
     * configured products are checked, so states created for unknown ids are ignored.
     */
    public boolean hasAnyPurchase() {
        for (ProductInfo details : products) {
            if (isPurchased(details.getProductId())) {
                return true;
            }
            ProductState state = productStates.get(details.getProductId());
            if (state != null && state.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasProducts() {
        return !products.isEmpty();
    }

    public void logState(String label) {
        if (AppConfig.DEBUG) {
            // Dumps every cached state, only in debug builds.
            Log.e("BillingManager", label + ":" + productStates.values());
        }
    }

    /**
     * Only products whose state is still -1 move to 0, each with its own code 2 broadcast; states
     * already set by a purchase result are left alone.
     */
    protected void notifyPurchaseFailed() {
        logState("onPurchaseFailed");
        for (ProductInfo it : products) {
            ProductState state = getProductState(it.getProductId());
            if (state.getPurchaseState() == -1) {
                state.setPurchaseState(0);
                listener.forEachListener(notify -> notify.onProductChanged(2, state));
            }
        }
    }

    /**
     * For each entry, a state whose stored ProductDetails already equals it is skipped with no
     * broadcast; otherwise name, description and price fields are copied according to type and
     * listeners get code 1.
     */
    public void onProductDetailsUpdated(String type, List<ProductDetails> skuDetailsList) {
        lastUpdateTime = SystemClock.elapsedRealtime();
        for (ProductDetails it : skuDetailsList) {
            ProductState details = getProductState(it.getProductId());
            if (!it.equals(details.getProductDetails())) {
                details.setProductDetails(it);
                details.setTitle(it.getName());
                details.setDescription(it.getDescription());
                if ("subs".equals(type)) {
                    // Only the first subscription offer supplies the offer token and prices.
                    List<ProductDetails.SubscriptionOfferDetails> offersList = it.getSubscriptionOfferDetails();
                    if (offersList != null && !offersList.isEmpty()) {
                        ProductDetails.SubscriptionOfferDetails offer = offersList.get(0);
                        details.setOfferToken(offer.getOfferToken());
                        ProductDetails.PricingPhases phases = offer.getPricingPhases();
                        List<ProductDetails.PricingPhase> phasesList = phases.getPricingPhaseList();
                        // An offer with no pricing phases keeps its old prices and moves on to the
                        // next product without logging or a broadcast.
                        if (phasesList.isEmpty()) {
                            continue;
                        }
                        // A base plan (null offer id) or a single phase uses that phase for both
                        // current and original price; for example one phase of 4,990,000 micros
                        // with period P1M gives price and original price 4,990,000 and billing
                        // period P1M.
                        if (offer.getOfferId() == null || phasesList.size() <= 1) {
                            ProductDetails.PricingPhase priceInfo = phasesList.get(0);
                            details.setPriceAmountMicros(priceInfo.getPriceAmountMicros());
                            details.setBillingPeriod(priceInfo.getBillingPeriod());
                            details.setPriceCurrencyCode(priceInfo.getPriceCurrencyCode());
                            details.setPrice(priceInfo.getFormattedPrice());
                            details.setRecurrenceMode(priceInfo.getRecurrenceMode());
                            details.setOriginalPriceAmountMicros(priceInfo.getPriceAmountMicros());
                            details.setOriginalPrice(priceInfo.getFormattedPrice());
                        } else {
                            // the cheaper of the first two phases is treated as the introductory one
                            ProductDetails.PricingPhase theFirstPricing = phasesList.get(0);
                            ProductDetails.PricingPhase theSecondPricing = phasesList.get(1);
                            // Only the first two phases count. E.g. phases [0, 4,990,000 micros]
                            // give price 0, a free trial period equal to the first phase's period,
                            // and the second phase's period, currency and original price
                            // 4,990,000; [4,990,000, 1,990,000] is swapped first, so the price
                            // becomes 1,990,000.
                            if (theFirstPricing.getPriceAmountMicros() > theSecondPricing.getPriceAmountMicros()) {
                                ProductDetails.PricingPhase value = theFirstPricing;
                                theFirstPricing = theSecondPricing;
                                theSecondPricing = value;
                            }
                            details.setPriceAmountMicros(theFirstPricing.getPriceAmountMicros());
                            details.setPrice(theFirstPricing.getFormattedPrice());
                            // A paid introductory phase does not call setFreeTrialPeriod, so any
                            // earlier value there stays.
                            if (theFirstPricing.getPriceAmountMicros() == 0) {
                                details.setFreeTrialPeriod(theFirstPricing.getBillingPeriod());
                            }
                            details.setBillingPeriod(theSecondPricing.getBillingPeriod());
                            details.setPriceCurrencyCode(theSecondPricing.getPriceCurrencyCode());
                            details.setRecurrenceMode(theSecondPricing.getRecurrenceMode());
                            details.setOriginalPriceAmountMicros(theSecondPricing.getPriceAmountMicros());
                            details.setOriginalPrice(theSecondPricing.getFormattedPrice());
                        }
                    }
                } else if ("inapp".equals(type)) {
                    // One-time products get equal current and original prices and no billing
                    // period.
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = it.getOneTimePurchaseOfferDetails();
                    if (oneTimePurchaseOfferDetails != null) {
                        details.setPriceAmountMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                        details.setPriceCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                        details.setPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                        details.setOriginalPriceAmountMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                        details.setOriginalPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                    }
                }
                logState("setProductDetails");
                listener.forEachListener(it2 -> it2.onProductChanged(1, details));
            }
        }
    }

    /**
     * Adds each product not already present by equals and gives it a fresh state, replacing any
     * state getProductState had created lazily for that id. Returns true when at least one was
     * added; adding [A, A] to an empty list adds A once and returns true.
     */
    public boolean addProducts(List<ProductInfo> products) {
        int count = this.products.size();
        for (ProductInfo it : products) {
            if (!this.products.contains(it)) {
                this.products.add(it);
                int purchase = (isPurchased(it.getProductId()))
                        ? 3
                        : -1;
                productStates.put(it.getProductId(), new ProductState(it, purchase));
            }
        }
        return count != this.products.size();
    }

    public void onPurchasesUpdated(Purchase result, int responseCode) {
        // Every product id in the purchase gets the same responseCode as its purchase state and
        // the same token.
        for (String it : result.getProducts()) {
            updatePurchaseState(it, responseCode, result.getPurchaseToken());
        }
    }

    /**
     * Does nothing when the state is unchanged. Otherwise stores the state and token (even a null
     * token), rewrites the stored flag only when it differs from the state's isPurchased(), then
     * broadcasts code 2.
     */
    public void updatePurchaseState(String sku, int purchaseState, String theToken) {
        ProductState details = getProductState(sku);
        if (details.getPurchaseState() != purchaseState) {
            details.setPurchaseState(purchaseState);
            details.setPurchaseToken(theToken);
            boolean purchase = details.isPurchased();
            if (isPurchased(sku) != purchase) {
                savePurchased(sku, purchase);
            }
            logState("setPurchaseState");
            listener.forEachListener(it -> it.onProductChanged(2, details));
        }
    }

    /**
     * Legacy SkuDetails path: resets the staleness timer, skips entries equal to the stored
     * SkuDetails, and copies every price field directly, including the free trial period, before
     * broadcasting code 1.
     */
    public void onSkuDetailsUpdated(List<SkuDetails> skuDetailsList) {
        lastUpdateTime = SystemClock.elapsedRealtime();
        for (SkuDetails it : skuDetailsList) {
            ProductState skuState = getProductState(it.getSku());
            if (!it.equals(skuState.getSkuDetails())) {
                skuState.setSkuDetails(it);
                skuState.setTitle(it.getTitle());
                skuState.setDescription(it.getDescription());
                skuState.setPriceAmountMicros(it.getPriceAmountMicros());
                skuState.setPrice(it.getPrice());
                skuState.setOriginalPrice(it.getOriginalPrice());
                skuState.setOriginalPriceAmountMicros(it.getOriginalPriceAmountMicros());
                skuState.setBillingPeriod(it.getSubscriptionPeriod());
                skuState.setPriceCurrencyCode(it.getPriceCurrencyCode());
                skuState.setFreeTrialPeriod(it.getFreeTrialPeriod());
                logState("setSkuDetails");
                listener.forEachListener(it2 -> it2.onProductChanged(1, skuState));
            }
        }
    }

    /**
     * Run on PeriodicRefresher once cached details are older than four hours.
     */
    public interface Callback {
        void run();
    }
}
