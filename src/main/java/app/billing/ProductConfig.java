/*
 * Collects products in a chain: create, then one add per type and id, kept in call order.
 * getProducts returns this same list, not a copy.
 */
package app.billing;

import java.util.ArrayList;
import java.util.List;

import store.ProductInfo;

/** The products the app sells, listed by type and id. */
public class ProductConfig {
    private final List<ProductInfo> products = new ArrayList<>();

    public static ProductConfig create() {
        return new ProductConfig();
    }

    public ProductConfig add(String type, String productId) {
        products.add(ProductInfo.create(type, productId));
        return this;
    }

    public List<ProductInfo> getProducts() {
        return products;
    }
}
