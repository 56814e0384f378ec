/*
 * Checks category storage through FinanceGraph by counting raw rows in categories and budgets. The
 * first test covers the budget a new subcategory gets for the existing currency, a rename that
 * keeps the parent, and a delete that also marks its budgets deleted. The second test covers the
 * two refusals: a group that still has children, and a category an expense uses.
 */
package ru.quabenix.financialarchitect.category2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.posting.FinanceGraph;
import ru.quabenix.financialarchitect.service.expense.Expense;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryServiceTest {

    /** A category is created under a group with a budget per currency, renamed, and deleted with its budgets. */
    @Test
    public void subcategoryIsSavedMovedAndDeletedWithItsBudgets() throws Exception {
        FinanceGraph f = new FinanceGraph();
        Currency usd = f.currency("USD");
        Category living = f.category("Living", null);
        Category food = f.category("Food", living);
        // USD exists before Food is created, so Food gets exactly one live budget row for USD.
        assertEquals(1, f.count("budgets", "category_id = ? AND currency_id = ? AND delete_time IS NULL", food.getId(), usd.getId()));

        food.setTitle("Groceries");
        f.categories.save(food);
        // A rename must keep parent_id pointing at Living.
        assertEquals(1, f.count("categories", "_id = ? AND title = ? AND parent_id = ?", food.getId(), "Groceries", living.getId()));

        f.categories.delete(food);
        // Delete marks the row with delete_time rather than removing it.
        assertEquals(1, f.count("categories", "_id = ? AND delete_time IS NOT NULL", food.getId()));
        // Every budget of Food is marked deleted along with it.
        assertEquals(0, f.count("budgets", "category_id = ? AND delete_time IS NULL", food.getId()));
    }

    /** A group with subcategories, and a category that operations use, are not deleted. */
    @Test
    public void deleteIsRefusedWhileTheCategoryIsInUse() throws Exception {
        FinanceGraph f = new FinanceGraph();
        Category living = f.category("Living", null);
        Category food = f.category("Food", living);
        // Living still has Food under it, so delete throws before anything is marked.
        assertThrows(Category.SubcategoryExistsException.class, () -> f.categories.delete(living));

        Expense expense = new Expense();
        expense.setAccount(f.account("Cash", f.currency("USD"), 0));
        expense.setCategory(food);
        expense.setDate(new Date());
        expense.setDescription("");
        expense.setAmount(10);
        f.expenses.save(expense).blockingAwait();
        // The saved expense refers to Food, so delete throws CategoryInUseException, and the row
        // stays live as checked below.
        assertThrows(Category.CategoryInUseException.class, () -> f.categories.delete(food));
        assertEquals(1, f.count("categories", "_id = ? AND delete_time IS NULL", food.getId()));
    }
}
