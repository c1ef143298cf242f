package com.dorrotix.sales.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.dorrotix.sales.MainActivity
import com.dorrotix.sales.R
import com.dorrotix.sales.ui.navigation.Screen

object NotificationHelper {

    // Channel ID untuk memisahkan dan mengontrol prioritas notifikasi
    const val CHANNEL_ID_TRACKING = "channel_dorrotix_gps_tracking" // Kategori dibatalkan/dipensiunkan
    /**
     * The channel ID must stay stable. A new ID makes a new channel, and the user's sound and
     * banner settings on the old one do not carry over.
     */
    const val CHANNEL_ID_MESSAGES = "channel_dorrotix_messages"     // Kategori: Alert, Bunyi & Banner
    /**
     * Message notifications use messageId as their ID, so a messageId of 1001 takes the same slot
     * as this ID.
     */
    const val NOTIFICATION_ID_TRACKING = 1001

    // Parameter Intent navigasi
    const val EXTRA_TARGET_ROUTE = "target_route"
    const val ACTION_OPEN_CHAT = "com.dorrotix.sales.ACTION_OPEN_CHAT"

    /**
     * Inisialisasi dan pendaftaran channel notifikasi Android (Android 8.0+)
     */
    fun initChannels(context: Context) {
        // Channels exist only from API 26. On older versions the channel ID passed to the builder
        // has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the service is not available, no channel is created and the method returns
            // quietly.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

            // 1. Kanal Pelacakan GPS Latar Belakang (dihapus)
            // Jika channel ini sudah terlanjur terdaftar di perangkat pengguna,
            // kita harus menghapusnya secara paksa agar notifikasi tracking lenyap dari bilah notifikasi user.
            try {
                // Only while the old channel is still registered: later calls would otherwise
                // cancel a message notification that shares NOTIFICATION_ID_TRACKING. Errors are
                // ignored.
                if (notificationManager.getNotificationChannel(CHANNEL_ID_TRACKING) != null) {
                    notificationManager.deleteNotificationChannel(CHANNEL_ID_TRACKING)
                    // Pastikan notifikasi tracking yang masih mengambang juga dibersihkan
                    NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID_TRACKING)
                }
            } catch (e: Exception) {}

            // 2. Kanal Alert Pesan Admin & Peringatan Kritis (IMPORTANCE_HIGH - Bunyi & Heads-up banner aktif)
            val messagesChannel = NotificationChannel(
                CHANNEL_ID_MESSAGES,
                "Pesan & Peringatan Masuk",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notifikasi pesan obrolan dan instruksi operasional dari admin pusat."
                enableVibration(true)
                setShowBadge(true)
                // On the lock screen, message content stays hidden until the device is unlocked.
                lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
            }

            // Calling create again with an existing ID does not reset the user's importance or
            // sound choices.
            notificationManager.createNotificationChannel(messagesChannel)
        }
    }

    /**
     * Membangun notifikasi Foreground GPS.
     */
    fun createTrackingNotification(
        context: Context,
        statusSubtitle: String? = null,
        syncTimeText: String? = null
    ): Notification {
        initChannels(context)
        // initChannels retires the tracking channel: a notification built for it needs it back
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID_TRACKING, "Pelacakan GPS", NotificationManager.IMPORTANCE_LOW)
            )
        }

        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new
            // one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // Request code 0 and FLAG_UPDATE_CURRENT make every tracking notification share and
        // overwrite one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val headerTitle = "📍 GPS Tracking Salesman Aktif"
        val finalBody = statusSubtitle ?: "Aplikasi harus tetap menyala di latar belakang agar pelacakan GPS salesman berfungsi normal."
        val footerInfo = syncTimeText ?: "DorroTix SFA"

        return NotificationCompat.Builder(context, CHANNEL_ID_TRACKING)
            .setContentTitle(headerTitle)
            .setContentText(finalBody)
            .setSubText(footerInfo)
            .setStyle(NotificationCompat.BigTextStyle().bigText(finalBody))
            .setSmallIcon(R.drawable.ic_stat_location)
            .setColor(0xFF991B1B.toInt()) // Warna merah tua
            .setContentIntent(pendingIntent)
            .setOngoing(true) // Tidak bisa di-swipe hilang oleh user
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

    /**
     * Membangun dan memunculkan notifikasi tinggi pop-up banner untuk Pesan Terbaru dari Admin.
     */
    fun showIncomingMessageNotification(
        context: Context,
        messageId: Int,
        senderName: String,
        messageText: String,
        isWarning: Boolean
    ) {
        // The channel is ensured here so a message can be posted even when no earlier setup ran.
        initChannels(context)

        // Periksa izin notifikasi untuk Android 13 (TIRAMISU) ke atas
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            // Without POST_NOTIFICATIONS on Android 13+, the message is dropped, not queued.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return // Izin belum ditetapkan oleh pengguna
            }
        }

        val intent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_OPEN_CHAT
            putExtra(EXTRA_TARGET_ROUTE, Screen.Chat.route)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // Using messageId as the request code gives each message its own PendingIntent. Under
        // FLAG_UPDATE_CURRENT, one message's extras would otherwise replace another's.
        val pendingIntent = PendingIntent.getActivity(
            context,
            messageId, // Unique ID per message
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notifTitle = if (isWarning) "⚠️ Peringatan Operasional: $senderName" else "💬 Pesan Masuk dari $senderName"

        val builder = NotificationCompat.Builder(context, CHANNEL_ID_MESSAGES)
            .setContentTitle(notifTitle)
            .setContentText(messageText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
            .setSmallIcon(R.drawable.ic_stat_chat)
            .setColor(if (isWarning) 0xFFDC2626.toInt() else 0xFF0284C7.toInt()) // Merah untuk peringatan, biru untuk obrolan
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)

        val notificationManager = NotificationManagerCompat.from(context)
        try {
            // messageId is also the notification ID, so a repeated ID replaces the earlier banner.
            // If permission is refused at post time, the failure is only logged.
            notificationManager.notify(messageId, builder.build())
        } catch (e: SecurityException) {
            // Izin post notifikasi ditolak oleh sistem
            e.printStackTrace()
        }
    }

    /**
     * Membatalkan atau membersihkan notifikasi tertentu jika pesan sudah dibaca/direset.
     */
    fun cancelNotification(context: Context, notificationId: Int) {
        try {
            // Pass the same ID given to notify(), which for messages is the messageId.
            NotificationManagerCompat.from(context).cancel(notificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
