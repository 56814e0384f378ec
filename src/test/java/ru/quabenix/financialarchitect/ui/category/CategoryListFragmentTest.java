/*
 * Robolectric test of the expense category list, opened through Navigator from the main screen's
 * container. It seeds two final categories and one Taxi operation. It then adds a group and a
 * subcategory through the form, renames the subcategory, reorders the list by dragging and deletes
 * entries, checking results both on screen and with raw SQL on the Ledger's database. The order of
 * steps matters: each save reloads the list, so the drag waits until no loader is running.
 * Deletion comes last so that the Travel group still holds Hostel when its deletion is refused.
 */
package ru.quabenix.financialarchitect.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.Ledger;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import ru.quabenix.financialarchitect.ui.Tabs;

@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest {

    /**
     * Add a group and a subcategory, rename, reorder; a group with subcategories is refused,
     * a category with operations is deleted after its operations are moved to the category picked.
     */
    @Test
    public void manageExpenseCategories() {
        Ledger ledger = new Ledger();
        long food = ledger.category("Groceries", 1);
        long taxi = ledger.category("Taxi", 1);
        // The operation id is kept so that, once Taxi is deleted, the test can check which
        // category now holds it.
        long ride = ledger.operation(1, taxi, 3000, Ledger.day(1, 0), "ride");
        MainActivity main = (MainActivity) AndroidHost.launch();
        Navigator.openExpenseCategoryList(main.getSupportFragmentManager().findFragmentById(R.id.container));
        ContainerActivity list = Screens.opened(main);
        Screens.awaitText(list, "Taxi");

        // The floating button opens a blank form; Travel is saved as type 0, a group without a
        // parent.
        list.findViewById(R.id.floating_action_button).performClick();
        save(list, "Travel", 0, null);
        list.findViewById(R.id.floating_action_button).performClick();
        // Hotel is saved as a final category under Travel, chosen in the parent spinner.
        save(list, "Hotel", 1, "Travel");
        Screens.awaitText(list, "Hotel");
        // Tapping an existing row opens the same form filled in. The null parent leaves the
        // spinner as loaded, so after the rename Hostel must still sit under Travel, which the
        // join query checks.
        Screens.click(list, "Hotel");
        save(list, "Hostel", 1, null);
        Screens.awaitText(list, "Hostel");
        assertEquals("Travel", query(ledger, "SELECT p.title FROM categories c JOIN categories p ON p._id = c.parent_id WHERE c.title = 'Hostel'"));

        // each change notice of the saves reloads the rows; the reorder starts once they are in
        Fragment rows = list.getSupportFragmentManager().findFragmentById(R.id.container);
        // Dragging while a reload is still running would act on rows that are about to be
        // replaced.
        Screens.await(() -> !LoaderManager.getInstance(rows).hasRunningLoaders());
        // Menu item 1 is tapped before and after the drag that moves Groceries above Travel. The
        // query then expects Taxi to come ahead of Groceries by position.
        shadowOf(list).clickMenuItem(1);
        Screens.drag(list, "Groceries", R.id.handle, "Travel");
        shadowOf(list).clickMenuItem(1);
        assertEquals("Taxi", query(ledger, "SELECT title FROM categories WHERE _id IN (" + food + "," + taxi + ") ORDER BY position LIMIT 1"));

        // A group that still has a subcategory is not deleted, and the toast asks for its
        // subcategories to be moved.
        delete(list, "Travel");
        assertEquals(list.getString(R.string.moveSubcategories), ShadowToast.getTextOfLatestToast());
        // Taxi has an operation, so deleting it opens a dialog to pick the category that receives
        // it. Groceries is picked, and a confirmation question then follows.
        delete(list, "Taxi");
        Screens.pick(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.category), "Groceries");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.confirm();
        Screens.await(() -> !Screens.shown(list).contains("Taxi"));
        // After the delete, the ride operation must point at Groceries.
        assertEquals(String.valueOf(food), query(ledger, "SELECT category_id FROM operations WHERE _id = " + ride));
    }

    /** Fills the opened category form and saves it; type 0 is a group, 1 a final category. */
    private static void save(Activity list, String title, int type, String parent) {
        // The form is whatever the last tap on the list started.
        ContainerActivity form = Screens.opened(list);
        // Waiting for the title view ensures the form has its views before the fields are filled.
        Screens.await(() -> form.findViewById(R.id.title) != null);
        ((TextView) form.findViewById(R.id.title)).setText(title);
        ((Spinner) form.findViewById(R.id.type)).setSelection(type);
        // pick waits for the parent spinner's rows to load before selecting one.
        if (parent != null) Screens.pick(form.findViewById(R.id.category), parent);
        Screens.menu(form, "save");
        // The save finishes the form, and the test waits for that before the list is used again.
        Screens.await(form::isFinishing);
    }

    /** Long-presses the row and picks Delete (id 3) from its context menu. */
    private static void delete(Activity list, String title) {
        // The row may still be reloading, so its text must be visible before the long press.
        Screens.await(() -> Screens.shown(list).contains(title));
        Tabs.press(list.getWindow().getDecorView(), title, true);
        // Context menu id 3 is Delete; closing the menu afterwards matches what the platform does
        // once an entry is chosen.
        list.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(3));
        list.onContextMenuClosed(null);
    }

    /**
     * Returns the first column of the first row as a string and fails, showing the SQL, when the
     * query returns no row.
     */
    private static String query(Ledger ledger, String sql) {
        try (Cursor c = ledger.db.rawQuery(sql, null)) {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        }
    }
}
