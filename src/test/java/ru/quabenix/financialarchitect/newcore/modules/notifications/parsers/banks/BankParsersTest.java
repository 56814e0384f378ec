/*
 * Tests regex parsers built on AbstractTransactionParser by calling findMatch on a
 * NotificationMessage. The message's subtext holds the text and its receive time is fixed. A match
 * yields a ParseResult of data sets, each holding a list of operations such as
 * ExpenseNotification, TransactionNotification and IncomeNotification; most tests read the first
 * operation of the first set. Cases cover number formats, card naming, the operation type a text
 * produces, a recognised text that books nothing, a text that gives null, and transfers that yield
 * an expense plus a transfer.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/** Rules of the regex parser family (AbstractTransactionParser + MessagePattern). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BankParsersTest {

    /**
     * The sender "SMS" and the fixed receive time go with every message; the receive time becomes
     * the operation date when the text has none.
     */
    private static ParseResult parse(AbstractTransactionParser parser, String text) throws Exception {
        NotificationMessage message = new NotificationMessage();
        message.setSender("SMS");
        message.setSubtext(text);
        message.setReceivedAt(new Date(1_700_000_000_000L));
        return parser.findMatch(message);
    }

    /**
     * Casts the first operation of the first data set; it throws if the result is null or has no
     * sets.
     */
    private static ExpenseNotification expense(ParseResult result) {
        return (ExpenseNotification) result.getDataSets().get(0).getOperationDataList().get(0);
    }

    @Test
    public void alfaReadsCommaDecimalsAndNamesTheCardTheSameWhateverMaskSign() throws Exception {
        // The two texts differ in the mask sign before the card digits, and both must give the
        // same account name.
        ExpenseNotification dotted = expense(parse(new AlfaBankParser(),
                "-1 250,50 RUR. MAGNIT\nОстаток: 10 000,00 RUR. ··1234"));
        ExpenseNotification starred = expense(parse(new AlfaBankParser(),
                "-75,00 RUR. KOFE\nОстаток: 9 925,00 RUR. **1234"));
        assertEquals(125050L, dotted.getAmount());
        assertEquals("RUR", dotted.getCurrencyName());
        assertEquals("MAGNIT", dotted.getCategoryName());
        assertEquals(Long.valueOf(1_700_000_000_000L), dotted.getDate());
        // The dotted mask becomes two stars in the account name.
        assertEquals("ALFABANK **1234", dotted.getAccountName());
        assertEquals(dotted.getAccountName(), starred.getAccountName());
    }

    @Test
    public void tinkoffTitleLineBecomesTheCategoryOfThePurchase() throws Exception {
        // The first line of the text becomes the category.
        ExpenseNotification purchase = expense(parse(new TinkoffParser(),
                "MAGNIT\nПокупка на 500.00 ₽, кафе. Карта *1234\nДоступно 9 500.00 ₽"));
        assertEquals(50000L, purchase.getAmount());
        assertEquals("MAGNIT", purchase.getCategoryName());
        assertEquals("TINKOFF *1234", purchase.getAccountName());
    }

    @Test
    public void tinkoffExecutedPaymentKeepsCommaKopecks() throws Exception {
        TransactionNotification payment = (TransactionNotification) parse(new TinkoffParser(),
                "Исполнен платеж 150,00 RUB, МТС.").getDataSets().get(0).getOperationDataList().get(0);
        // "150,00" gives 15000, so comma kopecks are kept.
        assertEquals(15000L, payment.getAmount());
    }

    @Test
    public void vtbDeclinedPaymentIsRecognisedButDescribesNoOperation() throws Exception {
        ParseResult declined = parse(new VtbSmsParser(), "ВТБ-Онлайн: оплата отклонена");
        // Matched with no data sets means the text is recognised but books nothing; the code
        // message instead gives null.
        assertTrue(declined.isMatched());
        assertTrue(declined.getDataSets().isEmpty());
        assertNull(parse(new VtbSmsParser(), "ВТБ-Онлайн: код 1234"));
    }

    @Test
    public void bcsTransferBetweenAccountsKeepsCommaKopecks() throws Exception {
        ParseResult result = parse(new BcsBankParser(),
                "БКС Банк Перевод 1 250,50 ₽ между счетами. Доступно: 10 000,00 ₽");
        TransactionNotification transfer =
                (TransactionNotification) result.getDataSets().get(0).getOperationDataList().get(0);
        assertEquals(125050L, transfer.getAmount());
    }

    @Test
    public void avangardPurchaseOfAThousandOrMoreKeepsItsThousands() throws Exception {
        ExpenseNotification purchase = expense(parse(new AvangardNotificationParser(),
                "POKUPKA MAGNIT 1 250.00 RUR, CARD*1234 VISA BAL 10 000.00 RUR 05.03.24 14:20 END"));
        // "1 250.00" gives 125000, so the space-separated thousands are kept.
        assertEquals(125000L, purchase.getAmount());
        assertEquals("MAGNIT", purchase.getCategoryName());
    }

    @Test
    public void gazpromTransferKeepsTheKopecksOfItsAmount() throws Exception {
        IncomeNotification income = (IncomeNotification) parse(new GazpromBankParser(),
                "Газпромбанк *1234 Получен перевод 1 500.55 RUB от Иван И. Доступно 10 000.00 RUB")
                .getDataSets().get(0).getOperationDataList().get(0);
        // "1 500.55" gives 150055.
        assertEquals(150055L, income.getAmount());
        assertEquals("RUB", income.getCurrencyName());
    }

    @Test
    public void yandexMoneyNoticeOfTwoTransfersBooksBothAmounts() throws Exception {
        IncomeNotification income = (IncomeNotification) parse(new YandexMoneyParser(),
                "2 перевода для 4100123 100 ₽ 200 ₽").getDataSets().get(0).getOperationDataList().get(0);
        // Two amounts in one notice, 100 and 200, are summed into one income of 30000 hundredths.
        assertEquals(30000L, income.getAmount());
    }

    @Test
    public void monobankDepositInterestIsAnIncome() throws Exception {
        ParseResult result = parse(new MonobankParser(), "\ud83d\udcb0 12.34\u20b4\nПроценти по депозиту");
        assertTrue(result.getDataSets().get(0).getOperationDataList().get(0) instanceof IncomeNotification);
        // "12.34" gives 1234, and the operation is an IncomeNotification.
        assertEquals(1234L, ((IncomeNotification) result.getDataSets().get(0).getOperationDataList().get(0)).getAmount());
    }

    @Test
    public void rshbTransferOfAThousandOrMoreKeepsItsThousands() throws Exception {
        ExpenseNotification transfer = expense(parse(new RshbNotificationParser(),
                "РСХБ Перевод Иванову И. 1 500.00 RUB со счёта *5678 в РСХБ успешно завершен. "
                        + "Идентификатор операции 123. Комиссия 0 RUB"));
        assertEquals(150000L, transfer.getAmount());
        // The category is the recipient name from the text, including its trailing dot.
        assertEquals("Иванову И.", transfer.getCategoryName());
    }

    @Test
    public void transfersOutOfACardTakeTheCardAsTheirSource() throws Exception {
        // Each parser must yield an expense at index 0 and a transfer at index 1 of the first data
        // set; the transfer shares the card's account name and has no target account.
        for (ParseResult result : new ParseResult[]{
                parse(new MegafonBankParser(), "Перевод 500.00 RUB комиссия 0.00 с карты **1234 05.03.24 Иванов И. Доступно: 1000.00 RUB"),
                parse(new UkrsibParser(), "Perekaz: 05.03.2024 14:20 z kartky 1234**5678 na sumu 250.00UAH. Komisiia banku 0.00UAH. Dostupno 1000.00UAH.")}) {
            ExpenseNotification expense = expense(result);
            TransactionNotification transfer =
                    (TransactionNotification) result.getDataSets().get(0).getOperationDataList().get(1);
            assertEquals(expense.getAccountName(), transfer.getAccountName());
            assertNull(transfer.getToAccountName());
        }
    }

    @Test
    public void asbCashWithdrawalInAnotherCurrencyKeepsBothCurrencies() throws Exception {
        TransactionNotification withdrawal = (TransactionNotification) parse(new AsbByParser(),
                "Снятие наличных 100.00 USD, УСПЕШНО Карта (#1234) Остаток: 500.00 BYN 5 мар 2024 14:20")
                .getDataSets().get(0).getOperationDataList().get(0);
        // The amount and its currency come from the withdrawn sum, and the account currency from
        // the balance, so the two can differ; no target account is set.
        assertEquals(10000L, withdrawal.getAmount());
        assertEquals("USD", withdrawal.getCurrencyName());
        assertEquals("BYN", withdrawal.getAccountCurrencyName());
        assertNull(withdrawal.getToAccountName());
    }
}
