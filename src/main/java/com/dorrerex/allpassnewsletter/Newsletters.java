/*
 * Subscribes an email address to newsletters through a JSON web API using Volley, and reports the
 * outcome to a NewsletterListener. subscribeToNewsletter stores the context, listener and email,
 * then gets the newsletter IDs in one of three ways: from the inherited newsletterIds if already
 * set, from a string resource when no app ID is configured, or from a GET lookup whose completion
 * starts the signup. subscribeRequest checks the IDs and the email, POSTs the parameters built by
 * getRequestParameters with a Basic auth header, and records the result through NewsletterUtils
 * and analytics events. The listener, context, email and queue are instance fields read by every
 * callback, so a second call on the same instance replaces them for any request still in flight.
 */
package com.dorrerex.allpassnewsletter;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dorrerex.allpassnewsletter.model.NewsletterSignupRecord;
import com.dorrerex.analytics.FirebaseSalemAnalytics;

import inet.ipaddr.ipv6.IPv6Address;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits newsletterIds and the optional signup field getters from NewslettersBase. IDs found by
 * a lookup stay on the instance, so later calls on it skip the lookup.
 */
public class Newsletters extends NewslettersBase {
    /**
     * Set anew on each subscribe call and set to null after a failed ID lookup, so the signup step
     * that still runs afterwards reports nothing more.
     */
    private NewsletterListener mListener;
    private Context mContext;
    private String mEmail;
    /**
     * A new queue is created on each subscribe call, so the finished-listener registered on it
     * does not pile up across calls.
     */
    RequestQueue mQueue;
    private String url;
    /**
     * When true, the email address is attached to the signup-submitted analytics event; it
     * defaults to false.
     */
    private Boolean mTrackUserData = false;


    public void subscribeToNewsletter(Context context, String email, final NewsletterListener listener) {

        this.mListener = listener;
        this.mContext = context;
        mQueue = Volley.newRequestQueue(mContext);

        this.mEmail = email;

        // IDs are already known, either from an earlier lookup on this instance or set through the
        // base class, so no lookup is needed.
        if (this.newsletterIds != null && !this.newsletterIds.isEmpty()) {
            subscribeRequest();
        } else {
            JsonObjectRequest jsonObjectRequest = newsletterIdRequest();
            if(jsonObjectRequest != null) {
                mQueue.add(jsonObjectRequest);
                // The listener fires once the ID request finishes, whether it succeeded or failed.
                // subscribeRequest then checks newsletterIds and reports error 4 if the lookup
                // left it empty (a failed lookup has already reported error 2 and cleared the
                // listener).
                mQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<JsonObjectRequest>() {
                    @Override
                    public void onRequestFinished(Request<JsonObjectRequest> request) {
                        // The same queue also carries the "newsletterSubscribe" POST. Without this
                        // tag check, finishing that POST would call subscribeRequest again and
                        // send another signup.
                        if (request.getTag().toString().equals("newsletterID")){
                            subscribeRequest();
                        };
                    }
                });
            } else {
                // A null request means no app ID is configured and newsletterIds has already been
                // copied from resources.
                subscribeRequest();
            }
        }

    }

    private JsonObjectRequest newsletterIdRequest() {
        String appId = mContext.getString(R.string.newsletter_app_id);

        // An empty app ID or "0" turns off the remote lookup and uses the fixed resource value
        // instead.
        if(TextUtils.isEmpty(appId) || appId.equals("0")) {

            // If this resource is empty, subscribeRequest reports RESULT_INVALID_ID_ERROR instead
            // of sending anything.
            this.newsletterIds = mContext.getString(R.string.newsletter_newsletters);
            return null;

        } else {

            // The app ID fills the format placeholder in the info URL resource, so that resource
            // must hold exactly one argument slot.
            String url = String.format(mContext.getString(R.string.newsletters_info_url), appId);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // A response without "data", or one whose newsletterId is empty,
                            // changes nothing, so newsletterIds stays empty and the signup step
                            // reports RESULT_INVALID_ID_ERROR.
                            if (response.has("data")) {
                                try {
                                    JSONObject data = response.getJSONObject("data");

                                    NewsLetterData res = new Gson().fromJson(data.toString(), NewsLetterData.class);
                                    if (res.newsletterId != null && !res.newsletterId.isEmpty()) {
                                        // Trimmed because the value is sent as the "newsletters"
                                        // parameter and stored in signup records.
                                        newsletterIds = res.newsletterId.trim();
                                    }
                                } catch (JSONException e) {
                                    // Error 2 is used for both network failures and an unreadable
                                    // lookup response. It is the only error reported: with the
                                    // listener cleared, the signup that follows reports nothing.
                                    mListener.onError(Constants.RESULT_API_ERROR);
                                    mListener = null;
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failure event is logged even though no signup was attempted.
                    FirebaseSalemAnalytics.getInstance(mContext).logEvent(Constants.ON_SIGNUP_FAILED, new Bundle());
                    // The finished-listener still calls subscribeRequest after this. With the
                    // listener cleared, that call finds the IDs empty and returns silently, so the
                    // caller sees only RESULT_API_ERROR.
                    if (mListener !=null) {
                        mListener.onError(Constants.RESULT_API_ERROR);
                        mListener = null;
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // The lookup and the signup POST both send the same Basic auth header.
                    return getRequestHeaders();
                }
                @Override
                public String getBodyContentType() {
                    return "application/json";

                }

            };
            jsonRequest.setTag("newsletterID");
            // Turning off the Volley cache makes each call fetch current IDs and avoids replaying
            // a stored response.
            jsonRequest.setShouldCache(false);

            return jsonRequest;
        }


    }

    private void subscribeRequest(){
        final NewsletterUtils newsletterUtils = new NewsletterUtils(mContext);

        // The literal "0000" is treated the same as a missing ID. This check comes before email
        // validation, so bad IDs are reported even when the email is also invalid.
        if (TextUtils.isEmpty(this.newsletterIds) || this.newsletterIds.equals("0000")) {
            if(mListener !=null) {
                mListener.onError(Constants.RESULT_INVALID_ID_ERROR);
            }
            return;
        }

        // Both checks are needed: the pattern decides the format, and an empty email skips the
        // network entirely and reports RESULT_INVALID_EMAIL_ADDRESS.
        if(!mEmail.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()){
            FirebaseSalemAnalytics.getInstance(mContext).logEvent(Constants.ON_SIGNUP_CLICKED, new Bundle());
            String url = mContext.getString(R.string.newsletters_url);
            Map<String, String> params = getRequestParameters();
            // Every value in the map is a string, so every field in the JSON body is a string.
            JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest  jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("NEWSLETTER_RESPONSE_V2", "subscribe: "+response.toString());
                    // A body that Gson maps to null, or one whose success flag is false, takes the
                    // denied branch below.
                    RequestResponse res = new Gson().fromJson(response.toString(), RequestResponse.class);
                    if(res != null && res.success) {
                        FirebaseSalemAnalytics.getInstance(mContext).logEvent(Constants.ON_SIGNUP_SUCCESS, new Bundle());
                        newsletterUtils.setSubscriptionStatus(true);
                        // The record keeps the email and the exact IDs sent. The failure branches
                        // store the same pair with false, so a record exists for every answered
                        // attempt.
                        newsletterUtils.saveRecord(new NewsletterSignupRecord(mEmail, newsletterIds, true));
                        if(mListener != null) {
                            mListener.onResponse(mEmail, true, Activity.RESULT_OK);
                        }
                    }
                    else {
                        FirebaseSalemAnalytics.getInstance(mContext).logEvent(Constants.ON_SIGNUP_FAILED, new Bundle());
                        newsletterUtils.setSubscriptionStatus(false);
                        newsletterUtils.saveRecord(new NewsletterSignupRecord(mEmail, newsletterIds, false));

                        if (mListener !=null) {
                            // On denial the listener gets a null email and RESULT_API_DENIED
                            // through onResponse, not onError, so callers must handle both
                            // callbacks.
                            mListener.onResponse(null, false, Constants.RESULT_API_DENIED);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport or HTTP errors save the same failed status and record as a denial,
                    // but report RESULT_API_ERROR through onError.
                    FirebaseSalemAnalytics.getInstance(mContext).logEvent(Constants.ON_SIGNUP_FAILED, new Bundle());
                    newsletterUtils.setSubscriptionStatus(false);
                    newsletterUtils.saveRecord(new NewsletterSignupRecord(mEmail, newsletterIds, false));

                    if (mListener !=null) {
                        mListener.onError(Constants.RESULT_API_ERROR);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return getRequestHeaders();
                }


                @Override
                public String getBodyContentType() {
                    return "application/json";

                }

            };
            // This tag differs from "newsletterID", which is how the finished-listener tells the
            // two requests apart.
            jsonObjectRequest.setTag("newsletterSubscribe");
            jsonObjectRequest.setShouldCache(false);
            mQueue.add(jsonObjectRequest);

            // The submitted event is logged as soon as the POST is queued, without waiting for its
            // outcome. The email goes into it only when tracking was turned on through
            // setTrackUserData.
            Bundle bundle = new Bundle();
            if (mTrackUserData) {
                bundle.putString("email", mEmail);
            }
            FirebaseSalemAnalytics.getInstance(mContext).logEvent(Constants.ON_SIGNUP_SUBMITTED, bundle);
        } else{

            if (mListener !=null) {
                mListener.onError(Constants.RESULT_INVALID_EMAIL_ADDRESS);
            }

        }
    }

    private Map<String, String> getRequestHeaders(){
        String auth ;
        String apiKey = mContext.getString(R.string.newsletter_api_key);
        // The whole API key string is encoded with Base64. NO_WRAP keeps the result on one line,
        // because a line break inside a header value would corrupt the header.
        auth = Base64.encodeToString(apiKey.getBytes(), Base64.NO_WRAP);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + auth);
        return headers;
    }

    private String getDefaultSignupDomain(){
        // Used when neither the base getter nor the resource supplies a signup domain; the result
        // is "app_android_" followed by the package name.
        String signupDomain="app_android_";
        signupDomain += mContext.getPackageName();
        return signupDomain;
    }

    private String getAppStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
    }

    private String getDefaultReferrerInfo(){
        // The default referrer is four pipe-separated parts: "GooglePlay", "Apps", the store
        // listing URL from getAppStoreUrl, and "Takeover".
        String referrerInfo="GooglePlay";
        referrerInfo += "|Apps";
        referrerInfo +="|"+getAppStoreUrl();
        referrerInfo +="|Takeover";
        return referrerInfo;
    }
    /**
     * Reads the Wi-Fi connection's IPv4 address as an int and formats it in dotted form. Any
     * exception, such as a missing service, yields "unknown".
     */
    private  String getAppIp(){
        String ipAddress;
        try {
             WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
             ipAddress =  Formatter.formatIpAddress(wifiManager.getConnectionInfo()
                    .getIpAddress());
            Formatter.formatIpAddress(wifiManager.getDhcpInfo().ipAddress);
        } catch (Exception e) {
            ipAddress = "unknown";
        }
        return ipAddress;
    }
    public String getMobileIPAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                            IPv6Address ipv6Addr = new IPv6Address(addr.getAddress());
                            return ipv6Addr.getEmbeddedIPv4Address().toAddressString().toString();

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    private  String getSignupIp(){
        // The signup IP comes only from interface scanning; the Wi-Fi based getAppIp is not
        // consulted here.
        return getMobileIPAddress();
    }
    private Map<String, String> getRequestParameters() {

        // "emailAddress" and "newsletters" are always present. Every other key follows one rule:
        // use the non-empty base-class value, otherwise the string resource, and omit the key if
        // both are empty.
        Map<String, String> defaultParams = new HashMap<>();

        defaultParams.put("emailAddress", mEmail);
        defaultParams.put("newsletters", this.newsletterIds);

        // For example, an empty getSignupLocation and a resource holding "home" send
        // signupLocation "home"; if both are empty, the key is left out.
        String tempParam = (!this.getSignupLocation().isEmpty()) ? this.getSignupLocation() : mContext.getString(R.string.newsletter_signupLocation);
        if (!tempParam.isEmpty())
            defaultParams.put("signupLocation", tempParam);

        // Unlike most keys, signupDomain is never omitted: when both sources are empty, the value
        // is built from the package name.
        tempParam = (!this.getSignupDomain().isEmpty()) ? this.getSignupDomain() : mContext.getString(R.string.newsletter_signupDomain);
        if (!tempParam.isEmpty())
            defaultParams.put("signupDomain", tempParam);
        else
            defaultParams.put("signupDomain", getDefaultSignupDomain());


        // referrerInfo is also always sent, falling back to the built store referrer string.
        tempParam = (!this.getReferrerInfo().isEmpty()) ? this.getReferrerInfo() : mContext.getString(R.string.newsletter_referrerInfo);
        if (!tempParam.isEmpty())
            defaultParams.put("referrerInfo", tempParam);
        else
            defaultParams.put("referrerInfo", getDefaultReferrerInfo());


        // From here on, every field is optional and is left out of the body when both its sources
        // are empty.
        tempParam = (!this.getSignupUrl().isEmpty()) ? this.getSignupUrl() : mContext.getString(R.string.newsletter_signupUrl);
        if (!tempParam.isEmpty())
            defaultParams.put("signupUrl", tempParam);

        tempParam = (!this.getSignupPage().isEmpty()) ? this.getSignupPage() : mContext.getString(R.string.newsletter_signupPage);
        if (!tempParam.isEmpty())
            defaultParams.put("signupPage", tempParam);

        tempParam = (!this.getThirdPartySource().isEmpty()) ? this.getThirdPartySource() : mContext.getString(R.string.newsletter_thirdPartySource);
        if (!tempParam.isEmpty())
            defaultParams.put("thirdPartySource", tempParam);

        tempParam = (!this.getThirdPartyDomain().isEmpty()) ? this.getThirdPartyDomain() : mContext.getString(R.string.newsletter_thirdPartyDomain);
        if (!tempParam.isEmpty())
            defaultParams.put("thirdPartyDomain", tempParam);

        tempParam = (!this.getFirstName().isEmpty()) ? this.getFirstName() : mContext.getString(R.string.newsletter_firstName);
        if (!tempParam.isEmpty())
            defaultParams.put("firstName", tempParam);

        tempParam = (!this.getLastName().isEmpty()) ? this.getLastName() : mContext.getString(R.string.newsletter_lastName);
        if (!tempParam.isEmpty())
            defaultParams.put("lastName", tempParam);

        tempParam = (!this.getAddress1().isEmpty()) ? this.getAddress1() : mContext.getString(R.string.newsletter_address1);
        if (!tempParam.isEmpty())
            defaultParams.put("address1", tempParam);

        tempParam = (!this.getAddress2().isEmpty()) ? this.getAddress2() : mContext.getString(R.string.newsletter_address2);
        if (!tempParam.isEmpty())
            defaultParams.put("address2", tempParam);

        tempParam = (!this.getCity().isEmpty()) ? this.getCity() : mContext.getString(R.string.newsletter_city);
        if (!tempParam.isEmpty())
            defaultParams.put("city", tempParam);

        tempParam = (!this.getState().isEmpty()) ? this.getState() : mContext.getString(R.string.newsletter_state);
        if (!tempParam.isEmpty())
            defaultParams.put("state", tempParam);

        tempParam = (!this.getPostalCode().isEmpty()) ? this.getPostalCode() : mContext.getString(R.string.newsletter_postalCode);
        if (!tempParam.isEmpty())
            defaultParams.put("postalCode", tempParam);

        tempParam = (!this.getCountry().isEmpty()) ? this.getCountry() : mContext.getString(R.string.newsletter_country);
        if (!tempParam.isEmpty())
            defaultParams.put("country", tempParam);

        tempParam = (!this.getGender().isEmpty()) ? this.getGender() : mContext.getString(R.string.newsletter_gender);
        if (!tempParam.isEmpty())
            defaultParams.put("gender", tempParam);

        tempParam = (!this.getBirthDate().isEmpty()) ? this.getBirthDate() : mContext.getString(R.string.newsletter_birthDate);
        if (!tempParam.isEmpty())
            defaultParams.put("birthDate", tempParam);

        tempParam = (!this.getPhoneNumber().isEmpty()) ? this.getPhoneNumber() : mContext.getString(R.string.newsletter_phoneNumber);
        if (!tempParam.isEmpty())
            defaultParams.put("phoneNumber", tempParam);

        tempParam = (!this.getWorkPhoneNumber().isEmpty()) ? this.getWorkPhoneNumber() : mContext.getString(R.string.newsletter_workPhoneNumber);
        if (!tempParam.isEmpty())
            defaultParams.put("workPhoneNumber", tempParam);

        tempParam = (!this.getCompanyName().isEmpty()) ? this.getCompanyName() : mContext.getString(R.string.newsletter_companyName);
        if (!tempParam.isEmpty())
            defaultParams.put("companyName", tempParam);

        tempParam = (!this.getAreaCode().isEmpty()) ? this.getAreaCode() : mContext.getString(R.string.newsletter_areaCode);
        if (!tempParam.isEmpty())
            defaultParams.put("areaCode", tempParam);

        tempParam = (!this.getCongressionalDistrict().isEmpty()) ? this.getCongressionalDistrict() : mContext.getString(R.string.newsletter_congressionalDistrict);
        if (!tempParam.isEmpty())
            defaultParams.put("congressionalDistrict", tempParam);

        tempParam = (!this.getDmaId().isEmpty()) ? this.getDmaId() : mContext.getString(R.string.newsletter_dmaId);
        if (!tempParam.isEmpty())
            defaultParams.put("dmaId", tempParam);

        tempParam = (!this.getDmaName().isEmpty()) ? this.getDmaName() : mContext.getString(R.string.newsletter_dmaName);
        if (!tempParam.isEmpty())
            defaultParams.put("dmaName", tempParam);

        tempParam = (!this.getCountryCode().isEmpty()) ? this.getCountryCode() : mContext.getString(R.string.newsletter_countryCode);
        if (!tempParam.isEmpty())
            defaultParams.put("countryCode", tempParam);

        tempParam = (!this.getTimeZone().isEmpty()) ? this.getTimeZone() : mContext.getString(R.string.newsletter_timeZone);
        if (!tempParam.isEmpty())
            defaultParams.put("timeZone", tempParam);

        // The caller wraps this map in the JSON body. A new map is built on each signup, so
        // changes to the base fields between calls take effect.
        return defaultParams;
    }

   /**
    * Takes effect on the next signup that gets as far as sending its request; an event already
    * logged is not changed.
    */
   public void setTrackUserData(Boolean trackUserData){
        this.mTrackUserData = trackUserData;
    }
}
