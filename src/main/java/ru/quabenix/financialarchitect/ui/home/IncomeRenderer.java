/*
 * Renders each income entry of a home card as green text with a leading plus sign. Only the
 * per-entry view changes; the card frame is built by ItemRenderer.bind.
 */
package ru.quabenix.financialarchitect.ui.home;

import android.view.View;
import android.widget.TextView;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.Money;

public class IncomeRenderer extends ItemRenderer {
    @Override
    protected View createView(SummaryItem.Entry entry) {
        TextView view = (TextView) View.inflate(context, R.layout.home_list_text_value, null);
        view.setText("+" + Money.formatWithCurrency(entry.amount, entry.category.getTitle()));
        view.setTextColor(LocaleContextWrapper.resolveColor(context, R.attr.myGreen));
        return view;
    }
}
