/*
 * Deletes one record after the user confirms it. confirm() checks canDelete, then shows a dialog
 * whose message carries a label from the optional label provider. Confirming calls performDelete,
 * which runs the record's asynchronous delete behind a progress indicator and observes the result
 * through the fragment's lifecycle. Failures, and exceptions thrown by the success action, go to
 * the error listener; success runs the success action. The setters return this for chaining, and
 * setItem must be called before confirming, since performDelete calls deleteAsync on the item.
 */
package ru.quabenix.financialarchitect.view;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.common.functional.Mapper;
import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.ui.UiHelper;

public abstract class DeleteHandler<E extends BaseRecord> {
	protected Fragment fragment;
	private E item;
	private Callback<Throwable> errorListener = null;
	private ThrowingRunnable successAction = null;
	private Mapper<E, String> labelProvider = null;

	public DeleteHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Метод проверки возможности удаления записи
	 *
	 * @param item запись
	 * @return да, если предметная область позволяет удалить эту запись
	 */
	protected abstract boolean canDelete(E item);

	protected E getItem() {
		return item;
	}

	@SuppressWarnings("deprecation")
	protected void performDelete() {
		// The progress indicator is shown here and dismissed first in the observer, so it closes
		// whether the delete fails or succeeds.
		UiHelper.showProgress(fragment.getContext());
		CompletableLiveData.create(item.deleteAsync())
				.observe(fragment, result -> {
					UiHelper.dismissProgress();

					// Returning early keeps the success action from running after a failed delete.
					if(!result.isSuccess()) {
						onError(result.getError());
						return;
					}

					// Exceptions from the success action are passed to onError instead of escaping
					// the observer callback.
					try { notifySuccess(); }
					catch(Exception e) {
						onError(e);
					}
				});
	}

	protected void onError(Throwable throwable) {
		// With no listener set, the error is dropped without any other handling.
		if(errorListener != null) errorListener.accept(throwable);
	}

	/**
	 * Выполняем действие - переданный callback
	 *
	 * @throws IOException
	 * @throws Category.RecordInUseException
	 * @throws Category.CategoryInUseException
	 * @throws Category.SubcategoryExistsException
	 * @throws Category.CreditCardInUseException
	 */
	@SuppressWarnings({"deprecation", "RedundantThrows"})
	protected void notifySuccess() throws IOException, Category.CreditCardInUseException,
			Category.RecordInUseException, Category.CategoryInUseException,
			Category.SubcategoryExistsException, Currency.InUseException,
			ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException,
			CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException,
			PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
  	if(successAction != null) successAction.run();
	}

	public DeleteHandler<E> setItem(E item) {
		this.item = item;
		return this;
	}

	public DeleteHandler<E> setErrorListener(Callback<Throwable> errorListener) {
		this.errorListener = errorListener;
		return this;
	}

	public DeleteHandler<E> setSuccessAction(ThrowingRunnable successAction) {
  	this.successAction = successAction;
  	return this;
	}

	public DeleteHandler<E> setLabelProvider(Mapper<E, String> labelProvider) {
		this.labelProvider = labelProvider;
		return this;
	}

	public void confirm() {
		try {
			// A null item skips the canDelete check; when canDelete returns false, no dialog is
			// shown and nothing is reported.
			if(item != null) {
				if(!canDelete(item)) return;
			}
		}
		catch(Exception ex) {
			// An exception from canDelete is reported and stops the flow before the dialog
			// appears.
			onError(ex);
			return;
		}

		// Without a label provider, the confirmation message is formatted with an empty label.
		String label = labelProvider == null ? "" : labelProvider.apply(item);

		AlertDialogBuilder.showTextDialog(fragment.getContext(),
				fragment.getString(R.string.deleteConfirmTitle),
				fragment.getString(R.string.deleteConfirm, label),
				(dialog, which) -> performDelete());
	}
}
