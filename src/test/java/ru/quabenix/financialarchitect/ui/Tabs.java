package ru.quabenix.financialarchitect.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ru.quabenix.financialarchitect.R;

/** Drives the tabs of a tabbed screen (a BaseTabbedFragment) as a user swiping to them would. */
public final class Tabs {
    private Tabs() {
    }

    /** Opens the drawer entry's tabbed screen; the fragment swap is committed asynchronously, so it waits for it. */
    public static Fragment open(MainActivity main, int menuId) {
        main.selectMenuItem(menuId);
        Fragment tabs = main.getCurrentFragment();
        Screens.await(() -> tabs.getView() != null && tabs.getView().findViewById(R.id.pager) != null);
        return tabs;
    }

    /** Swipes to the tab and waits until its screen shows the text; returns its texts. */
    public static String show(Fragment tabs, int index, Class<?> type, String awaited) {
        ((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(index);
        String[] texts = {""};
        Screens.await(() -> {
            Fragment tab = find(tabs, type);
            Screens.shown(tabs.getActivity());
            texts[0] = tab == null || tab.getView() == null ? "" : texts(tab.getView());
            return texts[0].contains(awaited);
        });
        return texts[0];
    }

    public static Fragment find(Fragment tabs, Class<?> type) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /** Taps the row (nearest clickable parent) of the tab's screen that shows the text. */
    public static boolean click(View view, String text) {
        return press(view, text, false);
    }

    /** Taps, or long-presses, the row of the view that shows the text. */
    public static boolean press(View view, String text, boolean longPress) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!(longPress ? view.isLongClickable() : view.isClickable())) view = (View) view.getParent();
            return longPress ? view.performLongClick() : view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), text, longPress)) return true;
        }
        return false;
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
