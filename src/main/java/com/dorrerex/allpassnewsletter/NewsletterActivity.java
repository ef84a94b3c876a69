/*
 * Collects an email address, submits a newsletter signup, and reports the outcome to whichever
 * screen started the activity. onCreate copies profile fields and newsletter ids from the
 * launching intent into fields and wires two buttons. Subscribe checks connectivity, validates the
 * email, shows a processing dialog and hands a filled Newsletters object to subscribeToNewsletter
 * with a listener. The Later button and both listener callbacks all end in setResultAndFinish.
 * In-app messages stay suppressed from onCreate until onDestroy.
 */
package com.dorrerex.allpassnewsletter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.dorrerex.analytics.FirebaseSalemAnalytics;

public class NewsletterActivity extends AppCompatActivity {

    /**
     * These are the intent extra keys callers use. Each is read once in onCreate, and an absent
     * extra leaves its field null.
     */
    public static final String NEWSLETTER_IDS_EXTRA = "newsletters.ids.extra";
    public static final String FIRSTNAME_EXTRA = "newsletters.firstName.extra";
    public static final String LASTNAME_EXTRA = "newsletters.lastName.extra";
    public static final String ADDRESS1_EXTRA = "newsletters.address1.extra";
    public static final String ADDRESS2_EXTRA = "newsletters.address2.extra";
    public static final String CITY_EXTRA = "newsletters.city.extra";
    public static final String STATE_EXTRA = "newsletters.state.extra";
    public static final String POSTALCODE_EXTRA = "newsletters.postalCode.extra";
    public static final String COUNTRY_EXTRA = "newsletters.country.extra";
    public static final String GENDER_EXTRA = "newsletters.gender.extra";
    public static final String BIRTHDAY_EXTRA = "newsletters.birthday.extra";
    public static final String PHONENUMBER_EXTRA = "newsletters.phoneNumber.extra";
    public static final String AREACODE_EXTRA = "newsletters.areaCode.extra";
    public static final String COUNTRYCODE_EXTRA = "newsletters.countryCode.extra";
    public static final String TIMEZONE_EXTRA = "newsletters.timeZone.extra";
    public static final String NEWSLETTER_TRACK_USER_DATA = "newsletters.track.user.data.extra";

    private FirebaseSalemAnalytics mAnalytics;

    private Context mContext;
    private EditText mEmail;
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    private String gender;
    private String birthDate;
    private String phoneNumber;
    private String areaCode;
    private String countryCode;
    private String timeZone;
    private String newsletterIds;
    /**
     * It is boxed but always assigned from getBooleanExtra with a false default, so it is not null
     * after onCreate.
     */
    private Boolean trackUserData = false;

    /**
     * It is built once in onCreate and reused for every submission on this instance.
     */
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_allpassnewsletter);

        mContext = this;

        mAnalytics = FirebaseSalemAnalytics.getInstance(this);

        NewsletterPreferences sharedPrefs = new NewsletterPreferences(this);
        // The same name is logged both as a view and as an event.
        mAnalytics.logView(Constants.ON_SIGNUP_SCREEN_LOADED);
        mAnalytics.logEvent(Constants.ON_SIGNUP_SCREEN_LOADED, new Bundle());

        // Null values for missing extras are passed unchanged to the Newsletters setters.
        firstName = getIntent().getStringExtra(FIRSTNAME_EXTRA);
        lastName = getIntent().getStringExtra(LASTNAME_EXTRA);
        address1 = getIntent().getStringExtra(ADDRESS1_EXTRA);
        address2 = getIntent().getStringExtra(ADDRESS2_EXTRA);
        city = getIntent().getStringExtra(CITY_EXTRA);
        state = getIntent().getStringExtra(STATE_EXTRA);
        postalCode = getIntent().getStringExtra(POSTALCODE_EXTRA);
        country = getIntent().getStringExtra(COUNTRY_EXTRA);
        gender = getIntent().getStringExtra(GENDER_EXTRA);
        birthDate = getIntent().getStringExtra(BIRTHDAY_EXTRA);
        phoneNumber = getIntent().getStringExtra(PHONENUMBER_EXTRA);
        areaCode = getIntent().getStringExtra(AREACODE_EXTRA);
        countryCode = getIntent().getStringExtra(COUNTRYCODE_EXTRA);
        timeZone = getIntent().getStringExtra(TIMEZONE_EXTRA);
        newsletterIds = getIntent().getStringExtra(NEWSLETTER_IDS_EXTRA);
        trackUserData = getIntent().getBooleanExtra(NEWSLETTER_TRACK_USER_DATA, false);
        mEmail = findViewById(R.id.newsletter_email_editText);

        // In-app messages are suppressed while the signup screen is up; onDestroy turns them back
        // on.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);

        // This builds the processing dialog up front so subscribeNewsletter only has to show it.
        if (dialog == null) {
            createAlertDialog();
        }

        Button btnLater = findViewById(R.id.newsletter_later_button);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing returns RESULT_CANCELED with no email extra.
                mAnalytics.logEvent(Constants.ON_SIGNUP_DISMISSED, new Bundle());
                setResultAndFinish(null, false, RESULT_CANCELED);
            }
        });

        Button btnSubscribe = findViewById(R.id.newsletter_subscribe_button);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the email is validated. When offline, a toast is
                // shown and the screen stays open.
                if (isConnected()) {
                    subscribeNewsletter();
                } else {
                    Toast.makeText(mContext, getString(R.string.newsletter_no_internet), Toast
                            .LENGTH_LONG).show();
                }


            }
        });


    }

    private void subscribeNewsletter() {

        String email = mEmail.getText().toString();

        // An empty or malformed address such as "user" fails here. It only shows a toast, with no
        // dialog and no request.
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            // The dialog is shown only if it is not already up, so a repeated tap does not show it
            // twice.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }

            Newsletters newsletters = new Newsletters();
            newsletters.setNewsletters(newsletterIds);
            newsletters.setFirstName(firstName);
            newsletters.setLastName(lastName);
            newsletters.setAddress1(address1);
            newsletters.setAddress2(address2);
            newsletters.setCity(city);
            newsletters.setState(state);
            newsletters.setPostalCode(postalCode);
            newsletters.setCountry(country);
            newsletters.setGender(gender);
            newsletters.setBirthDate(birthDate);
            newsletters.setPhoneNumber(phoneNumber);
            newsletters.setAreaCode(areaCode);
            newsletters.setCountryCode(countryCode);
            newsletters.setTimeZone(timeZone);
            // setTrackUserData is called only for true. Otherwise Newsletters keeps whatever
            // default it has.
            if (trackUserData) {
                newsletters.setTrackUserData(true);
            }

            // The email passed back through onResponse, not this argument, is what ends up in the
            // result intent.
            newsletters.subscribeToNewsletter(mContext, mEmail.getText().toString(), new NewsletterListener() {
                @Override
                public void onResponse(String email, boolean isNewSignUp, int statusCode) {
                    // The listener's status code becomes the activity result code unchanged.
                    setResultAndFinish(email, isNewSignUp, statusCode);
                    Log.d("NEWSLETTER_RESPONSE", "response: " + String.valueOf(statusCode));
                }

                @Override
                public void onError(int statusCode) {
                    // The error path never attaches an email, whatever the status code.
                    setResultAndFinish(null, false, statusCode);
                    Log.d("NEWSLETTER_ERROR", "response: " + String.valueOf(statusCode));
                }
            });
        } else {
            Toast.makeText(mContext, getString(R.string.newsletter_email_error), Toast
                    .LENGTH_LONG).show();

        }
    }

    private void setResultAndFinish(String email, boolean isNewSubscription, int statusCode) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        Intent resultIntent = new Intent();

        if (isNewSubscription) {
            resultIntent.putExtra(Constants.NEWSLETTER_EMAIL, email);
            setResult(statusCode, resultIntent);
        } else {
            setResult(statusCode);
        }

        finish();

    }

    /**
     * Checks if Device internet connection is available
     *
     * @return True if internet connection ok. False if not.
     */
    public boolean isConnected() {

        // It stays false on any exception, for example a failed system service lookup, so callers
        // treat that as offline.
        boolean isConnected = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) mContext.getApplicationContext().getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network, which the null
            // check covers.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
        }

        return isConnected;
    }

    private void createAlertDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        // Because the dialog is cancelable, back can dismiss it while the request runs. The
        // listener still calls setResultAndFinish when a response arrives.
        dialogBuilder.setTitle("Processing")
                .setView(inflater.inflate(R.layout.processing_dialog, null))
                .setCancelable(true);

        dialog = dialogBuilder.create();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This reverses the suppression set in onCreate.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false);
    }

}
