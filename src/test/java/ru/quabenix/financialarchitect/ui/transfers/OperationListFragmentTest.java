/*
 * Tests of an account's operation history and of Operation parcelling. The first test stores
 * operations through the Operation model after launch and opens the history from the "Cash"
 * context menu. It then edits one operation through its form and deletes another, waiting each
 * time for the new total. The second test hand-writes a parcel whose account id matches no row and
 * reads it back through CREATOR.
 */
package ru.quabenix.financialarchitect.ui.transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.quabenix.financialarchitect.ui.Screens.await;
import static ru.quabenix.financialarchitect.ui.Screens.awaitText;
import static ru.quabenix.financialarchitect.ui.Screens.click;
import static ru.quabenix.financialarchitect.ui.Screens.confirm;
import static ru.quabenix.financialarchitect.ui.Screens.contextMenu;
import static ru.quabenix.financialarchitect.ui.Screens.menu;
import static ru.quabenix.financialarchitect.ui.Screens.opened;
import static ru.quabenix.financialarchitect.ui.Screens.shown;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.widget.EditText;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.operation.Operation;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OperationListFragmentTest {

    /** "Account transactions" lists the account's operations with their total. */
    @Test
    public void accountHistoryShowsEditsAndDeletesOperations() throws Exception {
        MainActivity main = (MainActivity) AndroidHost.launch();
        main.selectMenuItem(R.id.accountList);
        // Waiting for "Cash" ensures the default account and categories exist before store looks
        // them up.
        awaitText(main, "Cash");
        // In hundredths: a 30.00 Food expense and a 500.00 Salary income, so the history totals
        // 470.00.
        store(1, "Food", 3000);
        store(0, "Salary", 50000);

        // The history opens in a new ContainerActivity from the account's context menu item.
        contextMenu(main, "Cash", "allOperationList");
        ContainerActivity history = opened(main);
        awaitText(history, "470.00 USD");
        String list = shown(history);
        assertTrue(list, list.contains("-30.00 USD") && list.contains("+500.00 USD"));

        click(history, "Food");
        ContainerActivity edit = opened(history);
        // The form loads the amount after it opens, so the test waits for 30.00 before overwriting
        // it.
        await(() -> ((EditText) edit.findViewById(R.id.amount)).getText().toString().equals("30.00"));
        ((EditText) edit.findViewById(R.id.amount)).setText("40");
        menu(edit, "save");
        // 500 - 40 = 460 once the edited expense is saved.
        awaitText(history, "460.00 USD");

        contextMenu(history, "Salary", "delete");
        confirm();
        // With Salary deleted, only the 40.00 expense is left, so the total becomes -40.00.
        awaitText(history, "-40.00 USD");
        await(() -> !shown(history).contains("Salary"));
    }

    /** An operation whose account is not found is still read from a parcel. */
    @Test
    public void operationOfMissingAccountIsReadFromParcel() {
        Parcel parcel = Parcel.obtain();
        // Written in the order of Operation.writeToParcel: id, type, date, amount, comment,
        // category and an account id that no account has.
        parcel.writeLong(0);
        parcel.writeByte((byte) 1);
        parcel.writeLong(new Date().getTime());
        parcel.writeLong(3000);
        parcel.writeString("");
        parcel.writeLong(0);
        parcel.writeLong(999999);
        // The position must be rewound before reading, or createFromParcel would start past the
        // data.
        parcel.setDataPosition(0);

        Operation read = Operation.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The id survives the read even though getAccount finds no account for it.
        assertEquals(Long.valueOf(999999), read.getAccountId());
        assertNull(read.getAccount());
    }

    /** Stores an operation of the default account "Cash" in the named default category. */
    private static void store(int type, String category, long amount) throws Exception {
        // Operation is built on the application context and written with save, the same way the
        // app stores it.
        Context context = RuntimeEnvironment.getApplication();
        Operation operation = new Operation(context);
        operation.setType((byte) type);
        operation.setAccountId(id(context, "accounts", "Cash"));
        operation.setCategoryId(id(context, "categories", category));
        operation.setAmount(amount);
        operation.setDate(new Date());
        operation.setComment("");
        operation.save();
    }

    /** The app's content provider answers every row of a table, so the id is looked up in the database. */
    private static Long id(Context context, String table, String title) {
        // Table names are concatenated into the query, and the title is bound as an argument.
        // try-with-resources closes the cursor.
        try (Cursor c = AppDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT _id FROM " + table + " WHERE title = ?", new String[]{title})) {
            // The moveToFirst result is not checked, so a title with no row makes getLong throw.
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
