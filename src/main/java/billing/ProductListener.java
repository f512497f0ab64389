package billing;

import store.ProductState;

/**
 * Hears changes of a product: type 1 when its details changed, 2 when its purchase state changed
 * (screens also feed known products through it with 3).
 */
public interface ProductListener {
    void onProductChanged(int type, ProductState product);
}
