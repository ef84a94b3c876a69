/*
 * Runs the app's main screen. On creation it sets up Firebase Remote Config, asks for notification
 * permission on Android 13 and later, and may show a rating dialog. It then forwards launch extras
 * to the web-content or verse screens, clears two pending notifications, routes deep-link URIs,
 * and may prompt for newsletters and exact alarms. Purchases reported through the billing view
 * model's LiveData observers set the premium flag in both the view model and preferences, and
 * donation products are consumed afterwards. Two result launchers, registered as fields, receive
 * the notification-permission answer and the newsletter subscription result.
 */
package bellanix.dailybible;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorrerex.ads.SalemAdsView;
import com.dorrerex.allpassnewsletter.NewsletterActivity;
import com.dorrerex.allpassnewsletter.NewsletterUtils;
import com.dorrerex.analytics.FirebaseSalemAnalytics;
import com.dorrerex.billing_android_sdk.SalemBillingClient6;
import com.dorrerex.billing_android_sdk.SalemBillingViewModel;
import com.dorrerex.billing_android_sdk.SalemBillingViewModelFactory;
import com.dorrerex.ratingdialog.RatingDialog;

import java.util.Arrays;
import java.util.List;

import bellanix.dailybible.fragments.AlarmsAndRemindersDialogFragment;
import bellanix.dailybible.util.ConnectionHelper;
import bellanix.dailybible.util.Preferences;

/**
 * Implements DBConstants so that constants such as DAILYBIBLE_ID and DAILYBIBLE_NOTIFY_ID can be
 * used without qualification.
 */
public class MainActivity extends AppCompatActivity implements DBConstants {
    
    /**
     * Read and then cleared by the save-note menu action, which checks it for null first.
     */
    private ClipboardManager clipBoardManager;
    private ActionBar mActionBar;
    private SharedPreferences pref;
    private static final int NEWSLETTERS_REQUEST_CODE = 1001;
    private static final String REMIND_PERMISSION_REQUEST =
            "remind.show.permission.request";
    private static final String CANCELED_SHOW_PERMISSION_REQUEST =
            "canceled.show.permission.request";
    private DailyBibleApplication mApp;
    /**
     * A single client shared through the application object, not created per activity.
     */
    private SalemBillingClient6 salemBillingClient;
    /**
     * Assigned in onCreate, created again in handleNewIntent and onResume if still null, and
     * fetched again after request 778; ViewModelProvider hands back the same instance for this
     * activity while the activity is retained.
     */
    private SalemBillingViewModel billingViewModel;
    private Context mContext;
    private FirebaseSalemAnalytics mFBAnalytics;
    private final String IS_NEWSLETTER_DISPLAYED = "daily_bible.is_newsletter_displayed";
    /**
     * Preference key for a one-shot flag, so resetUserStatus runs on the first launch only, until
     * the preferences are cleared.
     */
    private final String WAS_STATUS_RESET = "daily_bible.was_status_reset";
    private SalemAdsView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = ((DailyBibleApplication)getApplication());
        salemBillingClient = ((DailyBibleApplication)getApplication()).salemBillingClient;
        // Registers the shared billing client for this activity's lifecycle callbacks.
        getLifecycle().addObserver(salemBillingClient);
        // The factory receives the application, and the resulting view model is scoped to this
        // activity.
        billingViewModel = new ViewModelProvider(
                this,
                new SalemBillingViewModelFactory((DailyBibleApplication)getApplication()))
                .get(SalemBillingViewModel.class);
        mFBAnalytics = FirebaseSalemAnalytics.getInstance(this);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.dailybible_activity_title));

        mContext = this;
        //fetch remote configs
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values are cached for at least 3600 seconds, so a fetchAndActivate within that
        // hour reuses the cache instead of going to the network.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from XML answer getString calls, such as the one for newsletter_ids, until
        // fetched values are activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The listener is tied to this activity. A true result means newly fetched values were
        // activated, and here it is only logged.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d("REMOTE_CONFIG", "Config params updated: " + updated);
                        } else {
                            Log.d("REMOTE_CONFIG", "Fetch failed");
                        }

                    }
                });

        // Real-time update listener: on each update, activate makes the new values visible to
        // later getString calls, such as the newsletter_ids read in showNewsletters and the
        // newsletters menu item.
        mFirebaseRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                Log.d("REMOTE_CONFIG", "Updated keys: " + configUpdate.getUpdatedKeys());
                mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        Log.d("REMOTE_CONFIG", "ON COMPLETE");
                    }
                });
            }

            @Override
            public void onError(FirebaseRemoteConfigException error) {
                Log.w("REMOTE_CONFIG", "Config update error with code: " + error.getCode(), error);
            }
        });
        // The notification runtime permission exists only from API 33, so older versions skip the
        // request entirely.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Directly ask for the permission
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        // The rating dialog is skipped whenever Util reports a Kindle Fire device.
        if (!Util.isKindleFire()) {
            RatingDialog ratingDialog = new RatingDialog(this);
            ratingDialog.showRatingDialog();
        }

        // A "url" extra takes precedence: it opens WebContentActivity, and any book or chapter
        // keys are ignored. Otherwise, if any one of book, chapter, title or translation is
        // present, the whole bundle is forwarded to VerseNotificationActivity. Either screen
        // starts on top of this one.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("url")) {
                String url = extras.getString("url");
                try {
                    Intent i = new Intent(this, WebContentActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (extras.containsKey("book") || extras.containsKey("chapter")
                    || extras.containsKey("title") || extras.containsKey("translation")) {
                Intent intent = new Intent(this, VerseNotificationActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }

        pref = getSharedPreferences("dailybible", MODE_PRIVATE);

        // clear pending reminder and newsletter notifications
        try {
            // Cancels both notification IDs from DBConstants, so opening the app dismisses them.
            // Any exception is only printed, so startup goes on.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(DAILYBIBLE_ID);
                notificationManager.cancel(DAILYBIBLE_NOTIFY_ID);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        clipBoardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Routes the launch intent's URI in the same way onNewIntent routes later ones, so a deep
        // link that cold-starts the activity is also handled.
        handleNewIntent(getIntent());

        getFirebaseCloudMessagingToken();
        // Runs after billingViewModel is assigned above, since the observers read its LiveData.
        initObservers();
        showNewsletters();
        showAlarmsAndReminders();
    }

    /**
     * NewsletterUtils, called with argument 4, decides whether the screen may show. The activity
     * receives the newsletter_ids Remote Config string, either the default or an activated value,
     * and its result arrives in resultLaunch.
     */
    private void showNewsletters() {
        if (getApplication() != null && new NewsletterUtils(this).newsletterCanShow(4)) {
            String ids = FirebaseRemoteConfig.getInstance().getString("newsletter_ids");
            Intent intent = new Intent(this, NewsletterActivity.class);
            intent.putExtra(NewsletterActivity.NEWSLETTER_IDS_EXTRA, ids);
            resultLaunch.launch(intent);
        }
    }

    private void showAlarmsAndReminders() {
        // The SDK check comes first, so canScheduleExactAlarms, which exists from Android 12, is
        // never called on older versions. The dialog is skipped if the user declined before
        // (DENIED_ASK_FOR_ALARMS) or exact alarms are already allowed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !Preferences.getBoolean(this, Util.DENIED_ASK_FOR_ALARMS)
        && !((AlarmManager)getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()){
            AlarmsAndRemindersDialogFragment alarmsAndReminders = AlarmsAndRemindersDialogFragment.newInstance();
            alarmsAndReminders.show(getSupportFragmentManager(),"alarmsAndReminders");
        }
    }

    /**
     * Requests the Firebase Cloud Messaging token. Only success or failure is logged, and the
     * token is not stored here.
     */
    private void getFirebaseCloudMessagingToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("DB-MA", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // the token itself is kept out of the log
                        Log.d("DB-MA", "Refreshed token received");
                    }
                });
    }

    private void initObservers() {
        // On the first run the premium status is forced to false before the observers are
        // attached, so only purchases reported afterwards can set it back to true. The flag is
        // saved immediately, and later launches skip the reset.
        if (!Preferences.getBoolean(this, WAS_STATUS_RESET)) {
            resetUserStatus();
            Preferences.saveBoolean(this, WAS_STATUS_RESET, true);
        }

        LiveData<Purchase> acknowledgedPurchases = billingViewModel.getOnAcknowledgePurchaseEvent();
        // Each acknowledged purchase goes through the same two steps as queried purchases: premium
        // validation, then consumption if it is a donation.
        acknowledgedPurchases.observe(this, purchase -> {
            validateAll(purchase);
            consumePurchase(purchase);
        });
        // History records are only validated and never consumed.
        billingViewModel.getOnQueryPurchasesHistory().observe(this, purchaseHistoryRecords -> {
            for (PurchaseHistoryRecord record : purchaseHistoryRecords) {
                Log.d("MAIN_PURCHASES", "history purchase record: " + record.getProducts().get(0) + " " + record.getPurchaseToken());
                validateHistorical(record);
            }
        });
        // Observers are bound to this activity's lifecycle, so they deliver only while it is at
        // least started and are removed on destroy.
        billingViewModel.getOnQueryPurchases().observe(this, purchases -> {
            for (Purchase purchase : purchases) {
                validateAll(purchase);
                consumePurchase(purchase);
            }
        });
    }

    private static void logPurchaseConsumed(Purchase purchase) {
        Log.d("DB-MA", "purchase consumed");
    }
    /**
     * Fixed-size list view over Util's donation SKU array, used for membership checks only.
     */
    private final List<String> consumableDonations = Arrays.asList(Util.consumableDonationsSKUArray);
    /**
     * Only the first product ID is checked. A purchase whose first product is a donation SKU is
     * consumed so it can be bought again; empty or null purchases are ignored.
     */
    private void consumePurchase(Purchase purchase) {
        if (purchase != null && !purchase.getProducts().isEmpty()) {
            String sku = purchase.getProducts().get(0);
            if (consumableDonations.contains(sku)) {
                billingViewModel.consumePurchase(purchase);
            }
        }
    }

    /**
     * Clears premium in both places the flag lives: the view model and the
     * "daily_bible_is_premium_account1" preference.
     */
    private void resetUserStatus() {
        billingViewModel.setPremiumAsync(false);
        Preferences.saveBoolean(this, "daily_bible_is_premium_account1", false);
    }

    /**
     * Takes the first product ID and sets premium to true in both places if it appears in either
     * the in_app_products or in_app_subscriptions resource array. It never sets false, so a
     * product found in neither list, such as one only in the donation list, leaves the status
     * unchanged.
     */
    private void validateAll(Purchase validPurchase) {
        if (validPurchase != null && !validPurchase.getProducts().isEmpty()) {
            String sku = validPurchase.getProducts().get(0);
            List<String> iap = Arrays.asList(getResources().getStringArray(R.array.in_app_products));
            List<String> iaps = Arrays.asList(getResources().getStringArray(R.array.in_app_subscriptions));
            if (iap.contains(sku) || iaps.contains(sku)) {
                billingViewModel.setPremiumAsync(true);
                Preferences.saveBoolean(this, "daily_bible_is_premium_account1", true);
            }
        }
    }

    /**
     * Applies the same rule as validateAll to purchase history records.
     */
    private void validateHistorical(PurchaseHistoryRecord record) {
        if (record != null && !record.getProducts().isEmpty()) {
            String sku = record.getProducts().get(0);
            List<String> iap = Arrays.asList(getResources().getStringArray(R.array.in_app_products));
            List<String> iaps = Arrays.asList(getResources().getStringArray(R.array.in_app_subscriptions));

            if (iap.contains(sku) || iaps.contains(sku)) {
                billingViewModel.setPremiumAsync(true);
                Preferences.saveBoolean(this, "daily_bible_is_premium_account1", true);
            }
        }
    }

    /**
     * Exit is delegated to the HomeFragment in fragment_container. If no such fragment is present,
     * nothing happens.
     */
    private void confirmAndExit() {
        HomeFragment homeFragment =
                (HomeFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (homeFragment != null) {
            homeFragment.homeOnExit();
        }
    }

    /**
     * Show About Dialog.
     */
    protected void showAbout() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);

        String version;

        try {
            // Reads versionName from the package info; on any failure a fixed fallback string is
            // used instead.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "7.1";
        }

         // Offer support
        final String supportText = getString(R.string.support_contact_text, Build.MODEL, Build.VERSION.RELEASE, version);

        // The aboutText resource is a format string that takes the version as its single argument.
        String about = String.format(getString(R.string.aboutText), version);
        builder.setIcon(R.drawable.icon)
                .setMessage(about)
                .setCancelable(true).setTitle(R.string.app_name)
                .setNegativeButton("App Support", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Util.launchSupport(MainActivity.this, new PurchaseResponse() {
                            @Override
                            public void onSkuSelected(String sku) {
                                billingViewModel.launchBillingFlow(MainActivity.this, sku);
                            }
                        });
                    }
                })
                .setPositiveButton("Contact us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/email");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact us");
                        intent.putExtra(Intent.EXTRA_TEXT, supportText);
                        startActivity(Intent.createChooser(intent, "Contact us"));
                    }
                })
                .setNeutralButton("Privacy Controls", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the privacy page only when the network is available; otherwise it
                        // shows the offline toast.
                        if (ConnectionHelper.isNetworkAvailable(getBaseContext())) {
                            Intent intent = new Intent(getBaseContext(), WebContentActivity.class);
                            intent.putExtra("url", "https://www.publisher.example/privacy/do-not-sell/");
                            startActivity(intent);
                        } else {
                            Toast.makeText(getBaseContext(), R.string.offline_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // getButton returns the buttons only after the dialog has been shown, which is why the
        // layout params are applied after show().
        AlertDialog dialog = builder.create();
        dialog.show();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Zero weight and left gravity make each button wrap its content and sit at the left
        // instead of being spread out. The same params object is shared by all three buttons.
        params.weight = 0.0f;
        params.gravity = Gravity.LEFT;

        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setLayoutParams(params);

        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutralButton.setLayoutParams(params);

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setLayoutParams(params);
    }

    private void openPrayerRequest() {
        try {
            // Opens the page in whatever app handles ACTION_VIEW. If none exists, the exception is
            // caught and printed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.prayer-requests.example/online-prayer-request?utm_source=app&utm_medium=DailyBibleapp"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSermonRequest() {
        try {
            // Same pattern as openPrayerRequest, with a different page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://signup.sermon-guides.example/whitepaper-apps/"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so this launcher is already
     * registered when onCreate launches it, as the Activity Result API requires. A denial is only
     * logged, plus the rationale query on API 33 and above.
     */
    private ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
        if (!granted) {
            Log.d("DB-MA", "notification not allowed");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    });

    private void trackTab() {
        // Logs a view event named after the daily verse tab; it is called on every resume.
        FirebaseSalemAnalytics.getInstance(this).logView(getString(R.string.analytics_daily_verse_tab));

    }

    private void handleNewIntent(Intent data) {
        if (data != null) {
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    if (scheme.equalsIgnoreCase("dailybible")) {
                        // Creates the view model if it is still null before the purchase callback
                        // can use it.
                        if (billingViewModel == null) {
                            billingViewModel = new ViewModelProvider(this,
                                    new SalemBillingViewModelFactory((DailyBibleApplication) getApplication())).get(SalemBillingViewModel.class);
                        }
                        List<String> segs = uri.getPathSegments();
                        Util.showSupport(this, host, segs.get(0), segs.get(1), new PurchaseResponse() {
                            @Override
                            public void onSkuSelected(String sku) {
                                billingViewModel.launchBillingFlow(MainActivity.this, sku);
                            }
                        });
                    } else if (host.equalsIgnoreCase("verses.example")) {
                        // Only the URL and paid=true carry data; the other extras are empty
                        // strings.
                        Intent intent = new Intent(this, BookmarkDisplayActivity.class);
                        intent.putExtra("url", uri.toString());
                        intent.putExtra("source", "");
                        intent.putExtra("title", "");
                        intent.putExtra("duration", "");
                        intent.putExtra("date", "");
                        intent.putExtra("title", "");
                        intent.putExtra("details", "");
                        intent.putExtra("paid", true);
                        startActivityForResult(intent, 778);
                    } else if (scheme.equalsIgnoreCase("mydailybible")) {
                        if (billingViewModel == null) {
                            billingViewModel = new ViewModelProvider(this,
                                    new SalemBillingViewModelFactory((DailyBibleApplication) getApplication())).get(SalemBillingViewModel.class);
                        }
                        List<String> segs = uri.getPathSegments();
                        String msg = segs.get(0);
                        if (msg.equalsIgnoreCase("confirmation")) {
                            // Starts the view model's asynchronous premium query when the link's
                            // first path segment is "confirmation".
                            billingViewModel.isPremiumAsync();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }//end if
    }//end handleNewIntent

    /* (non-Javadoc)
    * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When BookmarkDisplayActivity returns under request 778, the view model is fetched again
        // from ViewModelProvider, which returns this activity's existing instance.
        if (requestCode == 778) {
            billingViewModel = new ViewModelProvider(this,
                    new SalemBillingViewModelFactory((DailyBibleApplication) getApplication())).get(SalemBillingViewModel.class);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab index is always saved as 0.
        outState.putInt("curr_tab", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handle the back button
        if (keyCode==KeyEvent.KEYCODE_BACK){ //Back key pressed
            // The back key is always consumed by returning true, so the default finish never runs;
            // leaving the app is up to HomeFragment.
            confirmAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent (Intent data) {
        super.onNewIntent(data);
        // A new intent delivered to the running activity is routed the same way as the launch
        // intent. getIntent() is not replaced here.
        handleNewIntent(data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guard so trackTab and later billing calls find a view model even if none was assigned
        // yet.
        if (billingViewModel == null) {
            billingViewModel = new ViewModelProvider(this,
                    new SalemBillingViewModelFactory((DailyBibleApplication) getApplication())).get(SalemBillingViewModel.class);
        }
        trackTab();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /* (non-Javadoc)
         * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
         */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.new_options_menu, menu);
        return true;
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String msg;
        int itemId = item.getItemId();
        // Each recognised item is handled and returns true; unknown items fall through to super.
        if (itemId == R.id.about) {
            showAbout();
        } else if (itemId == R.id.adfree) {
            Util.launchSupport(MainActivity.this, new PurchaseResponse() {
                @Override
                public void onSkuSelected(String sku) {
                    Log.d("TEST_BILLING", sku);
                    // mContext holds this activity, so the cast back to Activity is valid for the
                    // billing flow.
                    billingViewModel.launchBillingFlow((Activity)mContext,sku);
                }
            });
        } else if (itemId == R.id.bookmark) {
            startActivity(new Intent(this, BookmarkActivity.class));
        } else if (itemId == R.id.newsletters) {
            // Opens the newsletter screen like showNewsletters, but without the NewsletterUtils
            // check; its result arrives in resultLaunch.
            String ids = FirebaseRemoteConfig.getInstance().getString("newsletter_ids");
            Intent intent = new Intent(this, NewsletterActivity.class);
            intent.putExtra(NewsletterActivity.NEWSLETTER_IDS_EXTRA, ids);
            resultLaunch.launch(intent);
        } else if (itemId == R.id.prayerRequestMenu) {
            openPrayerRequest();
        } else if (itemId == R.id.sermonGuideMenu) {
            openSermonRequest();
        } else if (itemId == R.id.savenote) {
            // Saves the current clipboard text as a note, or an empty string when the clipboard
            // has no text, then clears the clipboard by setting empty text.
            if (clipBoardManager != null) {
                CharSequence txt = clipBoardManager.getText();
                if (txt != null) {
                    msg = txt.toString();
                } else {
                    msg = "";
                }
                //save it to the storage for later
                Util.saveNote(msg, this);
                //clear the primary clipboard
                clipBoardManager.setText("");
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Registered during construction like the permission launcher. RESULT_OK with data shows
     * "<email> was subscribed…" and logs newsletter_subscribe with subscriptions=1. RESULT_OK
     * without data shows "Success". RESULT_CANCELED shows nothing, and any other code shows the
     * error toast.
     */
    private final ActivityResultLauncher<Intent> resultLaunch =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
        if (result.getResultCode() == RESULT_OK) {
            String msg = "Success";
            if (result.getData() != null) {
                msg = result.getData().getStringExtra("email") + " was subscribed to our newsletters";
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putInt("subscriptions", 1);
                analytics.logEvent("newsletter_subscribe", bundle);
            }
            Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG).show();
        } else if (result.getResultCode() != RESULT_CANCELED) {
            Toast.makeText(getApplication(), "Something went wrong. Try it later.", Toast.LENGTH_LONG).show();
        }
    });
}
