/*
 * Wraps the screen recommending the paid version, a LinearLayout with one required try button.
 * inflate builds the layout and calls bind, which finds the button and wraps it, or throws if it
 * is absent.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.PaintedButton;

public final class RecommendProScreenBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final PaintedButton tryButton;

  private RecommendProScreenBinding(LinearLayout rootView, PaintedButton tryButton) {
    this.rootView = rootView;
    this.tryButton = tryButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RecommendProScreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecommendProScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated unattached and added afterwards only if asked, so the returned view is
    // always this screen's root.
    View root = inflater.inflate(R.layout.subscription__recommend_pro_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecommendProScreenBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.try_btn;
      PaintedButton tryButton = rootView.findViewById(id);
      if (tryButton == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout throws ClassCastException here, after the
      // button was found.
      return new RecommendProScreenBinding((LinearLayout) rootView, tryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
