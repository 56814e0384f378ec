/*
 * Gathers the Validatable views under a root view, descending into nested groups to a limited
 * depth, and checks them all together.
 */
package ru.quabenix.financialarchitect.fragment;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.view.Validatable;

public class ChildValidator {
    private List<Validatable> items = null;

    public ChildValidator(View root) {
        this(root, 4);
    }

    /**
     * A root that is not a ViewGroup gives an empty list, and allValid then returns true. With a
     * depth of 4, the root and up to four levels of nested groups are scanned.
     */
    public ChildValidator(View root, int searchDepth) {
        if (items == null) {
            items = root instanceof ViewGroup
                    ? collectChildren(((ViewGroup) root), 0, searchDepth)
                    : new ArrayList<>();
        }
    }

    // nested groups are searched only down to searchDepth levels
    private ArrayList<Validatable> collectChildren(ViewGroup root, int currentDepth, int searchDepth) {
        ArrayList<Validatable> children = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // A Validatable view is taken whole, and its own children are not searched even if it
            // is a group.
            if (child instanceof Validatable) {
                children.add(((Validatable) child));
            } else if (child instanceof ViewGroup && currentDepth < searchDepth) {
                children.addAll(collectChildren(((ViewGroup) child), currentDepth + 1, searchDepth));
            }
        }
        return children;
    }

    public List<Validatable> getItems() {
        return items;
    }

    public boolean allValid() {
        boolean isValid = true;
        for (Validatable item : getItems()) {
            // item.isValid() comes first, so it runs for every item even after one has failed.
            isValid = item.isValid() && isValid;
        }
        return isValid;
    }
}
