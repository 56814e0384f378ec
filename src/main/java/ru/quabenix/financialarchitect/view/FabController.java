package ru.quabenix.financialarchitect.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;
import ru.quabenix.financialarchitect.ui.UiHelper;

/**
 * Класс для настройки кнопки FAB
 */
public class FabController {
	//region Поля и методы для управления кнопкой FAB
	/** Кнопка FAB */
	private FloatingActionButton fab;
	/** Действие на кнопку FAB */
	private ThrowingRunnable clickAction;
	/** Текущий фрагмент */
	private Fragment fragment;
	/** Визуальное состояние кнопки FAB */
	private boolean visible = false;
	/** Текущая иконка кнопки FAB */
	private int iconRes = 0;

	/**
	 * Инициализация кнопки FAB
	 * @param activity текущая активность
	 * @param id идентификатор FAB в макете активности
	 */
	@SuppressWarnings("deprecation")
	public FabController(final Activity activity, int id) {
		// The button may be absent from the layout; show and hide check for null.
		fab = activity.findViewById(id);
		if(fab != null) {
			fab.setOnClickListener(v -> onFabClick());
			// The same call hide makes, so the button starts in the state that matches visible =
			// false.
			fab.hide();
		}
	}

	/**
	 * Обработчик события click по кнопке FAB.
	 * Если возникли ошибки, то обрабатываются во внутреннем методе.
	 */
	private void onFabClick() {
		// Clicks are ignored unless an action is set, the button is shown, a fragment is bound,
		// and both isAdded and isVisible hold for it.
		if(clickAction == null || !isVisible() || fragment == null
				|| !fragment.isAdded() || !fragment.isVisible())
			return;
		try {
			clickAction.run();
		}
		catch(Exception ex) {
			// Failures are logged and not rethrown.
			AppLogger.logException(ex);
		}
	}

	/**
	 * Настройка вида и внешнего вида FAB в зависимости от переданных параметров.
	 *
	 * @param fragment текущий фрагмент
	 * @param options  опции FAB для текущего фрагмента
	 */
	@SuppressWarnings("deprecation")
	public void bind(Fragment fragment, FabOptions options) {
		this.fragment = fragment;
		// Hidden first, so options with visible false or a fragment with no context leave the
		// button hidden.
		hide();
		Context context = fragment.getContext();
		if(context == null || fab == null) return;
		if(options.visible) {
			boolean iconChanged = false;
			Drawable drawable = options.icon;
			if(drawable != fab.getDrawable())
				iconChanged = true;
			// An explicit icon wins. The resource is loaded only when no icon is given and iconRes
			// differs from the last one loaded; e.g. binding twice with the same resource loads it
			// once.
			if(drawable == null && options.iconRes != 0) {
				boolean resChanged = iconRes != options.iconRes;
				if(resChanged) {
					drawable = UiHelper.getDrawable(context, options.iconRes);
					iconRes = options.iconRes;
				}
				if(resChanged) iconChanged = true;
			}
			// With nothing new to set, the current image is kept.
			if(drawable != null && iconChanged) fab.setImageDrawable(drawable);
			// clickAction is replaced only for visible options.
			clickAction = options.action;
			show();
		}
	}

	@SuppressWarnings("deprecation")
	public void hide() {
		// The visible flag keeps the call from repeating when the state has not changed.
		if(fab != null && visible) {
			visible = false;
			fab.hide();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	@SuppressWarnings("deprecation")
	public void show() {
		if(fab != null && !visible) {
			visible = true;
			fab.show();
		}
	}

	public static class FabOptions {
		boolean visible = false;
		int iconRes = 0;
		Drawable icon = null;
		ThrowingRunnable action = null;

		public FabOptions setIconRes(int iconRes) {
			this.iconRes = iconRes;
			return this;
		}

		public FabOptions setAction(ThrowingRunnable action) {
			this.action = action;
			return this;
		}

		public FabOptions setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}
	}
	//endregion
}
