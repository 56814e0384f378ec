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

    private static JSONObject handle(RuleProvider parser, String handler, String text) throws Exception {
        MessageDetails details = new MessageDetails();
        details.setText(text);
        return parser.getHandlers().get(handler).apply(details);
    }

    @Test
    public void beelinePurchaseBecomesExpenseOfThatCard() throws Exception {
        JSONObject json = handle(new BeelineParser(), "expense",
                "Карта ***1234 01.02.21 10:15. Покупка 1 250.50 RUB MAGNIT Доступно: 10 000.00 RUB");
        assertEquals(125050L, json.getLong("amount"));
        assertEquals("RUB", json.getString("currencyName"));
        assertEquals("BEELINE ***1234", json.getString("accountName"));
        assertEquals(1000000L, json.getLong("accountBalance"));
        assertEquals(0, json.getJSONArray("operations").getInt(0));
    }

    @Test
    public void beelineTextOfAnotherShapeIsNotParsed() throws Exception {
        assertNull(handle(new BeelineParser(), "expense", "Ваш баланс 100 RUB"));
    }

    @Test
    public void mtBankMultiLinePurchaseIsJoinedBeforeMatching() throws Exception {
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
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy").parse("05.03.2024").getTime(), json.getLong("date"));
        assertEquals("SHOP", json.getString("comment"));
    }
}
