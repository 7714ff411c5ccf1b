/*
 * Schedules a daily repeating alarm for each stored reminder and shows the notification for a
 * reminder when it is due. resetReminders makes sure the notification channel exists, reads the
 * current reminder list once off the main thread, and then, on the main thread, sets or cancels
 * one alarm per reminder. Each alarm targets AlarmReceiver and carries the reminder's uuid as an
 * extra. showReminder posts a notification on the same channel that opens RouterActivity when
 * tapped. Request codes and notification ids are derived from the reminder's UUID, so repeating a
 * call for the same reminder replaces what it set before.
 */
package app.analytics

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import io.reactivex.Observable as Observables

import com.ixbebex.cardiojournal.R
import com.ixbebex.cardiojournal.core.domain.entities.Reminder
import com.ixbebex.cardiojournal.core.managers.AlarmReceiver
import com.ixbebex.cardiojournal.ui.main.RouterActivity

import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler

import java.util.Calendar
import java.util.UUID

import di.AppContainer
import io.reactivex.schedulers.Schedulers as IoSchedulers

object ReminderNotifier {

    /**
     * Shared by the channel created in createNotificationChannel2 and the notification builder in
     * sendNotification, so both must use this same id.
     */
    private const val CHANNEL_ID = "com.ixbebex.cardiojournal.REMINDERS"

    @JvmStatic
    fun showReminder(context: Context, reminder: Reminder) {
        sendNotification(context, reminder)
    }

    /**
     * Create the NotificationChannel, but only on API 26+
     */
    @TargetApi(26)
    private fun createNotificationChannel2(context: Context) {
        // @TargetApi only silences lint, and this runtime check keeps NotificationChannel from
        // being used below API 26; calling it on every reset is harmless because creating an
        // existing channel id keeps the user's channel settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification channel
            val name = context.getString(R.string.reminders_channel_name)
            // High importance lets the reminder appear as a heads-up notification.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            mChannel.lightColor = Color.RED
            mChannel.enableLights(true)
            mChannel.setShowBadge(false)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    fun resetReminders(context: Context) {
        createNotificationChannel2(context)

        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val calendar = Calendar.getInstance()

        Log.d("REMINDERS", "resetReminders")
        // firstOrError takes only the current snapshot of the reminder stream, so the subscription
        // ends instead of staying attached; if the stream completes without emitting, the error
        // lands in the handler below.
        AppContainer.get(context).reminderRepository
                .observeReminders().firstOrError()
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainScheduler.mainThread())
                .flatMapObservable { Observables.fromIterable(it) }
                .subscribe({ r -> scheduleReminder(calendar, context, alarmMgr, r) }, {
                    Log.e("OLOLO", "OLOLO", it)
                })
    }

    private fun scheduleReminder(calendar: Calendar, context: Context, alarmMgr: AlarmManager, r: Reminder) {
        // The one calendar is shared across all reminders, so it is reset to now before each use;
        // seconds and milliseconds are kept from the current time. At 14:30, a 09:00 reminder
        // falls before now and moves to tomorrow 09:00, while an 18:00 reminder stays today.
        calendar.setTimeInMillis(System.currentTimeMillis())
        calendar.set(Calendar.HOUR_OF_DAY, r.hour)
        calendar.set(Calendar.MINUTE, r.minute)

        // Today's time has already passed, start tomorrow
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        // toInt keeps only the low 32 bits of the UUID's upper half, so two reminders sharing
        // those bits would share one PendingIntent.
        val bigInteger = UUID.fromString(r.uuid).mostSignificantBits.toInt()

        // The same request code and target give back the same PendingIntent, so
        // FLAG_UPDATE_CURRENT refreshes its extra and the cancel below matches the alarm set
        // earlier.
        val alarmIntent = PendingIntent.getBroadcast(context, bigInteger, Intent(context, AlarmReceiver::class.java)
                .putExtra("reminder_key", r.uuid), PendingIntent.FLAG_UPDATE_CURRENT)

        if (r.enabled) {
            // Repeats every 24 hours from the first trigger; on API 19 and above, repeating alarms
            // are inexact.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, alarmIntent)
        } else {
            alarmMgr.cancel(alarmIntent)
        }
    }

    private fun sendNotification(context: Context, reminder: Reminder) {
        Log.d("REMINDERS", "sendNotification")
        // One id per reminder, used both as the notification id and the request code, so a later
        // notification for the same reminder replaces the earlier one.
        val bigInteger = UUID.fromString(reminder.uuid).hashCode()
        val text = context.getString(R.string.notif_message)
        val resultIntent = Intent(context, RouterActivity::class.java)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification) // notification icon
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_action_tonometer))
                .setContentTitle(text) // message for notification
                .setContentText(reminder.description) // message for notification
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(context.resources.getColor(R.color.colorAccent))
                .setAutoCancel(true) // clear notification after click
                .setSound(Uri.parse("android.resource://${context.packageName}/" + R.raw.heart_beat))

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code before making
        // a new one.
        val mPendingIntent = PendingIntent.getActivity(context, bigInteger, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        builder.setContentIntent(mPendingIntent)

        // Add as notification
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(bigInteger, builder.build())
    }
}
