/*
 * Base for the app's activities. attachBaseContext wraps the context with a locale, and onCreate
 * applies the colour scheme and screen orientation stored in DeviceInfo. setContentView builds the
 * FabController and attaches the ad slot to R.id.ad_container, so showAds and hideAds must only be
 * called after it. Fragments are swapped into R.id.container through replaceFragment, which also
 * records the fragment that context-menu handling uses.
 */
package ru.quabenix.financialarchitect.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dagger.Lazy;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.core.monetization.ViewSlot;
import ru.quabenix.financialarchitect.core.monetization.view.ViewHandle;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.interaction.InteractionService;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public abstract class BaseActivity extends AppCompatActivity implements HasAndroidInjector, Injectable {

	DispatchingAndroidInjector<Object> injector;
	Lazy<AccessControlService> accessControl;
	Lazy<SyncService> syncService;
	Lazy<InteractionService> interactionService;
	/**
	 * Must be injected before setContentView, which attaches it to the ad container.
	 */
	ViewSlot viewSlot;

	private Fragment currentFragment;
	private FabController fabController;
	private ViewHandle viewHandle;
	/**
	 * True while a progress indicator is shown for a long sync, so observeAdFreeState reacts only
	 * to changes.
	 */
	private boolean adsRequired = false;

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		fabController = new FabController(this, R.id.floating_action_button);
		// The layout must contain R.id.ad_container. The returned handle is what showAds and
		// hideAds act on.
		viewHandle = viewSlot.attach((ViewGroup)findViewById(R.id.ad_container));
	}

	protected Fragment getCurrentFragment() {
		return currentFragment;
	}

	public FabController getFloatingActionHelper() {
		return fabController;
	}

	public void showAds() {
		// Without the "see-ads" permission the ad view is hidden instead, so callers can call
		// showAds unconditionally.
		if(!accessControl.get().hasPermission("see-ads")) {
			hideAds();
			return;
		}
		viewHandle.onDetach();
		FloatingActionButton b = (FloatingActionButton)findViewById(R.id.floating_action_button);
		if(b != null && viewHandle.getView() != null) {
			// Lift the button by 50dp above the ad container
			ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) b.getLayoutParams();
			params.bottomMargin = params.topMargin
					+ (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
			b.setLayoutParams(params);
		}
	}

	public void hideAds() {
		viewHandle.onAttach();
		FloatingActionButton b = (FloatingActionButton)findViewById(R.id.floating_action_button);
		if(b != null && viewHandle.getView() != null) {
			ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) b.getLayoutParams();
			// Sets the bottom margin back to the top margin, removing the lift added by showAds.
			params.bottomMargin = params.topMargin;
			b.setLayoutParams(params);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DeviceInfo info = DeviceInfo.getInstance(this);
		// The theme is set before super.onCreate so the views created afterwards use it.
		setTheme(LocaleContextWrapper.themeStyleId(info.getColorScheme()));
		super.onCreate(savedInstanceState);
		setRequestedOrientation(info.getScreenOrientation());
	}

	@Override
	public AndroidInjector<Object> androidInjector() {
		return injector;
	}

	protected void observeAdFreeState() {
		syncService.get().observeDeviceState().observe(this, r -> {
			if(!r.isSuccess()) {
				return;
			}
			// Shows progress only when the state changes from false to true, and dismisses it when
			// it changes from true to false. A sequence true, true, false therefore gives one show
			// and one dismiss. Failed results leave the state unchanged.
			if(!adsRequired && r.getValue().isLongSync()) {
				adsRequired = true;
				UiHelper.showProgress(this);
			} else if(adsRequired && !r.getValue().isLongSync()) {
				adsRequired = false;
				UiHelper.dismissProgress();
			}
		});
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);

		Fragment fragment = getCurrentFragment();
		if (fragment instanceof AndroidUtils.MenuCallback) {
			((AndroidUtils.MenuCallback) fragment).prepareMenu(menu);
		}
	}

	protected void onPauseTracking() {
		// Keyed by the activity's class name, the same key that onResumeTracking acquires with.
		interactionService.get().release(getLocalClassName());
	}

	protected void onResumeTracking() {
		interactionService.get().acquire(getLocalClassName());
	}
	
	protected void replaceFragment(Fragment fragment) {
		// A null tag means the replacement is not added to the back stack.
		showFragment(fragment, null);
	}

	private void showFragment(Fragment fragment, String tag) {
		if (fragment == null) {
			return;
		}

		// Recorded before committing, so it changes even if the commit below fails.
		currentFragment = fragment;

		fragment.setHasOptionsMenu(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment);
		if(tag != null) {
			transaction.addToBackStack(tag);
		}
		// commit can throw, for example IllegalStateException after the state is saved. The error
		// is logged and the activity keeps running.
		try {
			transaction.commit();
		} catch (Exception ex) {
			AppLogger.logException(ex);
		}
	}

}
