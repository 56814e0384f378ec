/*
 * Shows a notice that a feature needs the paid tier, after blanking the current list screen. The
 * constructor sets beforeStart to navigate to the subscription screen. Because every outcome runs
 * that hook, both OK (confirm) and dismissal (succeed) lead there.
 */
package ru.quabenix.financialarchitect.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class ProFeaturePrompt extends DialogAction {

    public ProFeaturePrompt(Fragment fragment) {
        super(fragment);
        setBeforeStart(() -> UiHelper.navigateFragmentToScreen(fragment, R.id.subscription));
    }

    /**
     * For a ListFragment, the inflated text view is added beside the list and made its empty view.
     * The adapter is then removed, so the list shows only that blank view. For other fragments the
     * view is never attached.
     */
    private void showEmptyState() {
        TextView emptyView = (TextView) View.inflate(fragment.getContext(), R.layout.empty_text, null);
        if (fragment instanceof ListFragment) {
            ListFragment list = (ListFragment) fragment;
            ViewGroup parent = (ViewGroup) list.getListView().getParent();
            parent.addView(emptyView);
            list.getListView().setEmptyView(emptyView);
            list.setListAdapter(null);
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("");
    }

    @Override
    public void run() {
        showEmptyState();
        AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.getContext());
        dialog.message(fragment.getString(R.string.pro_function));
        dialog.onDismiss(d -> succeed());
        dialog.positiveButtonRes(android.R.string.ok, (d, which) -> confirm());
        dialog.create().show();
    }
}
