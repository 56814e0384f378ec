/*
 * Static screen that shows the authors layout under the authors title; it takes no arguments, so
 * newArguments returns an empty Bundle.
 */
package ru.quabenix.financialarchitect.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class AuthorsFragment extends Fragment {

    public static Bundle newArguments() {
        return new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater l, ViewGroup vg, Bundle s) {
        // Inflated without a parent, so layout parameters on the layout's root are not applied.
        View v = View.inflate(getContext(), R.layout.authors_screen, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle s) {
        super.onActivityCreated(s);
        // The title is set by resource id through UiHelper each time the activity is created.
        UiHelper.setFragmentTitleRes(this, R.string.authors);
    }
}
