/*
 * Shows a dialog with one text field for editing a comment and hands the trimmed result to a
 * callback on OK. Setters return this for chaining and are read by show, which fills the field
 * from the stored comment. Exceptions thrown while reading the field or by the callback go to
 * errorCallback when one is set.
 */
package ru.quabenix.financialarchitect.ui.dialog.input;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.common.functional.ThrowingConsumer;

public class CommentDialog {
    protected Context context;
    private String title;
    /**
     * Text placed in the field by show, and after OK the value last passed to the callback; null
     * leaves the field empty.
     */
    private String comment;
    private Callback<Exception> errorCallback = null;
    private ThrowingConsumer<String> successCallback = null;

    public CommentDialog(Context context) {
        this.context = context;
    }


    protected void notifyError(Exception ex) {
        if (errorCallback != null) {
            errorCallback.accept(ex);
        }
    }

    public CommentDialog setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public CommentDialog setOnCommentSet(ThrowingConsumer<String> successCallback) {
        this.successCallback = successCallback;
        return this;
    }


    public CommentDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public void show() {

        TableLayout formView = (TableLayout) View.inflate(context, R.layout.widget_set_commet_form, null);
        EditText commentView = formView.findViewById(R.id.comment);


        if (comment != null) {


            commentView.setText(comment);
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        if (title != null) builder.title(title);
        builder.negativeButtonRes(android.R.string.cancel, null);
        builder.positiveButtonRes(android.R.string.ok, (d, v) -> {
            try {
                // Whitespace is trimmed and an empty result becomes null, so "  rent " gives
                // "rent" and a blank field gives null; the stored comment changes before the
                // callback runs, even if the callback then throws.
                this.comment = commentView.getText().toString().trim();
                if(comment.isEmpty()){
                    this.comment=null;
                }
                successCallback.accept(comment);
            } catch (Exception ex) {
                notifyError(ex);
            }

        });
        builder.customView(formView);
        Dialog dialog = builder.create();
        dialog.show();

    }
}
