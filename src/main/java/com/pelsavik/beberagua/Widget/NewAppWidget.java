/*
 * Home-screen widget that shows how much water is still to drink, offers three quick-add buttons
 * per instance and draws a wave image behind them. Changes arrive as broadcasts. The data listener
 * and requestUpdate send UPDATE_ACTION, and onReceive then reloads the intake and animates the
 * shared WaveView toward the new fill fraction. Each animation frame queues a WidgetUpdater on a
 * single-thread executor, which snapshots the view into a bitmap and pushes RemoteViews to every
 * instance. Button taps arrive as CLICK_ACTION and add the amount stored in that instance's own
 * preference file. The static tracker, waveView, appContext and updating flag are shared by all
 * instances and by the executor thread.
 */
package com.pelsavik.beberagua.Widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.data.DatabaseHelper;
import com.pelsavik.beberagua.telas.BeberAguaActivity;
import com.pelsavik.beberagua.telas.InitActivity;
import com.pelsavik.beberagua.telas.beberAgua.WaveView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {
    /**
     * Each updater takes a ticket from the shared counter when it is created. The executor has one
     * thread, so updaters run in the order they were queued. An updater checks again before each
     * expensive step and stops once a newer one has been created, so stale frames are dropped.
     */
    static class WidgetUpdater extends Thread{

        /**
         * Ticket of the most recently created updater.
         */
        static int sequence = 0;
        Context context;
        int ticket;

        WidgetUpdater(Context context){
            this.context = context;
            this.ticket = ++sequence;
        }

        @Override
        public void run() {
            // A newer updater was queued, so this one gives up
            if(sequence > ticket)
                return;

            // The bitmap is drawn once and shared by every instance updated below.
            Bitmap bitmap = captureWidget(context);

            if(sequence > ticket)
                return;

            AppWidgetManager manager = AppWidgetManager.getInstance(context);

            int[] widgetsId = manager.getAppWidgetIds(new ComponentName(context, NewAppWidget.class));

            if(sequence > ticket)
                return;

            for(int widgetId : widgetsId){
                if(sequence > ticket)
                    return;

                updateWidget(context, AppWidgetManager.getInstance(context), widgetId, bitmap);
            }

            bitmap.recycle();
        }
    }

    /**
     * Forwards each intake change to refreshWidgets. Every entry point removes and then re-adds
     * this listener, so it is registered whichever callback runs first.
     */
    protected static final DatabaseHelper.OnDataChangedListener dataListener = new DatabaseHelper.OnDataChangedListener() {
        @Override
        public void onDataChanged(Context context, WaterIntake intake) {
            refreshWidgets(context, intake);
        }
    };

    /**
     * Intake shared by all instances. It is reloaded on update, click and UPDATE_ACTION, and
     * loaded lazily in updateWidget when still null.
     */
    public static WaterIntake tracker;
    /**
     * One off-screen view, reused for every capture and animation.
     */
    protected static WaveView waveView;
    /**
     * Last context seen by any callback. The frame listener uses it, and refreshWidgets falls back
     * to it when given null.
     */
    protected static Context appContext;
    /**
     * A single thread, so updaters and resetRunnable run strictly in the order they were queued.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Runs on each animation frame and queues a new updater, which makes any older queued updater
     * stop.
     */
    protected static ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            executor.execute(new WidgetUpdater(appContext));
        }
    };

    /**
     * Set when a tap is handled and cleared by resetRunnable on the executor. Taps are ignored
     * until a later UPDATE_ACTION has redrawn the widgets and queued the reset.
     */
    public static boolean updating = false;
    protected static Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            updating = false;
        }
    };

    protected static Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Queued behind the pending updaters, so updating is cleared only after the last frame
            // has been drawn.
            executor.execute(resetRunnable);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Chooses between two layouts. While cups are below the goal, the edit layout shows the wave
     * bitmap, the remaining amount and the buttons. Once the goal is reached, the completion
     * layout is used. In both layouts, tapping the background or the message opens
     * BeberAguaActivity.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int widgetId, Bitmap bitmap) {
        if(tracker == null)
            tracker = WaterIntake.loadFromPreferences(context);

        // Construct the RemoteViews object
        if(tracker != null) {

            RemoteViews views;

            if(tracker.getCups() < tracker.getDailyGoal()){
                views = new RemoteViews(context.getPackageName(), R.layout.widget_edit);
                views.setImageViewBitmap(R.id.fundo, bitmap);
                views.setInt(R.id.fundo, "setBackgroundResource", R.color.white);

                // Remaining amount plus unit. For example, goal 2000 and cups 750 show 1250
                // followed by the label.
                views.setTextViewText(R.id.quantidade_a_beber, (tracker.getDailyGoal() - tracker.getCups()) + " " + tracker.getUnitLabel(context.getResources()));

                String volumeUnit = tracker.getUnitLabel(context.getResources());
                int[] amounts = getWidgetValues(context, widgetId);

                views.setTextViewText(R.id.button1, "" + amounts[0] + volumeUnit);
                views.setTextViewText(R.id.button2, "" + amounts[1] + volumeUnit);
                views.setTextViewText(R.id.button3, "" + amounts[2] + volumeUnit);

                // Each button gets its own request code, so the PendingIntents stay distinct and
                // keep their own extras.
                views.setOnClickPendingIntent(R.id.button1, createClickIntent(context, CLICK_ACTION, 1, widgetId));
                views.setOnClickPendingIntent(R.id.button2, createClickIntent(context, CLICK_ACTION, 2, widgetId));
                views.setOnClickPendingIntent(R.id.button3, createClickIntent(context, CLICK_ACTION, 3, widgetId));

                if(Build.VERSION.SDK_INT >= 16){
                    Bundle widgetOpts = appWidgetManager.getAppWidgetOptions(widgetId);

                    // The minimum width is in dp. At 180 or less only the middle button stays
                    // visible.
                    int width = widgetOpts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

                    if(width <= 180){
                        views.setViewVisibility(R.id.button1, View.GONE);
                        views.setViewVisibility(R.id.button3, View.GONE);
                    }else {
                        views.setViewVisibility(R.id.button1, View.VISIBLE);
                        views.setViewVisibility(R.id.button3, View.VISIBLE);
                    }
                }
            }else{
                views = new RemoteViews(context.getPackageName(), R.layout.widget_complete);
            }

            Intent intent = new Intent(context, BeberAguaActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.fundo, pendingIntent);
            views.setOnClickPendingIntent(R.id.mensagem, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * The intake argument is not used. Only UPDATE_ACTION is broadcast, and the reload happens in
     * onReceive. A null context falls back first to appContext and then to the context of the
     * shared WaveView.
     */
    public static void refreshWidgets(Context context, WaterIntake intake){
        if(context == null)
            context = appContext;

        try {
            if (context == null) {
                WaveView waveView = prepareWaveView(context);
                context = waveView.getContext();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(context != null){
            Intent intent = new Intent(context, NewAppWidget.class);
            intent.setAction(UPDATE_ACTION);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The request code index + idWidget * 10 keeps codes apart per button and widget; for example,
     * widget 7 button 2 uses 72. FLAG_UPDATE_CURRENT replaces the extras of an existing matching
     * intent.
     */
    private static PendingIntent createClickIntent(Context context, String action, int index, int idWidget) {
        Intent intent = new Intent(context, NewAppWidget.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_ID, index);
        intent.putExtra(EXTRA_ID_WIDGET, idWidget);
        return PendingIntent.getBroadcast(context, index + idWidget * 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sends the standard update broadcast for all current ids, which AppWidgetProvider routes to
     * onUpdate. It then sends the custom UPDATE_ACTION.
     */
    public static void requestUpdate(Context context) {
        DatabaseHelper.removeListener(dataListener);
        DatabaseHelper.addListener(dataListener);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        if(manager == null)
            return;

        int[] ids = manager.getAppWidgetIds(new ComponentName(context, NewAppWidget.class));

        Intent intent = new Intent();
        intent.setClassName(context, NewAppWidget.class.getName());
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);

        Intent updateIntent = new Intent(context, NewAppWidget.class);
        updateIntent.setAction(UPDATE_ACTION);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Reuses the single view when it exists and clears its cached drawing, or creates it on the
     * first call. The view is measured and laid out at full screen size, so each capture is a
     * screen-sized bitmap.
     */
    protected static WaveView prepareWaveView(Context context) {
        if(waveView != null){
            waveView.destroyDrawingCache();
        }
        else {
            // The new view is stored in the static field, and the rest of the method reads that
            // field.
            WaveView waveView = new WaveView(context);
            NewAppWidget.waveView = waveView;
        }

        try
        {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            waveView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            waveView.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        waveView.setDrawingCacheEnabled(true);

        return waveView;
    }

    /**
     * Draws the shared view into a new ARGB_8888 bitmap of its laid-out size.
     */
    public static Bitmap captureWidget(Context context) {
        WaveView view = prepareWaveView(context);

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Reloads the intake and routes the redraw through UPDATE_ACTION instead of drawing here.
        appContext = context;
        tracker = WaterIntake.loadFromPreferences(context);
        refreshWidgets(context, tracker);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        this.appContext = context;

        DatabaseHelper.removeListener(dataListener);
        DatabaseHelper.addListener(dataListener);
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        this.appContext = context;
    }

    protected static final String CLICK_ACTION = "com.pelsavik.beberagua.Widget.NewAppWidget.CLICK";
    public static final String UPDATE_ACTION = "com.pelsavik.beberagua.Widget.NewAppWidget.UPDATE";

    public static final String EXTRA_ID = "com.pelsavik.beberagua.CLICK.EXTRA_ID";
    public static final String EXTRA_ID_WIDGET = "com.pelsavik.beberagua.CLICK.EXTRA_ID_WIDGET";

    /**
     * Each instance has its own preference file, named after the class and the widget id; for
     * example, id 5 uses the class name followed by $5.
     */
    public static SharedPreferences getWidgetPreferences(Context context, int id) {
        return context.getSharedPreferences(NewAppWidget.class.getName() + "$" + id, Context.MODE_PRIVATE);
    }

    /**
     * Cup amounts default to 250, 450 and 150 when unset. categoria is the unit the amounts were
     * saved in. When it differs from the tracker's unit and the tracker's unit is 1, the fixed
     * amounts 10, 18 and 6 are returned; in every other case the saved amounts are used. tracker
     * must already be loaded.
     */
    private static int[] getWidgetValues(Context context, int id){
        SharedPreferences preferences = getWidgetPreferences(context, id);

        int[] amounts = {
                preferences.getInt("copo1", 250),
                preferences.getInt("copo2", 450),
                preferences.getInt("copo3", 150)
        };

        int categoria = preferences.getInt("categoria", 0);

        if(tracker.getVolumeUnit() != categoria){
            if(tracker.getVolumeUnit() == 1)
                return new int[]{ 10, 18, 6 };
        }

        return amounts;
    }

    @Override
    public void onReceive(@NonNull Context context, Intent intent) {
        this.appContext = context;

        DatabaseHelper.removeListener(dataListener);
        DatabaseHelper.addListener(dataListener);

        WaterIntake oldTracker = tracker;

        if(CLICK_ACTION.equalsIgnoreCase(intent.getAction())){
            if(!updating) {
                updating = true;
                // The extra holds a 1-based button number, so button 2 gives index 1. A missing
                // widget id reads -1 and is rejected below.
                int index = intent.getIntExtra(EXTRA_ID, 0) - 1;
                int id = intent.getIntExtra(EXTRA_ID_WIDGET, -1);

                tracker = WaterIntake.loadFromPreferences(context);

                int[] values = getWidgetValues(context, id);

                if (id == -1 || index < 0 || index >= values.length)
                    return;

                // Adds the chosen cup amount to the freshly loaded intake and saves it.
                tracker.addAmount(values[index]);
                tracker.save();
            }
        }else if(UPDATE_ACTION.equalsIgnoreCase(intent.getAction())){
            WaveView waveView = prepareWaveView(context);

            tracker = WaterIntake.loadFromPreferences(context);
            // Fill fraction; for example, 750 of 2000 gives 0.375.
            float percentage = ((float)tracker.getCups() / tracker.getDailyGoal());

            // On the first update after the process starts, the view is reset to empty, so the
            // wave animates up from zero.
            if(oldTracker == null){
                waveView.setPersentagem(0);
            }

            // Both fractions are compared in whole goal units, so tiny changes do not animate.
            // With goal 2000, 0.3751 and 0.3754 both give 750.
            int oldValue = (int)(tracker.getDailyGoal() * waveView.getPersentagem());
            int newValue = (int)(tracker.getDailyGoal() * percentage);

            if(oldValue != newValue)
                waveView.setAnimatePersentagem(percentage, updateListener, animationListener);
            else{
                // No visible change, so the widgets are drawn once and the click lock is cleared
                // right after.
                executor.execute(new WidgetUpdater(context));
                executor.execute(resetRunnable);
            }
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        this.appContext = context;

        ComponentName thisWidget = new ComponentName(context, NewAppWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        AppWidgetHost host = new AppWidgetHost(context, 0);

        int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);

        // While a widget is being configured, the first id's preferences are kept. All other
        // instances are cleared; otherwise only the deleted ids are.
        if(InitActivity.widgetConfiguring){
            for(int id : allWidgetIds){
                if(id != allWidgetIds[0]){
                    getWidgetPreferences(context, id).edit().clear().apply();
                }
            }
        }else {
            for (int id : appWidgetIds) {
                getWidgetPreferences(context, id).edit().clear().apply();
            }
        }

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        this.appContext = context;

        // Four ints per old id, in the order categoria, copo1, copo2, copo3.
        int[] settings = new int[oldWidgetIds.length * 4];

        for(int i = 0; i < oldWidgetIds.length; i++){

            SharedPreferences preferences = getWidgetPreferences(context, oldWidgetIds[i]);

            settings[i * 4] = preferences.getInt("categoria", 0);
            settings[(i * 4) + 1] = preferences.getInt("copo1", 250);
            settings[(i * 4) + 2] = preferences.getInt("copo2", 450);
            settings[(i * 4) + 3] = preferences.getInt("copo3", 150);

            // The old id's file is cleared after its values have been copied into settings.
            preferences.edit().clear().apply();
        }

        // Settings move by position: the i-th new id gets the values of the i-th old id. New ids
        // beyond the old count get fixed defaults.
        for(int i = 0; i < newWidgetIds.length; i++){
            int id = newWidgetIds[i];

            if(settings.length > (i * 4) + 3){
                SharedPreferences.Editor editor = getWidgetPreferences(context, id).edit();

                editor.putInt("categoria", settings[i * 4]);
                editor.putInt("copo1", settings[(i * 4) + 1]);
                editor.putInt("copo2", settings[(i * 4) + 2]);
                editor.putInt("copo3", settings[(i * 4) + 3]);

                editor.apply();
            }else{
                SharedPreferences.Editor editor = getWidgetPreferences(context, id).edit();

                editor.putInt("categoria", 0);
                editor.putInt("copo1", 150);
                editor.putInt("copo2", 450);
                editor.putInt("copo3", 250);

                editor.apply();
            }
        }

        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        this.appContext = context;

        // Redraws only the resized instance, so button visibility follows its new width.
        Bitmap bitmap = captureWidget(context);

        updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, bitmap);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
