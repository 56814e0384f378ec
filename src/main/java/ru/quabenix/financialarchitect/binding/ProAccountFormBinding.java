/*
 * Gives typed access to the subscribed-account form, a LinearLayout with four texts for email,
 * paid-till, state and sync time. inflate builds the view tree and passes the root to bind. bind
 * collects the four texts in that order and constructs the holder only when all are present.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;

public final class ProAccountFormBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final TextView email;

  public final TextView paidTill;

  public final TextView state;

  public final TextView syncTime;

  /**
   * Private, so instances come only from bind, which guarantees every field is non-null.
   */
  private ProAccountFormBinding(LinearLayout rootView, TextView email, TextView paidTill,
      TextView state, TextView syncTime) {
    this.rootView = rootView;
    this.email = email;
    this.paidTill = paidTill;
    this.state = state;
    this.syncTime = syncTime;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProAccountFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProAccountFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches; with attachToParent true the parent must be non-null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.subscription__pro_account_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProAccountFormBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.email;
      TextView email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.paid_till;
      TextView paidTill = rootView.findViewById(id);
      if (paidTill == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = rootView.findViewById(id);
      if (state == null) {
        break missingId;
      }

      id = R.id.sync_time;
      TextView syncTime = rootView.findViewById(id);
      if (syncTime == null) {
        break missingId;
      }

      // The root's own type is checked only here, by the cast, after all four lookups have
      // succeeded.
      return new ProAccountFormBinding((LinearLayout) rootView, email, paidTill, state, syncTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
