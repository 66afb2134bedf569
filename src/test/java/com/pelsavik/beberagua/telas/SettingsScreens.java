/*
 * Base class for the settings tests. Before each test it stores a user through SharedConstant:
 * weight 70, recommended water 2450 and selected water 2000. Its helpers start
 * AjusteDadosActivity, find a list row by its label and tap it, read which fragment fills the
 * content container, and go back. They idle the main looper after each step, so fragment
 * transactions have finished before the asserts.
 */
package com.pelsavik.beberagua.telas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedConstant;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the settings host as a user does: starts it, taps a list row by its label, goes back.
 */
abstract class SettingsScreens {
    Context context;
    AjusteDadosActivity activity;
    /**
     * The controller is kept so rotate can recreate the same activity; the activity field is then
     * replaced, because recreation yields a new instance.
     */
    ActivityController<AjusteDadosActivity> controller;

    @Before
    public void storeAUser() {
        context = RuntimeEnvironment.getApplication();
        SharedConstant.updateConfig(context, "Peso", 70);
        SharedConstant.updateConfig(context, "quantidadeDeAguaRecomendada", 2450);
        SharedConstant.updateConfig(context, "quantidadeDeAguaSelecionada", 2000);
    }

    void start() {
        controller = Robolectric.buildActivity(AjusteDadosActivity.class).setup();
        activity = controller.get();
    }

    /** Recreates the screen as a rotation does. */
    void rotate() {
        activity = controller.recreate().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row with this label, or null; the list is laid out tall enough for every row. */
    View row(int label) {
        RecyclerView list = activity.findViewById(R.id.lista_ajustes_recyclerView);
        // Only rows that are laid out exist as children, so the list is made 20000 pixels tall to
        // hold every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Labels are compared with the resolved string resource, so the lookup follows
            // whatever language the resources give.
            if (((TextView) row.findViewById(R.id.lista_ajustes_item_text1)).getText().toString()
                    .equals(context.getString(label))) {
                return row;
            }
        }
        return null;
    }

    String value(int label) {
        // Fails with a NullPointerException when no shown row carries the label.
        return ((TextView) row(label).findViewById(R.id.lista_ajustes_item_text2)).getText().toString();
    }

    Fragment open(int label) {
        row(label).performClick();
        idle();
        return top();
    }

    Fragment top() {
        // The fragment in layout2icon is the screen currently shown, whether the list or a
        // settings page opened from it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout2icon);
    }

    void back() {
        // Back goes through the activity's onBackPressed, so screens that save or refuse values on
        // leaving run that logic, and idling lets the pop finish.
        activity.onBackPressed();
        idle();
    }
}
