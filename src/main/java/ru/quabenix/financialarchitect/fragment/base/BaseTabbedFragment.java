package ru.quabenix.financialarchitect.fragment.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.common.functional.ValueSupplier;
import ru.quabenix.financialarchitect.util.AndroidUtils.MenuCallback;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.ui.fragment.BaseFragment;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

/**
 * Абстрактный класс фрагмента, содержащего пейджер с закладками.
 * Для создания закладки необходимо добавить их объекты со списком закладок
 * при вызове метода {@link #createTabs()}
 */
@SuppressLint("UseSparseArrays")
public abstract class BaseTabbedFragment extends Fragment implements MenuCallback, FragmentHost {

	/**
	 * Фрагменты, связанные с закладками данного экрана
	 */
	private final Map<Integer, Fragment> fragments = new HashMap<>();
	/**
	 * Меню, добавляемое на экран
	 */
	private OptionsMenu optionsMenuHolder;

	/**
	 * Закладки экрана
	 */
	protected final List<TabInfo> tabs = new ArrayList<>();
	/**
	 * Слушатель изменений на пейдере
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Лейаут с закладками, привязываемый к тулбару
	 */
	protected TabLayout tabLayout;
	/**
	 * Пейджер с закладками
	 */
	protected ViewPager viewPager;
	/**
	 * Лейаут, содержащий тулбар и закладки
	 */
	private AppBarLayout appBarLayout;
	/**
	 * Created lazily by getDelegate(); read it through that method, never this field directly.
	 */
	private FragmentDelegate controller;

	/**
	 * @return фрагмент, привязанный к текущей закладке
	 */
	private Fragment currentFragment() {
		// Keys are pager positions. Returns null when the adapter has not created that page yet or
		// has destroyed it, so callers must check for null.
		return fragments.get(viewPager.getCurrentItem());
	}

	/**
	 * Инициализация экрана
	 *
	 * @param savedInstanceState состояние экрана
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and optionsMenuHolder stays null,
		// which breaks onOptionsItemSelected.
		setHasOptionsMenu(true);
		// Runs before any view exists; savedInstanceState is null on first creation.
		initFromBundle(savedInstanceState);
	}

	/**
	 * Добавление на тулбар меню экрана
	 *
	 * @param menu     меню экрана
	 * @param inflater инфлейтер экрана
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// A new holder is built every time the menu is created, so entries added in an earlier
		// onOptionsMenuCreated call do not carry over.
		optionsMenuHolder = new OptionsMenu("options_menu");
		optionsMenuHolder.attachToFragment(this, menu);
		onOptionsMenuCreated(optionsMenuHolder);
	}

	/**
	 * Вызывается после создания меню экрана.
	 * В наследнике требуется переписать для изменения меню экрана
	 *
	 * @param menu меню экрана
	 */
	protected void onOptionsMenuCreated(OptionsMenu menu) {
	}

	/**
	 * Создание вью, построение интерфейса
	 *
	 * @param inflater           инфлейтер
	 * @param container          вью-группа-контейнер
	 * @param savedInstanceState состояние экрана
	 * @return построенный лайаут экрана
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before the adapter is set, because getCount and getPageTitle read tabs. The
		// list is cleared first, so a recreated view does not repeat the tabs.
		tabs.clear();
		tabs.addAll(createTabs());

		Context context = getContext();

		//инфлейтер, загружающий лейаут пейджера
		ViewGroup pagerView = (ViewGroup) View.inflate(context, R.layout.pager, null);

		//загрузка ресурса пейджера
		viewPager = pagerView.findViewById(R.id.pager);
		// Uses the child fragment manager, so tab fragments are nested in this fragment and go
		// away with it.
		viewPager.setAdapter(new TabPagerAdapter(this, getChildFragmentManager()));
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageSelected(int position) {
				// May be null for a page not yet created; the instanceof checks are then false and
				// only onTabSelected runs.
				Fragment activeFragment = fragments.get(position);
				//обновление текущей закладки, если она реализует интерфейс Refreshable или FragmentHost
				if(activeFragment instanceof Refreshable) {
					((Refreshable) activeFragment).refresh();
				}
				if(activeFragment instanceof FragmentHost) {
					((FragmentHost) activeFragment).reload();
				}
				//обновление навигации, если фрагмент наследует BaseFragment
				if(activeFragment instanceof BaseFragment) {
					((BaseFragment) activeFragment).updateNavigation();
				}
				// An out-of-range position passes null instead of throwing.
				onTabSelected(position < tabs.size() ? tabs.get(position) : null);
			}
		};
		viewPager.addOnPageChangeListener(pageChangeListener);

		//загрузка ресурса лейаута закладок
		tabLayout = (TabLayout) View.inflate(context, R.layout.tab_layout, null);
		//привязка лейаута закладок к пейджеру
		tabLayout.setupWithViewPager(viewPager);

		//получение лайаута с тулбаром
		appBarLayout = ((ViewGroup) container.getParent()).findViewById(R.id.appBar);

		//установка текущей закладки при необходимости
		PreferenceStore prefs = PreferenceStore.getInstance(context);
		// A one-shot request: -1 means none. The key is removed and committed at once so the next
		// opening starts from the default tab.
		int currentTab = prefs.getInt("goToTabInd", -1);
		if(currentTab != -1) {
			prefs.removeKey("goToTabInd");
			prefs.commit();
			// Posted so the adapter has populated the pager before the page is switched.
			viewPager.post(() -> viewPager.setCurrentItem(currentTab));
		} else viewPager.post(() -> pageChangeListener.onPageSelected(0));

		return pagerView;
	}

	/**
	 * Восстанавливает заголовок и перезагружает экран, если дочерний фрагмент не задан
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only when the delegate has no child fragment; otherwise the title and screen are left as
		// they are.
		if(getDelegate().getChildFragment() == null) {
			getDelegate().restoreTitle();
			reload();
		}
	}

	/**
	 * Вызывается для инициализации экрана из сохраненного ранее состояния, если требуется
	 *
	 * @param savedInstanceState состояние фрагмента
	 */
	public void initFromBundle(Bundle savedInstanceState) {
	}

	/**
	 * Создает закладки пейджера
	 *
	 * @return список закладок
	 */
	protected abstract List<TabInfo> createTabs();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//передача результата делегату и фрагменту текущей закладки
		getDelegate().onActivityResult(requestCode, resultCode, data);
		// May be null if the current page has not been created, so the result is then only seen by
		// the delegate.
		Fragment fragment = currentFragment();
		if(fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Перезагружает экран
	 */
	@Override
	public void reload() {
		getDelegate().refreshScreen();
	}

	/**
	 * Передает обработчики делегату экрана
	 *
	 * @param fragmentCallback обработчик фрагмента
	 * @param resultCallback   обработчик результата
	 */
	@Override
	public void startForResult(io.reactivex.functions.BiConsumer<Fragment, Integer> fragmentCallback, io.reactivex.functions.BiConsumer<Integer, Intent> resultCallback)
			throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
			Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException,
			ChannelMessages.ChannelException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent,
			CreditOperations.CategoryInUseException, AccrualUpdater.AccrualBlockedException,
			PositionUpdater.LedgerBlockedException, TransferProcessor.BlockedTransferException {
		getDelegate().launchForResult(fragmentCallback, resultCallback);
	}

	/**
	 * Вызывается при выборе закладки
	 *
	 * @param info информация о выбранной вкладке
	 */
	protected void onTabSelected(TabInfo info) {
	}

	/**
	 * Вызывает перезагрузку закладок
	 */
	private int generation;

	public void refreshTabs() {
		int currentTab = viewPager.getCurrentItem();
		// Setting the same adapter again forces the pager to rebuild its pages from the current
		// tabs list; a new generation gives the pages new item ids, so they are created anew.
		generation++;
		viewPager.setAdapter(viewPager.getAdapter());
		viewPager.setCurrentItem(currentTab);
		// Page 0 is notified directly because setCurrentItem(0) on an already current page does
		// not fire onPageSelected.
		if(currentTab == 0) pageChangeListener.onPageSelected(0);
		else if(currentTab > 1) viewPager.post(() -> pageChangeListener.onPageSelected(currentTab));
	}

	/**
	 * Автоматически вызывает {@link #createTabs()} с последующим
	 * вызовом {@link #refreshTabs()}
	 */
	public void reloadTabs() {
		// Clearing first keeps createTabs() from being appended onto the old list.
		if(!tabs.isEmpty()) tabs.clear();
		tabs.addAll(createTabs());
		refreshTabs();
	}

	/**
	 * Передает индекс закладки делегату экрана
	 *
	 * @param index индекс закладки
	 */
	protected void setTitleRes(int titleRes) {
		// The pager page is not changed here.
		getDelegate().setTitleRes(titleRes);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tab strip lives in the app bar only while started. It is removed in onStop so the
		// app bar does not keep this screen's tabs, and adding it twice without removing it would
		// fail because the view already has a parent.
		appBarLayout.addView(tabLayout);
	}

	@Override
	public void onStop() {
		super.onStop();
		appBarLayout.removeView(tabLayout);
	}

	@Override
	public void onDestroyView() {
		if(getChildFragmentManager() == null) {
			return;
		}
		// Removes every tab fragment from the child manager before the view goes, so they are not
		// restored into a view that no longer exists.
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		//открепление всех фрагментов
		for(Fragment fragment : fragments.values()) trans.remove(fragment);
		fragments.clear();
		try {
			// A failed commit is only logged, so super.onDestroyView still runs.
			trans.commit();
		} catch(Exception e) {
			AppLogger.logException(e);
		}
		super.onDestroyView();
	}

	protected int currentTabIndex() {
		return viewPager.getCurrentItem();
	}

	protected TabInfo currentTab() {
		int i = currentTabIndex();
		// Returns null instead of throwing when the pager index is past the tab list.
		return i < tabs.size() ? tabs.get(i) : null;
	}

	protected OptionsMenu optionsMenu() {
		return optionsMenuHolder;
	}

	@Override
	public void prepareMenu(Menu menu) {
		Fragment child = currentFragment();
		// Only the current tab's fragment may prepare the menu, and only if it implements
		// MenuCallback.
		if(child instanceof MenuCallback) {
			((MenuCallback) child).prepareMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Any exception from a menu action goes to the delegate as an error. Selection then
			// falls through to the default handling.
			return optionsMenuHolder.onItemSelected(item);
		} catch(Exception e) {
			handleError(e);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Закладка, обновляемая при ее выборе
	 */
	public interface Refreshable {

		void refresh();
	}

	/**
	 * Адаптер пейджера
	 */
	private static class TabPagerAdapter extends FragmentPagerAdapter {

		TabPagerAdapter(BaseTabbedFragment host, FragmentManager fm) {
			super(fm);
			this.host = host;
		}

		/**
		 * Хост-фрагмент
		 */
		private BaseTabbedFragment host;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = super.instantiateItem(container, position);
			host.fragments.put(position, (Fragment) object);
			return object;
		}

		/**
		 * Удаление закладки
		 *
		 * @param container контейнер хранения
		 * @param position  позиция закладки
		 * @param object    удаляемый объект
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Dropping the entry makes currentFragment return null for a destroyed page.
			host.fragments.remove(position);
			super.destroyItem(container, position, object);
		}

		/**
		 * Возвращает количество закладок
		 *
		 * @return количество закладок
		 */
		@Override
		public int getCount() {
			return host.tabs.size();
		}

		@Override
		public long getItemId(int position) {
			return ((long) host.generation << 16) + position;
		}

		/**
		 * Возвращает заголовок закладки с указанным индексом
		 *
		 * @param position позиция закладки
		 * @return заголовок закладки
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return host.tabs.get(position).title;
		}

		/**
		 * Создает закладку с указанным индексом,
		 * закладка сохраняется в хранилище по указанному индексу
		 *
		 * @param position позиция закладки
		 * @return созданная закладка
		 */
		@Override
		public Fragment getItem(int position) {
			// A new fragment is made on each call, and the map keeps the latest one for the
			// position. The host is wired into it as child fragment so the tab can reach this
			// screen.
			Fragment fragment = host.tabs.get(position).fragmentProvider.get();
			host.fragments.put(position, fragment);
			if(fragment instanceof FragmentHost) {
				((FragmentHost) fragment).getDelegate().setChildFragment(host);
			}
			if(fragment instanceof BaseFragment) {
				((BaseFragment) fragment).setChildFragment(host);
			}
			return fragment;
		}
	}

	@Override
	public FragmentDelegate getDelegate() {
		// One delegate per fragment, created on first use.
		if(controller == null)
			controller = new FragmentDelegate(this);
		return controller;
	}

	@Override
	public void handleError(Throwable error) {
		getDelegate().reportError(error);
	}

	public static class TabInfo {

		public TabInfo(String key, String title, ValueSupplier<Fragment> fragmentProvider) {
			this.key = key;
			this.title = title;
			this.fragmentProvider = fragmentProvider;
		}

		public TabInfo(String title, ValueSupplier<Fragment> fragmentProvider) {
			// All tabs built without a key share the same default key.
			this("", title, fragmentProvider);
		}

		/**
		 * Уникальный для закладки ключ
		 */
		private String key;

		public String getKey() {
			return key;
		}

		/**
		 * Заголовок закладки
		 */
		private String title;

		/**
		 * Создатель закладки
		 */
		private ValueSupplier<Fragment> fragmentProvider;
	}
}
