/*
 * Lets the user enter a body weight, shows a live daily water suggestion derived from it, and on
 * save stores the weight and goal and reschedules reminders. Units and stored values are read from
 * SharedPrefs in onCreateView and again in onResume, and a TextWatcher on the weight field
 * recomputes the suggestion through calculateWater on each edit. save, called through the Savable
 * interface, parses the field again, writes weight and both goal keys, updates today's WaterIntake
 * and reschedules alarms, or shows an invalid-value dialog and returns false. The noShowQtd
 * argument chooses which part of the layout is hidden.
 */
package com.pelsavik.beberagua.telas.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.broadcastReceivers.AlarmReceiver;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.telas.wizard.Savable;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityBack;

public class WeightFragment extends Fragment implements Savable {

    // MARK: Atributtes

    private WebView commentView;
    private WebView textView;
    private EditText weightInput;
    private TextView suggestionView;
    private TextView unitLabel;

    /**
     * Holds the unrounded result of calculateWater after save; it is rounded up only when written
     * to preferences.
     */
    private double recommendedAmount;
    private String volumeUnit;
    private String weightUnit;

    /**
     * Reloaded from preferences in onCreateView and onResume and overwritten by the parsed input
     * in save.
     */
    private int weight;

    // MARK: Getters

    public float calculateWater(int weight) {

        float weightInKg;
        float water;

        // Any unit other than "kg" is treated as pounds and converted with the exact
        // pound-to-kilogram factor. Example: 70 kg in ml gives 70 × 35 = 2450; in the other volume
        // unit, 2450 × 0.033814… ≈ 82.84, which callers round up to 83.
        if (weightUnit.equals("kg")) {
            weightInKg = weight;
        } else {
            weightInKg =(float) (weight * 0.45359237);
        }

        if (volumeUnit.equals("ml")) {
            water = weightInKg * 35;
        } else {
            water=(float) (35 * weightInKg * 0.033814022701843);
        }

        return water;
    }

    public void loadHtml(int textId, WebView view) {
        // An id other than the two known strings leaves the paragraph empty. The string is
        // inserted into the HTML without escaping, so markup in the resource text is rendered.
        String text = "";
        String format = "<html><body><p align=\"justify\">";
        format += "<font color=\"#747474\" size=\"4\">";
        if (textId == R.string.comentario_peso) {
            text = getString(R.string.comentario_peso);
        } else if (textId == R.string.texto_peso) {
            text = getString(R.string.texto_peso);
        }
        format += text;
        format += "</font></p> </body></html>";
        view.loadDataWithBaseURL(null, format, "text/html", "UTF-8", null);
    }

    /**
     * Only fragments built here carry arguments; a fragment created with the plain constructor, as
     * the settings list does, skips the hiding logic in onCreateView and shows every child.
     */
    public static WeightFragment newInstance(boolean noShowQtd) {
        WeightFragment weightFragment = new WeightFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("noShowQtd", noShowQtd);
        weightFragment.setArguments(bundle);
        return weightFragment;
    }

    // MARK: Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ajustes_calculadora_de_agua, container, false);

        volumeUnit = SharedPrefs.getWaterUnitName(getActivity());
        weightUnit = SharedPrefs.getWeightUnitName(getActivity());

        weight = SharedPrefs.getConfigValue(getActivity(), "Peso");
        recommendedAmount = SharedPrefs.getConfigValue(getActivity(), "quantidadeDeAguaRecomendada");

        commentView = (WebView) view.findViewById(R.id.comentario_peso);
        weightInput = (EditText) view.findViewById(R.id.modificar_peso);
        suggestionView = (TextView) view.findViewById(R.id.sugestao_nova_agua);
        textView = (WebView) view.findViewById(R.id.texto_peso);
        unitLabel = (TextView) view.findViewById(R.id.modificar_peso_unidade);

        // define o texto para a unidade de peso
        if (SharedPrefs.getWeightUnitName(view.getContext()).equals(this.getResources().getString(R.string.kg_sistema_de_unidade))) {
            unitLabel.setText(R.string.kg_sistema_de_unidade);
        } else {
            unitLabel.setText(R.string.lb_sistema_de_unidade);
        }

        if (getArguments() != null) {
            Log.v("hi", getArguments().getBoolean("noShowQtd")+"");

            ViewGroup calculadoraview = (ViewGroup)view.findViewById(R.id.calcudora_de_agua_view);
            if (calculadoraview != null ){

                int count = calculadoraview.getChildCount();
                // When true, children from index 3 onward are made INVISIBLE, which keeps their
                // space in the layout; otherwise only the first child is removed with GONE.
                if (getArguments().getBoolean("noShowQtd")) {
                    for (int i = 3; i < count; i++) {
                        View child = calculadoraview.getChildAt(i);
                        child.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (count > 0) {
                        View child = calculadoraview.getChildAt(0);
                        child.setVisibility(View.GONE);
                    }
                }
            }
        }

        this.loadHtml(R.string.comentario_peso, commentView);
        this.loadHtml(R.string.texto_peso, textView);

        // Added here, before onResume, so the setText in onResume also fires this watcher and
        // recomputes the suggestion.
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();

                // When the unit text is absent the cursor is moved to the end before parsing; when
                // present, " " plus the unit is stripped, so "70 kg" parses as 70. An empty or
                // non-numeric value is only logged and the previous suggestion stays.
                if (!text.contains(weightUnit)) {
                    if (weightInput.getText().toString().length() > 0) {
                        weightInput.setSelection(text.length());
                        try {
                            int weight = Integer.parseInt(weightInput.getText().toString().replace(" " + weightUnit, ""));
                            int newValue = (int)Math.ceil(calculateWater(weight));
                            suggestionView.setText(newValue + " " + volumeUnit);

                        } catch (Exception e) {
                            Log.v("erro",e.getMessage()+"");
                        }
                    }

                } else {
                    try {
                        int weight = Integer.parseInt(weightInput.getText().toString().replace(" " + weightUnit, ""));
                        int newValue = (int)Math.ceil(calculateWater(weight));
                        suggestionView.setText(newValue + " " + volumeUnit);

                    } catch (Exception e) {
                        Log.v("erro",e.getMessage()+"");
                    }
                }
            }
        });
        return view;
    }

    // MARK: Savable Protocol

    @Override
    public boolean save(Context context) {

        boolean dataIsValid = true;

        try {

            // Same parsing rule as the text watcher; a non-numeric or empty field throws and is
            // reported through the dialog below.
            weight = Integer.parseInt(weightInput.getText().toString().replace(" "+weightUnit, ""));
            recommendedAmount = calculateWater(weight);

            // integer division throws for a zero weight, which is then reported as invalid
            double inverseWeight = 1 / weight;
            double inverseAmount = 1.0 / recommendedAmount;

            // Save new values
            SharedPrefs.setConfigInt(context, "Peso", weight);
            // The selected goal is reset to the new recommendation, so any custom goal chosen
            // elsewhere is replaced when weight is saved.
            SharedPrefs.setConfigInt(context, "quantidadeDeAguaRecomendada", (int)Math.ceil(recommendedAmount));
            SharedPrefs.setConfigInt(context, "quantidadeDeAguaSelecionada", (int)Math.ceil(recommendedAmount));

            // Update value on database
            WaterIntake today = WaterIntake.loadFromPreferences(context);
            // Reads the goal back after it has been written above, so this order matters: moving
            // it earlier would store the old goal in today's record.
            today.setDailyGoal(SharedPrefs.getConfigValue(getActivity(), "quantidadeDeAguaSelecionada"));
            today.save();
            // Runs after the new goal is saved so that reminders are rescheduled from the updated
            // values.
            AlarmReceiver.scheduleNotifications(context);

        } catch (Exception e) {

            AlertDialog.Builder dialog;
            // The custom dialog style is applied only on Lollipop and later; older versions use
            // the default builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new AlertDialog.Builder(context,R.style.MyDialog);
            } else {
                dialog = new AlertDialog.Builder(context);
            }
            Log.v("context","" + dialog);
            dialog.setTitle(context.getResources().getString(R.string.valor_invalido));
            dialog.setMessage(context.getResources().getString(R.string.texto_valor_invalido));
            dialog.setNeutralButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dataIsValid = false;
        }

        return dataIsValid;
    }

    @Override
    public void onResume() {
        super.onResume();

        //[GoogleAnalytics]
        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getDefaultTracker();
        t.setScreenName("Tela Ajustes Calculadora de Água");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        volumeUnit = SharedPrefs.getWaterUnitName(getActivity());
        weightUnit = SharedPrefs.getWeightUnitName(getActivity());

        weight = SharedPrefs.getConfigValue(getActivity(), "Peso");
        recommendedAmount = SharedPrefs.getConfigValue(getActivity(), "quantidadeDeAguaRecomendada");

        // Shows the stored recommendation first; if a weight is stored, the setText below triggers
        // the watcher and replaces this with a value computed from the current units.
        suggestionView.setText(((int)Math.ceil(recommendedAmount)) + " " + volumeUnit);

        weightInput.setHint(getResources().getString(R.string.em) + " " + weightUnit);

        // A zero weight is taken as unset, so the field stays empty and shows only the hint.
        if (weight != 0) {
            weightInput.setText("" + ((int)Math.ceil(weight)));
        }

        if (getActivity() instanceof ActivityBack) {
            ActivityBack activity = (ActivityBack)getActivity();
            activity.getSupportActionBar().setTitle(R.string.peso_ajustes);
        }
    }
}
