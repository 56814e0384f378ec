/*
 * Hosts the reminder form. The presenter is created once per fragment in onCreate, bound to each
 * newly inflated form in onCreateView, and asked to save in onPause, so leaving or backgrounding
 * the screen stores the reminder and reschedules it. onActivityCreated sets the title and reports
 * the screen name.
 */
package ru.quabenix.financialarchitect.ui.settings.reminder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class ReminderFragment extends Fragment {

    private ReminderPresenter reminderForm;

    public ReminderFragment() {
    }

    public static Bundle newArguments() {
        Bundle args = new Bundle();
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reminderForm = new ReminderPresenter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout formView = (LinearLayout) View.inflate(getContext(), R.layout.reminder_form, null);
        reminderForm.bind(formView);
        return formView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // bind must have run before this, because save reads the view holder that bind creates.
        reminderForm.save();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UiHelper.setFragmentTitleRes(this, R.string.reminderTitle);

        AndroidUtils.sendScreenName(this, "Reminder Screen");
    }
}
