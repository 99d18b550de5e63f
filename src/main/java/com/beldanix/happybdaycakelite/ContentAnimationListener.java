package com.beldanix.happybdaycakelite;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

final class ContentAnimationListener implements Animation.AnimationListener {
    final StartupAnimationListener owner;

    ContentAnimationListener(StartupAnimationListener listener) {
        owner = listener;
    }

    @Override // Animation
    public final void onAnimationEnd(Animation animation) {
        owner.owner.stopStopWatch();

        // Dismiss the old main screen content view
        owner.owner.mainView.release();
        // Cleared after release so no later code reaches the released view.
        owner.owner.mainView = null;
        System.gc();

        // Request permission to use the microphone, to read the contacts' dates for the occasion
        // reminder and the sender's name, and (SDK 33 and up) to post the reminders
        String[] wanted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[] {"android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS", "android.permission.POST_NOTIFICATIONS"}
                : new String[] {"android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS"};
        ArrayList<String> permissions = new ArrayList<String>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(owner.owner, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (!permissions.isEmpty()) {
            // Asked only when not already granted, all in one request; the answer is not awaited
            // before the screen switches.
            ActivityCompat.requestPermissions(owner.owner, permissions.toArray(new String[0]), 1);
        }

        // Inform user that reading the greeting failed
        if (owner.owner.linkInvalid) {
            // Cleared first so the alert appears once per failed read.
            owner.owner.linkInvalid = false;
            owner.owner.showAlert("Error", "Failed to read greeting from server.\nSorry for the inconvenience.");
        }

        // Switch over to the new main screen
        owner.owner.setContentView(owner.owner.adContainer);

        // Display the ad view
        owner.owner.adView.setVisibility(View.VISIBLE);
        owner.owner.adView.startAnimation(owner.owner.adFadeInAnimation);

        if (!owner.owner.ready && !owner.owner.hasGreetingLink) {
            if (AppPreferences.keepNagging) {
                // No crashes and every third run, so do nagging
                if (AppPreferences.crashCounter == 0 && AppPreferences.numOfRuns % 3 == 2) {
                    if (owner.owner.isFinishing() == false)
                        owner.owner.showDialog(9);
                }
            }

            // Plays whenever the screen is not ready and has no greeting link, whether or not the
            // nag dialog appeared.
            owner.owner.playSendChainAnimation();
        }
    }

    @Override // Animation
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // Animation
    public final void onAnimationStart(Animation animation) {
    }
}
