/*
 * Runs a step-by-step setup that shows one fragment at a time in a container, with next and back
 * buttons and a row of page dots. When it is launched with the widget configure action, it needs
 * premium, allows only one widget, and uses four pages ending with the widget settings. Otherwise
 * it uses three pages. A fresh non-widget start that has not reached the reminders step first
 * converts stored weight and water amounts to the device's measurement system. currentPage indexes
 * pages and is bounded by totalPages. onClick saves Savable pages before it advances, and stepping
 * past the last page calls finishWizard. currentPage, totalPages and fromWidget are saved in
 * onSaveInstanceState and read back in onCreate.
 */
package com.pelsavik.beberagua.telas;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.Widget.NewAppWidget;
import com.pelsavik.beberagua.Widget.WidgetConfigFragment;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.telas.wizard.Savable;
import com.pelsavik.beberagua.telas.ajustes.AjustesLembretesFragment;
import com.pelsavik.beberagua.telas.ajustes.AjustesQuantidadeAguaFragment;
import com.pelsavik.beberagua.telas.settings.WeightFragment;
import com.units.MeasurementSystem;
import com.google.android.gms.analytics.Tracker;

import list.ActivityC;

public class InitActivity extends ActivityC implements View.OnClickListener {

    /**
     * Filled from the launch intent in widget mode. finishWizard reads the id from the intent
     * again rather than from this field.
     */
    private int appWidgetId;
    private boolean fromWidget;

    private boolean widgetConfigured;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Converts each stored value only when its unit name differs from the target. Weight: any
     * stored name other than the kg label is treated as pounds, so 70 kg becomes round(70*2.2046)
     * = 154 lb, and 154 lb becomes round(154/2.2046) = 70 kg. Water: 2000 ml becomes round(67.628)
     * = 68 fl oz, and 68 fl oz becomes round(2010.99...) = 2011 ml.
     */
    private void convertUnits(boolean toMetric){

        String water = toMetric ? getString(R.string.ml_sistema_de_unidade) : getString(R.string.floz_sistema_de_unidade);
        String weight = toMetric ? getString(R.string.kg_sistema_de_unidade) : getString(R.string.lb_sistema_de_unidade);

        if (!SharedPrefs.getWeightUnitName(this).equals(weight)){
            int oldWeight = SharedPrefs.getConfigValue(this, "Peso");
            int newWeight;
            if (SharedPrefs.getWeightUnitName(this).equals(getResources().getString(R.string.kg_sistema_de_unidade)))
                newWeight = (int)Math.round(oldWeight * 2.2046);
            else newWeight = (int)Math.round(oldWeight / 2.2046);

            SharedPrefs.setConfigInt(this, "Peso", newWeight);
        }

        if (!SharedPrefs.getWaterUnitName(this).equals(water)){
            int oldRec = SharedPrefs.getConfigValue(this, "quantidadeDeAguaRecomendada");
            int oldSel = SharedPrefs.getConfigValue(this, "quantidadeDeAguaSelecionada");

            if (SharedPrefs.getWaterUnitName(this).equals(getResources().getString(R.string.ml_sistema_de_unidade))){
                SharedPrefs.setConfigInt(this, "quantidadeDeAguaRecomendada", (int)Math.round(oldRec * 0.033814));
                SharedPrefs.setConfigInt(this, "quantidadeDeAguaSelecionada", (int)Math.round(oldSel * 0.033814));
            }else{
                SharedPrefs.setConfigInt(this, "quantidadeDeAguaRecomendada", (int)Math.round(oldRec / 0.033814));
                SharedPrefs.setConfigInt(this, "quantidadeDeAguaSelecionada", (int)Math.round(oldSel / 0.033814));
            }
        }

        // The new unit names are stored only after the values, because the comparisons above must
        // see the old names.
        SharedPrefs.setWaterUnit(this, water);
        SharedPrefs.setWeightUnit(this, weight);

        // rescale today's record to the selected goal and store the new units
        WaterIntake today = WaterIntake.loadFromPreferences(this);
        int goal = SharedPrefs.getConfigValue(this, "quantidadeDeAguaSelecionada");
        try {
            // Scales today's cups by the new goal over the old one. Any exception this throws is
            // swallowed and the cups keep their old value, while the goal is still replaced below.
            today.setCups(today.getCups() * goal / today.getDailyGoal());
        } catch (Exception e) {}
        today.setDailyGoal(goal);
        today.setVolumeUnitFromLabel(getResources(), water);
        today.setWeightUnitFromLabel(getResources(), weight);
        today.save();
    }

    /**
     * Static, so other classes can see it. It is set to true when a widget-configure launch begins
     * and reset in onDestroy.
     */
    public static boolean widgetConfiguring = false;

    /**
     * Ends the wizard. In widget mode with a valid id, it returns RESULT_OK with that id and asks
     * the widget to update. With no id, it just finishes, so the RESULT_CANCELED from onCreate
     * stands. Outside widget mode, it opens BeberAguaActivity and finishes.
     */
    private void finishWizard() {

        if (fromWidget) {
            int appWidgetId = 0;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            // If they gave us an intent without the widget id, just bail.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            } else {
                widgetConfigured = true;
                Intent intent = new Intent();
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, intent);
                NewAppWidget.requestUpdate(this);
                finish();
            }
        }else{
            Intent i = new Intent(this, BeberAguaActivity.class);
            startActivity(i);
            finish();
        }
    }

    private int totalPages;
    private int currentPage = 0;

    /**
     * Index 3 is swapped for an instance bound to the widget id in widget mode. Outside widget
     * mode, totalPages is 3, so next and back never reach index 3.
     */
    protected Fragment[] pages = {
            WeightFragment.newInstance(true),
            new AjustesQuantidadeAguaFragment(),
            AjustesLembretesFragment.newInstace(false),
            new WidgetConfigFragment()
    };

    private ViewGroup indicatorContainer;
    private View nextButton;
    private View backButton;
    private TextView nextButtonText;

    /**
     * Updates the title, the page dots, the next button label and the back button for currentPage.
     */
    public void refreshPage(){
        ActionBar actionBar = getSupportActionBar();
        int title = 0;
        // Switches on currentPage+1, so page 0 gets vamos_comecar and page 3 gets liberar_widget.
        // Case 0 would need currentPage to be -1.
        switch (currentPage + 1) {
            case 0:
                title = R.string.antes_de_comecar;
                break;
            case 1:
                title = R.string.vamos_comecar;
                break;
            case 2:
                title = R.string.quantidade_de_agua;
                break;
            case 3:
                title = R.string.so_faltam_os_lembretes;
                break;
            case 4:
                title = R.string.liberar_widget;
                break;
        }

        if (actionBar != null && title != 0) {
            actionBar.setTitle(title);
        }

        try {
            if (indicatorContainer != null) {
                for (int i = 0; i < indicatorContainer.getChildCount(); i++) {

                    ImageView indicatorImage = (ImageView) indicatorContainer.getChildAt(i);
                    // Converts 6 dp of right padding to pixels, rounding to the nearest value. For
                    // example, density 2.0 gives (int)(12+0.5) = 12.
                    final int checkSize = (int) (6 * getResources().getDisplayMetrics().density
                            + 0.5);
                    indicatorImage.setPadding(0, 0, checkSize, 0);
                    if (i == currentPage) {
                        indicatorImage.setImageResource(R.drawable.indicador_pagina_ativado);
                    } else {
                        indicatorImage.setImageResource(R.drawable.indicador_pagina_desativado);
                    }
                }

            }

            if (currentPage == totalPages - 1) {
                nextButtonText.setText(R.string.botao_comecar);
            } else {
                nextButtonText.setText(R.string.botao_continuar);
            }
            if (currentPage == 0) {
                backButton.setVisibility(View.INVISIBLE);
                backButton.setEnabled(false);
            } else {
                backButton.setVisibility(View.VISIBLE);
                backButton.setEnabled(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before anything else, so every early finish below reports a cancel to the widget
        // host.
        setResult(RESULT_CANCELED);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);

        widgetConfigured = false;

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            fromWidget = intent != null && intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            if (fromWidget) {

                widgetConfiguring = true;

                // Non-premium users are sent to the full-version screen and the wizard ends
                // without configuring the widget.
                if (!SharedPrefs.isPremium(this)){
                    Intent openStoreIntent = new Intent(this, VersaoCompletaActivity.class);
                    startActivity(openStoreIntent);
                    finish();
                    return;
                }

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    appWidgetId = extras.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                }

                // The cancel result carries the widget id, so the host knows which widget was not
                // configured.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_CANCELED, resultValue);

                ComponentName componente = new ComponentName(this, NewAppWidget.class);
                AppWidgetManager appWidgetManger = AppWidgetManager.getInstance(this);
                int allAppWidgetIds[] = appWidgetManger.getAppWidgetIds(componente);

                // More than one id registered for this provider means another widget already
                // exists. The user is told and the wizard ends.
                if (allAppWidgetIds.length > 1){
                    Toast.makeText(getApplicationContext(),R.string.widget_ativo, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                pages[3] = WidgetConfigFragment.newInstance(appWidgetId);
            }
            // Widget mode adds the fourth, widget page.
            totalPages = fromWidget ? 4 : 3;

            // When this flag is set, the wizard jumps to index 3 and skips unit conversion.
            // Outside widget mode, 3 equals totalPages, so the check below finishes the wizard at
            // once.
            if (SharedPrefs.getSettingBoolean(this, "iniciar notificacoes")){
                currentPage = 3;
            } else {
                currentPage = 0;
                if (MeasurementSystem.current() == MeasurementSystem.IMPERIAL){
                    convertUnits(false);
                }else {
                    convertUnits(true);
                }
            }

            // The first page is added with add, and later pages replace it in the same container.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.init_activity_conteiner, pages[currentPage]).addToBackStack(null).commit();
        } else {
            // The fragment itself is restored by the fragment manager; the position and mode are
            // read back here.
            currentPage = savedInstanceState.getInt("pageFragment");
            totalPages = savedInstanceState.getInt("total");
            fromWidget = savedInstanceState.getBoolean("fromWidget");
            if (fromWidget) {
                // The widget id is taken from the intent because appWidgetId is not saved in the
                // bundle.
                pages[3] = WidgetConfigFragment.newInstance(getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
            }
            // The shown page is the restored fragment, not the new one in pages.
            pages[currentPage] = getSupportFragmentManager().findFragmentById(R.id.init_activity_conteiner);
        }

        // Handles a start index at or past the end. finish() does not stop this method, so the
        // views below are still bound.
        if (currentPage >= totalPages){
            finishWizard();
        }

        indicatorContainer = (ViewGroup) findViewById(R.id.init_activity_indicator);

        // One inactive dot is added per page, and refreshPage then lights the current one.
        for (int i = 0; i < totalPages; i++) {

            ImageView indicatorImage = new ImageView(this);
            indicatorImage.setImageResource(R.drawable.indicador_pagina_desativado);
            indicatorContainer.addView(indicatorImage);
        }

        nextButton = findViewById(R.id.init_activity_proximo);
        backButton = findViewById(R.id.init_activity_voltar);
        nextButtonText = (TextView) findViewById(R.id.init_activity_proximo_text);
        refreshPage();
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onDestroy(){
        widgetConfiguring = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (currentPage > 0) {
            onClick(backButton);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.init_activity_proximo) {

            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Clamps an out-of-range index back to the last page before it is used to index pages.
            if (totalPages <= currentPage){
                currentPage = totalPages - 1;
            }

            Fragment currentFragment = pages[currentPage];
            // A Savable page advances only if it is attached and its save returns true. Otherwise
            // the user stays on the same page. Pages that are not Savable always advance.
            if (currentFragment instanceof Savable) {
                if (!currentFragment.isDetached() && ((Savable) currentFragment).save(this)) {
                    currentPage = currentPage + 1;
                } else {
                    return;
                }
            } else {
                currentPage = currentPage + 1;
            }
            // Stepping past the last page ends the wizard instead of showing another fragment.
            if (totalPages > currentPage) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                        .replace(R.id.init_activity_conteiner, pages[currentPage])
                        .commit();
                refreshPage();
            } else {
                finishWizard();
            }
        } else if (v.getId() == R.id.init_activity_voltar) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (currentPage >= 1) {
                currentPage = currentPage - 1;
                Fragment currentFragment = pages[currentPage];
                // Goes back when the previous page is not Savable, or is Savable and still
                // attached.
                if (!(currentFragment instanceof Savable) || !currentFragment.isDetached()) {
                    if (totalPages > currentPage) {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                                .replace(R.id.init_activity_conteiner, pages[currentPage])
                                .commit();
                        refreshPage();
                    }
                } else {
                    // The index goes back to the page still shown.
                    currentPage = currentPage + 1;
                }
            }
        }
    }

    /**
     * The keys must match the ones onCreate reads when it restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageFragment", currentPage);
        outState.putInt("total", totalPages);
        outState.putBoolean("fromWidget", fromWidget);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BeberAguaApplication application = (BeberAguaApplication) getApplication();
        Tracker mTracker = application.getTracker();
        // The screen name sent to analytics depends on whether this is a widget setup or the
        // first-run setup.
        if (fromWidget){
            mTracker.setScreenName("Tela Ajustes widget");
        }else {
            mTracker.setScreenName("Tela de Introdução(Unidades, Peso, Água, Lembretes)");
        }
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

}
