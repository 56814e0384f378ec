package ru.quabenix.financialarchitect.core.monetization.product;

import android.app.Activity;

import g.a.j_2;
import g.a.w.f_2;
import g.a.w.h_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.livedata.VoidResult;

/**
 * Base for product sources; each instance keeps its own purchase and restore events, filter and
 * error listener.
 */
public abstract class ProductSource {
    private final g.a.b0.b<VoidResult> restoreEvents = g.a.b0.b.q0();
    private final g.a.b0.b<VoidResult> purchaseEvents = g.a.b0.b.q0();
    private h_2<Product> filter;
    private f_2<Throwable> errorListener;

    public abstract j_2<List<Product>> queryProducts();

    /**
     * By default this wraps a new empty list; subclasses may override.
     */
    public g.a.p<List<Product>> getCachedProducts() {
        return g.a.p.p(new ArrayList<>());
    }

    public void dispose() {
    }

    /**
     * Without a listener the error is dropped. If the listener throws, the original throwable is
     * logged, not the listener's exception.
     */
    public void reportError(Throwable throwable) {
        f_2<Throwable> listener = errorListener;
        if (listener != null) {
            try {
                listener.a(throwable);
            } catch (Exception e) {
                AppLogger.logException(throwable);
            }
        }
    }

    public abstract g.a.p<List<Product>> purchase(Activity activity, Product product);

    public abstract g.a.b restore();

    public g.a.j_2<VoidResult> getPurchaseUpdates() {
        return purchaseEvents;
    }

    public g.a.j_2<VoidResult> getRestoreUpdates() {
        return restoreEvents;
    }

    public void setErrorListener(g.a.w.f_2<Throwable> listener) {
        errorListener = listener;
    }

    public void setFilter(g.a.w.h_2<Product> productFilter) {
        filter = productFilter;
    }

    /**
     * Subclasses call this after a purchase to notify getPurchaseUpdates observers.
     */
    protected void emitPurchase() {
        purchaseEvents.g(VoidResult.success());
    }

    protected void emitRestore() {
        restoreEvents.g(VoidResult.success());
    }

    /**
     * False when no filter has been set.
     */
    protected boolean matchesFilter(Product product) throws IOException {
        return filter != null && filter.a(product);
    }
}
