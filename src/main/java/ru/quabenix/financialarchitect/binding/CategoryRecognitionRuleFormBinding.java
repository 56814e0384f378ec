/*
 * Inflates or wraps the notifications__category_recognition_rule_form layout and exposes its seven
 * child views, two CheckBoxes, a CategorySpinnerWidget with its TextInputLayout and TableRow, and
 * an EditView with its TextInputLayout, under a LinearLayout root. Both inflate overloads hand the
 * inflated root to bind. bind checks every child by id before building the object, so a binding
 * either has all fields set or is never created.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.ui.common.widget.spinner.CategorySpinnerWidget;

public final class CategoryRecognitionRuleFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox alwaysAsk;

  @NonNull
  public final CategorySpinnerWidget category;

  @NonNull
  public final TextInputLayout categoryLayout;

  @NonNull
  public final TableRow categoryRow;

  @NonNull
  public final EditView name;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final CheckBox skip;

  private CategoryRecognitionRuleFormBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox alwaysAsk, @NonNull CategorySpinnerWidget category,
      @NonNull TextInputLayout categoryLayout, @NonNull TableRow categoryRow,
      @NonNull EditView name, @NonNull TextInputLayout nameLayout, @NonNull CheckBox skip) {
    this.rootView = rootView;
    this.alwaysAsk = alwaysAsk;
    this.category = category;
    this.categoryLayout = categoryLayout;
    this.categoryRow = categoryRow;
    this.name = name;
    this.nameLayout = nameLayout;
    this.skip = skip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryRecognitionRuleFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets default layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryRecognitionRuleFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root itself; attaching is done
    // separately below only when asked.
    View root = inflater.inflate(R.layout.notifications__category_recognition_rule_form, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryRecognitionRuleFormBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // Checks go alwaysAsk, category, categoryLayout, categoryRow, name, nameLayout, skip; if
    // category and skip are both absent, the exception names category because the first break ends
    // the block.
    missingId: {
      id = R.id.alwaysAsk;
      CheckBox alwaysAsk = rootView.findViewById(id);
      if (alwaysAsk == null) {
        break missingId;
      }

      id = R.id.category;
      CategorySpinnerWidget category = rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      id = R.id.categoryLayout;
      TextInputLayout categoryLayout = rootView.findViewById(id);
      if (categoryLayout == null) {
        break missingId;
      }

      id = R.id.categoryRow;
      TableRow categoryRow = rootView.findViewById(id);
      if (categoryRow == null) {
        break missingId;
      }

      id = R.id.name;
      EditView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.skip;
      CheckBox skip = rootView.findViewById(id);
      if (skip == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; a view of another type throws ClassCastException here.
      return new CategoryRecognitionRuleFormBinding((LinearLayout) rootView, alwaysAsk, category,
          categoryLayout, categoryRow, name, nameLayout, skip);
    }
    // id holds the failed lookup, and its resource name is appended to the message so the
    // exception shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
