/*
 * Offers cached payment options as products and runs the purchase flow. queryProducts reads
 * options for the device locale and falls back to English when there are none. It hides two codes
 * and starts a server refresh on each emission. purchase creates a new subject, requests a payment
 * and opens the payment page. dispose then sends the stored option to that subject, so purchase
 * must come before dispose.
 */
package ru.quabenix.financialarchitect.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.subjects.SingleSubject;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.core.monetization.product.Product;
import ru.quabenix.financialarchitect.core.monetization.product.ProductSource;
import ru.quabenix.financialarchitect.payment.option.PaymentOption;
import ru.quabenix.financialarchitect.payment.option.PaymentRequest;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public class PaymentViewModel extends ProductSource {

    private final PaymentApi api;
    private final PaymentOptionsDao dao;
    private final DeviceInfo deviceInfo;
    private SingleSubject<List<Product>> optionsSubject;
    private List<Product> options;

    public PaymentViewModel(PaymentApi api, PaymentOptionsDao dao, DeviceInfo deviceInfo) {
        this.api = api;
        this.dao = dao;
        this.deviceInfo = deviceInfo;
    }

    /**
     * When a refresh changes the table, the DAO emits again and restore runs once more. That
     * second run stops once the server list and the cache match.
     */
    @Override
    public Observable<List<Product>> queryProducts() {
        // Falls back to the English options when none exist for the device locale
        return dao.getByLocale(deviceInfo.getLocale())
                .flatMap(products -> {
                    // Whichever list is emitted is copied into a new ArrayList before
                    // HiddenOptionFilter runs, because the filter removes entries in place.
                    if (!products.isEmpty()) {
                        return Observable.just(products);
                    }

                    return dao.getByLocale("en");
                }).<List<Product>>map(ArrayList::new)
                .map(HiddenOptionFilter.INSTANCE)
                .doOnNext(products -> restore().subscribe(RunnableCompletableObserver.empty()))
                .observeOn(Schedulers.io());
    }

    @Override
    public void dispose() {
        if (options == null) {
            return;
        }

        // The stored option is passed through matchesFilter and the result completes the Single
        // that purchase returned. emitRestore fires first, and options is cleared when the stream
        // ends.
        Observable.just(options).doOnNext(products -> emitRestore())
                .doFinally(() -> options = null)
                .flatMap(Observable::fromIterable)
                .filter(this::matchesFilter)
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe(optionsSubject);
    }

    @Override
    public Single<List<Product>> purchase(Activity activity, Product product) {
        if (!(product instanceof PaymentOption))
            return Single.error(new IllegalArgumentException());

        // Each purchase gets a new subject, so the returned Single waits for the next dispose and
        // not for an earlier result.
        optionsSubject = SingleSubject.create();

        return ApiCall.fromObservable(api.createPayment(product.getCode())).toObservable()
                .flatMapCompletable(response -> Completable.fromAction(() -> openPaymentPage(activity, response, (PaymentOption) product)))
                .andThen(optionsSubject);
    }

    @Override
    public Completable restore() {
        return ApiCall.fromObservable(api.getPaymentOptions()).toObservable()
                .flatMapCompletable(freshOptions -> {
                    // The cache is read synchronously with blockingFirst. List.equals uses
                    // PaymentOption.equals on code, locale and title, so a changed title or a
                    // different order rewrites the table.
                    List<PaymentOption> cachedOptions = dao.getAll().blockingFirst();

                    if (!freshOptions.equals(cachedOptions))
                        dao.replaceAll(freshOptions);

                    return Completable.complete();
                });
    }

    private void openPaymentPage(
            Activity activity,
            PaymentRequest request,
            PaymentOption product)
            throws SignatureMismatchException
    {
        // A hash mismatch makes the Completable fail, so options stays unset and the page does not
        // open.
        if (!request.isValid(deviceInfo))
            throw new SignatureMismatchException();

        request.parseCredentials();

        // The option is copied before id and secret are set, so the caller's instance stays
        // unchanged.
        product = new PaymentOption(product);
        product.setId(request.getId());
        product.setSecret(request.getSecret());
        options = Collections.singletonList(product);

        emitPurchase();
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(request.getPaymentUrl())));
    }

    private static class SignatureMismatchException extends Exception {}

}
