/*
 * Account service built on AbstractRecordService, using AccountStore as the repository and the
 * ReadHandlerChain as the validator, so the chain must be a ModelBase. It adds balance changes,
 * listing by type, building of selector lists with a header, and reordering, and each stream it
 * builds runs on the io scheduler.
 */
package ru.quabenix.financialarchitect.app.domain.finance.records.basic;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.service3.ReadHandlerChain;
import ru.quabenix.financialarchitect.app.domain.finance.records.AbstractRecordService;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;

public class BasicAccountService extends AbstractRecordService<AccountRecord> {

    private final AccountStore accountStore;

    public BasicAccountService(StringResolver context, Logger logger, AccountStore accountStore,
                               ReadHandlerChain checker) {
        super(context, logger, accountStore, checker);
        this.accountStore = accountStore;

        // These values appear in the log lines that the base class writes.
        logTag = "BasicAcService-log";
        entityName = "basic account";
    }

    public void deposit(AccountRecord account, long deposit) {
        // Updates the database first and then the in-memory record, both synchronously on the
        // calling thread. Example: a balance of 1000 with a deposit of 250 becomes 1250.
        accountStore.adjustBalance(account, deposit);
        account.setBalance(account.getBalance() + deposit);
    }

    public void withdraw(AccountRecord account, long withdraw) {
        // Withdrawing 300 is a deposit of -300.
        deposit(account, -withdraw);
    }

    public Observable<List<AccountRecord>> fetchByType(byte type) {
        return accountStore.findByType(type).subscribeOn(Schedulers.io());
    }

    public Observable<List<SelectOption<Record>>> fetchSelectorItems(byte type) {
        // Type 0 uses the key "operational" and any other value uses "savings". The key is
        // resolved once, when the method is called.
        String header = context.resolve(type == 0 ? "operational" : "savings");
        return fetchByType(type).map(accounts -> {
            List<SelectOption<Record>> data = new ArrayList<>();
            // No accounts gives an empty list with no header.
            if (!accounts.isEmpty()) {
                data.add(createHeader(header));
                addItems(accounts, data);
            }
            return data;
        });
    }

    public Completable reorder(List<AccountRecord> records) {
        return accountStore.reorder(records).subscribeOn(Schedulers.io());
    }
}
