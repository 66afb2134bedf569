/*
 * Runs a one-page wizard that hosts only the widget settings fragment, inside the same layout with
 * next and back buttons and page dots. When it is launched with the widget configure action, it
 * needs premium and builds the fragment with the widget id from the intent extras. Pressing next
 * saves the page if it is Savable and, because totalPages is 1 on a fresh start, goes straight to
 * finishWizard. finishWizard either returns RESULT_OK with the widget id and asks the widget to
 * update, or opens the main activity when not started from a widget. currentPage, totalPages and
 * fromWidget are saved and restored through the instance state bundle.
 */
package com.pelsavik.beberagua.telas;

import android.appwidget.AppWidgetManager;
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

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.Widget.NewAppWidget;
import com.pelsavik.beberagua.Widget.WidgetConfigFragment;
import com.pelsavik.beberagua.telas.wizard.Savable;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityC;

public class WidgetActivity extends ActivityC implements View.OnClickListener {

    private boolean fromWidget;

    /**
     * In widget mode with a valid id, returns RESULT_OK carrying that id and requests a widget
     * update before finishing. With no id, the RESULT_CANCELED set in onCreate stays. Outside
     * widget mode, it opens BeberAguaActivity.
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

    /**
     * Set to 1 on a fresh start, so the only valid page index is 0.
     */
    private int totalPages;
    private int currentPage = 0;

    /**
     * Replaced with an instance bound to the widget id when the launch intent has extras.
     */
    protected Fragment[] pages = {
        new WidgetConfigFragment()
    };

    private ViewGroup indicatorContainer;
    private View nextButton;
    private View backButton;
    private TextView nextButtonText;


    /**
     * Switches on currentPage directly, so on the single page the title is antes_de_comecar. Cases
     * 1 to 4 need indexes this one-page setup does not reach.
     */
    public void refreshPage(){
        ActionBar actionBar = getSupportActionBar();
        int title = 0;
        switch (currentPage) {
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
                    // Converts 6 dp to pixels, rounding to the nearest value. For example, density
                    // 1.5 gives (int)(9+0.5) = 9.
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

            // With no else branch, the label is set only on the last page. Any other page keeps
            // the label from the layout.
            if (currentPage == totalPages - 1) {
                nextButtonText.setText(R.string.botao_comecar);
            }
            // Hides and disables back on page 0, which is the only page here.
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
        // Set before super.onCreate, so any early finish reports a cancel to the widget host.
        setResult(RESULT_CANCELED);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            fromWidget = intent != null && intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            if (fromWidget) {

                // Non-premium users are sent to the full-version screen and the activity ends.
                if (!SharedPrefs.isPremium(this)){
                    Intent openStoreIntent = new Intent(this, VersaoCompletaActivity.class);
                    startActivity(openStoreIntent);
                    finish();
                    return;
                }

                // With no extras, the default fragment from the field initializer is used.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int appWidgetId = extras.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                    pages[0] = WidgetConfigFragment.newInstance(appWidgetId);
                }
            }
            totalPages = 1;

            // With this flag set, the wizard starts at the widget page, index 0.
            if (SharedPrefs.getSettingBoolean(this, "iniciar notificacoes")){
                currentPage = 0;
            } else {
                currentPage = 0;
            }

            // Adds the single page to the container and records the transaction on the back stack.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.init_activity_conteiner, pages[currentPage]).addToBackStack(null).commit();
        } else {
            // Only the index, the page count and the mode are read back. pages[0] keeps the
            // instance from the field initializer.
            currentPage = savedInstanceState.getInt("pageFragment");
            totalPages = savedInstanceState.getInt("total");
            fromWidget = savedInstanceState.getBoolean("fromWidget");
        }

        // On a fresh start, 0 is below 1, so this finishes only if a restored index is at or past
        // the page count.
        if (currentPage >= totalPages){
            finishWizard();
        }

        indicatorContainer = (ViewGroup) findViewById(R.id.init_activity_indicator);

        // Adds one dot per page, which is a single dot on a fresh start.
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

            // Clamps an out-of-range index to the last page before it is used to index pages.
            if (totalPages <= currentPage){
                currentPage = totalPages - 1;
            }

            Fragment currentFragment = pages[currentPage];
            // A Savable page moves on only if it is attached and its save returns true. With one
            // page, that makes currentPage 1, which equals totalPages, so finishWizard runs.
            if (currentFragment instanceof Savable) {
                if (!currentFragment.isDetached() && ((Savable) currentFragment).save(this)) {
                    currentPage = currentPage + 1;
                } else {
                    return;
                }
            } else {
                currentPage = currentPage + 1;
            }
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
            // Runs only when currentPage is at least 1. The previous page is shown only if it is
            // not Savable or is still attached.
            if (currentPage >= 1) {
                currentPage = currentPage - 1;
                Fragment currentFragment = pages[currentPage];
                if (!(currentFragment instanceof Savable) || !currentFragment.isDetached()) {
                    if (totalPages > currentPage) {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                                .replace(R.id.init_activity_conteiner, pages[currentPage])
                                .commit();
                        refreshPage();
                    }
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
        // The screen name sent to analytics depends on whether the activity was launched from a
        // widget.
        if (fromWidget){
            mTracker.setScreenName("Tela Ajustes widget");
        }else {
            mTracker.setScreenName("Tela de Introdução(Unidades, Peso, Água, Lembretes)");
        }
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
