package com.pelsavik.beberagua;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelsavik.beberagua.dados.Database;
import com.pelsavik.beberagua.data.DatabaseHelper;

/**
 * Opens both database helpers at start (every data call reads their static instance), creates the
 * channel the reminders are posted on, and keeps the analytics tracker and whether a screen of the
 * old version is in the foreground.
 */
public class BeberAguaApplication extends Application {
    /**
     * Static, so any screen can set it without holding the Application; it is true from a resume
     * until the next pause.
     */
    private static boolean activityVisible;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseHelper.getInstance(this);
        Database.init(this);

        // Notification channels exist only from API 26, so older versions post without one.
        // Creating the same channel at every start does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.channel_notificacao),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Synchronized so that two threads asking at once create only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return tracker;
    }

    public Tracker getDefaultTracker() {
        return getTracker();
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
