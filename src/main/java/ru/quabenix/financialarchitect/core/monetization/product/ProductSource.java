/*
 * Base class for billing backends. Subclasses provide the product query, purchase and restore. The
 * base class supplies purchase and restore event streams that subclasses fire through emitPurchase
 * and emitRestore. It also holds a product filter, which subclasses consult through matchesFilter,
 * and an error listener, which reportError calls. getCachedProducts defaults to an empty list and
 * dispose does nothing, so subclasses override them as needed.
 */
package ru.quabenix.financialarchitect.core.monetization.product;

import android.app.Activity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.livedata.VoidResult;

public abstract class ProductSource {
    /**
     * PublishSubject does not replay, so only subscribers present when emitRestore runs receive
     * the event.
     */
    private final io.reactivex.subjects.PublishSubject<VoidResult> restoreEvents = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<VoidResult> purchaseEvents = io.reactivex.subjects.PublishSubject.create();
    private Predicate<Product> filter;
    private Consumer<Throwable> errorListener;

    public abstract Observable<List<Product>> queryProducts();

    public io.reactivex.Single<List<Product>> getCachedProducts() {
        // Default result for sources without a cache; ProductRepository.getProductList returns
        // this.
        return io.reactivex.Single.just(new ArrayList<>());
    }

    public void dispose() {
    }

    public void reportError(Throwable throwable) {
        // Reading the field once means that a setErrorListener call between the null check and the
        // call cannot swap the listener.
        Consumer<Throwable> listener = errorListener;
        if (listener != null) {
            try {
                listener.accept(throwable);
            } catch (Exception e) {
                // If the listener throws, the original throwable is logged and the listener's own
                // exception is dropped.
                AppLogger.logException(throwable);
            }
        }
    }

    public abstract io.reactivex.Single<List<Product>> purchase(Activity activity, Product product);

    public abstract io.reactivex.Completable restore();

    public io.reactivex.Observable<VoidResult> getPurchaseUpdates() {
        return purchaseEvents;
    }

    public io.reactivex.Observable<VoidResult> getRestoreUpdates() {
        return restoreEvents;
    }

    public void setErrorListener(io.reactivex.functions.Consumer<Throwable> listener) {
        errorListener = listener;
    }

    public void setFilter(io.reactivex.functions.Predicate<Product> productFilter) {
        filter = productFilter;
    }

    protected void emitPurchase() {
        purchaseEvents.onNext(VoidResult.success());
    }

    protected void emitRestore() {
        restoreEvents.onNext(VoidResult.success());
    }

    protected boolean matchesFilter(Product product) throws Exception {
        // With no filter set this returns false, so every product counts as not matching until
        // setFilter is called.
        return filter != null && filter.test(product);
    }
}
