/*
 * Builds and posts one Android notification: callers chain the setters to fill the fields, then
 * call sendNotification. sendNotification fills in default text and channel values, creates a
 * channel on Android 8.0 and later, and wraps the result intent in an activity PendingIntent. It
 * also attaches a delete broadcast for NotificationDismissedReceiver, posts the notification, and
 * logs analytics events through NotificationTracker. Before sendNotification is called, a small
 * icon must be set, and a result intent must be given through the constructor or setResultIntent.
 * createOnPendingIntent wraps an intent so that NotificationOpenReceiver can log the tap and then
 * start that intent.
 */
package com.dorrerex.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dorrerex.analytics.ConstantsKt;

import java.util.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Notification {
    // These values equal NotificationManager's IMPORTANCE_NONE through IMPORTANCE_MAX (0 to 5), so
    // on Android 8.0 and later mImportance goes straight into the NotificationChannel constructor.
    public static final int NOT_IMPORTANCE_NONE = 0;
    public static final int NOT_IMPORTANCE_MIN = 1;
    public static final int NOT_IMPORTANCE_LOW = 2;
    public static final int NOT_IMPORTANCE_DEFAULT = 3;
    public static final int NOT_IMPORTANCE_HIGH = 4;
    public static final int NOT_IMPORTANCE_MAX = 5;

    // Both constructors keep the application context rather than the caller's context.
    private Context mContext;
    private NotificationManager mNotificationManager;

    protected CharSequence mContentTitle;
    protected CharSequence mContentText;
    protected String mChannelId;
    protected String mChannelName;
    protected String mChannelDescription;
    protected String mGroup;
    protected CharSequence mTicker;
    protected int mImportance;
    // The value 0 means unset, and sendNotification throws if it is still 0.
    protected @DrawableRes int mSmallIcon;
    // The value 0 means the small icon resource is also used as the large icon.
    protected @DrawableRes int mLargeIcon;
    protected boolean mAutoCancel;
    protected NotificationCompat.Style mStyle;
    // The value 0 means unset, and sendNotification then takes the next value from
    // NotificationUtil. The id is also the request code of every PendingIntent built here, so
    // notifications with different ids never share a PendingIntent.
    protected int mNotificationId;

    private Intent mResultIntent;

    // init runs before the null check, so a null resultIntent throws NullPointerException only
    // after the NotificationManager has been fetched.
    public Notification(@NonNull Context context, @NonNull Intent resultIntent) throws NullPointerException {
        this.mContext = context.getApplicationContext();
        this.mAutoCancel = false;
        this.mImportance = NOT_IMPORTANCE_DEFAULT;
        this.mSmallIcon = 0;
        this.mLargeIcon = 0;
        this.mNotificationId = 0;

        init();

        Objects.requireNonNull(resultIntent, "Result intent can not be null");
        this.mResultIntent = resultIntent;
    }


    // Without a result intent, setResultIntent must be called before sendNotification, or sending
    // throws NullPointerException.
    public Notification(@NonNull Context context) {
        this.mContext = context.getApplicationContext();
        this.mAutoCancel = false;
        this.mImportance = NOT_IMPORTANCE_DEFAULT;
        this.mSmallIcon = 0;
        this.mLargeIcon = 0;
        this.mNotificationId = 0;

        init();
    }

    public Notification setResultIntent(@NonNull Intent resultIntent) throws NullPointerException {
        Objects.requireNonNull(resultIntent, "Result intent can not be null");
        this.mResultIntent = resultIntent;

        return this;
    }


    // Both constructors call this to look up the system NotificationManager once. sendNotification
    // later uses it for channels and for posting.
    private void init() {
        this.mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    // The request code is notificationId, so each id gets its own broadcast PendingIntent with its
    // own extras. FLAG_IMMUTABLE exists only from API 23 (M), so older versions pass 0.
    protected PendingIntent createOnDismissedIntent(Context context, int notificationId, String trackerLabel) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("dorrerex.not.notificationId", notificationId);
        intent.putExtra("dorrerex.not.tracker_label", trackerLabel);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                    notificationId,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                    notificationId,
                    intent,
                    0);
        }

        return pendingIntent;
    }

    // The target intent travels as a URI string extra, and NotificationOpenReceiver parses it back
    // with the same URI_INTENT_SCHEME. Passing -1 selects FLAG_UPDATE_CURRENT, which replaces the
    // extras of an existing PendingIntent that has the same request code.
    protected PendingIntent createOnPendingIntent(Context context, int notificationId, String trackerLabel, Intent intent, int flag) {
        Intent openIntent = new Intent(context, NotificationOpenReceiver.class);
        openIntent.putExtra("dorrerex.not.notificationId", notificationId);
        openIntent.putExtra("dorrerex.not.intent", intent.toUri(Intent.URI_INTENT_SCHEME));
        openIntent.putExtra("dorrerex.not.tracker_label", trackerLabel);

        // -1 selects the default flag
        if (flag == -1) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, openIntent, flag);
    }


    // A null or empty title is ignored and the earlier value is kept. If none was ever set,
    // sendNotification uses the default title resource.
    public Notification setContentTitle(CharSequence title) {
        if (title != null && title.length() > 0) {
            mContentTitle = title;
        }
        return this;
    }

    public Notification setContentText(CharSequence contentText) {
        if (contentText != null && contentText.length() > 0) {
            mContentText = contentText;
        }
        return this;
    }


    // A null or empty id is ignored. If no id is set, sendNotification uses the default channel id
    // resource on Android 8.0 and later.
    public Notification setChannelId(String channelId) {
        if (channelId != null && !channelId.isEmpty()) {
            this.mChannelId = channelId;
        }
        return this;
    }

    public Notification setChannelName(String channelName) {
        if (channelName != null && !channelName.isEmpty()) {
            this.mChannelName = channelName;
        }
        return this;
    }


    // The ticker is stored as given, and sendNotification skips it when it is null or empty.
    public Notification setTicker(CharSequence ticker) {
        this.mTicker = ticker;
        return this;
    }


    public Notification setChannelDescription(String notificationChannelDescription) {
        if (notificationChannelDescription != null && !notificationChannelDescription.isEmpty()) {
            this.mChannelDescription = notificationChannelDescription;
        }
        return this;
    }

    public Notification setImportance(int notificationImportance) {
        this.mImportance = notificationImportance;
        return this;
    }


    public Notification setSmallIcon(@DrawableRes int smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    public Notification setLargeIcon(@DrawableRes int largeIcon) {
        mLargeIcon = largeIcon;
        return this;
    }


    public Notification setAutoCancel(boolean autoCancel) {
        this.mAutoCancel = autoCancel;
        return this;
    }

    public Notification setStyle(NotificationCompat.Style style) {
        this.mStyle = style;
        return this;
    }

    public Notification setGroup(String group) {
        if (group != null && !group.isEmpty()) {
            this.mGroup = group;
        }
        return this;
    }

    // Only positive ids are accepted. Zero or a negative value keeps the current id, and 0 lets
    // sendNotification assign one.
    public Notification setNotificationId(int notificationId) {
        if (notificationId > 0) {
            this.mNotificationId = notificationId;
        }
        return this;
    }

    public void sendNotification() {

        NotificationTracker tracker = new NotificationTracker(this.mContext);
        // The assigned id is stored, so a second call on the same object reposts under that id and
        // replaces the earlier notification.
        if (this.mNotificationId == 0) {
            this.mNotificationId = NotificationUtil.getNotificationId();
        }
        String trackerLabel = tracker.getTrackerLabel(this.mNotificationId);

        // The "sent" event is logged before the permission check, so every call counts as sent,
        // and a blocked call also logs "blocked".
        tracker.track(ConstantsKt.LOCAL_NOTIFICATION, ConstantsKt.PARAM_LOCAL_NOTIFICATION_SENT);

        if (!NotificationManagerCompat.from(this.mContext).areNotificationsEnabled()) {
            tracker.track(ConstantsKt.LOCAL_NOTIFICATION, ConstantsKt.PARAM_LOCAL_NOTIFICATION_BLOCK);
        } else {
            // Notification channels exist only from API 26 (O). Creating a channel whose id
            // already exists does not change that channel's importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (this.mChannelId == null || this.mChannelId.isEmpty()) {
                    this.mChannelId = this.mContext.getString(R.string.notification_channel_default_id);
                }

                if (this.mChannelName == null || this.mChannelName.isEmpty()) {
                    this.mChannelName = this.mContext.getString(R.string.notification_channel_default_name);
                }

                if (this.mChannelDescription == null || this.mChannelDescription.isEmpty()) {
                    this.mChannelDescription = this.mContext.getString(R.string.notification_channel_default_desc);
                }

                // Initializes NotificationChannel.
                NotificationChannel notificationChannel = new NotificationChannel(this.mChannelId, this.mChannelName, this.mImportance);
                notificationChannel.setDescription(this.mChannelDescription);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                this.mNotificationManager.createNotificationChannel(notificationChannel);

            }

            if (this.mContentTitle == null || this.mContentTitle.length() <= 0) {
                this.mContentTitle = this.mContext.getString(R.string.notification_default_title);
            }

            if (this.mContentText == null || this.mContentTitle.length() <= 0) {
                this.mContentText = this.mContext.getString(R.string.notification_default_text);
            }


            long when = System.currentTimeMillis();

            // A small icon is required, so this throws before anything is posted.
            if (this.mSmallIcon == 0) {
                throw new NullPointerException("Small icon can not be null");
            }

            if (this.mLargeIcon == 0) {
                this.mLargeIcon = this.mSmallIcon;
            }

            // The resource is decoded to a Bitmap because the builder's setLargeIcon takes a
            // Bitmap.
            Bitmap largeIconBitmap= BitmapFactory.decodeResource(this.mContext.getResources(), mLargeIcon);

            Objects.requireNonNull(this.mResultIntent, "Result intent can not be null");
            // This sets flags on the caller's own Intent object, so a tap starts the activity in a
            // new task and clears that task's existing activities.
            this.mResultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The request code is the notification id and FLAG_UPDATE_CURRENT is set, so resending
            // with the same id refreshes the extras instead of keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, this.mNotificationId, this.mResultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.mContext, this.mChannelId)
                    .setSmallIcon(this.mSmallIcon)
                    .setLargeIcon(largeIconBitmap)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setWhen(when)
                    .setDeleteIntent(createOnDismissedIntent(this.mContext, this.mNotificationId, trackerLabel))
                    .setAutoCancel(this.mAutoCancel)
                    .setContentIntent(pendingIntent);

            if (this.mTicker != null && this.mTicker.length() > 0) {
                notificationBuilder.setTicker(this.mTicker);
            }

            if (this.mStyle != null) {
                notificationBuilder.setStyle(this.mStyle);
            }

            // mGroup is non-null only if setGroup received a non-empty string.
            if (this.mGroup != null) {
                notificationBuilder.setGroup(this.mGroup);
            }

            // Posting with an id that is already shown replaces that notification.
            this.mNotificationManager.notify(this.mNotificationId, notificationBuilder.build());
            // The "received" event is logged only after the notification has actually been posted.
            tracker.track(ConstantsKt.LOCAL_NOTIFICATION, ConstantsKt.PARAM_LOCAL_NOTIFICATION_RECEIVED);

        }
    }
}
