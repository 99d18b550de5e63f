/*
 * Shows dialog 13 on the sender's activity when run, unless that activity is already finishing.
 */
package com.beldanix.happybdaycakelite;

final class ShowDialogTask implements Runnable {
    final OutboxSender owner;

    ShowDialogTask(OutboxSender outboxSender) {
        owner = outboxSender;
    }

    @Override
    public final void run() {
        if (!owner.activity.isFinishing()) {
            owner.activity.showDialog(13);
        }
    }
}
