/*
 * Maps expenses onto stored Operation rows whose type is 1, and back again. When rows are read,
 * createContext fetches the accounts and categories they refer to into an ExpenseLookup.
 * fillFromEntity then takes the objects from those maps, so each loaded Expense arrives with its
 * references resolved. Writing goes through toRecord, which stamps type 1 and copies the fields
 * across.
 */
package ru.quabenix.financialarchitect.service.expense;

import android.content.Context;

import java.util.Map;

import ru.quabenix.financialarchitect.service3.EntryMap;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.operation.Operation;
import ru.quabenix.financialarchitect.newcore.db.EntityRepository;

public class ExpenseDao extends EntityRepository<Expense, Operation, ExpenseDao.ExpenseLookup> {

    private final EntryMap accountDao;
    private final CategoryDao categoryDao;

    public ExpenseDao(Context context, EntryMap accountDao, CategoryDao categoryDao) {
        super(context, Operation.class);
        this.accountDao = accountDao;
        this.categoryDao = categoryDao;
    }

    /**
     * Every query built through this method returns only expense rows.
     */
    @Override
    protected QueryBuilder2<?, Operation> query() {
        return super.query().whereEquals("type", (byte) 1);
    }

    // Looks at operations of every type, not only expenses
    public boolean hasAccount(Record account) {
        return super.query()
                .whereEquals("accountId", account.getId())
                .exists();
    }

    // Looks at operations of every type, not only expenses
    public boolean hasCategory(Category category) {
        return super.query()
                .whereEquals("categoryId", category.getId())
                .exists();
    }

    /**
     * Looks up a reference only when its object is missing but its id is set. If the id is not
     * found, the map gives null, and setAccount or setCategory then clears the id as well.
     */
    public void resolveReferences(Expense expense) {
        Long accountId = expense.getAccountId();
        if (expense.getAccount() == null && accountId != null) {
            expense.setAccount(accountDao.getEntries(accountId).get(accountId));
        }
        Long categoryId = expense.getCategoryId();
        if (expense.getCategory() == null && categoryId != null) {
            expense.setCategory((Category) categoryDao.findMapById(categoryId).get(categoryId));
        }
    }

    @Override
    protected void fillFromEntity(Expense model, Operation entity, ExpenseLookup context) {
        model.setId(entity.getId());
        model.setDate(entity.getDate());
        model.setAmount(entity.getAmount());
        model.setDescription(entity.getComment());
        model.setAccount(context.accountsById.get(entity.getAccountId()));
        model.setCategory(context.categoriesById.get(entity.getCategoryId()));
    }

    /**
     * A null entity means many rows are being loaded, so all accounts and categories are fetched.
     * For a single row, only its own account and category ids are looked up.
     */
    @Override
    protected ExpenseLookup createContext(Operation entity) {
        ExpenseLookup lookup = new ExpenseLookup();
        lookup.accountsById = entity == null ? accountDao.getAllEntries() : accountDao.getEntries(entity.getAccountId());
        lookup.categoriesById = entity == null ? categoryDao.findAllById() : categoryDao.findMapById(entity.getCategoryId());
        return lookup;
    }

    @Override
    protected Expense newEntity() {
        return new Expense();
    }

    /**
     * Takes the account id from getAccount(), so the account object must be set. An Expense that
     * carries only accountId, such as one just read from a Parcel, needs resolveReferences first.
     */
    @Override
    protected Operation toRecord(Expense model) {
        Operation expense = new Operation(context);
        expense.setId(model.getId());
        expense.setType((byte) 1);
        expense.setDate(model.getDate());
        expense.setAmount(model.getAmount());
        expense.setComment(model.getDescription());
        expense.setCategoryId(model.getCategoryId());
        expense.setAccountId(model.getAccount().getId());

        return expense;
    }

    static class ExpenseLookup {
        Map<Long, Record> accountsById;
        Map<Long, Category> categoriesById;
    }
}
