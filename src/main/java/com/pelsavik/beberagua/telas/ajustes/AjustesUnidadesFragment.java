package com.pelsavik.beberagua.Telas.Ajustes;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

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
 * Settings screen for water and weight units; on leaving it converts the stored weight, water
 * amounts and today's record to the newly chosen units.
 */
public class AjustesUnidadesFragment extends Fragment implements OnCheckerAndSaveOut {

    private RadioGroup rga;
    private RadioGroup rgp;
    private String medidorAgua;
    private String medidorPeso;

    /**
     * Metodo herdado de fragment que indica que esta instáncia foi criada
     * e está sendo mostrada para o usuário
     * @param inflater é responsável por salvar o xml na forma de view
     * @param container é onde a view vai ficar
     * @param savedInstanceState estado que a variavel foi salva(ou não)
     * @return retorna a view criada e modificada
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.design_navigation_item_subheader, container, false);

        rga = (RadioGroup) view.findViewById(R.id.notificacao_ligada_ou_deligada);
        rgp = (RadioGroup) view.findViewById(R.id.hora_acorda_alterar_lembretes);

        //listener de rg da agua
        rga.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The unit labels are compared as localized strings, so the same string resources
                // must be used here, in onResume and in sair.
                if(checkedId==R.id.tela_alterar_novos_horarios_lembretes) medidorAgua = getString(R.string.novembro);
                else medidorAgua = getString(R.string.intervalo_padrao);
            }
        });

        //listener de rg do peso
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.durmo_de_alterar_lembretes) medidorPeso = getString(R.string.maio);
                else medidorPeso = getString(R.string.mais_app);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get tracker.
        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("Tela Ajustes Unidades");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        //mostrar tela corrente
        Arquivos arq = new Arquivos(getActivity(), "preferencias_usuario");
        Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();

        //salvar na memória
        medidorAgua = pref.getUnMedidaAgua(getResources());
        medidorPeso = pref.getUnMedidaPeso(getResources());

        // Anything other than the first unit's label checks the other button in each group.
        if (medidorAgua.equals(getString(R.string.novembro)))
            rga.check(R.id.tela_alterar_novos_horarios_lembretes);
        else
            rga.check(R.id.acordo_de_alterar_lembretes);

        //mostrar tela corrente
        if (medidorPeso.equals(getString(R.string.maio)))
            rgp.check(R.id.durmo_de_alterar_lembretes);
        else
            rgp.check(R.id.hora_dorme_alterar_lembretes);

        if (getActivity() instanceof ActivityBack) {
            ((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.accept);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean sair(Context context) {
        // Returns false without saving when either unit is unset or empty.
        if(medidorAgua == null || medidorPeso == null || medidorAgua.equals("") || medidorPeso.equals(""))
            return false;

        Arquivos arq = new Arquivos(context, "preferencias_usuario");
        Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();

        //converter unidade de peso
        if (! pref.getUnMedidaPeso(getResources()).equals(medidorPeso)) {
            if(pref.getUnMedidaPeso(getResources()).equals(getResources().getString(R.string.maio)))
                pref.setPeso((int) Math.round(pref.getPeso() * 2.2046));
            else
                pref.setPeso((int) Math.round(pref.getPeso() / 2.2046));
        }

        // Water amounts use the factor 0.033814, so 2000 becomes 68 one way and 68 becomes 2011
        // back; rounding makes repeated switching drift.
        if (! pref.getUnMedidaAgua(getResources()).equals(medidorAgua)) {
            if(pref.getUnMedidaAgua(getResources()).equals(getResources().getString(R.string.novembro))) {
                pref.setQtdeAguaRecomendada((int) Math.round(pref.getQtdeAguaRecomendada() * 0.033814));
                pref.setQtdeAguaSelecionada((int) Math.round(pref.getQtdeAguaSelecionada() * 0.033814));
            }else {
                pref.setQtdeAguaRecomendada((int) Math.round(pref.getQtdeAguaRecomendada() / 0.033814));
                pref.setQtdeAguaSelecionada((int) Math.round(pref.getQtdeAguaSelecionada() / 0.033814));
            }
        }

        //alterar
        pref.setUnMedidaAgua(getResources(), medidorAgua);
        pref.setUnMedidaPeso(getResources(), medidorPeso);

        //salvar novo peso
        arq.armazenarDadosDoDiaEPreferencias(pref);

        // Preferences are read again after saving, and today's record is looked up with the new
        // amount, weight and unit.
        arq = new Arquivos(getActivity(), "preferencias_usuario");
        Preferencias preferencias = (Preferencias) arq.obterDadosDoDiaEPreferencias();

        //recuperar a linha do dia
        Diaria diaria = Database.db.getDiaria(preferencias.getQtdeAguaSelecionada(), preferencias.getPeso(), preferencias.getUnMedidaAgua());

        try {
            // The amount drunk is rescaled to keep its share of the goal; for example 500 of 1000
            // with a new goal of 34 gives 17. Integer division truncates, and a zero goal throws,
            // which leaves the amount unchanged.
            diaria.setQtdeAguaBebida((pref.getQtdeAguaSelecionada() * diaria.getQtdeAguaBebida()) / diaria.getQtdeAguaObjetivo());
        }catch (Exception ex) {

        }

        //alterar
        diaria.setQtdeAguaObjetivo(pref.getQtdeAguaSelecionada());
        diaria.setUnMedidaAguaSelecionada(getResources(), medidorAgua);
        diaria.setUnMedidaPesoSelecionada(getResources(), medidorPeso);

        //salvar
        diaria.save();

        return true;

    }
}
