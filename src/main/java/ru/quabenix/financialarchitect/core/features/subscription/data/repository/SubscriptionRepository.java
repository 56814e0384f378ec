/*
 * Wraps a ProductRepository for the subscription screens. It adds a server check of products and a
 * short-lived hold on a purchase result. The constructor installs verify as the data source's
 * filter, and verify makes a blocking PUT to the payment API. purchase publishes its result
 * through a SingleSubject, and getPlansWithCache merges that subject with a fresh product list
 * while the field is set.
 */
package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import android.app.Activity;

import io.reactivex.subjects.SingleSubject;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.quabenix.financialarchitect.core.monetization.ProductRepository;
import ru.quabenix.financialarchitect.core.monetization.product.Product;
import ru.quabenix.financialarchitect.livedata.VoidResult;
import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public class SubscriptionRepository {
    private final ProductRepository dataSource;
    private final DeviceInfo settings;
    private final SubscriptionApi api;
    private SingleSubject<List<Product>> cachedPlans;
    private Product selected;

    public SubscriptionRepository(ProductRepository dataSource, DeviceInfo settings, SubscriptionApi api) {
        this.dataSource = dataSource;
        this.settings = settings;
        this.api = api;
        // The lambda calls back into this object while the constructor is still running, and it
        // reads settings and api; both are assigned above, so this call has to stay after them.
        dataSource.setFilter(product -> verify(product));
    }

    /**
     * Runs the call synchronously through ApiCall.execute and returns the isValid flag of the body
     * the server sent back.
     */
    private boolean verify(Product product) throws IOException {
        PurchaseRequest request = new PurchaseRequest(product);
        request.setLocale(settings.getLocale());
        // request.getCode() holds the product's code, so the same value goes into both the URL
        // path and the request body.
        return ApiCall.fromObservable(api.verifyPayment(request.getCode(), request)).execute().isValid();
    }

    /**
     * The first tick comes after 30 seconds, not at subscription. Each tick restores purchases on
     * the io scheduler and maps the outcome to a success or failure item, so a failed restore does
     * not end the polling stream.
     */
    public Observable<VoidResult> pollStatus() {
        return Observable.interval(30, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(ignore -> dataSource.restore()
                        .andThen(Observable.just(VoidResult.success()))
                        .onErrorResumeNext((Throwable error) -> Observable.just(VoidResult.failure(error))));
    }

    public Product getSelected() {
        return selected;
    }

    public Observable<List<Product>> getPlans() {
        return dataSource.getProducts();
    }

    /**
     * cachedPlans is read once, at call time. While it is set, toList waits for both sources to
     * finish; for example, 3 fresh products and a purchase yielding 1 give a 4-item list. If the
     * purchase fails, the combined Single fails too.
     */
    public Single<List<Product>> getPlansWithCache() {
        Single<List<Product>> observable = dataSource.getProductList();
        if (cachedPlans == null)
            return observable;
        Observable<Product> cached = cachedPlans.flatMapObservable(Observable::fromIterable);
        return observable
                .flatMapObservable(Observable::fromIterable)
                .mergeWith(cached)
                .toList();
    }

    public void refresh() {
        dataSource.refresh();
    }

    public Observable<VoidResult> getStatusUpdates() {
        return dataSource.getPurchaseUpdates();
    }

    public Observable<VoidResult> getPaymentUpdates() {
        return dataSource.getRestoreUpdates();
    }

    public Single<List<Product>> purchase(Activity activity, Product product) {
        // Subscribing the subject right away starts the purchase even if the caller never
        // subscribes to the returned Single. doFinally clears the field once the purchase ends.
        cachedPlans = SingleSubject.create();
        dataSource
                .purchase(activity, product)
                .doFinally(() -> cachedPlans = null)
                .subscribe(cachedPlans);
        return cachedPlans;
    }

    public void setSelected(Product selected) {
        this.selected = selected;
    }

    public void setErrorHandler(Consumer<Throwable> errorHandler) {
        dataSource.setErrorListener(errorHandler);
    }
}
