/*
 * Tests RuleProvider parsers. Each exposes named handlers that turn a MessageDetails into a
 * JSONObject of operation fields, or into null when the text does not fit. Tests call one handler
 * by name, so each case covers one rule of one parser. The rules covered are amounts in
 * hundredths, account names built from a parser prefix and the card mask, dates and comments taken
 * from the text, and a year inferred from the timestamp. A plain Application is configured so the
 * parsers run without the app's own startup.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RuleProviderParsersTest {

    /**
     * Applies the named handler to details that hold only the text, with no timestamp.
     */
    private static JSONObject handle(RuleProvider parser, String handler, String text) throws Exception {
        MessageDetails details = new MessageDetails();
        details.setText(text);
        return parser.getHandlers().get(handler).apply(details);
    }

    @Test
    public void beelinePurchaseBecomesExpenseOfThatCard() throws Exception {
        JSONObject json = handle(new BeelineParser(), "expense",
                "Карта ***1234 01.02.21 10:15. Покупка 1 250.50 RUB MAGNIT Доступно: 10 000.00 RUB");
        // "1 250.50", with a space for thousands and a dot for decimals, gives 125050, and the
        // balance "10 000.00" gives 1000000.
        assertEquals(125050L, json.getLong("amount"));
        assertEquals("RUB", json.getString("currencyName"));
        assertEquals("BEELINE ***1234", json.getString("accountName"));
        assertEquals(1000000L, json.getLong("accountBalance"));
        assertEquals(0, json.getJSONArray("operations").getInt(0));
    }

    @Test
    public void beelineTextOfAnotherShapeIsNotParsed() throws Exception {
        // Text of another shape gives null rather than an empty object.
        assertNull(handle(new BeelineParser(), "expense", "Ваш баланс 100 RUB"));
    }

    @Test
    public void mtBankMultiLinePurchaseIsJoinedBeforeMatching() throws Exception {
        // The lines are joined before the rule runs, so fields spread over four lines still match;
        // the category is the shop name up to the comma.
        JSONObject json = handle(new MtBankSmsParser(), "expense2",
                "KARTA 5*1234\n2024-03-05 14:30:00\nOPLATA 12.50 BYN SHOP, MINSK\nOSTATOK 100.00 BYN");
        assertEquals(1250L, json.getLong("amount"));
        assertEquals("MTBANK 5*1234", json.getString("accountName"));
        assertEquals("SHOP", json.getString("categoryName"));
    }

    @Test
    public void kiwiPurchaseTakesTheDateAndShopFromTheText() throws Exception {
        JSONObject json = handle(new KiwiParser(), "expense",
                "Pokupka po karte Sovest 1234***5678 na 1 500.00RUB. Ostatok 8 500.00RUB; 05.03.2024; 14:30:00. SHOP");
        assertEquals(150000L, json.getLong("amount"));
        assertEquals("Kiwi 1234***5678", json.getString("accountName"));
        // Only midnight of the date in the text is expected, so the time of day in the text is not
        // part of the stored date.
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy").parse("05.03.2024").getTime(), json.getLong("date"));
        assertEquals("SHOP", json.getString("comment"));
    }

    @Test
    public void fortebankTransferWithCommaDecimalsIsParsed() throws Exception {
        JSONObject json = handle(new FortebankTransferParser(), "transfer",
                "05.03.2024 14:30, internet perevod na summu 1250,50 KZT so scheta 123 na kartu ***1234");
        // "1250,50", with a comma for decimals, gives 125050.
        assertEquals(125050L, json.getLong("amount"));
        assertEquals("FORTEBANK ***1234", json.getString("toAccountName"));
    }

    @Test
    public void smpBankTopUpIsNotAlsoAWithdrawal() throws Exception {
        MessageDetails topUp = new MessageDetails();
        topUp.setText("14:30:00 *1234 Пополнение 500.00руб. Баланс: 1500.00руб.");
        topUp.setTimestamp(new java.util.Date(1_700_000_000_000L));
        SmpBankParser parser = new SmpBankParser();
        // The same text goes to two handlers: the income handler reads 500.00 as 50000, and the
        // withdraw handler returns null for it.
        assertEquals(50000L, parser.getHandlers().get("incomeTransfer").apply(topUp).getLong("amount"));
        assertNull(parser.getHandlers().get("withdraw").apply(topUp));
    }

    @Test
    public void telecardCreditOfLateDecemberReceivedInJanuaryKeepsItsYear() throws Exception {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd.MM.yyyy");
        MessageDetails details = new MessageDetails();
        details.setText("*1234 Зачисление 500.00р 30.12 23:50 IVANOV Доступно 1000.00р");
        // The text gives only day and month. A late-December credit received early in January must
        // take the previous year, not the year of receipt.
        details.setTimestamp(format.parse("02.01.2024"));
        JSONObject json = new TelecardParser().getHandlers().get("incomeTransfer3").apply(details);
        assertEquals(format.parse("30.12.2023").getTime(), json.getLong("date"));
    }
}
