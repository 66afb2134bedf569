/*
 * Turns an incoming push intent into a system notification on the IntentService worker thread.
 * onHandleIntent validates the extras, parses the "com.batch" payload, skips pushes that are
 * silent or have no message, and passes the rest to showNotification. showNotification drops
 * pushes whose id was already shown or whose install id differs from this install. It then fills
 * in a fallback title and icon, builds a launch intent or a custom-scheme VIEW intent, and picks
 * sound, vibration and lights from config. It builds the notification with NotificationCompat, the
 * native builder or the legacy constructor, posts it, and records the push id in PersistentStorage
 * under "push_already_shown". BatchPushReceiver.release is called in a finally block, so it runs
 * on every exit from onHandleIntent.
 */
package com.batch.android;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.batch.android.core.BoundedList;
import com.batch.android.core.ClassAvailability;
import com.batch.android.core.Config;
import com.batch.android.core.IntentValidator;
import com.batch.android.core.Logger;
import com.batch.android.core.PersistentStorage;
import com.batch.android.core.PushPayload;
import com.batch.android.modules.PushManager;

import java.util.EnumSet;

/**
 * The {@code IntentService} responsible for display the notification.
 */
public class BatchPushService extends IntentService
{
    /**
     * Default constructor
     */
    public BatchPushService()
    {
        // This name is given to the IntentService worker thread.
        super("BatchPushService");
    }

    /**
     * Get notification flags for SDK compatibility
     *
     * @return the notification defaults, or -100 if no notification should be shown
     */
    private int getNotificationFlags(Context c)
    {
        // With no "push.notiftype" config, every default applies. Otherwise the stored integer is
        // decoded into NotificationType flags. For example, {ALERT, SOUND} gives DEFAULT_SOUND
        // only, {SOUND} without ALERT gives -100, and a non-numeric value falls back to
        // DEFAULT_ALL.
        int flags = Notification.DEFAULT_ALL;
        String configValue = Config.getInstance(c).getString("push.notiftype");
        if (configValue != null) {
            try {
                EnumSet<NotificationType> types = NotificationType.fromFlags(Integer.parseInt(configValue));
                // -100 is a sentinel that showNotification checks in order to post nothing at all.
                if ((types.size() == 1 && types.contains(NotificationType.NONE)) || !types.contains(NotificationType.ALERT)) {
                    flags = -100;
                }
                else {
                    // Starting from 0 means only the listed effects apply. ALERT alone yields 0: a
                    // notification with no sound, vibration or lights.
                    flags = 0;
                    if (types.contains(NotificationType.VIBRATE)) {
                        flags |= Notification.DEFAULT_VIBRATE;
                    }
                    if (types.contains(NotificationType.SOUND)) {
                        flags |= Notification.DEFAULT_SOUND;
                    }
                    if (types.contains(NotificationType.LIGHTS)) {
                        flags |= Notification.DEFAULT_LIGHTS;
                    }
                }
            }
            catch (Exception e) {
                // This covers parse errors and any failure in NotificationType.fromFlags.
                Logger.error("Error while reading notification types. Fallback on ALL", e);
                flags = Notification.DEFAULT_ALL;
            }
        }

        return flags;
    }

    /**
     * Get the already shown ids
     */
    private BoundedList<String> getShownIds()
    {
        // Reads the stored list again on every call. A missing entry, a read error or a stored
        // object of another class (the cast's exception is caught) all yield a new empty list
        // built with 20. That list is only persisted by saveShownId.
        BoundedList<String> alreadyShownIds = null;
        try {
            PersistentStorage persistentStorage = PersistentStorage.getInstance(this.getApplicationContext());
            Object storedObj = persistentStorage.get("push_already_shown");
            if (storedObj != null) {
                alreadyShownIds = (BoundedList<String>) storedObj;
            }
        }
        catch (Exception e) {
            Logger.error("Error while reading stored ids", e);
        }
        finally {
            if (alreadyShownIds == null) {
                alreadyShownIds = new BoundedList<String>(20);
            }
        }

        return alreadyShownIds;
    }

    /**
     * Shows a notification
     */
    @SuppressLint("NewApi")
	private void showNotification(Context context, String title, String text, PushPayload push)
    {
        // Prepare somes parameters
        ApplicationInfo application = context.getApplicationInfo();
        // When the payload has no push id, the duplicate check is skipped and nothing is recorded
        // afterwards.
        String pushId = push.getPushId();

        // Test if this id was not already shown
        if (pushId != null && isAlreadyShown(pushId)) {
            Logger.info("Already shown notification[" + pushId + "], aborting");
            return;
        }

        // Check if an install id was set and is not the current install
        String currentInstallId = push.getInstallId();
        // A push that carries an install id is shown only when that id equals this install's id. A
        // push without one is shown on any install.
        if (currentInstallId != null && !isCurrentInstall(currentInstallId)) {
            Logger.info("Received notification["+pushId+"] for another install id["+currentInstallId+"], aborting");
            return;
        }

        // Check if the title is valid
        if (title == null || title.length() == 0) {
            // An empty or null title is replaced by the application label. If the label cannot be
            // read, the push is dropped.
            try {
                title = context.getPackageManager().getApplicationLabel(application).toString();
            } catch (Exception e) {
                Logger.errorDev(false, "Batch.Push : Unable to find label of the application. Did you correctly set your application label in the manifest?");
                return;
            }
        }

        // Check if the icon is valid
        // First priority : config icon
        // Fallback : application icon
        int icon = application.icon;
        // A non-zero value from getNotificationIcon replaces the manifest icon. If both are 0, the
        // notification cannot be built and is skipped.
        int configIcon = PushManager.getInstance().getNotificationIcon();

        if (configIcon != 0) {
            icon = configIcon;
        }

        if (icon == 0) {
            Logger.errorDev(false, "Batch.Push : Unable to find icon of the application. Did you correctly set your application icon in the manifest?");
            return;
        }

        // This may be null. The large icon is only added to the builders when it is set.
        Bitmap largeIcon = PushManager.getInstance().getLargeIcon();

        // Define the base intent
        Intent notificationIntent;
        // With no custom scheme, the notification opens the app's launch intent. A custom scheme
        // becomes an ACTION_VIEW intent on the parsed URI, and an empty scheme is forced into the
        // catch so that it falls back to the launch intent.
        if (!push.hasCustomScheme()) {
            notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        else {
            try {
                if (push.isSchemeEmpty()) {
                    throw new NullPointerException("Received scheme is empty");
                }
                notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.getScheme()));
            }
            catch (Exception e) {
                Logger.error("Error while parsing custom scheme", e);
                notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }
        }

        // Send our extras.
        notificationIntent.putExtra("fromPush", true);
        // These extras let the activity that is opened detect that it came from a push and read
        // the push data.
        notificationIntent.putExtra("batchPushData", push.getData());
        if (pushId != null) {
            notificationIntent.putExtra("pushId", pushId);
        }

        // Request code 0 is used for every notification; FLAG_UPDATE_CURRENT puts this push's extras
        // into the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // We prepare for a notification !
        int notificationId = (int) (Math.random() * Integer.MAX_VALUE);
        // The -100 check comes after the intent is built but before anything is posted, so a muted
        // push is neither shown nor recorded as shown.
        int defaultFlags = getNotificationFlags(context);

        if (defaultFlags == -100) {
            Logger.debugDev(false, "Batch.Push : Not showing notifications since notification type is NONE or does not contains ALERT");
            return;
        }

        Notification notification = null;
        NotificationCompat.Builder compatBuilder = null;
        // Prepare the notification using support library if possible
        if (ClassAvailability.isAvailable("androidx.core.app.NotificationCompat")) {
            compatBuilder = new NotificationCompat.Builder(getApplicationContext());
            compatBuilder.setDefaults(defaultFlags);
            compatBuilder.setWhen(System.currentTimeMillis());
            compatBuilder.setTicker(text);
            compatBuilder.setContentTitle(title);
            compatBuilder.setContentText(text);
            compatBuilder.setSmallIcon(icon);
            compatBuilder.setContentIntent(pendingIntent);
            compatBuilder.setOnlyAlertOnce(true);
            compatBuilder.setAutoCancel(true);

            if (largeIcon != null) {
                compatBuilder.setLargeIcon(largeIcon);
            }

            // Constructing the style with the builder attaches it to that builder, so the expanded
            // view shows the whole text once build() is called.
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(compatBuilder);
            notificationStyle.bigText(text);
            notification = compatBuilder.build();
        }
        else {
            // Can we use the native notification support for the API Level ?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
                builder.setWhen(System.currentTimeMillis());
                builder.setDefaults(defaultFlags);
                builder.setTicker(text);
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setSmallIcon(icon);
                builder.setContentIntent(pendingIntent);
                builder.setOnlyAlertOnce(true);
                builder.setAutoCancel(true);

                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }

                // API 16+ : Use builder
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Notification.BigTextStyle bts = new Notification.BigTextStyle(builder);
                    bts.bigText(text);
                    notification = builder.build();
                }
                // API 11-15 : Use Builder, ".getNotification()"
                else {
                    notification = builder.getNotification();
                }
            }
            else {
                // Below API 11, the legacy constructor and setLatestEventInfo provide only the
                // icon, ticker, title, text and intent.
                Logger.infoDev(false, "Batch.Push : Android support library is not available, fallback on deprecated notifications. More info at : https://batch.com/");
                notification = new Notification(icon, text, System.currentTimeMillis());
                notification.setLatestEventInfo(context, title, text, pendingIntent);
            }
        }

        // Show the notification
        if (ClassAvailability.isAvailable("androidx.core.app.NotificationManagerCompat")) {
            // notificationId is a fresh random value for each push, so a new push adds its own
            // notification instead of replacing an earlier one.
            NotificationManagerCompat nMgr = NotificationManagerCompat.from(getApplicationContext());
            nMgr.notify(notificationId, notification);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }

        // The id is recorded only after notify, so a push that aborted earlier can still be shown
        // on redelivery. Pushes without an id are not recorded.
        if (pushId != null) {
            saveShownId(pushId);
        }
    }

    /**
     * Check if this id was already shown
     */
    private boolean isAlreadyShown(String id)
    {
        // Reads the persisted list on each call rather than caching it.
        return getShownIds().contains(id);
    }

    /**
     * Save the push id
     */
    private void saveShownId(String pushId)
    {
        // A read-modify-write on the stored list. If put fails, only an error is logged, so the
        // same id may be shown again later.
        BoundedList<String> cachedIds = getShownIds();
        cachedIds.add(pushId);

        PersistentStorage persistentStorage = PersistentStorage.getInstance(this.getApplicationContext());
        if (!persistentStorage.put("push_already_shown", cachedIds)) {
            Logger.error("Error while saving already shown push ids");
        }
    }

    /**
     * Returns if an install id corresponds to the current install
     */
    private boolean isCurrentInstall(String installId)
    {
        // A new provider is created for each check. If it returns null, equals is false and the
        // notification is dropped.
        InstallIdProvider provider = new InstallIdProvider(getApplicationContext());
        return installId.equals(provider.getInstallId());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try {
            Bundle extra = intent.getExtras();

            // Check for validity
            if (extra == null || extra.isEmpty() || !IntentValidator.isValid(getApplicationContext(), intent)) {
                // A missing or empty Bundle, or an intent that fails validation, is dropped
                // silently. The finally block still releases the intent.
                return;
            }

            // Get the push payload being displayed
            String pushPayload = extra.getString("com.batch");
            // An intent without the "com.batch" string shows nothing.
            if (pushPayload != null) {
                PushPayload push = new PushPayload(pushPayload);

                String message = intent.getStringExtra("msg");
                String title = intent.getStringExtra("title");

                // Do nothing if there is no message or the push is silent
                if (message == null || push.isSilent()) {
                    // A silent push, or one with no "msg" extra, is never displayed and its id is
                    // not recorded.
                    return;
                }

                showNotification(this, title, message, push);
            }
        }
        catch (Exception e) {
            Logger.error("Error while handing notification", e);
        }
        finally {
            // This runs after every return and caught error above.
            BatchPushReceiver.release(intent);
        }
    }
}
