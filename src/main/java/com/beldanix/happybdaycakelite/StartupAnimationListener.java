package com.beldanix.happybdaycakelite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Animation listener for the startup screen image. Once that
 * animation ends, the following additional actions take place:
 * <p>
 * 1. The sender's name is looked up if it is not known yet.
 * 2. The GameSurface object is created.
 * 3. The ad view is created and an ad is requested.
 * 4. The fade-in animation for the ad view is prepared.
 * <p>
 * Lastly, the fade out animation listener is registered to handle
 * what happens at the end of this activity's startup.
 */
final class StartupAnimationListener implements Animation.AnimationListener {
    final HappyBirthdayCakeLite owner;

    /**
     * Creates the listener.
     *
     * @param activity activity instance
     */
    StartupAnimationListener(HappyBirthdayCakeLite activity) {
        owner = activity;
    }

    @Override // Animation
    public final void onAnimationEnd(Animation a) {
        try {
            if (!owner.dataNeedsUpdate) {
                // Runs on startups where numOfRuns is 2, 5, 8 and so on; any failure in the
                // version check is swallowed and leaves newVersionAvailable unchanged.
                if (AppPreferences.numOfRuns % 3 == 2) {
                    // Every third run, check whether the server has a newer version
                    String client = owner.getPackageManager().getPackageInfo(owner.getPackageName(), 0).versionName;
                    String server = CloudUtilities.fetchServerVersion();
                    // newVersionAvailable is set only when compareVersions returns exactly 1.
                    if (CloudUtilities.compareVersions(client, server) == 1) {
                        owner.newVersionAvailable = true;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore this exception
        }

        // Try to get the sender's name if it wasn't already created
        if ("".equals(AppPreferences.senderName)) {
            // Find the name of the account holder
            AccountManager am = AccountManager.get(owner);
            String name = "";
            Account[] accounts = am.getAccounts();
            // Only the first account with a non-empty name is used; with no such account an empty
            // name is saved and the lookup runs again next startup.
            for (Account account : accounts) {
                if (!"".equals(account.name)) {
                    name = owner.lookupContactName(account.name);
                    break;
                }
            }

            AppPreferences.senderName = name;
            AppPreferences.save(owner);
        }

        // Instantiate the game surface that will load and render cake
        owner.cakeController = new GameSurface(owner);

        // Flag that GameSurface object was created
        AppPreferences.gameSurfaceCreated = true;
        AppPreferences.save(owner);

        owner.adView = new AdView(owner);
        owner.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        owner.adView.setAdSize(AdSize.SMART_BANNER);
        owner.adView.setAdListener(new AdStatusListener(this));
        owner.adView.loadAd(new AdRequest.Builder().build());
        owner.adView.setEnabled(false);

        // Container view holding the cake, with the ad view above it at the top
        owner.adContainer = new RelativeLayout(owner);
        owner.adContainer.addView(owner.cakeController);
        owner.adContainer.addView(owner.adView);


        // Fade-in animation for the ad view
        owner.adFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        owner.adFadeInAnimation.setDuration(400);
        // Keeps the ad view fully opaque after the 400 ms fade ends instead of reverting.
        owner.adFadeInAnimation.setFillAfter(true);
        owner.adFadeInAnimation.setInterpolator(new AccelerateInterpolator());

        // Register fade out animation listener to handle
        // what happens at the end of this activity's startup
        // Registered before the fade-out starts below, so its end callback runs for this
        // animation.
        owner.fadeOutAnimation.setAnimationListener(new ContentAnimationListener(this));

        // If greeting fetch is still pending, handleGreetingFetched starts the fade-out once it
        // is done; the UI thread doesn't wait for it
        if (owner.greetingFetchDone) {
            // Start the AlphaAnimation that will fade out main view
            owner.mainView.startAnimation(owner.fadeOutAnimation);

            // Paired with stopStopWatch in ContentAnimationListener when the fade-out ends.
            owner.startStopWatch();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
