/*
 * Wraps the screen recommending the lite version, a LinearLayout whose only required child is the
 * lite-version button. inflate builds the layout and passes it to bind, which returns the holder
 * or throws naming the missing button ID.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.PaintedButton;

public final class RecommendLiteScreenBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final PaintedButton liteVersion;

  private RecommendLiteScreenBinding(LinearLayout rootView, PaintedButton liteVersion) {
    this.rootView = rootView;
    this.liteVersion = liteVersion;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RecommendLiteScreenBinding inflate(LayoutInflater inflater) {
    // Convenience form with no parent: the root is neither attached nor given a parent's layout
    // parameters.
    return inflate(inflater, null, false);
  }

  public static RecommendLiteScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.subscription__recommend_lite_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecommendLiteScreenBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.lite_version;
      PaintedButton liteVersion = rootView.findViewById(id);
      if (liteVersion == null) {
        break missingId;
      }

      return new RecommendLiteScreenBinding((LinearLayout) rootView, liteVersion);
    }
    // getResourceName resolves the package, type and entry of the failed ID, so the message names
    // lite_version rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
