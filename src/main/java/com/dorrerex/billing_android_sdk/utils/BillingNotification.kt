/*
 * Posts a purchase notification through a default-importance channel that the constructor
 * registers first, so a channel exists before sendNotification builds anything. Every notification
 * uses the same fixed id, so a later one replaces an earlier one still on screen.
 */
package com.dorrerex.billing_android_sdk.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.dorrerex.billing_android_sdk.R

class BillingNotification(val context: Context) {
    private val channelId = "billing_not_channel"

    init {
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O onward; on older versions nothing is
        // registered and the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.billing_not_channel_name)
            val descriptionText = context.getString(R.string.billing_not_channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, name, importance)
            channel.description = descriptionText
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Registering an already existing id does not create a second channel, so building
            // several instances only registers it again.
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun sendNotification(productTitle: String?) {
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_not_billing)
            .setContentTitle("${context.getString(R.string.billing_not_title)} ${productTitle ?: ""}")
            .setContentText(context.getString(R.string.billing_not_content))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.billing_not_content))
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        with(NotificationManagerCompat.from(context)) {
            notify(1001, builder.build())
        }
    }
}
