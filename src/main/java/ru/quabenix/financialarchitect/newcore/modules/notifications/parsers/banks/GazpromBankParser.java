/*
 * Reads one GazpromBank message shape, after newlines are flattened to spaces, into a single data
 * set. A zero amount returns null. Otherwise the handler fills an IncomeNotification for the
 * masked account and a TransactionNotification into that same account. Both carry the parsed
 * amount, the two captured currencies and the message's receive time.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class GazpromBankParser extends AbstractTransactionParser {

    public GazpromBankParser() {
        super("GazpromBank");
        setCategories("ru.gazprombank.android.mobilebank.app");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("\u0413\u0430\u0437\u043f\u0440\u043e\u043c\u0431\u0430\u043d\u043a\\s(\\*\\w+)\\s\u041f\u043e\u043b\u0443\u0447\u0435\u043d\\s\u043f\u0435\u0440\u0435\u0432\u043e\u0434\\s([\\d\\s]+\\.*\\d*)\\s*(\\w{3}|\\S)\\s.*\\s\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u043e\\s.*[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    // Spaces may separate the amount from the currency, and the amount group also
                    // takes spaces. So "1 500 RUB" captures "1 500 ", and trim drops the trailing
                    // space.
                    long amount = parseDecimal(m.group(2).trim());
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    String account = withPrefix(m.group(1));
                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(msg.getReceivedAt().getTime());
                    income.setAmount(amount);
                    income.setCurrencyName(m.group(3));
                    income.setAccountCurrencyName(m.group(4));
                    income.setAccountName(account);

                    // The transfer sets only the target account, the one named by group 1. No
                    // source account or comment is set, and the income gets no category.
                    TransactionNotification transfer = holder.getOrCreate(TransactionNotification.class);
                    transfer.setDate(msg.getReceivedAt().getTime());
                    transfer.setAmount(amount);
                    transfer.setCurrencyName(m.group(3));
                    transfer.setAccountCurrencyName(m.group(4));
                    transfer.setToAccountName(account);
                    return result;
                })
        };
    }
}
