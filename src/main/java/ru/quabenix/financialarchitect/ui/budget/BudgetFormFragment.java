/*
 * Shows a budget edit form as a table headed by a title view, with one row per category that holds
 * a title and an amount editor. A BudgetEditor created in onCreate fills the views through
 * populateViews. That editor is asked to save either from the save menu item or from the keyboard
 * action on the last amount row. addAmountRow appends a row and remembers its amount editor for
 * that keyboard wiring.
 */
package ru.quabenix.financialarchitect.ui.budget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountEditView;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class BudgetFormFragment extends Fragment {
  private BudgetEditor presenter;
  private TableLayout formTable;
  private TextView amountField;

  /**
   * Packs the budget id under the key "id" for this fragment's arguments.
   */
  public static Bundle newArguments(long budgetId) {
    Bundle args = new Bundle();
    args.putLong("id", budgetId);
    return args;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    presenter = new BudgetEditor(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Item id 1 is the one onOptionsItemSelected treats as save.
    UiHelper.addMenuItem(getContext(), menu, 1, 0, R.string.save,
        R.drawable.ic_save_white_24px, false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = View.inflate(getContext(), R.layout.budget_form, null);

    formTable = v.findViewById(R.id.budget_form);
    // Cleared before populating, so only an amount row added for this freshly inflated view gets
    // the done handler.
    amountField = null;

    TextView titleView = formTable.findViewById(R.id.title);
    presenter.populateViews(titleView);

    // the last amount row added while populating saves the form on "done"
    if (amountField != null) {
      amountField.setImeOptions(EditorInfo.IME_ACTION_DONE);
      amountField.setOnEditorActionListener((v1, actionId, event) -> {
          // Saves on the IME done action or on an Enter key event; any other action returns false
          // so the default handling runs.
          if ((actionId != EditorInfo.IME_ACTION_DONE)
                  && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
              return false;
          }
          presenter.save();
          return true;
      });
    }

    return v;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() != 1) {
      return false;
    }
    presenter.save();
    return true;
  }

  public AmountEditView addAmountRow(String categoryTitle, long amount) {
    TableRow row = (TableRow) View.inflate(getContext(), R.layout.budget_form_row, null);
    TextView title = row.findViewById(R.id.itemTitle);
    title.setText(categoryTitle);

    AmountEditView valueEditText = row.findViewById(R.id.itemValue);
    valueEditText.setAmount(amount);
    // Overwritten on each call, so after population it holds the editor of the row added last.
    amountField = valueEditText;

    formTable.addView(row);

    return valueEditText;
  }

  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    UiHelper.setFragmentTitleRes(this, R.string.budget);
    AndroidUtils.sendScreenName(this, "Budget Screen");
  }
}
