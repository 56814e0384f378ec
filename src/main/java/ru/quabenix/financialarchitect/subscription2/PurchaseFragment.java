/*
 * Shows a two-tab purchase screen whose second tab depends on whether the session is logged in.
 * initFromBundle reads the initial login state and then observes account changes. A real change
 * flips proAccount and sets refreshPending. refreshPurchaseState, posted to the view from that
 * observer or from onResume, applies the change by clearing the flag, dismissing progress and
 * reloading the tabs. Both injected fields are set through PurchaseFragmentWiring, and
 * sessionManager must be present before initFromBundle runs.
 */
package ru.quabenix.financialarchitect.subscription2;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.livedata.ObservableLiveData;
import ru.quabenix.financialarchitect.ui.BaseActivity;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class PurchaseFragment extends BaseTabbedFragment implements Injectable {
    AuthService sessionManager;
    SubscriptionRepository subscriptionRepository;
    /**
     * Holds the last seen sessionManager.isLoggedIn() value; createTabs picks the second tab from
     * it.
     */
    private boolean proAccount;
    /**
     * True from an observed login change until refreshPurchaseState applies it.
     */
    private boolean refreshPending;

    public static Bundle createArguments() {
        return new Bundle();
    }

    private void refreshPurchaseState() {
        // Does nothing unless an account change is pending, no product is waiting on sign-in, and
        // isAdded() is true. The pending flag survives an early return for the next attempt.
        if (!refreshPending || subscriptionRepository.getSelected() != null || !isAdded()) {
            return;
        }

        // Only a change to logged in calls navigateFragmentToTab with R.id.subscription and index
        // 1; a logout only reloads the tabs.
        if (proAccount) {
            UiHelper.navigateFragmentToTab(this, R.id.subscription, 1);
        }
        refreshPending = false;
        UiHelper.dismissProgress();
        reloadTabs();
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

        Context context = getActivity();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideAds();
        }

        // Posting runs the refresh after onResume returns, which applies a change observed while
        // paused, when the observer did not post.
        if (getView() != null) {
            getView().post(() -> refreshPurchaseState());
        }
    }

    @Override
    protected List<TabInfo> createTabs() {
        // The list always has two tabs: purchase first, then pro account when logged in or sign in
        // otherwise.
        List<TabInfo> tabs = new ArrayList<>();

        tabs.add(new TabInfo(getString(R.string.purchase), Navigator::createProfileScreen));
        if (proAccount) {
            tabs.add(new TabInfo(getString(R.string.pro_account), Navigator::createSettingsScreen));
        } else {
            tabs.add(new TabInfo(getString(R.string.sign_in), Navigator::createRegistrationFragment));
        }

        return tabs;
    }

    @Override
    public void initFromBundle(Bundle arguments) {
        super.initFromBundle(arguments);

        setTitleRes(R.string.pro_version_title);
        // Read synchronously so createTabs has a value before any account emission arrives.
        proAccount = sessionManager.isLoggedIn();

        // sync account state with ui
        ObservableLiveData.from(sessionManager.observeAccount())
                .observe(this, result -> {
                    // A failed account result is ignored and leaves both flags untouched.
                    if (!result.isSuccess()) {
                        return;
                    }

                    boolean loggedIn = sessionManager.isLoggedIn();
                    // Only a real change sets refreshPending, so repeated emissions of the same
                    // state never trigger a tab reload.
                    if (loggedIn != proAccount) {
                        proAccount = loggedIn;
                        refreshPending = true;
                    }

                    // apply the updated state on the view's queue
                    if (isResumed() && getView() != null) {
                        getView().post(() -> refreshPurchaseState());
                    }
                });
    }
}
