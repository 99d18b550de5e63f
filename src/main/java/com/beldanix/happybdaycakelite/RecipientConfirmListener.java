package com.beldanix.happybdaycakelite;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

final class RecipientConfirmListener implements View.OnClickListener {
    final RadioButton handwrittenButton;
    final RadioButton scrollingButton;
    final TextView textField;
    final HappyBirthdayCakeLite owner;

    RecipientConfirmListener(HappyBirthdayCakeLite self, TextView field, RadioButton handwritten, RadioButton scrolling) {
        owner = self;
        textField = field;
        handwrittenButton = handwritten;
        scrollingButton = scrolling;
    }

    @Override
    public final void onClick(View view) {
        // Retrieve the user entered text
        owner.envelopeText = textField.getText().toString();

        // envelopeText is kept even when these checks fail; in that case the dialog stays open and
        // nothing else changes.
        if (handwrittenButton != null) {
            if ((owner.dialogsVisible != null) && (owner.personalGreetingDialog != null) && (owner.cakeController != null)) {
                // If message will handwritten (as opposed to auto-scrolling)
                if (handwrittenButton.isChecked()) {
                    // If handwriting can apply
                    if (owner.cakeController.handwriting.canWrite(owner.envelopeText)) {
                        // Write it
                        owner.messageStyle = GreetingMessageStyle.HANDWRITTEN;
                    } else {
                        // Warn user that text contains non-handwriting-friendly characters
                        if (owner.isFinishing() == false)
                            owner.showDialog(3);
                        // The radio buttons are flipped so the dialog matches the scrolling style
                        // actually applied.
                        handwrittenButton.setChecked(false);
                        scrollingButton.setChecked(true);

                        // Cannot write those characters, scroll instead
                        owner.messageStyle = GreetingMessageStyle.SCROLLING;
                    }
                } else {
                    // Always scroll if user didn't select hand written style
                    owner.messageStyle = GreetingMessageStyle.SCROLLING;
                }

                // Preferences are updated before applyDefaults so it reads the new text and style.
                AppPreferences.scrollingText = owner.envelopeText;
                AppPreferences.greetingMessageStyle = owner.messageStyle;
                owner.applyDefaults();

                if ((owner.cakeController != null) && (owner.messageStyle == GreetingMessageStyle.HANDWRITTEN)) {
                    // Handwritten layout is computed only for the handwritten style; scrolling
                    // text needs none here.
                    owner.cakeController.handwrittenText = owner.cakeController.handwriting.layout(owner.envelopeText);
                }

                // Close the dialog
                owner.personalGreetingDialog.dismiss();

                // Record that dialog is no longer visible
                synchronized (owner.dialogsVisible) {
                    owner.dialogsVisible = false;
                }
            }
        }
    }
}
