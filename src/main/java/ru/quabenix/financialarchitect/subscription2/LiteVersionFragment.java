/*
 * Displays the lite-version recommendation screen through BindingFragment: createBinding inflates
 * the layout and wires its button to open the store, and onPrepare passes the lite title to
 * startInteraction once the base preparation is done.
 */
package ru.quabenix.financialarchitect.subscription2;

import android.content.Context;
import android.os.Bundle;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.RecommendLiteScreenBinding;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.ui.BaseActivity;

/**
 * Shows the lite-version recommendation. onDestroyView shows ads and onResume hides them, each only when the host
 * context is a BaseActivity, so other hosts get no ad calls.
 */
public class LiteVersionFragment extends BindingFragment<RecommendLiteScreenBinding> {

    /**
     * The screen reads no arguments, so an empty Bundle is enough.
     */
    public static Bundle createArguments() {
        return new Bundle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Context context = getActivity();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideAds();
        }
    }

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);

        startInteraction(R.string.lite_version_title);
    }

    @Override
    protected RecommendLiteScreenBinding createBinding() {
        // The layout is inflated with the fragment's own inflater and no parent view.
        RecommendLiteScreenBinding binding = RecommendLiteScreenBinding.inflate(getLayoutInflater());
        // Each tap builds a new OpenStoreAction for this fragment and runs it straight away.
        binding.liteVersion.setOnClickListener(v -> new OpenStoreAction(this).run());
        return binding;
    }
}
