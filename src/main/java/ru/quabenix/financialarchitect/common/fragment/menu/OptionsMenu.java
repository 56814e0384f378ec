package ru.quabenix.financialarchitect.common.fragment.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

/**
 * Корневое подменю фрагмента
 */

public class OptionsMenu extends SubMenuEntry {

	/**
	 * Mutable statics read by every MenuEntry constructor; changing them affects only entries
	 * created afterwards.
	 */
	public static int accentColorAttr = R.attr.accentColor;
	public static int lightPrimaryColorAttr = R.attr.lightPrimaryColor;

	/**
	 * фрагмент, создающий меню
	 */
	private Fragment fragment;

	/**
	 * Создает меню с указанным заголовком
	 *
	 * @param title заголовок меню
	 */
	public OptionsMenu(String title) {
		// No parent, so the root is not registered as anyone's child.
		super(null, title);
	}

	/**
	 * @return контекст, в котором отображено меню
	 */
	public Context getContext() {
		// Throws if called before attachToFragment, since fragment is still null.
		return fragment.getContext();
	}

	/**
	 * Прикрепляет меню к указанному фрагменту
	 *
	 * @param fragment фрагмент-создатель меню
	 * @param target   меню экрана
	 */
	public void attachToFragment(Fragment fragment, Menu target) {
		// The root is its own owner. rootMenu must be set before any child is created, because
		// creating a child attaches it into rootMenu at once.
		this.menu = this;
		this.fragment = fragment;
		this.rootMenu = target;
		ru.quabenix.financialarchitect.ui.filters.menu.AppContext.setContext(fragment.getContext());
	}

	/**
	 * Вызывается при выборе пункта меню, если меню привязано к существующему фрагменту.
	 * Если фрагмент удален или неактивен, возвращает false.
	 * В противном случае вызывает родительский метод
	 *
	 * @param menuItem выбранный пункт
	 * @return true, если обработчик отработал, false в ином случае или если фрагмент неактивен
	 */
	@Override
	public boolean onItemSelected(MenuItem menuItem) throws IOException, Category.CreditCardInUseException,
			Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException,
			Currency.InUseException, ChannelMessages.ChannelException, ExpenseEvents.ExpenseEvent,
			IncomeEvents.IncomeEvent, CreditOperations.CategoryInUseException, AccrualUpdater.AccrualBlockedException,
			PositionUpdater.LedgerBlockedException, TransferProcessor.BlockedTransferException {
		// Selections that arrive while the fragment is detached or not resumed are ignored, and
		// false lets the caller fall back.
		if(!fragment.isAdded() || !fragment.isResumed()) return false;
		return super.onItemSelected(menuItem);
	}
}
