package ru.quabenix.financialarchitect.common.fragment.menu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * Класс подменю
 */

public class SubMenuEntry extends MenuEntry {

	/**
	 * дочерние пункты подменю
	 */
	protected List<MenuEntry> children;
	/**
	 * нативное меню, содержащее дочерние пункты
	 */
	protected Menu rootMenu;

	/**
	 * Создает подменю с указанным заголовком
	 *
	 * @param parent родительское подменю
	 * @param title  заголовок меню
	 */
	public SubMenuEntry(SubMenuEntry parent, String title) {
		super(parent, title);
		// Runs after super(), which has already registered this entry with its parent.
		children = new ArrayList<>();
	}

	/**
	 * Используется для инициализации каркаса меню
	 *
	 * @param menu   корневое меню
	 * @param target меню, в которое добавляется подменю
	 */
	@Override
	protected void attach(OptionsMenu menu, Menu target) {
		this.menu = menu;
		//нативное добавление подменю
		rootMenu = target.addSubMenu(groupId, resolveId(title), order, "");
		//инициализация

		menuItem = ((SubMenu) rootMenu).getItem();
		menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Добавляет пункт, созданный в этом подменю
	 *
	 * @param child привязываемый пункт
	 */
	protected void addChild(MenuEntry child) {
		children.add(child);
		// The child is added to the native menu immediately; rootMenu is null for the root until
		// attachToFragment.
		child.attach(menu, rootMenu);
	}

	/**
	 * Находит дочерний пункт с указанным заголовком
	 *
	 * @param title искомый заголовок
	 * @return найденный пункт или null, если не найдено
	 */
	public MenuEntry findChild(String title) {
		// Depth-first search where the first match wins, so a later entry with the same title is
		// never returned.
		for(MenuEntry entry : children) {
			if(entry.getTitle().equals(title)) return entry;
			if(entry instanceof SubMenuEntry) {
				MenuEntry subEntry = ((SubMenuEntry) entry).findChild(title);
				if(subEntry != null) return subEntry;
			}
		}
		return null;
	}

	/**
	 * Вызывается при выборе пункта меню
	 *
	 * @param menuItem выбранный пункт
	 * @return true, если обработчик отработал, false в ином случае
	 */
	public boolean onItemSelected(MenuItem menuItem) throws IOException, Category.CreditCardInUseException,
			Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException,
			Currency.InUseException, ChannelMessages.ChannelException, ExpenseEvents.ExpenseEvent,
			IncomeEvents.IncomeEvent, CreditOperations.CategoryInUseException, AccrualUpdater.AccrualBlockedException,
			PositionUpdater.LedgerBlockedException, TransferProcessor.BlockedTransferException {
		for(MenuEntry child : children) {
			// Direct children are matched by id before descending. A matched submenu runs its own
			// action rather than searching its children.
			if(menuItem.getItemId() == child.getId()) {
				child.invoke();
				return true;
			}
			//проверка дочерних подменю
			if(child instanceof SubMenuEntry && ((SubMenuEntry) child).onItemSelected(menuItem))
				return true;
		}
		return false;
	}

}
