/*
 * Dialog button handler that applies the occasion stored in savedOccasion to the activity and
 * preferences, reapplies defaults, reloads the cake's title bitmap when the cake exists, then
 * dismisses and clears dialogsVisible.
 */
package com.beldanix.happybdaycakelite;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final HappyBirthdayCakeLite owner;

    DialogDismissListener(HappyBirthdayCakeLite self) {
        owner = self;
    }

    @Override
    public final void onClick(DialogInterface v, int id) {
        // Apply the chosen occasion
        owner.occasionType = owner.savedOccasion;
        AppPreferences.occasionType = owner.savedOccasion;
        owner.applyDefaults();
        if (owner.cakeController != null) {
            owner.cakeController.loadTitleBitmap();
        }

        // Close the dialog
        v.dismiss();

        // Record that dialog is no longer visible
        synchronized (owner.dialogsVisible) {
            owner.dialogsVisible = false;
        }
    }
}
