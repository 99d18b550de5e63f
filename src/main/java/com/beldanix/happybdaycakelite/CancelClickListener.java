/*
 * Cancel button of the personal greeting dialog: dismisses it and clears the shared dialogsVisible
 * flag without applying any entered text or style.
 */
package com.beldanix.happybdaycakelite;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final HappyBirthdayCakeLite owner;

    CancelClickListener(HappyBirthdayCakeLite self) {
        owner = self;
    }

    @Override
    public final void onClick(View unused) {
        // Dismiss the dialog
        owner.personalGreetingDialog.dismiss();

        // Set dialog visibility field to false
        synchronized (owner.dialogsVisible) {
            owner.dialogsVisible = false;
        }
    }
}
