package ru.quabenix.financialarchitect.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.R;

/**
 * Builder that records each button's text, dismiss flag and listener, so that colour and click
 * handling can be applied once the dialog's buttons exist.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Keyed by DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. Setting the
     * same button again replaces its entry.
     */
    private Map<Integer, ButtonEntry> buttons = new HashMap<>();
    private Integer buttonColor = null;

    public AlertDialogBuilder(Context context) {
        super(context);
        // Every dialog starts with the theme's primaryColor. This means buttonColor is not null
        // after construction, and the colour step in the show listener applies to every recorded
        // button.
        setButtonColor(LocaleContextWrapper.resolveColor(context, R.attr.primaryColor));
    }

    /**
     * Shows an OK/Cancel dialog from resources. Cancel has no listener. A zero title or message id
     * leaves that part empty.
     */
    public static void showResourceDialog(Context context, int titleRes, int messageRes,
                                          DialogInterface.OnClickListener onOk) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.titleRes(titleRes);
        builder.messageRes(messageRes);
        builder.positiveButtonRes(android.R.string.ok, onOk);
        builder.negativeButtonRes(android.R.string.cancel, null);
        builder.create().show();
    }

    public static void showTextDialog(Context context, String title, String message,
                                      DialogInterface.OnClickListener onOk) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.title(title);
        builder.message(message);
        builder.positiveButtonRes(android.R.string.ok, onOk);
        builder.negativeButtonRes(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Show dialog with text.
     *
     * @param context Context
     * @param title   Text of title
     * @param message Text of message
     */
    public static void showSimpleMessage(Context context, String title, String message) {
        // With a null listener, OK only closes the dialog.
        showMessageDialog(context, title, message, null);
    }

    /**
     * Show dialog with text and positive button.
     *
     * @param context  Context
     * @param title    Text of title
     * @param message  Text of message
     * @param okAction listener on OK button
     */
    public static void showMessageDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener okAction) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.title(title);
        builder.message(message);
        builder.positiveButtonRes(android.R.string.ok, okAction);
        builder.create().show();
    }

    public AlertDialogBuilder multiChoice(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        super.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    public AlertDialogBuilder negativeButtonRes(int textId, DialogInterface.OnClickListener listener) {
        putNegativeButton(getContext().getString(textId), true, listener);
        return this;
    }

    /**
     * Set text for negative button.
     *
     * @param text       - Button caption
     * @param withDismis - preset with dismiss after click
     * @param listener   - OnClickListener event
     * @return - Self
     */
    public AlertDialogBuilder putNegativeButton(String text, boolean withDismis,
                                                DialogInterface.OnClickListener listener) {
        ButtonEntry entry = new ButtonEntry();
        entry.text = text;
        entry.autoDismiss = withDismis;
        entry.listener = listener;
        buttons.put(DialogInterface.BUTTON_NEGATIVE, entry);
        // When autoDismiss is false, the parent receives a null listener here. The real listener
        // is attached in the show listener set in create(), which keeps the dialog open on click.
        super.setNegativeButton(entry.text, (entry.autoDismiss ? entry.listener : null));
        return this;
    }

    public AlertDialogBuilder neutralButtonRes(int textId, DialogInterface.OnClickListener listener) {
        neutralButton(getContext().getString(textId), true, listener);
        return this;
    }

    /**
     * Same as neutralButtonRes, but the caller decides whether a click closes the dialog.
     */
    public AlertDialogBuilder neutralButtonResFlag(int textId, boolean withDismis,
                                                   DialogInterface.OnClickListener listener) {
        neutralButton(getContext().getString(textId), withDismis, listener);
        return this;
    }

    /**
     * Set text for neutral button.
     *
     * @param text       - Button caption
     * @param withDismis - preset with dismiss after click
     * @param listener   - OnClickListener event
     * @return - Self
     */
    public AlertDialogBuilder neutralButton(String text, boolean withDismis,
                                            DialogInterface.OnClickListener listener) {
        ButtonEntry entry = new ButtonEntry();
        entry.text = text;
        entry.autoDismiss = withDismis;
        entry.listener = listener;
        buttons.put(DialogInterface.BUTTON_NEUTRAL, entry);
        super.setNeutralButton(entry.text, (entry.autoDismiss ? entry.listener : null));
        return this;
    }

    public AlertDialogBuilder onDismiss(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    public AlertDialogBuilder positiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
        positiveButton(getContext().getString(textId), true, listener);
        return this;
    }

    public AlertDialogBuilder positiveButtonResFlag(int textId, boolean withDismis,
                                                    DialogInterface.OnClickListener listener) {
        positiveButton(getContext().getString(textId), withDismis, listener);
        return this;
    }

    /**
     * Set text for positive button.
     *
     * @param text       - Button caption
     * @param withDismis - preset with dismiss after click
     * @param listener   - OnClickListener event
     * @return - Self
     */
    public AlertDialogBuilder positiveButton(String text, boolean withDismis,
                                             DialogInterface.OnClickListener listener) {
        ButtonEntry entry = new ButtonEntry();
        entry.text = text;
        entry.autoDismiss = withDismis;
        entry.listener = listener;
        buttons.put(DialogInterface.BUTTON_POSITIVE, entry);
        super.setPositiveButton(entry.text, (entry.autoDismiss ? entry.listener : null));
        return this;
    }

    /**
     * Routes through title(). title() calls the parent's method directly, so this override does
     * not recurse.
     */
    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        title(title);
        return this;
    }

    /**
     * Set title.
     *
     * @param titleId - title id
     * @return - Self
     */
    public AlertDialogBuilder titleRes(int titleId) {
        // A zero id means "no title". Passing 0 to getString would throw
        // Resources.NotFoundException.
        super.setTitle(titleId == 0 ? null : getContext().getString(titleId));
        return this;
    }

    /**
     * The int-id overloads go through the resource methods, so buttons set this way are also
     * recorded in the map and get colour and click handling.
     */
    @Override
    public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeButtonRes(textId, listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveButtonRes(textId, listener);
        return this;
    }

    /**
     * Set title.
     *
     * @param title - title caption
     * @return - Self
     */
    public AlertDialogBuilder title(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    public AlertDialogBuilder customView(View v) {
        super.setView(v);
        return this;
    }

    /**
     * Buttons can only be styled after the dialog is shown, so all per-button work happens in the
     * show listener.
     */
    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        // This replaces any show listener set on the dialog before; a caller who sets its own
        // listener afterwards disables button colouring and non-dismissing clicks.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                for (Map.Entry<Integer, ButtonEntry> mapEntry : buttons.entrySet()) {
                    final ButtonEntry entry = mapEntry.getValue();
                    final int which = mapEntry.getKey();
                    final Button button = dialog.getButton(which);
                    // A null result is skipped, so recorded entries without a matching button are
                    // ignored.
                    if (button == null) continue;
                    if (entry.textColor != null || buttonColor != null) {
                        // A per-button textColor takes precedence over the shared buttonColor.
                        button.setTextColor(entry.textColor == null ? buttonColor : entry.textColor);
                    }
                    // Buttons that must not dismiss the dialog handle their clicks themselves
                    if (!entry.autoDismiss && entry.listener != null) {
                        // The View listener replaces the dialog's own click handling, so the
                        // dialog is not dismissed. Only this listener runs.
                        button.setOnClickListener(v -> entry.listener.onClick(dialog, which));
                    }
                }
            }
        });
        return dialog;
    }

    /**
     * Overrides the theme colour set in the constructor for every button without its own
     * textColor.
     */
    public AlertDialogBuilder setButtonColor(final int buttonColor) {
        this.buttonColor = buttonColor;
        return this;
    }

    /**
     * Set message body.
     *
     * @param messageId - message body id
     * @return - Self
     */
    public AlertDialogBuilder messageRes(int messageId) {
        // A zero id means "no message", for the same reason as in titleRes.
        super.setMessage(messageId == 0 ? null : getContext().getString(messageId));
        return this;
    }

    /**
     * Set message body.
     *
     * @param message - message body
     * @return - Self
     */
    public AlertDialogBuilder message(String message) {
        super.setMessage(message);
        return this;
    }

    /**
     * One entry per button slot. textColor, when set, overrides the builder-wide buttonColor.
     */
    private static class ButtonEntry {
        String text;
        boolean autoDismiss;
        DialogInterface.OnClickListener listener;
        Integer textColor = null;
    }
}
