/*
 * Maps credits between the CreditRecord model and Credit database rows on top of EntityRepository.
 * createContext loads the currency and category lookup maps, fillFromEntity copies a row into a
 * record and resolves its ids through them, and toRecord copies back for writes. applyPayment
 * changes the stored totals with one SQL update and then notifies listeners of the credits table.
 */
package ru.quabenix.financialarchitect.debts.credit;

import android.content.Context;

import java.util.Map;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.database.QueryBuilder3;
import ru.quabenix.financialarchitect.model.data.Credit;
import ru.quabenix.financialarchitect.item.ItemDao;
import ru.quabenix.financialarchitect.newcore.db.EntityRepository;

public class CreditDao extends EntityRepository<CreditRecord, Credit, CreditDao.Caches> {
    private final ItemDao categoryStore;
    private final CategoryDao bankStore;

    public CreditDao(Context context, ItemDao categoryStore, CategoryDao bankStore) {
        super(context, Credit.class);
        this.categoryStore = categoryStore;
        this.bankStore = bankStore;
    }

    /**
     * Adds an open_date ordering to the base query; findByCategory builds from super.query() and
     * so does not get this ordering.
     */
    @Override
    protected QueryBuilder2<?, Credit> query() {
        QueryBuilder3 result = super.query();
        result.setOrderBy(false, "open_date");
        return (QueryBuilder2) result;
    }

    /**
     * Adds amout to paid_sum and subtracts it from debt_remain in one UPDATE, so a negative amount
     * reverses a payment. Example: paid_sum 1000, debt_remain 4000, amout 250 gives 1250 and 3750.
     * The passed record is not changed here; CreditService mirrors the change on it.
     */
    public void applyPayment(CreditRecord creditCard, long amout) {
        AppDatabaseHelper.getInstance(context).getWritableDatabase().execSQL("UPDATE credits SET " +
                "paid_sum = paid_sum + " + amout +
                ", debt_remain = debt_remain - " + amout + ", " +
                "update_time = " + System.currentTimeMillis() + " WHERE _id = " + creditCard.getId());
        QueryBuilder.notifyChanged(context, "credits", "init-sync");
    }

    /**
     * Returns the first credit whose category_id equals the category's id, as a CreditRecord, or
     * null when no credit uses that category.
     */
    public CreditRecord findByCategory(Category category) {
        Credit row = (Credit) ((QueryBuilder2) super.query()
                .whereEquals("category_id", category.getId()))
                .first();
        return row == null ? null : toEntity(row);
    }

    /**
     * Each pairing here mirrors toRecord, so a record read and saved again keeps its values.
     * setBank also sets bankId from the looked-up Currency, so a currency id missing from the map
     * leaves both bank and bankId null; likewise for category and categoryRef.
     */
    @Override
    protected void fillFromEntity(CreditRecord creditCard, Credit row, Caches caches) {
        creditCard.setCreditId(row.getId());
        creditCard.setTitle(row.getTitle());
        creditCard.setOpenDate(row.getOpenDate());
        creditCard.setCloseDate(row.getCloseDate());
        creditCard.setPrincipal(row.getCreditSum());
        creditCard.setPaid(row.getDebtSum());
        creditCard.setInterest(row.getCreditCost());
        creditCard.setCategoryIdBox(row.getMonthlyPayment());
        creditCard.setPaidSum(row.getPaidSum());
        creditCard.setDebtRemain(row.getDebtRemain());
        creditCard.setBank(caches.banks.get(row.getCurrencyId()));
        creditCard.setCategory(caches.categories.get(row.getCategoryId()));
    }

    /**
     * With a null row both stores return complete id maps; otherwise only the entries for that
     * row's currency and category ids are loaded.
     */
    @Override
    protected Caches createContext(Credit row) {
        Caches caches = new Caches();
        caches.banks = row == null ? categoryStore.findAllById() : categoryStore.findMapById(row.getCurrencyId());
        caches.categories = row == null ? bankStore.findAllById() : bankStore.findMapById(row.getCategoryId());
        return caches;
    }

    @Override
    protected CreditRecord newEntity() {
        return new CreditRecord();
    }

    @Override
    protected Credit toRecord(CreditRecord creditCard) {
        Credit credit = new Credit(context);
        credit.setId(creditCard.getId());
        credit.setTitle(creditCard.getTitle());
        credit.setOpenDate(creditCard.getOpenDate());
        credit.setCloseDate(creditCard.getCloseDate());
        credit.setCreditSum(creditCard.getPrincipal());
        credit.setDebtSum(creditCard.getPaid());
        credit.setCreditCost(creditCard.getInterest());
        credit.setMonthlyPayment(creditCard.getCategoryIdBox());
        credit.setPaidSum(creditCard.getPaidSum());
        credit.setDebtRemain(creditCard.getDebtRemain());
        credit.setCurrencyId(creditCard.getBankId());
        credit.setCategoryId(creditCard.getCategoryRef());
        return credit;
    }

    static class Caches {
        Map<Long, Currency> banks;
        Map<Long, Category> categories;
    }
}
