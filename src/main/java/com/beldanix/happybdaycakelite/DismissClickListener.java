package com.beldanix.happybdaycakelite;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final HappyBirthdayCakeLite owner;

    DismissClickListener(HappyBirthdayCakeLite self) {
        owner = self;
    }

    /**
     * Closes the send dialog without queuing anything, then clears dialogsVisible.
     */
    @Override
    public final void onClick(View view) {
        // Close the dialog
        owner.sendFriendDialog.dismiss();

        // Record that dialog is no longer visible
        synchronized (owner.dialogsVisible) {
            owner.dialogsVisible = false;
        }
    }
}
