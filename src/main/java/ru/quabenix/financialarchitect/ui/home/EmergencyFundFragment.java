/*
 * Shows the emergency fund screen: the view comes only from a layout, with no data bound to it.
 * Once the activity exists, the title is set and the screen name is reported.
 */
package ru.quabenix.financialarchitect.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.util.AndroidUtils;

public class EmergencyFundFragment extends Fragment {

    /**
     * Returns an empty bundle, because the fragment reads no arguments.
     */
    public static Bundle createArguments() {
        return new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Context context = getContext();
        // The layout is inflated without a parent, so the container passed in is not used.
        View rootView = View.inflate(context, R.layout.emergency_fund, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UiHelper.setFragmentTitleRes(this, R.string.emergencyFundTitle);
        AndroidUtils.sendScreenName(this, "Emergency Fund Screen");
    }

}
