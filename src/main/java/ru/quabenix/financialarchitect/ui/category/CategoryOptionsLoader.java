/*
 * Fills a multi-select dialog with the categories of one operation type, with each category id as
 * the value behind its title.
 */
package ru.quabenix.financialarchitect.ui.category;

import android.content.Context;

import java.util.List;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category.CategoryRepository;
import ru.quabenix.financialarchitect.view.MultiSelectDialog;

public class CategoryOptionsLoader extends MultiSelectDialog<Long> {
    private byte operationType;

    public CategoryOptionsLoader(Context context, byte operationType) {
        super(context);
        this.operationType=operationType;
    }

    @Override
    protected void populateItems(List<String> items, List<Long> values) {

        // Titles and ids are appended in the same pass, so the title at each index belongs to the
        // id at the same index.
        CategoryRepository repository=new CategoryRepository(context);
        repository.withOperationType(operationType);
        for (Category item : repository.wrapAll().getValues()){
            items.add(item.getTitle());
            values.add(item.getId());
        }

    }

}
