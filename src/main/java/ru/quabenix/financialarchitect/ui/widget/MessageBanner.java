package ru.quabenix.financialarchitect.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.util.Supplier;

import ru.quabenix.financialarchitect.binding.WarningCardBinding;

/**
 * Card which shows some warning notification to users, with dismiss and action buttons.
 */
public class MessageBanner extends LinearLayout {
    /**
     * callback on closing the {@link MessageBanner}
     */
    private Supplier<Boolean> canDismiss;
    /**
     * callback on clicking the {@link MessageBanner} "Action" button
     */
    private Supplier<Boolean> actionCallback;

    private WarningCardBinding binding;

    public MessageBanner(Context context) {
        super(context);
        // bindViews runs here, before subclass field initializers; an override must not rely on
        // subclass fields.
        bindViews();
    }

    /**
     * hides current notice
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Sets up callbacks to hide MessageBanner after clicking one of its buttons
     */
    protected void bindViews() {
        // Hidden until show is called.
        setVisibility(GONE);
        binding = WarningCardBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.dismissButton.setOnClickListener((view) -> {
            // Without a callback the button always hides the banner; with one, the banner stays
            // visible when get() yields false.
            if (canDismiss == null || canDismiss.get()) {
                hide();
            }
        });
        binding.actionButton.setOnClickListener((view) -> {
            if (actionCallback == null || actionCallback.get()) {
                hide();
            }
        });
    }

    /**
     * shows notice on screen
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * @return notice text without surrounding spaces
     */
    public String getText() {
        return binding.text.getText().toString().trim();
    }

    /**
     * sets callback, which will be called after the action button is clicked; the notice hides if it returns true.
     *
     * @param text is a callback, which must be invoked after clicking the action button
     */
    public void setAction(Supplier<Boolean> text) {
        this.actionCallback = text;
    }

    /**
     * Sets label of the action button
     * @param text is a text to be set to label
     */
    public void setActionBtnText(String text) {
        binding.actionButton.setText(text);
    }

    /**
     * sets callback, which will be called after the dismiss (close) button is clicked; the notice hides if it returns true.
     */
    public void setOnDismiss(Supplier<Boolean> dismissListener) {
        this.canDismiss = dismissListener;
    }

    /**
     * Sets the notice text
     */
    public void setText(String text) {
        binding.text.setText(text);
    }

}
