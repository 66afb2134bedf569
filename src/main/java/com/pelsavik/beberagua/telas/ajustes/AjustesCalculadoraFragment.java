package com.pelsavik.beberagua.Telas.Ajustes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.dados.Arquivos;
import com.pelsavik.beberagua.dados.Database;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityBack;

/**
 * Settings screen where the user enters a new weight and sees the suggested daily water amount.
 * Leaving through sair saves both values.
 */
public class AjustesCalculadoraFragment extends Fragment implements OnCheckerAndSaveOut {

    private EditText novoPeso;
    private TextView novaSugestaoQtdeAgua;
    private String medidorPeso, medidorAgua;
    private int peso;
    private double qtdeAguaSugerida;

    public AjustesCalculadoraFragment() {
    }

    public static AjustesCalculadoraFragment newInstace(boolean showCalculo) {
        AjustesCalculadoraFragment ajustes = new AjustesCalculadoraFragment();
        Bundle arg = new Bundle();
        // The showCalculo value is stored under the key "noShowQtd". onCreateView reads that same
        // key to decide which rows to show.
        arg.putBoolean("noShowQtd", showCalculo);
        ajustes.setArguments(arg);
        return ajustes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.design_navigation_menu, container, false);
        novoPeso = (EditText) view.findViewById(R.id.intervalo_alterar_lembretes);
        novaSugestaoQtdeAgua = (TextView) view.findViewById(R.id.wave);
        if (getArguments() != null) {
            Log.v("hi", getArguments().getBoolean("noShowQtd") + "");
            ViewGroup viewPai = (ViewGroup) view.findViewById(R.id.intervalo_avisos_alterar_lembretes);
            if (viewPai != null) {
                int n = viewPai.getChildCount();
                if (getArguments().getBoolean("noShowQtd")) {
                    // When true, every child from index 3 onward is hidden with INVISIBLE, so the
                    // layout keeps their space. When false, only the first child is removed with
                    // GONE.
                    for (int i = 3; i < n; i++) {
                        viewPai.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                } else if (n > 0) {
                    viewPai.getChildAt(0).setVisibility(View.GONE);
                }
            }
        }
        novoPeso.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String p = s.toString();
                // Both branches recompute the suggestion. The " unit" suffix is stripped before
                // parsing. If the text has no suffix and is non-empty, the cursor is first moved
                // to the end.
                if (!p.contains(medidorPeso)) {
                    if (novoPeso.getText().toString().length() > 0) {
                        novoPeso.setSelection(p.length());
                        try {
                            novaSugestaoQtdeAgua.setText(((int) (Math.ceil((double) calcularQtdeAgua(Integer.parseInt(novoPeso.getText().toString().replace(" " + medidorPeso, "")))))) + " " + medidorAgua);
                        } catch (Exception e) {
                            Log.v("erro", e.getMessage() + "");
                        }
                    }
                } else {
                    try {
                        novaSugestaoQtdeAgua.setText(((int) (Math.ceil((double) calcularQtdeAgua(Integer.parseInt(novoPeso.getText().toString().replace(" " + medidorPeso, "")))))) + " " + medidorAgua);
                    } catch (Exception e) {
                        Log.v("erro", e.getMessage() + "");
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Tela Ajustes Calculadora de \u00c1gua");
        t.send(new HitBuilders.AppViewBuilder().build());
        // Units, weight and suggestion are reloaded on every resume. The text watcher depends on
        // medidorPeso and medidorAgua being set here.
        Arquivos arq = new Arquivos(getActivity(), "preferencias_usuario");
        Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
        medidorAgua = pref.getUnMedidaAgua(getResources());
        medidorPeso = pref.getUnMedidaPeso(getResources());
        peso = pref.getPeso();
        qtdeAguaSugerida = pref.getQtdeAguaRecomendada();
        // Suggestions are always rounded up for display, for example 2381.4 shows as 2382.
        novaSugestaoQtdeAgua.setText(String.valueOf(((int) (Math.ceil(qtdeAguaSugerida)))) + " " + medidorAgua);
        novoPeso.setHint(getResources().getString(R.string.floz_sistema_de_unidade) + " " + medidorPeso);
        // A stored weight of 0 counts as unset, so the field keeps its hint.
        if (peso != 0) novoPeso.setText(String.valueOf(((int) Math.ceil((double) peso))));
        if (getActivity() instanceof ActivityBack)
            ((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.code_4);
    }

    @Override
    public boolean sair(Context context) {
        try {
            Arquivos arq = new Arquivos(context, "preferencias_usuario");
            Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
            // Any failure, such as unparsable text or zero weight, shows the dialog and returns
            // false, which keeps the user on the screen. The method returns true only after both
            // saves complete.
            peso = Integer.parseInt(novoPeso.getText().toString().replace(" " + medidorPeso, ""));
            qtdeAguaSugerida = calcularQtdeAgua(peso);
            // Divisao inteira: peso zero lanca excecao e cai no dialogo de erro
            double inversoPeso = 1 / peso;
            // This is floating-point division, so a zero amount yields Infinity here rather than
            // an exception.
            double inversoQtdeAgua = 1 / qtdeAguaSugerida;
            pref.setPeso(peso);
            // The selected goal is overwritten with the new recommendation, and both are rounded
            // up.
            pref.setQtdeAguaSelecionada((int) Math.ceil(qtdeAguaSugerida));
            pref.setQtdeAguaRecomendada((int) Math.ceil(qtdeAguaSugerida));
            // Preferences are written before the daily record. If the database step throws, the
            // preferences are already stored even though false is returned.
            arq.armazenarDadosDoDiaEPreferencias(pref);
            Diaria dia = Database.db.getDiaria(pref.getQtdeAguaSelecionada(), pref.getPeso(), pref.getUnMedidaAgua());
            dia.setQtdeAguaObjetivo(pref.getQtdeAguaSelecionada());
            dia.save();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Log.v("context", builder + "");
            builder.setTitle(context.getResources().getString(R.string.appbar_scrolling_view_behavior))
                    .setMessage(context.getResources().getString(R.string.title_activity_versao_completa))
                    .setNeutralButton(context.getResources().getString(R.string.quantidade_de_agua), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
            builder.show();
            return false;
        }
        return true;
    }

    /**
     * Suggests 35 ml per kg of body weight. Any weight unit other than exactly "kg" is treated as
     * pounds. Any water unit other than "ml" is converted to fluid ounces. For example, 70 kg
     * gives 2450 ml, or about 82.8 oz. 150 lb is about 68.04 kg, which gives about 2381.4 ml.
     */
    public float calcularQtdeAgua(int peso) {
        float pesoEmKg;
        if (medidorPeso.equals("kg")) {
            pesoEmKg = peso;
        } else {
            pesoEmKg = (float) (peso * 0.45359237);
        }
        return (medidorAgua.equals("ml")) ? pesoEmKg * (35) : (float) ((pesoEmKg * (35)) * 0.033814022701843);
    }
}
