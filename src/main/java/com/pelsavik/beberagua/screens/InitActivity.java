/*
 * Runs a setup wizard that steps through weight, water amount and reminder pages, plus a fourth
 * widget page when launched as an app widget configuration screen. The Next button, the back key
 * and the up arrow swap fragments from the pages array into one container and keep currentPage in
 * step with it. After each move, updateStepUi redraws the progress bar, the action bar and the
 * button label for that index. A Savable page must accept its save before the wizard moves
 * forward. Passing the last page calls finishSetup, which either reports the widget id to the
 * widget host or opens the main screen, and then closes.
 */
package com.pelsavik.beberagua.screens;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.Widget.NewAppWidget;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityC;

import com.units.MeasurementSystem;

import com.pelsavik.beberagua.telas.wizard.Savable;
import com.pelsavik.beberagua.telas.ajustes.AjustesQuantidadeAguaFragment;
import com.pelsavik.beberagua.telas.ajustes.AjustesLembretesFragment;
import com.pelsavik.beberagua.telas.settings.WeightFragment;
import com.pelsavik.beberagua.Widget.WidgetConfigFragment;
import com.pelsavik.beberagua.telas.BeberAguaActivity;
import com.pelsavik.beberagua.telas.VersaoCompletaActivity;

import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.model.WaterIntake;

public class InitActivity extends ActivityC implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and readable from other classes; it is set true
     * during a widget configuration run and cleared in onDestroy.
     */
    public static boolean configuringWidget = false;
    private int currentPage = 0;
    private View nextButton;
    private TextView nextButtonText;
    private View bottomLayout;
    private ProgressBar progressBar;
    /**
     * 3 for a normal setup and 4 when configuring a widget; a currentPage equal to it means the
     * wizard is past its last page.
     */
    private int totalPages;
    private boolean fromWidget;
    private boolean widgetResultSet;
    private int appWidgetId;

    /**
     * Pages by index: 0 weight, 1 water amount, 2 reminders, 3 widget settings. In widget mode,
     * index 3 is replaced with a fragment bound to the widget id, and after recreation the entry
     * at currentPage is swapped for the restored fragment.
     */
    protected Fragment[] pages = new Fragment[]{
            WeightFragment.newInstance(true),
            new AjustesQuantidadeAguaFragment(),
            AjustesLembretesFragment.newInstace(false),
            new WidgetConfigFragment()
    };

    /**
     * Steps one page back, sliding in from the side opposite to forward moves; on page 0 nothing
     * changes. The keyboard is hidden first so it does not stay over the new page.
     */
    private void goToPreviousPage() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (currentPage >= 1) {
            currentPage -= 1;
            // A Savable page that isDetached() blocks going back, and the index goes back to the
            // page still shown.
            if (pages[currentPage] instanceof Savable && pages[currentPage].isDetached()) {
                currentPage += 1;
                return;
            }
            if (totalPages > currentPage) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.init_activity_container, pages[currentPage])
                        .commit();
                updateStepUi();
            }
        }
    }

    /**
     * Switches the stored weight and water settings to metric (isKg true: ml and kg) or imperial
     * (fl oz and lb). Each value is converted only when its stored unit differs from the target,
     * so calling this with the current system leaves the numbers unchanged.
     */
    private void convertUnits(boolean isKg) {
        String newVolumeUnit;
        String newWeightUnit;
        String weightUnit = SharedPrefs.getWeightUnitName(this);
        String volumeUnit = SharedPrefs.getWaterUnitName(this);
        if (isKg) {
            newVolumeUnit = getString(R.string.ml_unit_system);
            newWeightUnit = getString(R.string.kg_unit_system);
        } else {
            newVolumeUnit = getString(R.string.fl_oz_unit_system);
            newWeightUnit = getString(R.string.lb_unit_system);
        }

        if (!weightUnit.equals(newWeightUnit)) {
            int weight = SharedPrefs.getConfigValue(this, "Peso");
            // The direction comes from the old unit: kg multiplies, and anything else is treated
            // as lb and divided. Example: 70 kg gives 70 * 2.2046 = 154.322, stored as 154.
            boolean isKgToLb = weightUnit.equals(getResources().getString(R.string.kg_unit_system));
            // 2.2046 pounds per kilogram
            double newWeight = isKgToLb ? weight * 2.2046 : weight / 2.2046;
            int weightRounded = (int) Math.round(newWeight);
            SharedPrefs.setConfigInt(this, "Peso", weightRounded);
        }
        if (!volumeUnit.equals(newVolumeUnit)) {
            int recommended = SharedPrefs.getConfigValue(this, "quantidadeDeAguaRecomendada");
            int selected = SharedPrefs.getConfigValue(this, "quantidadeDeAguaSelecionada");
            // The recommended and selected amounts are converted the same way. Example: 2000 ml
            // gives 2000 * 0.033814 = 67.628, stored as 68 fl oz.
            boolean isMlToFl = volumeUnit.equals(getResources().getString(R.string.ml_unit_system));
            // 0.033814 fluid ounces per millilitre
            double newRecommended = isMlToFl ? recommended * 0.033814 : recommended / 0.033814;
            double newSelected = isMlToFl ? selected * 0.033814 : selected / 0.033814;
            SharedPrefs.setConfigInt(this, "quantidadeDeAguaRecomendada", (int) Math.round(newRecommended));
            SharedPrefs.setConfigInt(this, "quantidadeDeAguaSelecionada", (int) Math.round(newSelected));
        }

        // The new unit names are written even when no value changed.
        SharedPrefs.setWaterUnit(this, newVolumeUnit);
        SharedPrefs.setWeightUnit(this, newWeightUnit);

        // The day's intake record is brought in line with the new goal: consumed cups are scaled
        // by the ratio of the new goal to the old daily goal.
        WaterIntake info = WaterIntake.loadFromPreferences(this);
        int goal = SharedPrefs.getConfigValue(this, "quantidadeDeAguaSelecionada");

        try {
            // Integer arithmetic, multiplying first: 500 consumed against an old goal of 2000 and
            // a new goal of 68 gives 500 * 68 / 2000 = 17. An old goal of 0 throws here.
            int scaledCups = info.getCups() * goal / info.getDailyGoal();
            info.setCups(scaledCups);
        } catch (Exception e) {
            // the consumed amount is left unscaled if it cannot be computed
        }

        info.setDailyGoal(goal);
        info.setVolumeUnitFromLabel(getResources(), newVolumeUnit);
        info.setWeightUnitFromLabel(getResources(), newWeightUnit);
        info.save();
    }


    /**
     * Public, so code outside this class can hide the bottom bar. onBackPressed shows it again,
     * and so does onClick once a page has been accepted.
     */
    public void setBottomLayoutHidden(boolean hidden) {
        bottomLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        setBottomLayoutHidden(false);
        if (currentPage > 0) {
            goToPreviousPage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.init_activity_next) {
            View focusView = getCurrentFocus();
            if (focusView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // If the index has run past the end, it is pulled back to the last page so pages is
            // not read out of bounds.
            if (totalPages <= currentPage) {
                currentPage = totalPages - 1;
            }
            Fragment currentFragment = pages[currentPage];
            // Stays on the page when the Savable page is detached or its save refuses the input.
            if (currentFragment instanceof Savable && (currentFragment.isDetached() || !((Savable) currentFragment).save(this))) {
                return;
            }

            setBottomLayoutHidden(false);
            // Moving past the last page ends the wizard through finishSetup instead of showing a
            // fragment.
            currentPage += 1;
            if (totalPages > currentPage) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                        .replace(R.id.init_activity_container, pages[currentPage])
                        .commit();

                updateStepUi();
            } else {
                finishSetup();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cancelled is set before anything else, so a widget host sees a cancellation if the
        // activity ends early, such as on the non-premium or multiple-widget exits below.
        setResult(RESULT_CANCELED);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);
        widgetResultSet = false;

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            fromWidget =
                    intent != null && intent.getAction() != null
                            && intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);

            // In widget mode, non-premium users are sent to the full-version screen and this
            // activity closes.
            if (fromWidget) {
                configuringWidget = true;
                if (!SharedPrefs.isPremium(this)) {
                    startActivity(new Intent(this, VersaoCompletaActivity.class));
                    finish();
                    return;
                }

                Bundle extras = intent.getExtras();

                if (extras != null) {
                    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                }

                // The cancelled result is set again, now with the widget id attached in the result
                // intent.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_CANCELED, resultValue);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                ComponentName widgetComponentName = new ComponentName(InitActivity.this, NewAppWidget.class);
                int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);

                // With more than one NewAppWidget id registered, setup is refused with a toast and
                // the activity closes; otherwise page 3 is bound to this widget id.
                if (widgetIds.length > 1) {
                    Toast.makeText(getApplicationContext(), R.string.active_widget, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                } else {
                    pages[3] = WidgetConfigFragment.newInstance(appWidgetId);
                }
            }

            totalPages = fromWidget ? 4 : 3;

            // When the "iniciar notificacoes" setting is on, the wizard opens at page 3; outside
            // widget mode that equals totalPages, so the check further down calls finishSetup at
            // once. Otherwise it starts at page 0, and the stored units are first converted to the
            // system MeasurementSystem.current() reports.
            if (SharedPrefs.getSettingBoolean(this, "iniciar notificacoes")) {
                currentPage = 3;
            } else {
                currentPage = 0;
                if (MeasurementSystem.current() == MeasurementSystem.IMPERIAL) {
                    convertUnits(false);
                } else {
                    convertUnits(true);
                }

            }

            // The first page is added rather than replaced, since the container is empty on a
            // fresh start; later moves use replace.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.init_activity_container, pages[currentPage])
                    .addToBackStack(null)
                    .commit();


        } else {
            // After recreation, the index, page count and mode come back from the keys written in
            // onSaveInstanceState.
            currentPage = savedInstanceState.getInt("pageFragment");
            totalPages = savedInstanceState.getInt("total");
            fromWidget = savedInstanceState.getBoolean("fromWidget");
            if (fromWidget) {
                // The widget id is read again from the launching intent, because the field holding
                // it is not saved.
                pages[3] = WidgetConfigFragment.newInstance(getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
            }
            // The shown page is the restored fragment, not the new one in pages.
            pages[currentPage] = getSupportFragmentManager().findFragmentById(R.id.init_activity_container);
        }

        // Covers an index at or past the end, whether it comes from the setting above or from a
        // restored state.
        if (currentPage >= totalPages) {
            finishSetup();
        }

        nextButton = findViewById(R.id.init_activity_next);
        nextButtonText = (TextView) findViewById(R.id.init_activity_next_txt);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        bottomLayout = findViewById(R.id.bottom_layout);

        updateStepUi();

        nextButton.setOnClickListener(this);
    }

    /**
     * In widget mode, returns RESULT_OK with the widget id and asks NewAppWidget to refresh; an
     * absent or invalid id ends with the cancelled result set in onCreate. Otherwise it opens
     * BeberAguaActivity. In every case the activity finishes.
     */
    public void finishSetup() {
        if (fromWidget) {
            Bundle extras = getIntent().getExtras();
            int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
                return;
            } else {
                widgetResultSet = true;
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                setResult(RESULT_OK, resultValue);
            }

            NewAppWidget.requestUpdate(this);
        } else {
            startActivity(new Intent(this, BeberAguaActivity.class));
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // Clears the static flag however the activity ends.
        configuringWidget = false;
        super.onDestroy();
    }


    /**
     * Greys out the Next button by tinting its background with a multiply colour filter; enabling
     * clears the filter and restores the green-blue label.
     */
    public void setNextDisabled(boolean disable) {
        if (disable) {
            nextButton.setEnabled(false);
            nextButtonText.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
            nextButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.extra_light_gray), PorterDuff.Mode.MULTIPLY);
        } else {
            nextButton.setEnabled(true);
            nextButtonText.setTextColor(ContextCompat.getColor(this, R.color.green_blue));
            nextButton.getBackground().clearColorFilter();
        }
    }

    /**
     * Redraws the step indicators for currentPage: progress is 30, 60 or 90 for pages 0 to 2, and
     * the bar is hidden on page 3.
     */
    public void updateStepUi() {
        ActionBar actionBar = getSupportActionBar();
        progressBar.setVisibility(View.VISIBLE);

        int title = 0;
        switch (currentPage) {
            case 0:
                progressBar.setProgress(30);
                title = R.string.lets_start;
                break;
            case 1:
                progressBar.setProgress(60);
                title = R.string.quantity_of_water;
                break;
            case 2:
                progressBar.setProgress(90);
                title = R.string.last_step_reminders;
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                title = R.string.unlock_widget;
                break;
        }

        if (actionBar != null && title != 0) {
            actionBar.setDisplayShowTitleEnabled(false);
            // The up arrow shows only on pages 1 and 2.
            if (currentPage > 0 && currentPage < 3) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_blue_24dp);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        try {
            // The last page's button reads start instead of continue: page 2 in normal setup, page
            // 3 in widget mode.
            if (currentPage == totalPages - 1) {
                nextButtonText.setText(R.string.btn_start);
            } else {
                nextButtonText.setText(R.string.btn_continue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow walks back one page, like the back key but without
            // re-showing the bottom bar.
            case android.R.id.home:
                goToPreviousPage();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view to the application's analytics tracker, with the screen name
        // chosen by mode.
        Tracker t = ((BeberAguaApplication) getApplication()).getTracker();
        t.setScreenName(fromWidget ? "Tela Ajustes widget" : "Tela de Introdução(Unidades, Peso, Água, Lembretes)");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("pageFragment", currentPage);
        outState.putInt("total", totalPages);
        outState.putBoolean("fromWidget", fromWidget);
    }
}
