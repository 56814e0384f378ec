/*
 * Binds a warning card, a LinearLayout root with a text view, an action Button and a dismiss
 * ImageButton. Only the three-argument inflate exists, so callers always pass a parent, or null,
 * and decide whether to attach. Bind resolves the three children by id and returns the binding, or
 * throws naming the first id it cannot find.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;

public final class WarningCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageButton dismissButton;

  @NonNull
  public final TextView text;

  private WarningCardBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton,
      @NonNull ImageButton dismissButton, @NonNull TextView text) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.dismissButton = dismissButton;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the addView call below,
    // which runs only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.widget__warning_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningCardBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left set for the error below.
    int id;
    missingId: {
      // The ids differ from the field names, action_btn for actionButton and dismiss_btn for
      // dismissButton, so an error message shows the id name and not the field name.
      id = R.id.action_btn;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.dismiss_btn;
      ImageButton dismissButton = rootView.findViewById(id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, and the binding is built only after all three views
      // have been found.
      return new WarningCardBinding((LinearLayout) rootView, actionButton, dismissButton, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
