/*
 * Checks that bank messages handed to AndroidParseService end up as stored notifications with
 * parsed operations, for signed-in users with and without an active subscription. Each test resets
 * device state, starts its own ApiServer and signs in through ProHost, which returns the
 * MainActivity. deliver() enqueues the messages and runs the parse work via SmsCaptureTest.parse.
 * It then reads back everything stored from epoch to one second after the fixed receive time,
 * through the activity's notificationProcessor. Operations are picked out by the sender address,
 * which the helper stores in the message body.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import dagger.Lazy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.Operation;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessor;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsCaptureTest;
import ru.quabenix.financialarchitect.subscription2.ProHost;
import ru.quabenix.financialarchitect.ui.MainActivity;
import server.ApiServer;

/** Bank messages handed to the parse service become stored operations (Pro). */
@RunWith(RobolectricTestRunner.class)
public class AndroidParseServiceTest {
    /**
     * Fixed receive time of every test message; the load range in deliver ends 1000 ms after it.
     */
    private static final long RECEIVED = 1_700_000_000_000L;
    private ApiServer server;
    private MainActivity main;

    @Before
    public void startServer() {
        // Runs before this test's server starts and before any sign-in.
        ProHost.freshDevice();
        server = ApiServer.start(0);
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new user signs in; with paid, the test's own call first sets the user's subscription active. */
    private void signIn(boolean paid) {
        // Paid: a user with "enabled", "admin" and 30 ProHost.DAY units. Unpaid: nulls and zero.
        // Both land on the home menu item.
        main = ProHost.signIn(paid ? ProHost.user(server, "enabled", "admin", 30 * ProHost.DAY) : ProHost.user(server, null, null, 0), R.id.home);
    }

    /**
     * Sender is always "SMS"; the address goes into the body and the text into the subtext, which
     * is how operation() and the assertions find each message.
     */
    private static NotificationMessage sms(String address, String text) {
        NotificationMessage message = new NotificationMessage();
        message.setSender("SMS");
        message.setBody(address);
        message.setSubtext(text);
        message.setReceivedAt(new Date(RECEIVED));
        return message;
    }

    /** Hands the messages to the parse service as the SMS receiver does; returns what is stored. */
    private List<StoredNotification> deliver(NotificationMessage... messages) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Copies the varargs into a mutable list before enqueuing.
        AndroidParseService.enqueue(app, new ArrayList<>(Arrays.asList(messages)), false);
        // Runs the queued parse work so that results are stored before they are read back.
        SmsCaptureTest.parse(app);
        // The processor is a private Lazy field of MainActivity, read by reflection; Lazy.get()
        // returns the same instance on every call.
        Lazy<NotificationProcessor> processor = ReflectionHelpers.getField(main, "notificationProcessor");
        // The range from epoch to RECEIVED plus 1 s covers every test message; blockingFirst waits
        // for the first emitted list.
        return processor.get().loadNotifications(new DateRange(new Date(0), new Date(RECEIVED + 1000))).blockingFirst();
    }

    /**
     * Returns the first operation of the given type among stored items whose body equals the
     * address. If there is none, it throws with the type and address named, so a missed parse
     * fails with a readable message.
     */
    private static <T extends Operation> T operation(List<StoredNotification> stored, String address, Class<T> type) {
        for (StoredNotification item : stored) {
            if (address.equals(item.getMessage().getBody())) {
                for (Operation operation : item.getOperationDataContainer().getOperationDataList()) {
                    if (type.isInstance(operation)) return type.cast(operation);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " from " + address);
    }

    @Test
    public void paidUsersBankMessagesOfBothParserFamiliesAreStoredAsTheirOperations() throws Exception {
        signIn(true);
        List<StoredNotification> stored = deliver(
                sms("Alfa-Bank", "-1 250,50 RUR. MAGNIT\nОстаток: 10 000,00 RUR. **1234"),
                sms("BankSPB", "Исполнен перевод через СБП. Счёт *8816. Сумма 500.00RUR. Получатель Иван И. 24.01.2024 14:50"),
                sms("URALSIB", "Pokupka 250.00 RUR. Karta *4321, PYATEROCHKA, 05.03.24 14:30. Ostatok 1000.00 RUR"),
                sms("PSB", "*5678 Покупка 300,00₽ APTEKA Доступно 9700,00₽"));
        // One stored item per message, covering both parser families.
        assertEquals(4, stored.size());

        ExpenseNotification alfa = operation(stored, "Alfa-Bank", ExpenseNotification.class);
        // Amounts are in hundredths: "1 250,50", with a space for thousands and a comma for
        // decimals, becomes 125050.
        assertEquals(125050L, alfa.getAmount());
        assertEquals("RUR", alfa.getCurrencyName());
        assertEquals("ALFABANK **1234", alfa.getAccountName());
        // This text carries no date, so the operation takes the receive time.
        assertEquals(Long.valueOf(RECEIVED), alfa.getDate());
        assertEquals("MAGNIT", alfa.getComment());

        TransactionNotification spb = operation(stored, "BankSPB", TransactionNotification.class);
        assertEquals(50000L, spb.getAmount());
        assertEquals("BankSPB *8816", spb.getAccountName());
        assertEquals("BankSPB *8816 Иван И", spb.getToAccountName());
        assertEquals("Иван И", spb.getComment());

        ExpenseNotification uralsib = operation(stored, "URALSIB", ExpenseNotification.class);
        assertEquals(25000L, uralsib.getAmount());
        assertEquals("URALSIB *4321", uralsib.getAccountName());
        // A date in the text wins over the receive time; it is read in the default time zone as
        // dd.MM.yy HH:mm.
        assertEquals(Long.valueOf(new java.text.SimpleDateFormat("dd.MM.yy HH:mm").parse("05.03.24 14:30").getTime()), uralsib.getDate());
        assertEquals("PYATEROCHKA", uralsib.getComment());

        ExpenseNotification psb = operation(stored, "PSB", ExpenseNotification.class);
        assertEquals(30000L, psb.getAmount());
        // The currency is kept as the symbol found in the text, not turned into a code.
        assertEquals("₽", psb.getCurrencyName());
        assertEquals("PSB *5678", psb.getAccountName());
    }

    @Test
    public void unknownSenderIsLeftAloneUnmatchedTextIsKeptAndARepeatIsProcessedOnce() throws Exception {
        signIn(true);
        NotificationMessage purchase = sms("PSB", "*5678 Покупка 300,00₽ APTEKA Доступно 9700,00₽");
        List<StoredNotification> stored = deliver(
                sms("SHOP-PROMO", "*5678 Покупка 300,00₽ APTEKA Доступно 9700,00₽"),
                sms("Alfa-Bank", "Ваш кредитный лимит 50 000 RUR одобрен"),
                purchase, purchase);
        // Four messages give two stored items. The unknown sender is not stored, the unmatched
        // bank text is stored without operations, and the repeated purchase is stored once.
        assertEquals(2, stored.size());
        for (StoredNotification item : stored) {
            if ("Alfa-Bank".equals(item.getMessage().getBody())) assertNull(item.getOperationDataContainer());
            else assertEquals("PSB", item.getMessage().getBody());
        }
    }

    @Test
    public void unpaidUsersMessageIsLeftUnprocessed() throws Exception {
        signIn(false);
        // Without an active subscription, nothing is stored.
        assertTrue(deliver(sms("PSB", "*5678 Покупка 300,00₽ APTEKA Доступно 9700,00₽")).isEmpty());
    }
}
