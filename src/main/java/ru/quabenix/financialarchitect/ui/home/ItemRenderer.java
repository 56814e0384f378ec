/*
 * Builds one home card. bind inflates the card layout, fills in the title and tinted icon from the
 * SummaryItem, and adds one child view per entry into the values container. Subclasses change the
 * card layout through layoutRes, or the entry views through createView and addEntries.
 */
package ru.quabenix.financialarchitect.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.Money;

public class ItemRenderer {

    /**
     * These fields are set by bind before any entry view is made, so createView and addEntries
     * work only during or after a bind. They hold the state of the last bind.
     */
    protected Context context;
    protected SummaryItem item;
    /**
     * ProgressRenderer replaces this layout in its constructor.
     */
    protected int layoutRes = R.layout.home_list_item_text;

    protected View createView(SummaryItem.Entry entry) {
        TextView view = (TextView) View.inflate(context, R.layout.home_list_text_value, null);
        view.setText(Money.formatWithCurrency(entry.amount, entry.category.getTitle()));
        // Only negative amounts are recoloured red; zero and positive amounts keep the layout's
        // text color.
        if (entry.amount < 0) {
            view.setTextColor(LocaleContextWrapper.resolveColor(context, R.attr.myRed));
        }
        return view;
    }

    protected void addEntries(LinearLayout layout) {
        for (SummaryItem.Entry entry : item.getEntries()) {
            layout.addView(createView(entry));
        }
    }

    public View bind(Context context, SummaryItem item2) {
        item = item2;
        this.context = context;

        View view = View.inflate(context, layoutRes, null);
        // The title and icon are filled only when a context is given; the entries below are added
        // either way.
        if (context != null) {
            ((TextView) view.findViewById(R.id.title)).setText(context.getString(item.getTitleRes()));

            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            imageView.setImageDrawable(UiHelper.getDrawable(context, item.getIconRes()));
            imageView.setColorFilter(LocaleContextWrapper.resolveColor(context, item.getColorAttr()));
        }

        LinearLayout valuesLayout = (LinearLayout) view.findViewById(R.id.values);
        // Clears anything the inflated values container already holds, so the card shows only this
        // item's entries.
        valuesLayout.removeAllViews();
        addEntries(valuesLayout);

        return view;
    }
}
