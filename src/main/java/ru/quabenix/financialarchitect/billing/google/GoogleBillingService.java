/*
 * Adapts the Play billing client into a product source, with RxJava subjects as shared state. The
 * constructor builds the client and starts connecting; connectedSubject records a successful
 * setup, and ensureConnected waits on it before each public operation. queryProducts and restore
 * trigger a SKU detail query whose callback pushes a price-sorted map into skuDetailsSubject.
 * purchase launches the billing flow and returns pendingPurchaseSubject, which the purchase
 * listener resolves by running handlePurchases: each purchased item is matched to its cached SKU
 * details, filtered and consumed. The ids in skuIds, set through setSkuIds, are what each detail
 * query asks for.
 */
package ru.quabenix.financialarchitect.billing.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.SingleSubject;
import io.reactivex.Single;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.core.monetization.product.Product;
import ru.quabenix.financialarchitect.core.monetization.product.ProductSource;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

public class GoogleBillingService extends ProductSource {
    private final BillingClient billingClient;
    /**
     * Receives true once setup succeeds; nothing here ever pushes false, so after the first
     * success both hasValue and getValue stay true.
     */
    private final BehaviorSubject<Boolean> connectedSubject;
    /**
     * Latest SKU detail map keyed by SKU id; verifyPurchases reads one snapshot of it to match
     * purchases, and queryProducts streams its changes to subscribers.
     */
    private final BehaviorSubject<Map<String, GoogleProduct>> skuDetailsSubject;
    private final List<String> skuIds;
    /**
     * Stops detail queries from overlapping; set just before the async call and cleared in the
     * response callback's finally block.
     */
    private boolean skuDetailsFetching = false;
    /**
     * Replaced by each purchase call and read by the purchase listener; it stays null until the
     * first purchase, and the listener makes its own subject in that case.
     */
    private SingleSubject<List<Product>> pendingPurchaseSubject;

    public GoogleBillingService(Context appContext) {
        connectedSubject = BehaviorSubject.create();
        skuDetailsSubject = BehaviorSubject.create();
        skuIds = new ArrayList<>();

        BillingClient.Builder billingBuilder =
                BillingClient.newBuilder(appContext);
        billingBuilder.setListener(createPurchaseListener());
        billingBuilder.enablePendingPurchases();

        billingClient = billingBuilder.build();

        // Connecting right away means a later ensureConnected call can often find a true value
        // already waiting.
        startConnection();
    }

    /**
     * Callback for querySkuDetailsAsync: on success it replaces the whole cached map with a new
     * one; on a non-zero code the previous map stays in place and the error goes to reportError.
     */
    private void onSkuDetailsResponse(BillingResult billingResult,
                                      List<SkuDetails> skuDetailsList) {
        try {
            int responseCode = billingResult.getResponseCode();

            // response code 0 means success
            if (responseCode != 0) {
                Log.d("GBillingService", "sku details error");
                // Thrown only to reach the catch below, which hands it to reportError instead of
                // letting it escape the callback.
                throw new IllegalStateException(
                        "BillingResponseCode is = " + responseCode + " - " + billingResult.getDebugMessage());
            }

            Map<String, GoogleProduct> products = new LinkedHashMap<>();

            // A null list still publishes an empty map, so subscribers get zero products rather
            // than waiting forever.
            if (skuDetailsList != null) {
                // Sorts the passed list in place, ascending by price. LinkedHashMap keeps that
                // order, so queryProducts lists products in it. A repeated key keeps its first
                // position but takes the later details.
                Collections.sort(skuDetailsList, (s1, s2) -> Long.compare(s1.getPriceAmountMicros(), s2.getPriceAmountMicros()));

                for (SkuDetails skuDetails : skuDetailsList) {
                    products.put(skuDetails.getSku(), new GoogleProduct(skuDetails));
                }
            }

            Log.d("GBillingService", "sku details received");

            skuDetailsSubject.onNext(products);
        } catch (Exception ex) {
            reportError(ex);
        } finally {
            // Cleared on both the success and error paths so a later fetchSkuDetails can query
            // again.
            skuDetailsFetching = false;
        }
    }

    /**
     * Subscribed on the io scheduler, so verifyPurchases and its BlockingHelper call run off the
     * caller's thread. The verified list triggers emitRestore once, even when it is empty; each
     * item then passes matchesFilter and is consumed in turn. toList gathers the items whose
     * consume succeeded, and any single consume error fails the whole Single. Example: two
     * verified purchases, one rejected by matchesFilter, give a one-item list once its consume
     * returns code 0.
     */
    private Single<List<Product>> handlePurchases(List<Purchase> purchases) {
        return Single.just(purchases)
                .toObservable()
                .map(this::verifyPurchases)
                .doOnNext(items -> {
                    Log.d("GBillingService", "purchases validation started");
                    emitRestore();
                })
                .flatMap(io.reactivex.Observable::fromIterable)
                .filter(this::matchesFilter)
                .flatMapSingle(this::consumePurchase)
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Reconnects only when no successful setup has been seen, then emits on the first true from
     * connectedSubject; a setup ending with a non-zero code pushes nothing, so the Single keeps
     * waiting.
     */
    private Single<Boolean> ensureConnected() {
        io.reactivex.Completable completable = io.reactivex.Completable.complete();

        // hasValue is checked first because getValue is null before any setup, and negating that
        // null Boolean would throw.
        if (!connectedSubject.hasValue() || !connectedSubject.getValue()) {
            // fromAction defers the connect attempt until subscription, so it runs once per
            // subscriber that finds no connection.
            completable = io.reactivex.Completable.fromAction(this::startConnection);
        }

        return completable
                .andThen(connectedSubject.distinctUntilChanged().filter(v -> v))
                .firstOrError();
    }

    private void startConnection() {
        Log.d("GBillingService", "connection attempt");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();

                String status;

                // Only code 0 pushes true; failures and disconnects just log, so any earlier true
                // remains the latest value.
                if (responseCode == 0) {
                    connectedSubject.onNext(true);
                    status = "connected";
                } else {
                    status = "disconnected";
                }

                Log.d("GBillingService", status);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("GBillingService", "disconnected");
            }
        });
    }

    /**
     * Wraps consumeAsync in a Single that emits the same product on code 0 and errors otherwise;
     * nothing is sent until the Single is subscribed.
     */
    private Single<Product> consumePurchase(Product purchase) {
        Log.d("GBillingService", "consume attempt");

        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        // getSecret reads the attached purchase's token, so the product must carry a purchase, as
        // the ones built in verifyPurchases do.
        params.setPurchaseToken(purchase.getSecret());
        ConsumeParams consumeParams = params.build();

        return Single.create(emitter -> {
            billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
                int responseCode =
                        billingResult.getResponseCode();
                if (responseCode == 0) {
                    Log.d("GBillingService", "consumed");
                    emitter.onSuccess(purchase);
                } else {
                    Log.d("GBillingService", "consume error");
                    emitter.onError(new IllegalStateException(
                            "consumeAsync BillingResponseCode is = " + responseCode + " " +
                                    billingResult.getDebugMessage())
                    );
                }
            });
        });
    }

    /**
     * Keeps only purchases in state 1 whose first SKU is in the cached detail map, each as a new
     * GoogleProduct copy carrying the purchase, so the cached entry itself never gets one. Each
     * rejected purchase goes to reportError and is skipped rather than failing the batch. Example:
     * three purchases, one pending and one with an unknown SKU, yield a one-item list and two
     * reported errors.
     */
    private List<Product> verifyPurchases(List<Purchase> purchases) {
        List<Product> purchasesList = new ArrayList<>();

        // One snapshot of the map is read up front; every purchase in this call is matched against
        // that same map.
        Map<String, GoogleProduct> skuDetailsMap =
                BlockingHelper.firstWithRetry(skuDetailsSubject, 1);

        for (Purchase purchase : purchases) {
            int state = purchase.getPurchaseState();
            InvalidKeyException ex = null;
            // purchase state 1 means purchased
            if (state != 1) {
                ex = new InvalidKeyException(
                        "purchase state for sku " + purchase.getSkus().get(0) + " is " + purchase.getPurchaseState());
            } else {
                // Only the first SKU of each purchase is used for the lookup.
                GoogleProduct product = skuDetailsMap.get(purchase.getSkus().get(0));

                if (product != null) {
                    GoogleProduct newProduct = new GoogleProduct(product);
                    newProduct.setPurchase(purchase);
                    purchasesList.add(newProduct);
                } else {
                    ex = new InvalidKeyException("sku not found " + purchase.getSkus().get(0));
                }
            }

            if (ex != null) {
                reportError(ex);
            }
        }

        return purchasesList;
    }

    /**
     * Fetches only when no fetch is in flight, and only when force is set or the hasValue() check on
     * skuDetailsSubject fails. The return does not wait for the response; results arrive through
     * onSkuDetailsResponse.
     */
    private io.reactivex.Completable fetchSkuDetails(boolean force) {
        io.reactivex.Completable completable = io.reactivex.Completable.complete();

        if (!skuDetailsFetching && (force || !skuDetailsSubject.hasValue())) {
            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder();
            params.setSkusList(skuIds);
            // Restricts the query to the in-app type, the same type getCachedProducts passes to
            // queryPurchases.
            params.setType("inapp");
            SkuDetailsParams skuDetailsParams = params.build();

            try {
                skuDetailsFetching = true;
                Log.d("GBillingService", "attempt fetch sku details");

                billingClient.querySkuDetailsAsync(skuDetailsParams, this::onSkuDetailsResponse);
            } catch (Exception ex) {
                Log.d("GBillingService", "attempt fetch sku details error");
                completable = io.reactivex.Completable.error(ex);
            }
        }

        return completable;
    }

    /**
     * Handles every purchase update, including ones not started through purchase. Code 0 with a
     * list, and code 1 with an empty list, both run handlePurchases and feed its result into the
     * subject; any other code, or code 0 with a null list, fails the subject without processing
     * anything.
     */
    private PurchasesUpdatedListener createPurchaseListener() {
        return (billingResult, purchases) -> {
            SingleSubject<List<Product>> subject = pendingPurchaseSubject;

            // With no pending purchase, a fresh subject that is already subscribed takes the
            // outcome, so an update arriving outside purchase is still verified and consumed.
            if (subject == null) {
                subject = SingleSubject.create();
                subject.ignoreElement()
                        .subscribe(RunnableCompletableObserver.empty());
            }

            int responseCode = billingResult.getResponseCode();
            Single<List<Product>> flow;

            if (responseCode == 0 && purchases != null) {
                Log.d("GBillingService", "purchase ok");
                flow = handlePurchases(purchases);
            } else if (responseCode == 1) {
                // response code 1 means the user canceled
                Log.d("GBillingService", "purchase canceled");
                flow = handlePurchases(new ArrayList<>());
            } else {
                Log.d("GBillingService", "purchase error");

                subject.onError(new IllegalStateException(
                        "onPurchasesUpdated BillingResponseCode is = " + responseCode)
                );

                return;
            }

            // The subject is both the observer here and the Single that purchase returned, so that
            // caller receives the consumed products.
            flow.subscribe(subject);
        };
    }

    /**
     * Replaces the contents of the list that each detail query reads; the new ids apply from the
     * next fetch.
     */
    public void setSkuIds(List<String> skuIds) {
        this.skuIds.clear();
        this.skuIds.addAll(skuIds);
    }

    /**
     * Waits for a connection, starts a detail fetch only if no map is cached, then streams the
     * cached map and every later distinct one as a list in price order. The subject replays its
     * latest value, so a new subscriber gets the current list at once, and a forced refetch from
     * restore pushes an update into the same stream.
     */
    @Override
    public io.reactivex.Observable<List<Product>> queryProducts() {
        return ensureConnected()
                .flatMapCompletable(v -> fetchSkuDetails(false))
                .andThen(skuDetailsSubject.distinctUntilChanged()
                        .map(map -> new ArrayList<>(map.values())));
    }

    /**
     * Reads the purchases the billing client already holds, then runs them through the same
     * verify-and-consume path as a new purchase; a non-zero query code fails the Single before any
     * processing.
     */
    @Override
    public Single<List<Product>> getCachedProducts() {
        return ensureConnected().flatMap(connected -> {
            Log.d("GBillingService", "attempt query purchases");

            Purchase.PurchasesResult purchasesResult =
                    billingClient.queryPurchases("inapp");
            int responseCode =
                    purchasesResult.getResponseCode();

            if (responseCode != 0) {
                Log.d("GBillingService", "purchases query error");

                return Single.error(new IllegalStateException(
                        "queryPurchases BillingResponseCode is = " + responseCode)
                );
            }
            Log.d("GBillingService", "purchases queried");

            return handlePurchases(purchasesResult.getPurchasesList());
        });
    }

    /**
     * Rejects products that are not GoogleProduct with IllegalArgumentException. A fresh
     * pendingPurchaseSubject is set before the flow launches, so the listener that fires
     * afterwards resolves this call's Single; if the launch fails, an error returns at once and
     * that subject stays set until the next purchase replaces it.
     */
    @Override
    public Single<List<Product>> purchase(Activity activity, Product product) {
        if (!(product instanceof GoogleProduct)) {
            return Single.error(new IllegalArgumentException());
        }

        Log.d("GBillingService", "purchase attempt");

        pendingPurchaseSubject = SingleSubject.create();

        GoogleProduct googleProduct = (GoogleProduct) product;

        BillingFlowParams.Builder flowParams =
                BillingFlowParams.newBuilder();
        flowParams.setSkuDetails(googleProduct.getSkuDetails());
        BillingFlowParams billingFlowParams = flowParams.build();
        BillingResult billingResult =
                billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode =
                billingResult.getResponseCode();

        if (responseCode != 0) {
            Log.d("GBillingService", "purchase start error");

            return Single.error(new IllegalStateException(
                    "launchBillingFlow BillingResponseCode is = " + responseCode + " - " +
                            billingResult.getDebugMessage())
            );
        }
        Log.d("GBillingService", "purchase started");

        // Signalled only after the flow has launched with code 0.
        emitPurchase();

        // Waits for a connection before handing back the subject that the purchase listener
        // resolves.
        return ensureConnected().flatMap(connected -> pendingPurchaseSubject);
    }

    /**
     * Forces a new detail query even when a map is cached, unless one is already running; the
     * refreshed products reach queryProducts subscribers, not this Completable.
     */
    @Override
    public io.reactivex.Completable restore() {
        return ensureConnected()
                .flatMapCompletable(connected -> fetchSkuDetails(true));
    }
}
