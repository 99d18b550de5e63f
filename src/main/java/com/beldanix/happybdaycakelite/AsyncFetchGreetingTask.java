package com.beldanix.happybdaycakelite;

import android.os.AsyncTask;
import android.util.Log;

import com.beldanix.happybdaycake.shared.HappyBdayCakeCloudRequestFactory;

/**
 * Custom asynchronous fetch task to fetch greeting from the cloud.
 */
public final class AsyncFetchGreetingTask extends AsyncTask {
    // Reference to calling activity instance
    HappyBirthdayCakeLite lite;

    // Greeting to fetch
    String greetingId;
    GreetingRecord result;

    // Account related fields to fetch with
    private String accountName;

    /**
     * Creates a new instance of the fetch task.
     * Greeting fetching is done in the background.
     *
     * @param c           calling activity
     * @param accountName name of account to pull with
     * @param value       id of the greeting to fetch
     */
    public AsyncFetchGreetingTask(HappyBirthdayCakeLite c, String accountName, String value) {
        lite = c;
        this.accountName = accountName;
        this.greetingId = value;
    }

    /**
     * Reads the greeting from the local store, or requests it from the cloud.
     */
    private synchronized GreetingRecord fetchGreeting() {
        GreetingRecord fetched = null;
        Log.i("AsyncFetchGreeting", "doInBackground()");
        // Synchronized with cancelFetch, so a cancel waits for a running fetch; once cancelled,
        // this check stops the cleared fields from being read.
        if (!isCancelled()) {
            if (lite.greetingStore.hasGreeting(greetingId)) {
                result = lite.greetingStore.getGreeting(greetingId);
                lite.handleGreetingFetched(result);
            } else {
                // Look up the greeting details through the server relay
                try {
                    HappyBdayCakeCloudRequestFactory f = CloudUtilities.createRequestFactory(RequestMode.RELAY, lite, HappyBdayCakeCloudRequestFactory.class, accountName);

                    // A non-numeric id throws NumberFormatException here; the catch below then
                    // marks the link as unusable and reports a null greeting.
                    long key = Long.valueOf(greetingId);
                    f.greetingRequest().readGreeting(key).fire(new GreetingFetchReceiver(this));

                } catch (Exception e) {
                    AppPreferences.debugData = e.toString();
                    lite.hasGreetingLink = false;
                    lite.handleGreetingFetched(null);
                }
            }
            fetched = result;
        }
        return fetched;
    }

    /**
     * Clears the activity and fetch arguments after cancelling; fetchGreeting does not read them
     * afterwards because it checks isCancelled under the same lock.
     */
    public final synchronized void cancelFetch() {
        cancel(true);
        lite = null;
        accountName = null;
        greetingId = null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchGreeting();
    }
}
