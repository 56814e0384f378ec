/*
 * Edits the budget amounts of one category, one amount per currency. The constructor reads the
 * "id" argument and runs the item query at once, so loading happens synchronously while the editor
 * is built. loadCursor fills the title, the amounts and the currency titles keyed by each row's
 * _id. populateViews then adds one editable row per currency through the form fragment. save reads
 * the values back only from those views, so it must come after populateViews. It writes them with
 * ItemRequests.updateValues, notifies budget observers and closes the activity.
 */
package ru.quabenix.financialarchitect.ui.budget;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountEditView;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.provider.loaders.ItemRequests;
import ru.quabenix.financialarchitect.ui.UiHelper;

@SuppressLint("UseSparseArrays")
class BudgetEditor {

    private final Map<Long, AmountEditView> amountViews = new HashMap<>();
    private String categoryTitle = "";
    private final Map<Long, Long> amounts = new HashMap<>();
    /**
     * Insertion-ordered, so the amount rows appear in query order; amounts is only looked up by
     * key, so its order does not matter.
     */
    private final Map<Long, String> currencyTitles = new LinkedHashMap<>();

    private final Long categoryId;
    private final Context context;
    private final BudgetFormFragment fragment;

    BudgetEditor(BudgetFormFragment fragment) {
        Bundle args = fragment.getArguments();
        context = fragment.getContext();
        this.fragment = fragment;
        // With no arguments, or no "id" key (Bundle.getLong defaults to 0), the editor works on
        // category 0.
        categoryId = (args == null) ? 0 : args.getLong("id");
        Cursor c = ItemRequests.queryItem(context, categoryId,
                "_id",
                "amount",
                "category",
                "currencyTitle",
                "category_position");
        loadCursor(c);
    }

    private void loadCursor(Cursor c) {
        if (c == null) {
            UiHelper.reportError(context, "Budget::one cursor null.\nCategoryId:" + categoryId);
        } else {
            // Every row overwrites categoryTitle, so the title comes from the last row; a null
            // category gives the total label.
            while (c.moveToNext()) {
                int titleIdx = c.getColumnIndex("category");
                categoryTitle = c.isNull(titleIdx) ? fragment.getString(R.string.total) : c.getString(titleIdx);
                long _id = c.getLong(c.getColumnIndex("_id"));
                amounts.put(_id, c.getLong(c.getColumnIndex("amount")));
                currencyTitles.put(_id, c.getString(c.getColumnIndex("currencyTitle")));
            }
            // The cursor is closed here once read; a null cursor is only reported and leaves all
            // maps empty.
            c.close();
        }
    }

    public void populateViews(TextView titleView) {
        titleView.setText(categoryTitle);
        for (Map.Entry<Long, String> entry : currencyTitles.entrySet()) {
            Long currencyId = entry.getKey();
            AmountEditView amountView = fragment.addAmountRow(entry.getValue(), amounts.get(currencyId));
            amountViews.put(currencyId, amountView);
        }
    }

    public void save() {
        // This local map holds the edited values and shadows the field, which still holds the
        // values as loaded.
        Map<Long, Long> amounts = new HashMap<>();
        for (Map.Entry<Long, AmountEditView> entry : amountViews.entrySet()) {
            amounts.put(entry.getKey(), entry.getValue().getAmount());
        }

        boolean ok = ItemRequests.updateValues(context, categoryId == null ? 0 : categoryId, amounts);
        // On failure the error is reported and the form stays open, with no change notification
        // sent.
        if (!ok) {
            UiHelper.reportError(context, "Budget::save false.\nCategoryId:" + categoryId);
            return;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            // Notifying BUDGETS_URI lets anything observing budgets reload with the saved amounts
            // before the activity finishes.
            cr.notifyChange(ProviderUris.BUDGETS_URI, null);
        }

        AndroidUtils.finishActivity(fragment);
    }
}
