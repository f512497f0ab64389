package util;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import billing.ProductListener;

/** The listeners of billing product changes; each one is held once. */
public class ProductRepository {
    private final List<ProductListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ProductListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProductListener listener) {
        listeners.remove(listener);
    }

    public void forEachListener(Consumer<ProductListener> action) {
        for (ProductListener listener : listeners) {
            action.accept(listener);
        }
    }

    /** Receives a Uri produced in the background (a picked feedback image). */
    public interface Callback {
        void onResult(Uri uri);
    }
}
