/*
 * Currency list screen. loadItems reads every currency from CurrencyRepository and gives the
 * loader's observer to it as the repository listener. Rows show each title. Clicks, the edit
 * context entry and the add button all open the currency form through onAfterItemClick. The
 * reorder menu entry toggles selection mode, and delete goes through CurrencyDeleteValidator.
 */
package ru.quabenix.financialarchitect.ui.currency;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.view.DeleteHandler;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.fragment.base.BaseRecyclerFragment;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;

public class CurrencyListFragment extends BaseRecyclerFragment<Currency, CurrencyListFragment.ListItemHolder, Void> {

    public static Bundle createArguments() {
        return new Bundle();
    }

    /**
     * Acts on the item selected for the context menu; the in-use check happens in the validator.
     */
    private void confirmDelete() {
        DeleteHandler deleteHandler = new CurrencyDeleteValidator(this);
        deleteHandler.setItem(getSelectedItem());
        deleteHandler.setErrorListener((Callback<Throwable>) this::handleError);
        deleteHandler.confirm();
    }


    @Override
    protected void toggleSelectionMode() {
        super.toggleSelectionMode();
        MenuEntry entry = getOptionsMenu().findChild("reorder");
        entry.setEnabled(!entry.isEnabled());
    }

    @Override
    protected void bindViewHolder(ListItemHolder holder, Currency currency) {
        holder.getTitleView().setText(currency.getTitle());
    }

    @Override
    protected ListItemHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.currency_list_item, parent, false);
        return new ListItemHolder(view);
    }

    @Override
    protected void onContextMenuCreated(OptionsMenu optionsMenu) {
        MenuEntry entry = new MenuEntry(optionsMenu, "edit");
        entry.setTitleRes(R.string.edit);
        entry.setAction(this::onAfterItemClick);
        entry = new MenuEntry(optionsMenu, "delete");
        entry.setTitleRes(R.string.delete);
        entry.setAction(this::confirmDelete);
        super.onContextMenuCreated(optionsMenu);
    }

    @Override
    protected void onOptionsMenuCreated(OptionsMenu optionsMenu) {
        MenuEntry entry = new MenuEntry(optionsMenu, "reorder");
        entry.setTitleRes(R.string.reorder);
        entry.setIconRes(R.drawable.ic_swap_vert_black_24px);
        entry.setAction(this::toggleSelectionMode);
        entry.setEnabled(isSelectionMode());
        super.onOptionsMenuCreated(optionsMenu);
    }

    @Override
    protected void onViewStateReady(FabController.FabOptions fabOptions) {
        fabOptions.setVisible(true);
        fabOptions.setIconRes(R.drawable.ic_add_white_24px);
        // The add button uses the same path as a click; with no selected item it opens the form
        // with id 0, which the form treats as a new currency.
        fabOptions.setAction(this::onAfterItemClick);
    }

    @Override
    protected List<Currency> loadItems(Bundle args, Context context, UriChangeObserver observer) {
        List<Currency> currencies = new ArrayList<>();
        CurrencyRepository repository = new CurrencyRepository(context);
        // The observer is handed to the repository as its listener before the query runs.
        repository.setListener(observer);
        try {
            currencies = repository.findAll();
        } catch (Exception e) {
            handleError(e);
        }
        return currencies;
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        setTitleRes(R.string.currencies);
        setEmptyText("currency_list");
    }

    @Override
    protected void onAfterItemClick() {
        final Currency cur = getSelectedItem();
        // A null selection maps to id 0, which the form treats as a new record.
        Navigator.openCurrencyForm(this, cur == null ? 0 : cur.getId());
    }

    static class ListItemHolder extends DraggableListAdapter.ItemHolder {
        private TextView titleView;

        ListItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.itemTitle);
            // The handle lets the base adapter show the drag handle in edit mode and start a drag
            // from it.
            handle = itemView.findViewById(R.id.handle);
        }

        public TextView getTitleView() {
            return titleView;
        }
    }

}
