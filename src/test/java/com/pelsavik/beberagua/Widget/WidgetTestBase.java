/*
 * Shared setup for the widget tests. It holds the application context, the shadow widget manager,
 * the activity controllers a test opens, and the threads alive when the test began. `setUp` stores
 * a goal of 2000 in unit 0 before any widget is placed. `tearDown` settles, destroys the
 * registered activities and removes the widget's static database listener, so nothing carries over
 * to the next test in the same JVM. `settle()` is the one wait subclasses use after any action
 * that redraws a widget.
 */
package com.pelsavik.beberagua.Widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.data.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The widget redraws on a static executor, after database listener threads and wave animation
 * frames; settle() waits for all of them so the tests see the finished widget.
 */
public abstract class WidgetTestBase {
    protected Context context;
    protected ShadowAppWidgetManager widgets;
    /**
     * Subclasses add every controller they build here, so `tearDown` destroys each one.
     */
    protected final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Threads already alive at `setUp` are excluded, so `settle()` waits only on threads started
     * during the test.
     */
    private Set<Thread> threadsBefore;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
        goal(2000, 0);
    }

    @After
    public void tearDown() throws Exception {
        // Pending redraws finish before the activities are destroyed and the listener is removed.
        settle();
        // the wizard's static "configuring a widget" flag is cleared in onDestroy
        for (ActivityController<?> activity : activities)
            activity.destroy();
        // `dataListener` is static, so without this it would stay registered into later tests
        // sharing the JVM.
        DatabaseHelper.removeListener(NewAppWidget.dataListener);
    }

    protected void goal(int goal, int volumeUnit) {
        SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", goal);
        SharedPrefs.setConfigInt(context, "unidadeMedidaAgua", volumeUnit);
    }

    protected void settle() throws Exception {
        // Three rounds, because each stage can start the next: a listener thread queues executor
        // work, and that work can post animation frames to the main looper.
        for (int round = 0; round < 3; round++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only threads with default `Thread-` names started since `setUp` are joined, each
                // for at most 5 seconds, so a stuck thread delays the test but cannot hang it.
                if (!threadsBefore.contains(t) && t.getName().startsWith("Thread-"))
                    t.join(5000);
            }
            // Advances the paused main looper's clock by 2 seconds, running the delayed wave
            // animation frames that fall due within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // An empty task is submitted and awaited, so this blocks until the executor has
            // reached it.
            NewAppWidget.executor.submit(new Runnable() {
                public void run() {
                }
            }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }
}
