/*
 * Shows the pro-version offer with a button bound to the first plan from SubscriptionRepository.
 * onPrepare registers an error handler, observes four repository streams and loads cached plans. A
 * click purchases directly when logged in. Otherwise it stores the product as selected and opens
 * AuthActivity, and an OK result from there resumes the purchase. A successful, non-empty load
 * navigates to tab 1 of R.id.subscription, while a failed plans emission sets reloadPending so
 * onResume rebuilds every observer.
 */
package ru.quabenix.financialarchitect.subscription2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.LiveData;

import dagger.Lazy;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.RecommendProScreenBinding;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.core.monetization.product.Product;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableVoidResultLiveData;
import ru.quabenix.financialarchitect.livedata.Result;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.livedata.VoidResult;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.AuthActivity;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.ui.BaseActivity;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.util.ErrorReporter;

public class SubscriptionFragment extends BindingFragment<RecommendProScreenBinding> {
    /**
     * onActivityResult matches this code to recognise the return from AuthActivity.
     */
    private static final int REQUEST_SIGN_IN = 4;
    private static final String EXTRA_CHANGE_ORDER = "changeOrder";

    Lazy<SubscriptionService> transactionSource;
    Lazy<SyncService> paymentSource;
    AuthService sessionManager;
    SubscriptionRepository subscriptionRepository;
    /**
     * When logged out, the product is stored as selected so it outlives the trip to AuthActivity;
     * onActivityResult reads it back.
     */
    private void onSubscriptionClicked(Product product) {
        if (!sessionManager.isLoggedIn()) {
            subscriptionRepository.setSelected(product);

            Intent intent = new Intent(getContext(), AuthActivity.class);
            intent.putExtra(EXTRA_CHANGE_ORDER, true);
            startActivityForResult(intent, REQUEST_SIGN_IN);
        } else {
            applySubscription(product);
        }
    }
    /**
     * The selection is cleared first. PurchaseFragment.refreshPurchaseState skips its refresh
     * while a selected product is set. The purchase Single is then loaded with progress shown.
     */
    private void applySubscription(Product product) {
        subscriptionRepository.setSelected(null);
        loadSubscriptions(subscriptionRepository.purchase(getActivity(), product), true);
    }
    /**
     * Set when the plans source reports an error. onResume then rebuilds every observer.
     */
    private boolean reloadPending;
    /**
     * Every LiveData observed by observeSources is tracked here so the next call can remove its
     * observers; without this, each rebuild would stack duplicate observers.
     */
    private final List<LiveData<?>> observedSources = new ArrayList<>();

    private void observeSources() {
        // Cleared first so that only a new failure of the rebuilt plans source sets it again.
        reloadPending = false;
        for (LiveData<?> data : observedSources) {
            data.removeObservers(this);
        }
        observedSources.clear();

        LiveData<Result<List<Product>>> plans = ObservableResultLiveData.from(subscriptionRepository.getPlans());
        plans.observe(this, result -> {
            // On failure the button keeps whatever state it last had.
            if (!result.isSuccess()) {
                ErrorReporter.showError(getContext(), result.getError());
                reloadPending = true;
                return;
            }

            bindSubscriptionButton(result.getValue());
        });
        observedSources.add(plans);

        LiveData<VoidResult> paymentUpdates = ObservableVoidResultLiveData.from(subscriptionRepository.getPaymentUpdates());
        // Any payment update shows progress and any status update dismisses it; the contents of
        // the result are not inspected.
        paymentUpdates.observe(this, result -> showProgress());
        observedSources.add(paymentUpdates);

        LiveData<VoidResult> statusUpdates = ObservableVoidResultLiveData.from(subscriptionRepository.getStatusUpdates());
        statusUpdates.observe(this, result -> hideProgress());
        observedSources.add(statusUpdates);

        // Observed with an empty body, but tracked like the others so the next rebuild removes it.
        LiveData<VoidResult> pollStatus = ObservableVoidResultLiveData.from(subscriptionRepository.pollStatus());
        pollStatus.observe(this, result -> {
        });
        observedSources.add(pollStatus);
    }
    /**
     * With withProgress false, any dialog already showing is neither shown again nor dismissed
     * here.
     */
    private void loadSubscriptions(Single<List<Product>> loader, boolean withProgress) {
        if (withProgress) {
            UiHelper.showProgress(getContext());
        }

        SingleResultLiveData.create(loader)
                .observe(this, result -> {
                    if (withProgress) {
                        UiHelper.dismissProgress();
                    }

                    // we have received result
                    // check for error
                    if (!result.isSuccess()) {
                        ErrorReporter.showError(getContext(), result.getError());
                        return;
                    }
                    // check for empty result
                    if (result.getValue().isEmpty()) {
                        return;
                    }

                    // subscriptions successfully loaded, jump to subscription
                    UiHelper.navigateFragmentToTab(this, R.id.subscription, 1);
                });
    }
    private void bindSubscriptionButton(List<Product> subscriptions) {
        // Only the first product is offered: for [A, B] the button shows A's title and a click
        // acts on A.
        Button subscriptionButton = getBinding().tryButton;

        if (subscriptions.size() > 0) {
            Product product = subscriptions.get(0);
            subscriptionButton.setText(product.getTitle());
            subscriptionButton.setOnClickListener(v -> onSubscriptionClicked(product));
            subscriptionButton.setVisibility(View.VISIBLE);
        } else {
            // no products, hide button
            subscriptionButton.setVisibility(View.GONE);
        }
    }

    public static Bundle createArguments() {
        return new Bundle();
    }

    public void hideProgress() {
        UiHelper.dismissProgress();
    }

    public void showProgress() {
        UiHelper.showProgress(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Context context = getActivity();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A refresh runs on every onResume call, but observers are rebuilt only after a failed plans
        // emission.
        subscriptionRepository.refresh();
        if (reloadPending) {
            observeSources();
        }

        Context context = getActivity();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideAds();
        }
    }

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);

        startInteraction(R.string.pro_version_title);
        // The handler calls getContext() when it runs, not when it is registered.
        subscriptionRepository.setErrorHandler(throwable -> ErrorReporter.showError(getContext(), throwable));
        observeSources();
        // Cached plans load with progress only when no progress is already showing, so an existing
        // dialog is left to its owner.
        loadSubscriptions(subscriptionRepository.getPlansWithCache(), !UiHelper.isProgressShowing());
    }

    @Override
    protected RecommendProScreenBinding createBinding() {
        return RecommendProScreenBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Product subscription = subscriptionRepository.getSelected();
        // All three must hold: the sign-in request code, an OK result and a product still
        // selected.
        if (requestCode == REQUEST_SIGN_IN && resultCode == Activity.RESULT_OK && subscription != null) {
            View root = getView();
            if (root != null) {
                // Posted so the purchase runs after result delivery; with no view, nothing runs
                // and the selection stays set.
                root.post(() -> applySubscription(subscription));
            }
        }
    }
}
