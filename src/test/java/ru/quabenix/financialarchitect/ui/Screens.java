package ru.quabenix.financialarchitect.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import ru.quabenix.financialarchitect.util.AndroidUtils;

/**
 * Drives the app's screens in tests as a user would: opens the screen an action started, waits
 * for background work, picks spinner rows, taps menu entries and reads the texts shown.
 */
public final class Screens {
    private Screens() {
    }

    /** Opens the screen that the last action of {@code from} started (a ContainerActivity). */
    public static ContainerActivity opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen was opened");
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses the positive button of the dialog shown last, waiting until a question is showing. */
    public static void confirm() {
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Waits until the activity shows the text. */
    public static void awaitText(Activity activity, String text) {
        await(() -> shown(activity).contains(text));
    }

    /** Taps the options menu entry that the app created under this name. */
    public static void menu(Activity activity, String entry) {
        shadowOf(activity).clickMenuItem(AndroidUtils.nextId("menu", entry));
    }

    /** Selects the spinner row whose label is the given text, waiting for the rows to load. */
    public static void pick(Spinner spinner, String label) {
        await(() -> position(spinner, label) >= 0);
        spinner.setSelection(position(spinner, label));
        // the selection listener runs on the next layout pass
        layout(spinner.getRootView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static int position(Spinner spinner, String label) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    /** Taps the list row (the nearest clickable parent) that shows the text. */
    public static void click(Activity activity, String text) {
        shown(activity);
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("nothing to tap shows " + text);
        view.performClick();
    }

    /** Long-presses the list row that shows the text and picks the context menu entry. */
    public static void contextMenu(Activity activity, String text, String entry) {
        shown(activity);
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isLongClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("nothing to press shows " + text);
        view.performLongClick();
        activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU,
                new org.robolectric.fakes.RoboMenuItem(AndroidUtils.nextId("menu", entry)));
    }

    /**
     * Drags the list row that shows {@code text} by its handle view until it lies above the row
     * that shows {@code above}, as a finger would.
     */
    public static void drag(Activity activity, String text, int handleId, String above) {
        shown(activity);
        View root = activity.getWindow().getDecorView();
        View row = row(find(root, text));
        View target = row(find(root, above));
        View list = (View) row.getParent();
        View handle = row.findViewById(handleId);
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        float end = target.getTop() - row.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            float at = y + (end - y) * step / 20;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + step * 20, android.view.MotionEvent.ACTION_MOVE, x, at, 0));
            // no looper run while the finger is down: at the list's edge the drag scrolls on every
            // frame until the finger lifts, and Robolectric's frames would never let the run end
            layout(root);
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 500, android.view.MotionEvent.ACTION_UP, x, end, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View row(View view) {
        while (view != null && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("no list row");
        return view;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** All texts of the visible text views of the activity, one a line. */
    public static String shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
