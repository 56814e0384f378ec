/*
 * Shows the purchasable plans as buttons and carries a purchase from a tap through to the sync
 * that follows it. observeData subscribes to the repository's plan, restore, purchase-status and
 * poll streams and keeps them in observedSources so a later rebuild can detach them. onPrepare
 * calls observeData once; onResume calls it again only after the plan stream has reported a
 * failure. A signed-out user goes through the login screen, and the remembered plan is bought in
 * onActivityResult. loadPlans, used at start and after a purchase, starts the subscription and
 * device sync when it gets a non-empty list.
 */
package ru.quabenix.financialarchitect.subscription2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import dagger.Lazy;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.PaymentOptionListItemBinding;
import ru.quabenix.financialarchitect.binding.PaymentOptionsScreenBinding;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.core.monetization.product.Product;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableVoidResultLiveData;
import ru.quabenix.financialarchitect.livedata.Result;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.livedata.VoidResult;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.AuthActivity;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.util.ErrorReporter;

public class PlansFragment extends BindingFragment<PaymentOptionsScreenBinding> {
    /**
     * These fields are package-private so that PlansFragment_MembersInjector, in the same package,
     * can assign them directly.
     */
    SubscriptionRepository repository;
    /**
     * Both Lazy services are resolved only when refreshSubscription calls get.
     */
    Lazy<SubscriptionService> subscriptionProvider;
    Lazy<SyncService> statusProvider;
    AuthService billing;

    /**
     * Holds each LiveData that observeData attached, so the next call can remove this fragment's
     * observers before subscribing again instead of stacking duplicates.
     */
    private final List<LiveData<?>> observedSources = new ArrayList<>();
    /**
     * Set when loading plans fails. On the next onResume, observeData runs again and retries.
     */
    private boolean needsRefresh;

    public static Bundle newArguments() {
        return new Bundle();
    }

    /**
     * Request code 4 must match the check in onActivityResult, which resumes the purchase after login.
     */
    private void onPlanSelected(Product selected) {
        // Not signed in: remember the plan and continue after the login screen returns
        if(!billing.isLoggedIn()) {
            repository.setSelected(selected);
            startActivityForResult(new Intent(getContext(), AuthActivity.class).putExtra("changeOrder", true), 4);
            return;
        }

        purchasePlan(selected);
    }

    private void purchasePlan(Product product) {
        // Clears the remembered plan first, so a later onActivityResult can't buy the same plan twice.
        repository.setSelected(null);
        // Passing true keeps the progress dialog up until the purchase result arrives.
        loadPlans(repository.purchase(getActivity(), product), true);
    }

    private void observeData() {
        // Cleared first so that a failure in the fresh plan stream can set the flag again for the
        // next onResume.
        needsRefresh = false;

        for (LiveData<?> liveData : observedSources) {
            liveData.removeObservers(this);
        }
        observedSources.clear();

        // Subscribe for data changes
        LiveData plansLiveData
                = ObservableResultLiveData.from(repository.getPlans());

        // A failed result reports the error and sets needsRefresh, and it leaves the buttons
        // already shown in place.
        plansLiveData.observe(this, (Observer<Result>) result -> {
            if(!result.isSuccess()) {
                ErrorReporter.showError(getContext(), result.getError());
                needsRefresh = true;
                return;
            }

            renderPlans((List<Product>) result.getValue());
        });
        observedSources.add(plansLiveData);

        LiveData<VoidResult> paymentLiveData
                = ObservableVoidResultLiveData.from(repository.getPaymentUpdates());
        // Any item on the restore stream, success or failure, shows progress; the observer below
        // hides it on any item of the purchase stream.
        paymentLiveData.observe(this, result -> showLoading());
        observedSources.add(paymentLiveData);

        // Subscribe for payment status updates
        LiveData<VoidResult> statusLiveData
                = ObservableVoidResultLiveData.from(repository.getStatusUpdates());
        statusLiveData.observe(this, result -> hideLoading());
        observedSources.add(statusLiveData);

        // Start polling of payment status
        LiveData<VoidResult> pollLiveData
                = ObservableVoidResultLiveData.from(repository.pollStatus());
        // Results are ignored; the observer exists so that the polling stream behind this LiveData
        // is subscribed while the fragment observes it.
        pollLiveData.observe(this, result -> { });
        observedSources.add(pollLiveData);
    }

    private void refreshSubscription() {
        // andThen starts the device sync only after the subscription sync completes. An error in
        // either one ends the chain and goes to handleError.
        UiHelper.showProgress(getContext());
        LiveData<VoidResult> liveData = CompletableLiveData.create(subscriptionProvider
                .get()
                .requestSync()
                .andThen(statusProvider.get().getSyncRequestHandler().requestSync()));

        liveData.observe(this, result -> {
            UiHelper.dismissProgress();

            if(!result.isSuccess())
                handleError(result.getError());
        });
    }

    /**
     * Progress is dismissed in the observer under the same flag that showed it, so a show and its
     * dismiss stay paired.
     */
    private void loadPlans(Single<List<Product>> request, boolean isShowProgress) {
        if(isShowProgress)
            UiHelper.showProgress(getContext());
        LiveData<Result<List<Product>>> productData
                = SingleResultLiveData.create(request);

        productData.observe(this, result -> {
            if(isShowProgress)
                UiHelper.dismissProgress();

            if(!result.isSuccess()) {
                ErrorReporter.showError(getContext(), result.getError());
                return;
            }

            // An empty list ends here without any sync; a list with one or more products starts
            // refreshSubscription.
            if(result.getValue().isEmpty())
                return;

            refreshSubscription();
        });
    }

    private void renderPlans(List<Product> plans) {
        LinearLayout layout = getBinding().options;
        // The list is rebuilt from scratch on each emission, so repeated plan lists never leave
        // duplicate buttons.
        layout.removeAllViews();
        boolean isDiscounted = false;

        for(Product info : plans) {
            PaymentOptionListItemBinding itemBinding = PaymentOptionListItemBinding.inflate(getLayoutInflater(), layout, false);
            layout.addView(itemBinding.getRoot());

            itemBinding.buyButton.setText(info.getTitle());
            itemBinding.buyButton.setOnClickListener(v -> onPlanSelected(info));

            // A plan whose title equals either of these two fixed strings gets the discount
            // colour. If any plan matches, the price note below the list is shown; otherwise it is
            // hidden.
            if(info.getTitle().equals("1 год - 550.00 RUB") ||
                    info.getTitle().equals("1 year - 550.00 RUB")) {
                itemBinding.buyButton.setPaintColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.price_discount_color));
                isDiscounted = true;
            }
            else
                itemBinding.buyButton.setPaintColor(LocaleContextWrapper.resolveColor(getContext(), R.attr.primaryColor));
        }

        getBinding().priceInfo.setVisibility(isDiscounted ? View.VISIBLE : View.GONE);
    }

    public void hideLoading() {
        UiHelper.dismissProgress();
    }

    public void showLoading() {
        UiHelper.showProgress(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every onResume. The sources are rebuilt only after an earlier plan load failed.
        repository.refresh();
        if(needsRefresh)
            observeData();
    }

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        repository.setErrorHandler(error -> ErrorReporter.showError(getContext(), error));
        observeData();
        // Progress is requested only when none is already showing, so this load does not put a
        // second indicator over an existing one.
        loadPlans(repository.getPlansWithCache(), !UiHelper.isProgressShowing());
    }

    @Override
    protected PaymentOptionsScreenBinding createBinding() {
        PaymentOptionsScreenBinding binding = PaymentOptionsScreenBinding.inflate(getLayoutInflater());

        binding.getRoot().setBackgroundColor(LocaleContextWrapper.resolveColor(getContext(), R.attr.backgroundColor));
        binding.liteVersion.setOnClickListener(v -> new OpenStoreAction(this).run());

        return binding;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is null unless onPlanSelected stored a plan and purchasePlan has not cleared it
        // yet.
        Product pendingPlan = repository.getSelected();

        if(requestCode == 4 && resultCode == Activity.RESULT_OK && pendingPlan != null) {
            View root = getView();
            // Posting to the root view runs the purchase on a later main-thread pass instead of
            // inside this callback. With no view, nothing happens and the plan stays stored.
            if(root != null)
                root.post(() -> purchasePlan(pendingPlan));
        }
    }
}
