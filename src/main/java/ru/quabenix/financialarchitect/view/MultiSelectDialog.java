package ru.quabenix.financialarchitect.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.common.functional.ThrowingConsumer;

/**
 * Диалоговое окно, позволяющее выбрать несколько элементов.
 * Возвращает список объектов, которые были выбраны.
 *
 * По умолчанию имеет кнопку - Выбрать все.
 */
public abstract class MultiSelectDialog<K> {
 	/** Контекст диалогового окна */
	protected Context context;
 	/** Заголовок диалогового окна */
	private String title;
 	/** Выбранные значения */
	private List<K> selected = new ArrayList<>();
 	/** Callback для обработки ошибок */
	private Callback<Exception> errorListener = null;
 	/** Callback для возврата результата */
	private ThrowingConsumer<List<K>> resultCallback = null;

 	/**
 	 * Получает метки и идентификаторы, которые нужно отобразить в диалоговом окне.
 	 *
 	 * @param items метки
 	 * @param keys идентификаторы элементов списка
 	 */
	protected abstract void populateItems(List<String> items, List<K> keys);

 	/**
 	 * Вызов слушателя ошибок. Если таковой задан.
 	 *
 	 * @param e ошибка
 	 */
	protected void onError(Exception e) {
		if(errorListener != null) errorListener.accept(e);
	}

 	/**
 	 * Создание диалогового окна
 	 *
 	 * @param context контекст
 	 */
	public MultiSelectDialog(Context context) {
		this.context = context;
	}

 	/**
 	 * Установка Callback для обработки результата в виде списка идентификаторов
 	 *
 	 * @param resultCallback callback для обработки результата
 	 */
	public MultiSelectDialog<K> setResultCallback(
			ThrowingConsumer<List<K>> resultCallback) {
		this.resultCallback = resultCallback;
		return this;
	}

 	/**
 	 * Установка списка идентификаторов выбранных элементов
 	 *
 	 * @param selected список выбранных элементов
 	 */
	public MultiSelectDialog<K> setSelected(List<K> selected) {
		this.selected.clear();
		// Copied into the dialog's own list, so later changes to the caller's list have no effect.
		this.selected.addAll(selected);
		return this;
	}

 	/**
 	 * Установка названия диалогового окна
 	 *
 	 * @param title название
 	 */
	public MultiSelectDialog<K> setTitle(String title) {
		this.title = title;
  	return this;
	}

	@SuppressWarnings("ConstantConditions")
	public void show() {
		final ArrayList<String> items = new ArrayList<>();
		final ArrayList<K> keys = new ArrayList<>();
		try {
			// On failure the error is reported and the dialog still opens with whatever was added
			// before it.
			populateItems(items, keys);
		}
		catch(Exception ex) {
			onError(ex);
		}
		// Starts with the keys already in selected, in item order; selected itself is never
		// changed by the dialog.
		final List<K> result = new ArrayList<>();
		final boolean[] selectedItems = new boolean[items.size()];
		for(int i = 0; i < items.size(); i++) {
  		// keys must line up with items by index and be at least as long.
  		K key = keys.get(i);
			selectedItems[i] = selected.contains(key);
			if(selectedItems[i]) result.add(key);
		}

		final AlertDialogBuilder builder = new AlertDialogBuilder(context);
		if(title != null) builder.title(title);
		builder.positiveButtonRes(android.R.string.ok, (dialog, which) -> {
  		// Если выбраны все элементы, то возвращается пустой список,
			// что равносильно тому, что ничего не выбрано
  		if(items.size() == result.size()) result.clear();

  		try {
  			// Передача результата
  			if(resultCallback != null) resultCallback.accept(result);
  		}
  		catch(Exception ex) {
  			onError(ex);
			}
  	});
		// Кнопка "Выбрать все" переключает отметки всех элементов
		// и меняет свою надпись
		builder.neutralButtonResFlag(R.string.select_all, false, (dialog, which) -> {
			if(!(dialog instanceof AlertDialog)) return;
			final AlertDialog alertDialog = (AlertDialog) dialog;
			ListView listView = alertDialog.getListView();
			final int itemCount = selectedItems.length;
			// Any unchecked item means select all; otherwise everything is cleared. E.g. with 2 of
			// 3 checked, all 3 become checked.
			final boolean selectAll = result.size() < itemCount;
			listView.clearFocus();
			result.clear();

			// Adds every key, so keys should hold exactly as many entries as items for the size
			// checks to agree.
			if(selectAll) result.addAll(keys);
			for(int i = 0; i < itemCount; i++) {
				selectedItems[i] = selectAll;
				listView.setItemChecked(i, selectAll);
			}

			@StringRes int label;
			if(selectAll) label = R.string.deselect_all; else label = R.string.select_all;
			Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			button.setText(label);
		});
		builder.negativeButtonRes(android.R.string.cancel, null);
		// selectedItems is the initial checked state and is kept current by both listeners.
		builder.multiChoice(items.toArray(new String[0]), selectedItems, (dialog, which, isChecked) -> {
  		// Синхронизация отметок со списком выбранных элементов
  		selectedItems[which] = isChecked;
      K selectedItem = keys.get(which);
      // The contains check keeps a key from being counted twice, so result reaches items.size()
      // only when all are checked.
      if(isChecked && !result.contains(selectedItem)) {
        result.add(selectedItem);
      }
      if(!isChecked) result.remove(selectedItem);
      @StringRes int label;
      // Keeps the neutral label in step with manual toggles: deselect_all once everything is
      // checked.
      if(result.size() < selectedItems.length) label = R.string.select_all; else label = R.string.deselect_all;
      if(dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				button.setText(label);
			}
    });
		builder.create().show();
	}
}
