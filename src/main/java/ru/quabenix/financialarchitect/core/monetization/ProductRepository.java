/*
 * Picks a single billing ProductSource and shares it through a BehaviorSubject, so late
 * subscribers get the chosen source. Every public method goes through observeProducts. When
 * nothing is cached and no load is running, observeProducts starts refreshProducts on the io
 * scheduler. refreshProducts collects the Google source and the fallback source, then probes each
 * one's first product for an excluded description. It publishes the first source that passes, or
 * else the last one collected. When no source exists, the current subject is failed with
 * SocketTimeoutException and replaced with a fresh one, so a later call loads again.
 */
package ru.quabenix.financialarchitect.core.monetization;

import android.app.Activity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.livedata.VoidResult;
import ru.quabenix.financialarchitect.core.monetization.product.Product;
import ru.quabenix.financialarchitect.core.monetization.product.ProductSource;
import ru.quabenix.financialarchitect.database.module.BillingServiceProvider;
import ru.quabenix.financialarchitect.core.monetization.provider.google.BillingViewProvider;
import ru.quabenix.financialarchitect.billing.google.GoogleBillingService;
import ru.quabenix.financialarchitect.billing.google.GoogleProduct;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

public class ProductRepository {
    private final BillingViewProvider primarySource;
    private final BillingServiceProvider fallbackSource;
    /**
     * Not final: refreshProducts replaces the subject after failing it.
     */
    private io.reactivex.subjects.BehaviorSubject<ProductSource> cache;
    /**
     * Stops observeProducts from starting a second refresh while one is running on the io thread.
     */
    private boolean loading = false;
    private final List<String> productIds;
    private final HashSet<String> currencies;

    public ProductRepository(BillingViewProvider primarySource, BillingServiceProvider fallbackSource) {
        this.primarySource = primarySource;
        this.fallbackSource = fallbackSource;
        cache = io.reactivex.subjects.BehaviorSubject.create();
        // Handed to the Google source through setSkuIds in collectSources.
        productIds = new ArrayList<>(Arrays.asList("google_1month", "google_1year"));
        // Matched against GoogleProduct.getDescription() of a source's first product. A match
        // rejects that source.
        currencies = new HashSet<>(Arrays.asList("RUB", "RUR", "BYN"));
    }

    private io.reactivex.Completable refreshProducts() {
        return io.reactivex.Completable.fromAction(() -> {
            loading = true;
            // Publish the first source whose products are not priced in an excluded currency,
            // otherwise fall back to the last available source.
            List<ProductSource> sources = collectSources();
            // The primary source comes first, so it wins whenever it passes the currency check.
            for (ProductSource source : sources) {
                if (isSupportedCurrency(source)) {
                    cache.onNext(source);
                    break;
                }
            }
            // Example: with two sources that are both rejected, size is 2 and sources.get(1), the
            // fallback source, is published anyway.
            int fallbackLevel = sources.size();
            if (!cache.hasValue()) {
                if (fallbackLevel > 0) {
                    cache.onNext(sources.get(fallbackLevel - 1));
                } else {
                    // Subscribers holding this subject receive the SocketTimeoutException.
                    // ErrorHandler.handle turns that exception into the check-internet toast.
                    try {
                        cache.onError(new SocketTimeoutException());
                    } catch (Exception onErrorException) {
                        AppLogger.logException(new Exception("onError fail", onErrorException));
                    }
                    // The failed subject cannot emit again, so a fresh one lets the next
                    // observeProducts call start a new load.
                    cache = io.reactivex.subjects.BehaviorSubject.create();
                }
            }
            loading = false;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private List<ProductSource> collectSources() {
        List<ProductSource> sources = new ArrayList<>();
        ProductSource primarySource = this.primarySource.getBillingSource();
        if (primarySource != null) {
            ((GoogleBillingService) primarySource).setSkuIds(productIds);
            sources.add(primarySource);
        }
        ProductSource fallbackSource = this.fallbackSource.getBillingService();
        if (fallbackSource != null) {
            sources.add(fallbackSource);
        }
        return sources;
    }

    private boolean isSupportedCurrency(ProductSource source) {
        try {
            // Blocks until the source emits a non-empty list, retrying through BlockingHelper.
            // Empty lists are filtered out, so get(0) always has an element to read.
            Product product = BlockingHelper.firstWithRetry(source.queryProducts()
                    .filter(ps -> !ps.isEmpty()), 5, 1500, 1500, 500).get(0);
            if (product instanceof GoogleProduct) {
                return !currencies.contains(((GoogleProduct) product).getDescription());
            } else {
                // Products that are not GoogleProduct instances are accepted without a currency
                // check.
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    public io.reactivex.Observable<List<Product>> getProducts() {
        // Forwards every product list that the cached source emits, not only the first.
        return observeProducts()
                .flatMap(ProductSource::queryProducts)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Observable<ProductSource> observeProducts() {
        // The loading guard means that concurrent callers all receive the same subject and wait
        // for the one running load.
        if (!cache.hasValue() && !loading) {
            refreshProducts().subscribe(RunnableCompletableObserver.empty());
        }
        return cache;
    }

    public io.reactivex.Single<List<Product>> getProductList() {
        // getCachedProducts defaults to an empty list in ProductSource, so this yields [] unless
        // the source overrides it.
        return observeProducts().flatMapSingle(ProductSource::getCachedProducts).firstOrError();
    }

    public void refresh() {
        // Disposes the current source but leaves it in the subject, so no new source selection
        // happens.
        observeProducts().flatMapCompletable(ps -> {
            ps.dispose();
            return io.reactivex.Completable.complete();
        }).subscribe(RunnableCompletableObserver.empty());
    }

    public io.reactivex.Observable<VoidResult> getPurchaseUpdates() {
        return observeProducts().flatMap(ProductSource::getPurchaseUpdates);
    }

    public io.reactivex.Observable<VoidResult> getRestoreUpdates() {
        return observeProducts().flatMap(ProductSource::getRestoreUpdates);
    }

    public io.reactivex.Single<List<Product>> purchase(Activity activity, Product product) {
        // firstOrError takes only the first purchase result, then unsubscribes.
        return observeProducts().flatMapSingle(ps -> ps.purchase(activity, product)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).firstOrError();
    }

    public io.reactivex.Completable restore() {
        return observeProducts().flatMapCompletable(ProductSource::restore).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public void setErrorListener(io.reactivex.functions.Consumer<Throwable> listener) {
        // If no source is published yet, the listener is applied once one arrives. A source on a
        // replacement subject does not receive it.
        observeProducts().flatMapCompletable(ps -> {
            ps.setErrorListener(listener);
            return io.reactivex.Completable.complete();
        }).subscribe(RunnableCompletableObserver.empty());
    }

    public void setFilter(io.reactivex.functions.Predicate<Product> filter) {
        // Applied the same way as the error listener: to the source published on the current
        // subject.
        observeProducts().flatMapCompletable(ps -> {
            ps.setFilter(filter);
            return io.reactivex.Completable.complete();
        }).subscribe(RunnableCompletableObserver.empty());
    }
}
