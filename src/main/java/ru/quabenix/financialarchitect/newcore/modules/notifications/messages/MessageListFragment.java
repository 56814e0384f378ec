/*
 * Lists notifications stored from SMS and app push sources for a chosen date range, and lets the
 * user turn a recognized message into an expense, income or transfer rule, report an unrecognized
 * one, or delete messages. onRestoreState creates liveSources and a default month range,
 * onPrepareAdapter adds the PeriodChooser header, and each onPeriodChanged call detaches the old
 * LiveData observers and subscribes four new ones for that range. Rule editing stores the item and
 * rule class in selectedItem2 and ruleTypeClass, opens an entity form with request code 16, and
 * onActivityResult uses that state to process the operation and save the notification.
 * onRestoreState, onPrepareAdapter, onResume and reload each stop early without the
 * "view-message-list" permission.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.MessageListItemBinding;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.service2.Identifiable;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableVoidResultLiveData;
import ru.quabenix.financialarchitect.livedata.Result;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.livedata.VoidResult;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.dialogs.ProFeaturePrompt;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.DateRangePresets;
import ru.quabenix.financialarchitect.newcore.modules.notifications.AndroidParseService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessor;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.Operation;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AppWhitelistSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.NotificationSetupDialog;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.settings.SmsSetupPrompt;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.Dialogs;
import ru.quabenix.financialarchitect.util.ErrorReporter;
import ru.quabenix.financialarchitect.util.StringUtils;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.common.fragment.menu.SubMenuEntry;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

public class MessageListFragment extends RecyclerFragment<StoredNotification, MessageListItemBinding> {

    /**
     * Assigned by MessageListFragmentInjector; each dagger.Lazy resolves its source or repository
     * on the first get() call.
     */
    dagger.Lazy<SmsSource> smsSourceProvider;
    dagger.Lazy<AppWhitelistSource> notificationSourceProvider;
    DeviceInfo appInfo;
    PreferenceStore preferences;
    private PeriodChooser periodPicker;
    /**
     * Current date range: set to the month range in onRestoreState, replaced by onPeriodChanged,
     * and used as the default range in the remove-messages dialog.
     */
    private DateRange period;
    /**
     * LiveData subscribed for the current period; onPeriodChanged detaches and clears them before
     * subscribing again, so results for an old range cannot overwrite the list.
     */
    private List<LiveData<?>> liveSources;
    /**
     * Notification whose rule form is open; read when request 16 returns and cleared there.
     */
    private StoredNotification selectedItem2;
    /**
     * Operation subtype in the item's data container that the entity returned by the form is
     * applied to.
     */
    private Class<? extends Operation> ruleTypeClass;
    AccessControlService featureFlags;
    dagger.Lazy<NotificationProcessor> notificationRepositoryProvider;
    dagger.Lazy<NotificationParser> parseRepositoryProvider;

    /**
     * Returns true only when the notification-access setup dialog was shown; the action is
     * attached to both success and cancel so the caller continues either way, and when no setup is
     * needed the action is not run at all.
     */
    private boolean tryNotificationJob(final Runnable action) {
        NotificationSetupDialog job = new NotificationSetupDialog(this, preferences, notificationSourceProvider.get());
        job.setOnSuccess(action);
        job.setOnCancel(action);
        if (job.needsSetup()) {
            job.run();
            return true;
        }
        return false;
    }

    /**
     * Same contract as tryNotificationJob, for the SMS source setup prompt.
     */
    private boolean trySmsJob(final Runnable action) {
        SmsSetupPrompt job = new SmsSetupPrompt(this, preferences, smsSourceProvider.get());
        job.setOnSuccess(action);
        job.setOnCancel(action);

        if (job.shouldPrompt()) {
            job.run();
            return true;
        }

        return false;
    }

    /**
     * && binds tighter than ||, so the plain empty view is used when at least one source is both
     * enabled and granted access; otherwise the empty view asks for SMS or push to be enabled.
     */
    private void ensureSourcesEnabled() {
        boolean enabled = smsSourceProvider.get().isEnabled() && smsSourceProvider.get().hasPermission()
                || notificationSourceProvider.get().isEnabled() && notificationSourceProvider.get().hasNotificationAccess();
        if (enabled) {
            showEmpty();
        } else {
            showEmptyMessage(R.string.sms_push_required);
        }
    }

    /**
     * Builds the multi-line text for RuleAddedDialog: the operation kind, then account and
     * category, or from and to accounts for a transfer, joined with ",\n"; an Expense on account
     * "Card" with category "Food" gives expense label, "account - Card", "category - Food". Any
     * other type yields null.
     */
    private String describeTransaction(final Identifiable transaction) {
        String[] parts = null;
        if (transaction instanceof Transaction) {
            final Transaction income = (Transaction) transaction;
            parts = new String[]{
                    getString(R.string.income),
                    getString(R.string.account) + " - " + income.getAccount().getTitle(),
                    getString(R.string.category) + " - " + income.getCategory().getTitle(),
            };
        }
        if (transaction instanceof Expense) {
            final Expense expense = (Expense) transaction;
            parts = new String[]{
                    getString(R.string.expense),
                    getString(R.string.account) + " - " + expense.getAccount().getTitle(),
                    getString(R.string.category) + " - " + expense.getCategory().getTitle(),
            };
        }
        // This transfer Transaction is a different class from the imported Transaction handled
        // above, despite the same simple name.
        if (transaction instanceof ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction) {
            final ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction transfer = (ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction) transaction;
            parts = new String[]{
                    getString(R.string.transfer),
                    getString(R.string.from) + " - " + transfer.getAccount().getTitle(),
                    getString(R.string.to) + " - " + transfer.getToAccount().getTitle(),
            };
        }
        return parts == null ? null : StringUtils.join(",\n", parts);
    }


    /**
     * Replaces all adapter items on each successful emission for the range; the LiveData goes into
     * sources so a later period change can detach it.
     */
    private void observeNotifications(List<LiveData<?>> sources, DateRange period) {
        final LiveData<Result<List<StoredNotification>>> l = ObservableResultLiveData.from(this.notificationRepositoryProvider.get().loadNotifications(period));
        l.observe(this, result -> {
            if (!result.isSuccess()) {
                ErrorReporter.showError(getContext(), result.getError());
            } else {
                getAdapter().replaceItems(result.getValue());
            }
        });
        sources.add(l);
    }

    /**
     * Counts notifications in the range and, when the count is above zero, calls
     * clearNotifications for it without waiting for or reporting the outcome.
     */
    private void observeUnreadCount(List<LiveData<?>> sources, DateRange period) {
        final LiveData<Result<Integer>> l = ObservableResultLiveData.from(notificationRepositoryProvider.get().countNotifications(period));
        l.observe(this, result -> {
            if (!result.isSuccess()) {
                ErrorReporter.showError(getContext(), result.getError());
            } else {
                if (result.getValue() > 0) {
                    notificationRepositoryProvider.get().clearNotifications(period).subscribe(RunnableCompletableObserver.empty());
                }
            }
        });
        sources.add(l);
    }

    /**
     * Called with the range confirmed in RemoveMessagesDialog; only failures are shown, and the
     * LiveData is not kept in liveSources, so a period change does not detach it.
     */
    private void deleteMessage(DateRange range) {
        final LiveData<VoidResult> l = CompletableLiveData.create(notificationRepositoryProvider.get().deleteNotifications(range));
        l.observe(this, result -> {
            if (!result.isSuccess()) {
                ErrorReporter.showError(getContext(), result.getError());
            }
        });
    }

    /**
     * Runs a Single through LiveData tied to this fragment and feeds the value to action; an
     * exception thrown by action is reported the same way as a failed load.
     */
    private <T> void observeAndApply(Single<T> operation, Consumer<T> action) {
        final LiveData<Result<T>> l = SingleResultLiveData.create(operation);
        l.observe(this, result -> {
            if (!result.isSuccess()) {
                ErrorReporter.showError(getContext(), result.getError());
            } else {
                try {
                    action.accept(result.getValue());
                } catch (Exception e) {
                    ErrorReporter.showError(getContext(), e);
                }
            }
        });
    }

    /**
     * Loads the raw messages of the range and hands each successful batch to AndroidParseService
     * for queued processing.
     */
    private void reparseMessages(List<LiveData<?>> sources, DateRange period) {
        LiveData<Result<List<NotificationMessage>>> l = ObservableResultLiveData.from(
                parseRepositoryProvider.get().loadMessages(period)
        );
        l.observe(
                this,
                result -> {
                    if (!result.isSuccess()) {
                        ErrorReporter.showError(getContext(), result.getError());
                    } else {
                        // Enqueueing is skipped when getContext() returns null.
                        if (getContext() != null) {
                            AndroidParseService.enqueue(getContext(), result.getValue(), false);
                        }
                    }
                }
        );
        sources.add(l);
    }

    /**
     * The empty observer keeps this LiveData observed for the fragment's lifecycle; its results
     * are not used.
     */
    private void startParsing(List<LiveData<?>> sources, DateRange period) {
        LiveData<VoidResult> l = ObservableVoidResultLiveData.from(
                parseRepositoryProvider.get().observeNotifications(period)
        );
        l.observe(
                this,
                result -> {

                }
        );
        sources.add(l);
    }

    /**
     * Row holder that knows the five optional action buttons; ignoreBtn is not among them, so its
     * visibility is left as the layout sets it.
     */
    static class ActionsHolder extends ItemHolder<MessageListItemBinding> {
        private final List<View> buttons;

        ActionsHolder(MessageListItemBinding binding) {
            super(binding);
            buttons = Arrays.asList(binding.unParsable, binding.transferBtn, binding.incomeBtn, binding.expenseBtn, binding.sendUnknownBtn);
        }

        /**
         * Every listed button not in the set is set to GONE, so a recycled row never keeps buttons
         * from the item it showed before.
         */
        void setVisibleViews(Set<View> enabledViews) {
            for (View button : buttons) {
                button.setVisibility(enabledViews.contains(button) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void bindViewHolder(ItemHolder<MessageListItemBinding> holder, StoredNotification item) {
        MessageListItemBinding binding = holder.getBinding();
        final NotificationMessage message = item.getMessage();
        binding.messageSender.setText(message.getBody());
        binding.messageDate.setText(DateUtils.formatDateTime(message.getReceivedAt()));
        binding.messageText.setText(message.getSubtext());
        // The ignore button opens the delete confirmation for this item.
        binding.ignoreBtn.setOnClickListener(v -> openMessageDetails(item));

        OperationDataHolder operationData = item.getOperationDataContainer();
        Set<View> enabledActions = new HashSet<>();
        // Without parsed operation data only the unparsable marker and the report button appear;
        // otherwise one button per operation type found, so data holding both income and expense
        // shows both buttons.
        if (operationData == null) {
            enabledActions.add(binding.sendUnknownBtn);
            binding.sendUnknownBtn.setOnClickListener(v -> reportUnknownMessage(message));
            enabledActions.add(binding.unParsable);
        } else {
            if (operationData.containsType(TransactionNotification.class)) {
                enabledActions.add(binding.transferBtn);
                binding.transferBtn.setOnClickListener(v -> editTransferRule(item));
            }
            if (operationData.containsType(IncomeNotification.class)) {
                enabledActions.add(binding.incomeBtn);
                binding.incomeBtn.setOnClickListener(v -> editIncomeRule(item));
            }
            if (operationData.containsType(ExpenseNotification.class)) {
                enabledActions.add(binding.expenseBtn);
                binding.expenseBtn.setOnClickListener(v -> editExpenseRule(item));
            }
        }

        ((ActionsHolder) holder).setVisibleViews(enabledActions);
    }

    @Override
    protected MessageListItemBinding createView(ViewGroup container, int type) {
        return MessageListItemBinding.inflate(getLayoutInflater(), container, false);
    }

    /**
     * Refreshes the empty state first. When the SMS prompt is shown, the notification prompt is
     * chained after it and the period is not pushed to the picker on this pass; otherwise the
     * period is pushed and the notification prompt may follow.
     */
    @Override
    public void onResume() {
        super.onResume();
        ensureSourcesEnabled();
        if (!featureFlags.hasPermission("view-message-list")) {
            return;
        }
        if (trySmsJob(() -> tryNotificationJob(this::ensureSourcesEnabled))) {
            return;
        }

        periodPicker.setPeriod(period);
        tryNotificationJob(this::ensureSourcesEnabled);
    }

    @Override
    public void handleError(Throwable error) {
        ErrorReporter.showError(getContext(), error);
    }

    @Override
    protected ItemHolder<MessageListItemBinding> createHolder(ViewGroup container, int type) {
        return new ActionsHolder(createView(container, type));
    }

    /**
     * Without the permission the pro-feature prompt is shown instead of attaching the period
     * listener.
     */
    @Override
    public void reload() {
        super.reload();

        if (!featureFlags.hasPermission("view-message-list")) {
            new ProFeaturePrompt(this).run();
            return;
        }

        periodPicker.setOnPeriodChanges(this::onPeriodChanged);
    }

    /**
     * Adds four entries under one settings submenu; the remove entry opens RemoveMessagesDialog
     * prefilled with the current period, sending the confirmed range to deleteMessage and errors
     * to handleError.
     */
    @Override
    protected void configureOptionsMenu(OptionsMenu menu) {
        SubMenuEntry settingsGroup = new SubMenuEntry(menu, "settings");
        settingsGroup.setTitleRes(R.string.push_and_sms_settings);
        settingsGroup.setIconRes(R.drawable.settings_white_24dp);

        MenuEntry rulesMenu = new MenuEntry(settingsGroup, "showRules");
        rulesMenu.setTitleRes(R.string.recognitionRules);
        rulesMenu.setAction(() -> Navigator.openRecognitionRules(this));

        MenuEntry smsMenu = new MenuEntry(settingsGroup, "showSMSSettings");
        smsMenu.setTitleRes(R.string.sms_settings);
        smsMenu.setAction(() -> Navigator.openSmsSenderList(this));

        MenuEntry pushMenu = new MenuEntry(settingsGroup, "showNotificationSettings");
        pushMenu.setTitleRes(R.string.push_settings);
        pushMenu.setAction(() -> Navigator.openNotificationSenderList(this));

        MenuEntry removeMessagesMenu = new MenuEntry(settingsGroup, "removeMessages");
        removeMessagesMenu.setTitleRes(R.string.remove_messages_title);
        removeMessagesMenu.setAction(() -> {
            RemoveMessagesDialog dialog = new RemoveMessagesDialog(this);
            dialog.setPeriod(period);
            dialog.setOnConfirm(this::deleteMessage);
            dialog.setErrorHandler(this::handleError);
            dialog.run();
        });

        super.configureOptionsMenu(menu);
    }

    /**
     * Records the item and rule class for onActivityResult, takes or creates the expense data in
     * the item's container, looks up the matching Expense and opens the expense form with request
     * code 16 prefilled with it.
     */
    void editExpenseRule(StoredNotification item) {
        ruleTypeClass = ExpenseNotification.class;
        selectedItem2 = item;
        ExpenseNotification rule = item.getOperationDataContainer().getOrCreate(ExpenseNotification.class);
        observeAndApply(
                notificationRepositoryProvider.get().findOperation(rule, Expense.class),
                entity -> Navigator.openExpenseFormForResult(this, 16, entity)
        );
    }

    /**
     * Same flow as editExpenseRule for income data, looking up a Transaction and opening the
     * income form.
     */
    void editIncomeRule(StoredNotification item) {
        ruleTypeClass = IncomeNotification.class;
        selectedItem2 = item;
        IncomeNotification rule = item.getOperationDataContainer().getOrCreate(IncomeNotification.class);
        observeAndApply(
                notificationRepositoryProvider.get().findOperation(rule, Transaction.class),
                transaction -> Navigator.openIncomeFormForResult(this, 16, transaction)
        );
    }

    /**
     * Same flow as editExpenseRule for transfer data, opening the transfer form.
     */
    void editTransferRule(StoredNotification item) {
        ruleTypeClass = TransactionNotification.class;
        selectedItem2 = item;
        TransactionNotification rule = item.getOperationDataContainer().getOrCreate(TransactionNotification.class);
        observeAndApply(
                notificationRepositoryProvider.get().findOperation(rule, ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction.class),
                transaction -> Navigator.openTransferFormForResult(this, 16, transaction)
        );

    }

    /**
     * Asks for confirmation to delete this item through the notification repository, showing its
     * subtext as the label.
     */
    void openMessageDetails(StoredNotification item) {
        DeleteConfirm<StoredNotification> confirm = new DeleteConfirm<>(
                this,
                notificationRepositoryProvider.get(),
                item,
                storedNotification -> storedNotification.getMessage().getSubtext()
        );
        confirm.run();
    }

    /**
     * Shows report text made of the app version, the title (body, plus the push title when the
     * sender is "Push") and the masked text; "Paid 250.00" is shown as "Paid 111.11".
     */
    void reportUnknownMessage(NotificationMessage item) {
        String title = item.getBody();
        // every digit is replaced with "1" in the reported text
        String messageText = item.getSubtext().replaceAll("\\d", "1");
        if ("Push".equals(item.getSender())) {
            title += " (" + item.getTitle() + ')';
        }

        Dialogs.showMessage(
                this,
                getString(R.string.unknown_message_format),
                appInfo.getVersion() + ":\n" + title + ":\n" + messageText + ";\n"
        );
    }

    /**
     * Without the permission no picker header is added; the assignment inside addHeader stores the
     * picker in periodPicker for onResume and reload.
     */
    @Override
    protected void onPrepareAdapter() {
        if (!featureFlags.hasPermission("view-message-list")) {
            return;
        }
        setDivider(null);
        addHeader(periodPicker = new PeriodChooser(getContext()));
        periodPicker.setOnPeriodChanges(this::onPeriodChanged);
    }

    /**
     * Needs liveSources, which onRestoreState creates only when the permission is present; the old
     * observers are removed before the four new subscriptions are made for the new range.
     */
    void onPeriodChanged(DateRange period) {
        this.period = period;
        for (LiveData<?> l : liveSources) {
            l.removeObservers(this);
        }
        liveSources.clear();
        observeNotifications(liveSources, period);
        startParsing(liveSources, period);
        reparseMessages(liveSources, period);
        observeUnreadCount(liveSources, period);
    }

    /**
     * Title and background are applied regardless of permission; liveSources and the default month
     * period are created only with it.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        startInteraction(R.string.messages);
        applyBackgroundColor(R.attr.backgroundColor);

        if (!featureFlags.hasPermission("view-message-list")) {
            return;
        }

        liveSources = new ArrayList<>();
        period = DateRangePresets.monthRange(getContext());
    }

    /**
     * Only request 16 is handled. On RESULT_OK the entity from the "result" extra is applied to
     * the stored operation, then the notification is saved through andThen, and RuleAddedDialog
     * follows if the operation is active.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 16: {
                if (resultCode == Activity.RESULT_OK) {
                    final Operation operation = selectedItem2.getOperationDataContainer().getOrCreate(ruleTypeClass);
                    final Identifiable entity = data.getParcelableExtra("result");
                    // selectedItem2 is read while this chain is built, before it is cleared below,
                    // and the callback uses only the captured operation and entity.
                    CompletableLiveData.create(
                            notificationRepositoryProvider.get().processOperation(operation, entity)
                                    .andThen(notificationRepositoryProvider.get().saveNotification(selectedItem2))
                    ).observe(
                            this,
                            result -> {
                                if (!result.isSuccess()) {
                                    ErrorReporter.showError(getContext(), result.getError());
                                } else {
                                    if (operation.isActive()) {
                                        new RuleAddedDialog(
                                                this,
                                                preferences,
                                                describeTransaction(entity)
                                        ).run();
                                    }
                                }
                            }
                    );
                }
                // Cleared for every result of request 16, including a cancelled form.
                selectedItem2 = null;
                break;
            }
        }
    }

    /**
     * The fragment takes no arguments, so the bundle is empty.
     */
    public static Bundle createBundle() {
        return new Bundle();
    }
}
