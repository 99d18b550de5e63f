/*
 * Runs the whole app in one activity. onCreate loads the preferences and clears them if loading
 * throws, counts the run, and picks decode sample sizes from the crash counter. If the launch URI
 * carries a greeting id, onCreate starts a background fetch, then shows the splash, which reports
 * to a StartupAnimationListener when its fade-in ends. The surface and the many listener classes
 * read and write the package-visible fields here as shared session state. Dialogs are built on
 * demand by numeric id in createDialog, kept in a map for isAnyDialogShowing and
 * dismissAllDialogs, and refreshed in onPrepareDialog. handleGreetingFetched lets a fetched or
 * picked greeting override the session's cake settings and files it in the inbox.
 */
package com.beldanix.happybdaycakelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.android.vending.billing.BillingStandIn;
import com.beldanix.a.MusicPlayer;
import com.beldanix.a.SoundEffects;
import com.beldanix.audio.SoundLevelMonitor;
import com.beldanix.contact_model.Contact;
import com.beldanix.contact_model.ContactProvider;
import com.beldanix.contact_model.RawContact;
import com.beldanix.render.ScreenScale;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's only activity: the LogoView splash, then the GameSurface with its menus, and the
 * dialogs that the surface and the listeners ask for by id.
 */
public final class HappyBirthdayCakeLite extends Activity {
    /** The link that a sent greeting's mail carries; the manifest's VIEW filter accepts it. */
    static final String GREETING_LINK = "https://app-backend.example/greeting?id=";

    /**
     * This field is null until the surface is created outside onCreate. Every use in this class
     * checks for null, and handleGreetingFetched uses its presence to tell whether the splash has
     * already ended.
     */
    GameSurface cakeController;
    GreetingRepository greetingStore;
    LogoView mainView;
    AdView adView;
    RelativeLayout adContainer;
    Animation fadeOutAnimation;
    Animation adFadeInAnimation;
    LayoutInflater inflater;
    /**
     * Monitor whose waiting threads are woken by notifyAll when the send-failed dialog is
     * dismissed.
     */
    final Object lock = new Object();
    Boolean rendering = false;
    /**
     * Set to true when dialog 1, 2 or 4 is prepared.
     */
    Boolean dialogsVisible = false;
    /**
     * Cleared when the blow-instructions dialog, id 20, is dismissed.
     */
    boolean dialogRequested;
    Dialog personalGreetingDialog;
    Dialog sendFriendDialog;
    ProgressDialog sendingDialog;
    SoundEffects soundPlayer;
    /**
     * These are decode downscaling factors derived from the crash counter; the cake and greeting
     * art use twice the base factor.
     */
    int sampleSize;
    int cakeSampleSize;
    int greetingSampleSize;
    int cakeIndex;
    int confettiIndex;
    int occasionType;
    /**
     * Keeps the occasion loaded from preferences, even after a fetched greeting replaces
     * occasionType.
     */
    int savedOccasion;
    int animationType;
    int messageStyle;
    String envelopeText;
    String greetingSender;
    boolean adsRemoved;
    Set<String> ownedProducts;
    boolean billingSupported;
    int sendMode;
    /**
     * The three volatile flags are written on the fetch thread or posted from it, and are read on
     * the UI thread.
     */
    volatile boolean hasGreetingLink;
    volatile boolean linkInvalid;
    volatile boolean greetingFetchDone;
    boolean ready;
    boolean newVersionAvailable;
    boolean dataNeedsUpdate;
    boolean recordingFailed;
    View reminderView;
    boolean reminderEnabled;
    String emailSubject;
    String emailBodyStart;
    String emailBodyMiddle;
    String emailBodyEnd;

    /**
     * Holds every dialog created through onCreateDialog, keyed by id. When an id is created again,
     * as 17 is after each dismissal, put replaces the old entry.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();
    private ListView inboxList;
    private SoundLevelMonitor monitor;
    private AsyncFetchGreetingTask fetchTask;
    /**
     * The wall-clock time taken by startStopWatch, which stopStopWatch subtracts from the current
     * time.
     */
    private long stopWatchStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen size in pixels is published through static fields for the rendering code.
        ScreenScale.screenWidth = getResources().getDisplayMetrics().widthPixels;
        ScreenScale.screenHeight = getResources().getDisplayMetrics().heightPixels;
        inflater = getLayoutInflater();

        try {
            AppPreferences.load(this);
        } catch (RuntimeException e) {
            // Stored values that no longer fit: start over from the defaults and tell the user.
            getSharedPreferences("HbclPrefFile", MODE_PRIVATE).edit().clear().commit();
            // Loading from the cleared file yields the defaults, and dataNeedsUpdate records that
            // the reset happened.
            AppPreferences.load(this);
            dataNeedsUpdate = true;
        }
        // The run count is saved immediately, so it is kept even if a later startup step fails.
        AppPreferences.numOfRuns++;
        AppPreferences.save(this);

        // Each restart after a failed decode decodes the art smaller.
        sampleSize = Math.min(1 + AppPreferences.crashCounter, 4);
        // For example, a crashCounter of 0 gives base 1 and 2 for the cake and greeting art. A
        // counter of 3 or more caps the base at 4, so that art decodes at 8, an eighth of the
        // width and height.
        cakeSampleSize = sampleSize * 2;
        greetingSampleSize = sampleSize * 2;

        cakeIndex = AppPreferences.cakeIndex;
        confettiIndex = AppPreferences.confettiIndex;
        occasionType = AppPreferences.occasionType;
        // savedOccasion is copied before any fetch can overwrite occasionType.
        savedOccasion = occasionType;
        animationType = AppPreferences.endingGreetingMode;
        messageStyle = AppPreferences.greetingMessageStyle;
        envelopeText = AppPreferences.scrollingText;
        greetingSender = AppPreferences.senderName;
        reminderEnabled = AppPreferences.occasionReminderEnabled;
        sendMode = ResultCode.SEND_GREETING;

        greetingStore = new GreetingRepository(this);
        soundPlayer = new SoundEffects(this);
        billingSupported = BillingStandIn.isBillingSupported();
        ownedProducts = BillingStandIn.getOwnedProducts();

        // The id is the id query parameter of the launching URI, in the form GREETING_LINK
        // produces; a normal launch gives null.
        String greetingId = readGreetingId(getIntent());
        if (greetingId != null) {
            hasGreetingLink = true;
            // The splash waits for the fetch; handleGreetingFetched sets greetingFetchDone on the
            // UI thread when it reports back.
            greetingFetchDone = false;
            // Fetched with the same server login that the outbox sends with.
            fetchTask = new AsyncFetchGreetingTask(this, greetingStore.cookie, greetingId);
            // The thread-pool executor runs the fetch in parallel, not queued behind other
            // AsyncTasks on the serial default.
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // With no link there is nothing to wait for, so the splash can fade out as soon as it
            // ends.
            greetingFetchDone = true;
        }

        mainView = new LogoView(this);
        setContentView(mainView);
        // Built once and reused by handleGreetingFetched; setFillAfter keeps the view transparent
        // after the 500 ms fade.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);
        // The splash fades in over 1500 ms, and its listener is called when that ends.
        Animation splash = new AlphaAnimation(0.0f, 1.0f);
        splash.setDuration(1500);
        splash.setAnimationListener(new StartupAnimationListener(this));
        mainView.startAnimation(splash);
    }

    /**
     * A missing intent, missing data URI or missing id parameter all give null.
     */
    private static String readGreetingId(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return data == null ? null : data.getQueryParameter("id");
    }

    @Override
    public void onBackPressed() {
        if (cakeController != null) {
            // The surface handles the press first; the activity finishes as usual only when
            // backHandled is left false.
            cakeController.handleBackPress();
            if (cakeController.backHandled) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (fetchTask != null) {
            // Teardown cancels the pending fetch and stops the microphone, then stops the store's
            // sync task, closes its database, and finally releases the surface and the sound
            // players before the superclass call.
            fetchTask.cancelFetch();
        }
        stopRecording();
        // greetingStore is made in onCreate, so unlike the surface and fetch task it is not
        // null-checked.
        greetingStore.syncTask.stop();
        greetingStore.database.close();
        if (cakeController != null) {
            cakeController.cleanup();
        }
        soundPlayer.release();
        MusicPlayer.release();
        super.onDestroy();
    }

    /** Saves the user's choices and sets the occasion reminder by them. */
    final void applyDefaults() {
        AppPreferences.save(this);
        OccasionReminder.schedule(this);
    }

    /**
     * inScaled false keeps the bitmap at its pixel size whatever the screen density. inSampleSize
     * n keeps every nth pixel in each direction, so 2 gives a quarter of the pixels. ARGB_8888
     * keeps alpha.
     */
    static BitmapFactory.Options createDecodeOptions(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /** Decodes an image kept as a raw resource. */
    final Bitmap decryptBitmapFromRaw(int id, BitmapFactory.Options options) {
        // The raw resource's stream goes straight to the decoder, which returns null when the data
        // can't be decoded.
        return BitmapFactory.decodeStream(getResources().openRawResource(id), null, options);
    }

    static String occasionTypeToString(int occasion) {
        switch (occasion) {
            case OccasionType.ANNIVERSARY: return "Anniversary";
            case OccasionType.NEW_YEAR: return "New Year";
            case OccasionType.VALENTINES_DAY: return "Valentine's Day";
            case OccasionType.GRADUATION: return "Graduation";
            case OccasionType.JUST_BECAUSE: return "Just Because";
            case OccasionType.ITS_A_BOY: return "It's a Boy";
            case OccasionType.ITS_A_GIRL: return "It's a Girl";
            // Any occasion number not listed above reads as Birthday.
            default: return "Birthday";
        }
    }

    /** The art failed to decode: count the crash and start again with smaller art. */
    final void restartApp() {
        // The raised counter makes onCreate choose a larger sample size on the next start.
        AppPreferences.crashCounter++;
        AppPreferences.lastRestartTime = System.currentTimeMillis();
        AppPreferences.save(this);
        Intent intent = new Intent(this, HappyBirthdayCakeLite.class);
        // NEW_TASK together with CLEAR_TASK replaces the whole task with a fresh instance, and
        // finish ends this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The ad hides while an ad-free product is owned or the viewed greeting was paid for. */
    final void updateAdVisibility() {
        if (adView != null) {
            // Either of two product ids counts as ad-free, as does adsRemoved, which comes from
            // the paid flag of the greeting being viewed.
            boolean adFree = ownedProducts.contains("com.beldanix.bday.eliminate_ads")
                    || ownedProducts.contains("com.beldanix.bday.eliminate_ads_local_and_send_permanent") || adsRemoved;
            adView.setVisibility(adFree ? View.GONE : View.VISIBLE);
        }
    }

    /** Listens to the microphone; a start that fails lets the blow arrow blow the candle. */
    final void startRecording() {
        // The monitor and its listener are made on the first call and kept, so later calls reuse
        // them.
        if (monitor == null) {
            monitor = new SoundLevelMonitor();
            monitor.setListener(new CakeEventForwarder(this));
        }
        try {
            // A monitor that is already running is left alone. Any exception from start sets
            // recordingFailed and does not leave this method.
            if (!monitor.isRunning()) {
                monitor.start();
            }
            recordingFailed = false;
        } catch (Exception e) {
            Log.w("HappyBirthdayCakeLite", "Recording failed: " + e);
            recordingFailed = true;
        }
    }

    final void stopRecording() {
        if (monitor != null && monitor.isRunning()) {
            monitor.stop();
        }
    }

    /** Loads the two sound effects under the keys AppConstants names, in that order. */
    final void playCheerSounds() {
        // Clearing first means the two loads are the only sounds held, in this order, every time
        // this runs.
        soundPlayer.clear();
        soundPlayer.load(R.raw.candle_out_sound);
        soundPlayer.load(R.raw.applause_sound);
    }

    final boolean isAnyDialogShowing() {
        // Only dialogs made through onCreateDialog are checked; showAlert's alerts and the sending
        // ProgressDialog are not in the map.
        for (Dialog dialog : dialogs.values()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    final void dismissAllDialogs() {
        // Posting to the UI thread lets any thread call this; dialogs shown after the post runs
        // stay open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Dialog dialog : dialogs.values()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * A fetched greeting becomes the session's cake; null means the link could not be read. Runs
     * on the fetch's thread; greetingFetchDone is set on the UI thread.
     */
    final void handleGreetingFetched(final GreetingRecord record) {
        if (record == null) {
            // A null record only sets linkInvalid, and the session keeps its loaded settings.
            linkInvalid = true;
        } else {
            // These fields are written on the calling thread, which is the fetch thread for a link
            // and the UI thread for an inbox pick.
            cakeIndex = record.cakeIndex;
            confettiIndex = record.confettiIndex;
            occasionType = record.occasion;
            animationType = record.endingGreetingMode;
            messageStyle = record.messageStyle;
            envelopeText = record.greetingText;
            greetingSender = record.sender;
            adsRemoved = record.isPaid;
            hasGreetingLink = true;
            // Only a greeting not yet stored gets an inbox row, and its occasion is saved one
            // lower: a record occasion of 1 is stored as 0.
            if (!greetingStore.hasGreeting(record.id)) {
                GreetingStore store = greetingStore.database;
                store.insertGreeting("inbox", record.id, store.nextId("inbox"), record.greetingText, record.occasion - 1,
                        record.isPaid, record.products, record.sender, record.sentDate);
            }
            if (cakeController != null) {
                // refreshAssets is posted to the UI thread because this method may run on the
                // fetch thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cakeController.refreshAssets();
                    }
                });
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A start screen that ended (the surface exists) before the link's fetch is
                // done waits for it: fade it out now. Otherwise it fades out when it ends.
                if (!greetingFetchDone && cakeController != null) {
                    mainView.startAnimation(fadeOutAnimation);
                    startStopWatch();
                }
                // Set on the UI thread, so the check above and this write can't interleave with
                // the splash's own end.
                greetingFetchDone = true;
            }
        });
    }

    /** The mail that carries the link to the greeting the server stored under id. */
    final void buildGreetingText(String id) {
        // The subject uses the occasion in AppPreferences, not occasionType, which a fetched
        // greeting may have replaced.
        emailSubject = "A cake for you: " + occasionTypeToString(AppPreferences.occasionType) + "!";
        emailBodyStart = "Hi!\n\nI baked you a cake. Open this link on your Android phone and blow out its candle:\n\n";
        // The middle of the body is the full link: id 42 gives GREETING_LINK followed by 42.
        emailBodyMiddle = GREETING_LINK + id;
        emailBodyEnd = "Best wishes,\n";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the mail text is ready the send step is over, so the progress dialog is
                // closed on the UI thread.
                closeSendingDialog();
            }
        });
    }

    private void closeSendingDialog() {
        // Does nothing when there is no sending dialog or it is already hidden.
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }

    final void showAlert(final String title, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity can't show a new window, so the alert is dropped in that
                // case.
                if (!isFinishing()) {
                    new AlertDialog.Builder(HappyBirthdayCakeLite.this).setTitle(title).setMessage(text)
                            .setPositiveButton("OK", null).show();
                }
            }
        });
    }

    /** The name of the contact that holds the account, or "" when there is none. */
    final String lookupContactName(String accountName) {
        try {
            ContactProvider provider = new ContactProvider(getContentResolver());
            // Each raw contact is scanned for a matching account name, and the match is mapped to
            // its contact's display name. The first match whose contact is found wins.
            for (RawContact raw : provider.getRawContacts().values()) {
                if (accountName.equals(raw.getAccount_name())) {
                    Contact contact = provider.getContacts().get(raw.getContact_id());
                    if (contact != null) {
                        return contact.getDisplay_name();
                    }
                }
            }
        } catch (RuntimeException e) {
            // A provider failure is logged and ends with the empty name.
            Log.w("HappyBirthdayCakeLite", "Contacts unavailable: " + e);
        }
        return "";
    }

    /** Starts the purchase of productId; throws when it can't be started. */
    final void open(String productId) {
        // The owned products are read back right after the request and the ad's visibility follows
        // them; a request that throws skips both steps.
        BillingStandIn.requestPurchase(productId);
        ownedProducts = BillingStandIn.getOwnedProducts();
        updateAdVisibility();
    }

    final void startStopWatch() {
        stopWatchStart = System.currentTimeMillis();
    }

    final void stopStopWatch() {
        Log.i("HappyBirthdayCakeLite", "Fade-out took " + (System.currentTimeMillis() - stopWatchStart) + " ms");
    }

    /** The start chain has ended. */
    final void playSendChainAnimation() {
        ready = true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A dialog created by id is also stored in the map; an unknown id gives null and is not
        // stored.
        Dialog dialog = createDialog(id);
        if (dialog != null) {
            dialogs.put(id, dialog);
        }
        return dialog;
    }

    private AlertDialog.Builder message(String title, String text) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(text);
    }

    private Dialog createDialog(int id) {
        switch (id) {
            // Ids 14, 15 and 18, and any other id not listed, reach the default branch and get no
            // dialog.
            case 1: return createOccasionDialog();
            case 2: return createGreetingDialog();
            case 3:
                return message("Personal Greeting", "Your greeting holds characters that can't be handwritten, so it will scroll.")
                        .setPositiveButton("OK", null).create();
            case 4: return createSendDialog();
            case 5:
                return message("Send to a Friend", "Please enter your name, so that your friend knows who sent the cake.")
                        .setPositiveButton("OK", null).create();
            case 6:
                return message("Send to a Friend", "The purchase could not be started. Please try again later.")
                        .setPositiveButton("OK", null).create();
            case 7: return createInboxDialog();
            case 8:
                return message("About", "Happy Birthday Cake Lite\n\nBlow out the candle, then send the cake to a friend.")
                        .setPositiveButton("OK", null).create();
            case 9: return createRateDialog();
            case 10:
                return message("Settings", "Your settings could not be read and were reset.")
                        .setPositiveButton("OK", null).create();
            case 11: return createConfettiDialog();
            case 12:
                return message("New Version", "A newer version of the app is available.")
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                openStorePage();
                            }
                        }).setNegativeButton("Later", null).create();
            case 13: return createSendFailedDialog();
            case 16: return createAnimationDialog();
            case 17:
                AlertDialog card = message("Your Greeting", " ").setPositiveButton("OK", null).create();
                // Made anew for each show, so that onPrepareDialog writes the greeting of the cake
                // shown (the host prepares a kept dialog only once).
                card.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        removeDialog(17);
                    }
                });
                return card;
            case 19:
                return message("Eliminate The Ads!", "Remove the ads for good?")
                        .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                try {
                                    // A purchase that can't be started throws, and dialog 6 is
                                    // shown instead.
                                    open("com.beldanix.bday.eliminate_ads");
                                } catch (RuntimeException e) {
                                    showDialog(6);
                                }
                            }
                        }).setNegativeButton("No, thanks", null).create();
            case 20: {
                Dialog blow = message("Blow Out the Candle", "Blow into the microphone at the bottom of your phone until the flame goes out.")
                        .setPositiveButton("OK", null).create();
                blow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        dialogRequested = false;
                    }
                });
                return blow;
            }
            default: return null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // This runs before every show of a kept dialog: 7 gets a fresh inbox adapter each time,
        // and 17 gets its message.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 1:
            case 2:
            case 4:
                dialogsVisible = true;
                break;
            case 7:
                // inboxList is set when dialog 7 is created, which always happens before its first
                // prepare.
                inboxList.setAdapter(new GreetingListAdapter(this, this, greetingStore.getInbox()));
                break;
            case 17:
                // Without a surface the greeting is shown as typed; with one, it is broken into
                // lines by the surface's handwriting layout.
                String card = cakeController == null ? envelopeText : cakeController.handwriting.layout(envelopeText);
                ((AlertDialog) dialog).setMessage(card);
                break;
            default:
                break;
        }
    }

    private Dialog createOccasionDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        RadioGroup group = new RadioGroup(this);
        // One listener serves every button and tells them apart by the tag, which is the button's
        // position in OccasionType.values().
        RadioSelectionListener listener = new RadioSelectionListener(this, group);
        int[] occasions = OccasionType.values();
        for (int i = 0; i < occasions.length; i++) {
            RadioButton button = new RadioButton(this);
            // Each button needs its own generated id for group.check to select it.
            button.setId(View.generateViewId());
            button.setText(occasionTypeToString(occasions[i]));
            button.setTag(i);
            button.setOnClickListener(listener);
            group.addView(button);
            // The current occasion is checked in advance; if no entry matches, no button is
            // checked.
            if (occasions[i] == occasionType) {
                group.check(button.getId());
            }
        }
        layout.addView(group);
        layout.addView(createReminderView());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        // The reminder controls sit below the choices, and the whole layout scrolls.
        return new AlertDialog.Builder(this).setTitle("What's the Occasion?").setView(scroll)
                .setPositiveButton("OK", new DialogDismissListener(this)).create();
    }

    /** The occasion reminder's settings, kept in AppPreferences as they change. */
    private View createReminderView() {
        // Inflated again for each occasion dialog; the field keeps the latest copy, which the
        // checkbox listener posts against.
        reminderView = inflater.inflate(R.layout.reminder_view, null);
        CheckBox enabled = (CheckBox) reminderView.findViewById(R.id.occasion_reminder_checkbox);
        enabled.setChecked(reminderEnabled);
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                reminderEnabled = checked;
                AppPreferences.occasionReminderEnabled = checked;
                reminderView.post(new ReminderViewsUpdater(HappyBirthdayCakeLite.this));
            }
        });
        // There are eight entries, and the index is the number of days ahead: 0 reads On the day,
        // 1 reads 1 day ahead, 5 reads 5 days ahead.
        String[] days = new String[8];
        for (int i = 0; i < days.length; i++) {
            days[i] = i == 0 ? "On the day" : i == 1 ? "1 day ahead" : i + " days ahead";
        }
        Spinner daysAhead = (Spinner) reminderView.findViewById(R.id.occasion_reminder_spinner);
        daysAhead.setAdapter(new StyledSpinnerAdapter<String>(this, days));
        // A stored value above 7 selects the last entry: 10 selects 7 days ahead.
        daysAhead.setSelection(Math.min(AppPreferences.occasionReminderDaysAhead, days.length - 1));
        daysAhead.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved as the day count, because the labels were built by index.
                AppPreferences.occasionReminderDaysAhead = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        TimePicker time = (TimePicker) reminderView.findViewById(R.id.occasion_reminder_time_picker);
        // The time is stored as minutes after midnight: 1110 gives 18:30.
        time.setHour(AppPreferences.occasionReminderTime / 60);
        time.setMinute(AppPreferences.occasionReminderTime % 60);
        time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker picker, int hour, int minute) {
                // The reverse conversion: 18:30 is stored as 18 * 60 + 30 = 1110.
                AppPreferences.occasionReminderTime = hour * 60 + minute;
            }
        });
        reminderView.post(new ReminderViewsUpdater(this));
        return reminderView;
    }

    private Dialog createGreetingDialog() {
        View view = inflater.inflate(R.layout.greeting_dialog, null);
        EditText text = (EditText) view.findViewById(R.id.greeting_text);
        text.setText(envelopeText);
        RadioButton handwritten = (RadioButton) view.findViewById(R.id.handwritten_radiobutton);
        RadioButton scrolling = (RadioButton) view.findViewById(R.id.scrolling_radiobutton);
        (messageStyle == GreetingMessageStyle.HANDWRITTEN ? handwritten : scrolling).setChecked(true);
        // The dialog has no builder buttons, so only the layout's own OK and Cancel buttons and
        // their listeners close it.
        personalGreetingDialog = new AlertDialog.Builder(this).setTitle("Personal Greeting").setView(view).create();
        ((Button) view.findViewById(R.id.greeting_ok_button)).setOnClickListener(
                new RecipientConfirmListener(this, text, handwritten, scrolling));
        ((Button) view.findViewById(R.id.greeting_cancel_button)).setOnClickListener(new CancelClickListener(this));
        return personalGreetingDialog;
    }

    private Dialog createSendDialog() {
        View view = inflater.inflate(R.layout.send_dialog, null);
        ((EditText) view.findViewById(R.id.sender_name)).setText(AppPreferences.senderName);
        sendFriendDialog = new AlertDialog.Builder(this).setTitle("Send to a Friend").setView(view).create();
        ((Button) view.findViewById(R.id.send_button)).setOnClickListener(new SendGreetingClickListener(this, view));
        ((Button) view.findViewById(R.id.send_cancel_button)).setOnClickListener(new DismissClickListener(this));
        return sendFriendDialog;
    }

    private Dialog createInboxDialog() {
        View view = inflater.inflate(R.layout.inbox_dialog, null);
        final ListView list = (ListView) view.findViewById(R.id.greeting_list);
        // Kept for onPrepareDialog, which sets a new adapter each time the inbox opens.
        inboxList = list;
        final Dialog inbox = new AlertDialog.Builder(this).setTitle("Greetings Inbox").setView(view)
                .setNegativeButton("Close", null).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long rowId) {
                inbox.dismiss();
                // A picked row is applied the same way as a fetched link, here on the UI thread,
                // where greetingFetchDone is already true.
                handleGreetingFetched((GreetingRecord) list.getAdapter().getItem(position));
            }
        });
        return inbox;
    }

    private void openStorePage() {
        // Opens the store listing for this package through the market URI scheme.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    private Dialog createRateDialog() {
        return message("Rate the App", "Do you like the cake? Please rate the app.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Rate now and Never both stop further prompts and save that immediately;
                        // Later leaves keepNagging unchanged.
                        AppPreferences.keepNagging = false;
                        AppPreferences.save(HappyBirthdayCakeLite.this);
                        openStorePage();
                    }
                }).setNeutralButton("Later", null)
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AppPreferences.keepNagging = false;
                        AppPreferences.save(HappyBirthdayCakeLite.this);
                    }
                }).create();
    }

    private Dialog createConfettiDialog() {
        // There are three sheets, so a click position from 0 to 2 is also the confetti index.
        int[] sheets = {R.raw.confetti_1_red, R.raw.confetti_2_red, R.raw.confetti_3_red};
        String[] titles = {"Confetti 1", "Confetti 2", "Confetti 3"};
        ImageItem[] items = new ImageItem[sheets.length];
        for (int i = 0; i < sheets.length; i++) {
            ImageView image = new ImageView(this);
            // The previews are decoded at full size, without the sample sizes used for the surface
            // art.
            image.setImageBitmap(decryptBitmapFromRaw(sheets[i], createDecodeOptions(1)));
            items[i] = new ImageItem(this, image, titles[i]);
        }
        final ImageChoiceAdapter adapter = new ImageChoiceAdapter(this, this, items);
        adapter.setSelectedPosition(confettiIndex);
        return new AlertDialog.Builder(this).setTitle("Choose Confetti")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The choice is saved and the reminder rescheduled through applyDefaults,
                        // then the surface, if present, reloads the confetti.
                        adapter.setSelectedPosition(which);
                        confettiIndex = which;
                        AppPreferences.confettiIndex = which;
                        applyDefaults();
                        if (cakeController != null) {
                            cakeController.loadConfetti(confettiIndex);
                        }
                    }
                }).create();
    }

    private Dialog createSendFailedDialog() {
        Dialog failed = message("Send to a Friend", "The cake could not be sent to the server. It will be sent again later.")
                .setPositiveButton("OK", null).create();
        failed.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                closeSendingDialog();
                // Threads waiting on lock are woken only after the user dismisses the failure
                // notice.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });
        return failed;
    }

    private Dialog createAnimationDialog() {
        String[] names = {"Bounce", "Fade in with stars", "Applause"};
        final int[] modes = EndingGreetingMode.values();
        // When animationType is not one of the modes, the first entry is checked.
        int checked = 0;
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == animationType) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(this).setTitle("Greeting Animation")
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is a list position and is mapped back to a mode number: position 1
                        // gives FADE_IN, which is 2.
                        animationType = modes[which];
                        AppPreferences.endingGreetingMode = animationType;
                        applyDefaults();
                        if (cakeController != null) {
                            cakeController.loadTitleBitmap();
                        }
                        d.dismiss();
                    }
                }).create();
    }
}
