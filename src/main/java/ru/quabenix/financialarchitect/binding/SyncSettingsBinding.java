/*
 * Binds the sync settings form, a LinearLayout root holding three SwitchCompat toggles for syncing
 * on data changes, on resume and on start, plus a Spinner for the overlap setting. Inflate builds
 * the layout and bind looks up the four children by id. Bind either returns a binding with every
 * field set or throws, naming the first id it could not find.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;

public final class SyncSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat syncOnDataChanges;

  @NonNull
  public final SwitchCompat syncOnResume;

  @NonNull
  public final SwitchCompat syncOnStart;

  @NonNull
  public final Spinner syncOverlap;

  private SyncSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat syncOnDataChanges, @NonNull SwitchCompat syncOnResume,
      @NonNull SwitchCompat syncOnStart, @NonNull Spinner syncOverlap) {
    this.rootView = rootView;
    this.syncOnDataChanges = syncOnDataChanges;
    this.syncOnResume = syncOnResume;
    this.syncOnStart = syncOnStart;
    this.syncOverlap = syncOverlap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form gives a detached root whose layout params come only from its XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching afterwards keeps the returned root as the form itself,
    // while a given parent still supplies layout params.
    View root = inflater.inflate(R.layout.sync__sync_settings_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left set for the error below.
    int id;
    missingId: {
      // These ids match the field names exactly, so a missing switch is reported under the same
      // name that the field has here.
      id = R.id.syncOnDataChanges;
      SwitchCompat syncOnDataChanges = rootView.findViewById(id);
      if (syncOnDataChanges == null) {
        break missingId;
      }

      id = R.id.syncOnResume;
      SwitchCompat syncOnResume = rootView.findViewById(id);
      if (syncOnResume == null) {
        break missingId;
      }

      id = R.id.syncOnStart;
      SwitchCompat syncOnStart = rootView.findViewById(id);
      if (syncOnStart == null) {
        break missingId;
      }

      id = R.id.syncOverlap;
      Spinner syncOverlap = rootView.findViewById(id);
      if (syncOverlap == null) {
        break missingId;
      }

      // A non-LinearLayout root would fail this cast after all four lookups had already succeeded.
      return new SyncSettingsBinding((LinearLayout) rootView, syncOnDataChanges, syncOnResume,
          syncOnStart, syncOverlap);
    }
    // Only reached through a break, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
