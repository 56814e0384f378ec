/*
 * Drives a spinner of account records and keeps a separate bank-name TextView in step with the
 * selection. The label's view id comes from a layout attribute and is looked up only once the
 * widget is attached, so value changes before that update no label. setOptions removes closed
 * accounts and headers left without an open account, while addMissingOptions adds back a selected
 * account under a disabled closed-accounts header. showPicker hooks up an external account picker
 * whose OK result becomes the selected value.
 */
package ru.quabenix.financialarchitect.newcore.modules.basic.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TintTypedArray;
import androidx.fragment.app.Fragment;

import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.StyleableAttrs;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.ui.fragment.ActivityResultStarter;
import ru.quabenix.financialarchitect.ui.widget.EmptyableSpinner;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;

/**
 * AccountSpinner — два элемента интерфейса: Spinner и TextView
 * Spinner выпадающий список из счетов:
 *  - закрытые счета не показываем, кроме выбранного
 * TextView содержит название банка выбранного счета
 */
public class AccountSpinnerWidget extends EmptyableSpinner<Record> {

    private TextView labelView;
    /**
     * Zero means the attribute was absent; then no lookup happens and labelView stays null.
     */
    private int labelViewId;

    public AccountSpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.ViewWithUnit, defStyle, 0);
        // id TextView для названия банка
        labelViewId = a.getResourceId(0, 0);
        a.recycle();
    }

    @Override
    protected int addMissingOptions(List<SelectOption<Record>> itemList, Record value) {
        Context context = getContext();
        SelectOption<Record> header = new SelectOption<>();
        header.setLabel(context.getString(R.string.basic__closed_account_list));
        header.setEnabled(false);
        itemList.add(header);            // неактивный заголовок раздела закрытых счетов
        SelectOption<Record> option = new SelectOption<>();
        option.setValue(value);
        option.setLabel(value.getTitle());
        option.setDepth(1);
        itemList.add(option);
        return 1;
    }

    @Override
    protected void onValueChanged(Record value) {
        if (labelView != null) {
            // A null value hides the label; an account without a bank keeps the label visible with
            // empty text.
            labelView.setVisibility(value != null ? View.VISIBLE: View.GONE);
            labelView.setText(value != null && value.getBank() != null ? value.getBank().getTitle(): "");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (labelViewId != 0) {
            // The search starts at the root view, so the label may sit anywhere in the same
            // hierarchy; the view with that id must be a TextView or the cast fails.
            labelView = (TextView) getRootView().findViewById(labelViewId);
        }
    }

    @Override
    public void setOptions(List<SelectOption<Record>> options) {
        List<SelectOption<Record>> newOptions = new ArrayList<>();
        SelectOption<Record> header = null;
        // Options with a null value are group headers; a header is emitted only just before the
        // first open account that follows it, and a later header replaces one still pending.
        // Example: H1, closed A, H2, open B, open C, H3 gives H2, B, C.
        for (SelectOption<Record> option : options) {
            if (option.getValue() == null) {
                // заголовок группы, добавляется перед первым открытым счётом
                header = option;
            } else {
                if (!option.getValue().isClosed()) {
                    // на первом открытом счёте добавляем заголовок
                    if (header != null) {
                        newOptions.add(header);
                        header = null;
                    }
                    newOptions.add(option);
                }
            }
        }
        super.setOptions(newOptions);
    }

    private void launchAccountPicker(ActivityResultStarter starter, BiConsumer<Fragment, Integer> code) {
        try {
            starter.startForResult(code,
            (resultCode, data) -> {
                // Only a RESULT_OK reply selects an account, read as a Parcelable from the result
                // extra; any other code leaves the value as it was.
                if (resultCode == AppCompatActivity.RESULT_OK) selectValue(data.getParcelableExtra("result"));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPicker(int accountPickRequestCode, ActivityResultStarter resultStarter, BiConsumer<Fragment, Integer> resultOnceHandler) {
        // The picker is not opened here; addItem gets the request code and a callback that
        // launches the picker when it runs.
        addItem(accountPickRequestCode, () -> launchAccountPicker(resultStarter, resultOnceHandler));
    }
}
