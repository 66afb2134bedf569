package com.pelsavik.beberagua.telas.ajustes;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedConstant;
import com.pelsavik.beberagua.basicos.Diaria;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityBack;

/**
 * Settings screen for water and weight units; on leaving it converts the stored weight, water
 * amounts and today's record to the newly chosen units.
 * The choice is held in fields and only written to storage when sair runs.
 */
public class AjustesUnidadesFragment extends Fragment implements OnCheckerAndSaveOut {
    private String medidorAgua;
    private String medidorPeso;
    private RadioGroup rga, rgp;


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
        View view = inflater.inflate(R.layout.fragment_ajustes_alterar_unidade, container, false);
        rga = (RadioGroup) view.findViewById(R.id.opcoes_medidor_agua_alterar_unidade);
        rgp = (RadioGroup) view.findViewById(R.id.opcoes_medidor_peso_alterar_unidade);
        //listener de rg da agua
        rga.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The unit labels are compared as localized strings, so the same string resources
                // must be used here, in onResume and in sair.
                if (checkedId == R.id.alterar_medidor_ml) {
                   medidorAgua = getString(R.string.ml_sistema_de_unidade);
                } else {
                    medidorAgua = getString(R.string.floz_sistema_de_unidade);
                }

            }
        });
        //listener de rg do peso
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.alterar_medidor_kg) {
                    medidorPeso = getString(R.string.kg_sistema_de_unidade);
                } else {
                    medidorPeso = getString(R.string.lb_sistema_de_unidade);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get tracker.
        Tracker t = ((BeberAguaApplication)getActivity().getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("Tela Ajustes Unidades");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // Reload the stored units on every resume so the radio buttons match storage; checking a
        // button also fires the listeners, which set the fields again.
        medidorAgua = SharedConstant.getUnMedidaAgua(getActivity());
        medidorPeso = SharedConstant.getUnMedidaPeso(getActivity());
        // Anything other than the first unit's label checks the other button in each group.
        if(medidorAgua.equals(getString(R.string.ml_sistema_de_unidade)))
            rga.check(R.id.alterar_medidor_ml);
        else rga.check(R.id.alterar_medidor_fl_oz);
        if(medidorPeso.equals(getString(R.string.kg_sistema_de_unidade)))
            rgp.check(R.id.alterar_medidor_kg);
        else rgp.check(R.id.alterar_medidor_lb);

        if (getActivity() instanceof ActivityBack) {
            ((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.unidades_ajustes);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public boolean sair(Context context) {
        // With no unit chosen, nothing is saved and false is returned.
        if(medidorAgua==null || medidorPeso==null || medidorAgua.equals("") || medidorPeso.equals(""))
            return false;

        //converter unidade de peso
        // Stored values are converted only when the weight unit really changed, so repeated saves
        // with the same unit leave them alone. Example: 70 kg times 2.2046 rounds to 154 lb.
        if(!SharedConstant.getUnMedidaPeso(context).equals(medidorPeso))
        {
            int peso =  SharedConstant.getConfigInt(context,"Peso");
            // The old unit is read from storage before setUnMedidaPeso below; doing the update
            // first would make the direction of conversion wrong.
            if(SharedConstant.getUnMedidaPeso(context).equals(getResources().getString(R.string.kg_sistema_de_unidade)))
                SharedConstant.updateConfig(context,"Peso",(int)Math.round(peso*2.2046));
            else {
                SharedConstant.updateConfig(context,"Peso", (int) Math.round(peso / 2.2046));
            }
        }
        if(!SharedConstant.getUnMedidaAgua(context).equals(medidorAgua))
        {
            // Both water amounts follow the same rule: 2000 ml times 0.033814 rounds to 68 fl oz,
            // and 68 divided by 0.033814 rounds to 2011 ml, so going back and forth can drift by
            // rounding.
            int aguaRecomendada = SharedConstant.getConfigInt(context,"quantidadeDeAguaRecomendada"),
               aguaSelecionada = SharedConstant.getConfigInt(context,"quantidadeDeAguaSelecionada");
            if(SharedConstant.getUnMedidaAgua(context).equals(getResources().getString(R.string.ml_sistema_de_unidade))) {
                SharedConstant.updateConfig(context, "quantidadeDeAguaRecomendada",(int) Math.round(aguaRecomendada*0.033814));
                SharedConstant.updateConfig(context, "quantidadeDeAguaSelecionada",(int) Math.round(aguaSelecionada * 0.033814));
            }else{
                SharedConstant.updateConfig(context, "quantidadeDeAguaRecomendada", (int) Math.round(aguaRecomendada / 0.033814));
                SharedConstant.updateConfig(context, "quantidadeDeAguaSelecionada", (int) Math.round(aguaSelecionada / 0.033814));
            }

        }
        //alterar
        SharedConstant.setUnMedidaAgua(context, medidorAgua);
        SharedConstant.setUnMedidaPeso(context, medidorPeso);
        //recuperar a linha do dia
        Diaria   diaria = Diaria.getDiaria(context);
        // Read after the conversion so the daily goal uses the amount in the new unit.
        int aguaSelecionada = SharedConstant.getConfigInt(context,"quantidadeDeAguaSelecionada");
        // Scale the amount drunk today to the new goal, e.g. 500 of 2000 with a new goal of 68
        // gives 17. Integer division happens after the multiply, and a goal of zero throws
        // ArithmeticException, which leaves the amount unchanged.
        try{
            diaria.setQtdeAguaBebida(diaria.getQtdeAguaBebida()*aguaSelecionada/diaria.getQtdeAguaObjetivo());
        }
        catch (Exception ex){
        }
        //alterar
        diaria.setQtdeAguaObjetivo(aguaSelecionada);
        diaria.setUnMedidaAguaSelecionada(getResources(),medidorAgua);
        diaria.setUnMedidaPesoSelecionada(getResources(),medidorPeso);
        //salvar
        diaria.save();

        return true;
    }


}
