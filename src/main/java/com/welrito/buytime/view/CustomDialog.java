/*
 * Builder collects the message and the text and listener of each button. create() puts
 * R.layout.activity_dialog_custom into a dialog styled with R.style.MyDialog and wires both
 * buttons. The values are read only in create(), so setters called afterwards do not change a
 * dialog already made, and nothing appears until the caller calls show() on it.
 */
package com.welrito.buytime.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrito.buytime.R;

/**
 * Confirmation dialog with a message and a cancel and an OK button; each button dismisses the
 * dialog and calls its listener with BUTTON_NEGATIVE or BUTTON_POSITIVE.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Each call makes a new dialog, so one Builder can produce several identical dialogs.
            final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
            dialog.setContentView(R.layout.activity_dialog_custom);
            ((TextView) dialog.findViewById(R.id.text_dialog_tipText)).setText(message);
            Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
            ok.setText(positiveButtonText);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the listener runs with this dialog already closed.
                    dialog.dismiss();
                    positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            cancel.setText(negativeButtonText);
            // Only this button calls negativeButtonListener; no cancel listener is set, so closing
            // the dialog any other way calls neither listener.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
