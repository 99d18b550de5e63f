/*
 * Send button of the send-to-friend dialog: checks the sender name, then either starts the paid
 * purchase or queues the greeting in the outbox and shows an upload progress dialog. The dialog is
 * closed and dialogsVisible cleared on every path except a rejected name.
 */
package com.beldanix.happybdaycakelite;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

final class SendGreetingClickListener implements View.OnClickListener {
    final View rootView;
    final HappyBirthdayCakeLite owner;

    SendGreetingClickListener(HappyBirthdayCakeLite self, View view) {
        owner = self;
        rootView = view;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = (EditText) rootView.findViewById(R.id.sender_name);
        String sender = editText.getText().toString();
        // When a sender is required, a name made only of spaces shows dialog 5 and leaves the
        // dialog open for another try.
        if (owner.sendMode == ResultCode.SENDER_REQUIRED && sender.trim().equals("")) {
            // Warn user that sender name isn't valid
            if (owner.isFinishing() == false)
                owner.showDialog(5);
        } else {
            AppPreferences.senderName = sender;

            // See if a permanent ad-free purchase was already made
            RadioButton paidRadioButton = (RadioButton) rootView.findViewById(R.id.send_paid_radiobutton);
            // Owning any one of the three permanent products counts as ad-free; the flag is passed
            // to the outbox and skips the per-send purchase.
            boolean isPerpetualAdFree = owner.ownedProducts.contains("com.beldanix.bday.eliminate_ads_local_and_send_permanent") ||
                    owner.ownedProducts.contains("com.beldanix.bday.eliminate_ads_send_permanent") || owner.ownedProducts.contains("com.beldanix.bday.eliminate_ads_upgrade_send_permanent");

            // Paid sending chosen without a permanent purchase: start the purchase
            if (paidRadioButton.isChecked() && !isPerpetualAdFree) {
                try {
                    // If opening the purchase throws, dialog 6 is shown; nothing is queued and the
                    // send dialog still closes below.
                    owner.open("com.beldanix.bday.send_to_friend_without_ads");
                } catch (Exception e) {
                    if (owner.isFinishing() == false)
                        owner.showDialog(6);
                }
            } else {
                // Queue the greeting for sending
                owner.greetingStore.addToOutbox(AppPreferences.scrollingText, AppPreferences.occasionType - 1, isPerpetualAdFree, GreetingStore.toSettingsString(), AppPreferences.senderName, "");

                // sendingDialog is assigned only when the activity isn't finishing, so on that
                // path it keeps its earlier value.
                if (owner.isFinishing() == false)
                    owner.sendingDialog = ProgressDialog.show(owner, "Sending cake to server",
                            "Please wait while your cake is uploaded the server. This shouldn't take more than a minute...", true, false);

                // Increase frame rate so that hard-coded delay
                // in GameSurface doesn't block
                if (owner.cakeController != null) {
                    if (owner.cakeController.drawThread != null)
                        owner.cakeController.drawThread.frameDelayMs = 1000;
                }
            }

            // Close the dialog
            owner.sendFriendDialog.dismiss();

            // Record that dialog is no longer visible
            synchronized (owner.dialogsVisible) {
                owner.dialogsVisible = false;
            }
        }
    }
}
