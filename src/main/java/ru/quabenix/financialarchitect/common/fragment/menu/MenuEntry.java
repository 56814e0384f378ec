package ru.quabenix.financialarchitect.common.fragment.menu;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;

import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.ui.UiHelper;

/**
 * Пункт меню
 */

public class MenuEntry {

	/**
	 * меню-владелец пункта
	 */
	protected OptionsMenu menu;
	/**
	 * элемент меню, инкапсулируемый данным пунктом
	 */
	protected MenuItem menuItem;
	/**
	 * основной оттенок меню
	 */
	protected int enabledTint;
	/**
	 * оттенок отключенного меню
	 */
	protected int disabledTint;
	/**
	 * действие, вызываемое при обработке выбора пункта меню
	 */
	protected ThrowingRunnable action;
	/**
	 * иконка пункта меню, если задана
	 */
	protected Drawable icon;
	/**
	 * заголовок пункта
	 */
	protected String title;
	/**
	 * идентификатор пункта
	 */
	protected int id;
	/**
	 * флаг активности пункта
	 */
	protected boolean enabled = true;
	/**
	 * идентификатор группы, в которой находится пункт меню
	 */
	protected int groupId;
	/**
	 * порядковый номер пункта
	 */
	protected int order;

	public MenuEntry(SubMenuEntry parent, String title) {
		id = resolveId(title);
		// The title must be set before addChild, because a SubMenuEntry's attach resolves its
		// native id from the title during this constructor.
		this.title = title;
		disabledTint = OptionsMenu.lightPrimaryColorAttr;
		enabledTint = OptionsMenu.accentColorAttr;
		// Registering attaches the native item at once, so the parent must already be attached and
		// have a rootMenu.
		if(parent != null) parent.addChild(this);
	}

	protected static int resolveId(String title) {
		return AndroidUtils.nextId("menu", title);
	}

	/**
	 * Обновляет иконку текущего пункта
	 */
	private void updateIcon() {
		Drawable updated = null;
		if(icon != null) {
			// The drawable is mutated and copied so the tint does not change other users of the
			// same resource.
			updated = icon.mutate().getConstantState().newDrawable();
			// An enabled tint of 0 falls back to the disabled tint.
			int tint = enabled && enabledTint != 0 ? enabledTint : disabledTint;
			updated.setColorFilter(LocaleContextWrapper.resolveColor(menu.getContext(), tint),
					PorterDuff.Mode.SRC_ATOP);
		}
		// A null icon clears the item's icon.
		menuItem.setIcon(updated);
	}

	/**
	 * Используется для инициализации каркаса меню
	 *
	 * @param menu   корневое меню
	 * @param target меню, в которое добавляется пункт
	 */
	protected void attach(OptionsMenu menu, Menu target) {
		this.menu = menu;
		//добавление пункта в родительское меню
		menuItem = target.add(groupId, id, order, "");
		menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * @return идентификатор пункта
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return заголовок пункта
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return активен ли пункт
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return видим ли пункт
	 */
	public boolean isVisible() {
		// Requires the entry to be attached; menuItem is null before that.
		return menuItem.isVisible();
	}

	/**
	 * Вызывается при выборе пункта меню
	 */
	public void invoke() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
			Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException,
			ChannelMessages.ChannelException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent,
			CreditOperations.CategoryInUseException, AccrualUpdater.AccrualBlockedException,
			PositionUpdater.LedgerBlockedException, TransferProcessor.BlockedTransferException {
		// Hidden entries ignore selection, and an entry with no action does nothing.
		if(action != null) if(isVisible()) action.run();
	}

	/**
	 * Устанавливает иконку пункта
	 *
	 * @param iconId идентификатор ресурса иконки
	 * @return данный пункт
	 */
	public MenuEntry setIconRes(int iconId) {
		// Needs the owning menu to be attached, since it uses the fragment's context.
		icon = UiHelper.getDrawable(menu.getContext(), iconId);
		updateIcon();
		return this;
	}

	/**
	 * Устанавливает, является ли данный пункт активным
	 *
	 * @param enabled флаг активности
	 * @return данный пункт
	 */
	public MenuEntry setEnabled(boolean enabled) {
		// The icon is redrawn only when the flag actually changes.
		if(this.enabled != enabled) {
			this.enabled = enabled;
			updateIcon();
		}
		return this;
	}

	/**
	 * Устанавливает действие, вызываемое при выборе пункта меню
	 *
	 * @param action вызываемый обработчик
	 * @return данный пункт
	 */
	public MenuEntry setAction(ThrowingRunnable action) {
		this.action = action;
		return this;
	}

	/**
	 * Устанавливает заголовок пункта
	 *
	 * @param titleRes идентификатор заголовка
	 * @return данный пункт
	 */
	public MenuEntry setTitleRes(int titleRes) {
		menuItem.setTitle(titleRes);
		return this;
	}

	/**
	 * Устанавливает заголовок пункта напрямую
	 *
	 * @param title заголовок
	 * @return данный пункт
	 */
	public MenuEntry setTitle(String title) {
		menuItem.setTitle(title);
		return this;
	}

	/**
	 * Устанавливает, является ли пункт видимым
	 *
	 * @param visible флаг видимости
	 * @return данный пункт
	 */
	public MenuEntry setVisible(boolean visible) {
		menuItem.setVisible(visible);
		return this;
	}

}
