/*
 * A confirm/cancel dialog whose texts, colours and listeners can be set before or after it is
 * shown. Setters store values in fields. onCreate inflates the layout, wires both buttons and then
 * pushes the stored values into the views through apply(). Once created is set, later setters push
 * their value at once. Either button runs its listener, if one is set, and then dismisses.
 */
package com.nortetor.ip360.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;

public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    // An OnCancelListener, so Dialog's own setOnCancelListener takes it and Kotlin's
    // setOnCancelListener { } has a single candidate.
    public interface CancelListener extends DialogInterface.OnCancelListener {
        void onCancel();

        @Override
        default void onCancel(DialogInterface dialog) {
            onCancel();
        }
    }

    /**
     * Read only in onCreate, which runs on the first show, so setLayoutRes must come before that.
     */
    private int layoutRes = R.layout.dialog_confirm_cancle;
    private String title, message, confirmText, cancelText;
    private Integer confirmColor, cancelColor;
    private ConfirmListener confirmListener;
    private DialogInterface.OnCancelListener cancelListener;
    private boolean created;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView; requesting a window feature after content is added makes
        // the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        created = true;
        View confirm = findViewById(R.id.dialog_confirm);
        View cancel = findViewById(R.id.dialog_cancel);
        // A custom layout may lack either button; a missing one is simply left unwired.
        if (confirm != null) {
            confirm.setOnClickListener(v -> {
                if (confirmListener != null) confirmListener.onConfirm();
                dismiss();
            });
        }
        if (cancel != null) {
            cancel.setOnClickListener(v -> {
                // The cancel button calls the same listener as a back-press cancel, passing this
                // dialog, so one listener serves both.
                if (cancelListener != null) cancelListener.onCancel(this);
                dismiss();
            });
        }
        apply();
    }

    private void apply() {
        // Before onCreate there are no views to fill, so values wait in their fields until
        // onCreate calls apply().
        if (!created) return;
        apply(R.id.dialog_title, title, null);
        apply(R.id.dialog_message, message, null);
        apply(R.id.dialog_confirm, confirmText, confirmColor);
        apply(R.id.dialog_cancel, cancelText, cancelColor);
    }

    private void apply(int id, String text, Integer color) {
        TextView view = findViewById(id);
        if (view == null) return;
        // A null text leaves the layout's own text and visibility alone; a set text also shows a
        // view that the layout may have hidden.
        if (text != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
        if (color != null) view.setTextColor(color);
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setTitleText(String title) {
        this.title = title;
        apply();
    }

    public void setMessage(String message) {
        this.message = message;
        apply();
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        apply();
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        apply();
    }

    public void setConfirmColor(int confirmColor) {
        this.confirmColor = confirmColor;
        apply();
    }

    public void setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
        apply();
    }

    public void setOnConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        // Also kept in a field so the cancel button can call it; super keeps it for cancels such
        // as back presses.
        super.setOnCancelListener(cancelListener);
        this.cancelListener = cancelListener;
    }
}
