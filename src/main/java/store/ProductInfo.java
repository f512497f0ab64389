package store;

/**
 * A product the app sells: its type ("inapp" or "subs") and id. Two infos are equal when both
 * match.
 */
public class ProductInfo {
    private final String type;
    private final String productId;

    private ProductInfo(String type, String productId) {
        this.type = type;
        this.productId = productId;
    }

    public static ProductInfo create(String type, String productId) {
        return new ProductInfo(type, productId);
    }

    public String getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    /** Subscriptions renew by themselves; one-time products do not. */
    public boolean isAutoRenewing() {
        return "subs".equals(type);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProductInfo)) {
            return false;
        }
        ProductInfo other = (ProductInfo) o;
        return type.equals(other.type) && productId.equals(other.productId);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + productId.hashCode();
    }
}
