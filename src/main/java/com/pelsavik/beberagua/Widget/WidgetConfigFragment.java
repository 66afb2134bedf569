package com.pelsavik.beberagua.Widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.telas.wizard.Savable;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/* Nesta tela o usuário pode ajustar as opções disponíveis para o widget
 * O layout usado é o R.layout.fragment_widget_config
 */


public class WidgetConfigFragment extends Fragment implements Savable
{
    private WidgetConfigOptions configOptions;
    private int widgetId;

    public WidgetConfigFragment()
    {
    }

    /**
     * Método de fábrica usado para instanciar objetos de visualização de opções
     */
    public static WidgetConfigFragment newInstance(int widgetId)
    {
        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);

        WidgetConfigFragment fragment = new WidgetConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Verifica se todas as opções foram definidas e solicita a atualização dos widgets
     * @param context Contexto para uso temporário em criação de mensagens de alerta
     * @return Se o processo de aplicação de mudanças foi um sucesso, retorna verdadeiro. Falso do contrário
     */
    @Override
    public boolean save(Context context)
    {
        boolean done;
        try
        {
            SharedPreferences preferences = NewAppWidget.getWidgetPreferences(getActivity(), widgetId);
            // A missing key reads as -1, so an option left unset fails validation.
            if (preferences.getInt("copo1", -1) < 0 || preferences.getInt("copo2", -1) < 0 || preferences.getInt("copo3", -1) < 0)
                throw new Exception();
            NewAppWidget.requestUpdate(context);
            done = true;
        } catch (Exception e)
        {
            AlertDialog.Builder builder;
            // The themed dialog is used only from API 21 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(context, R.style.MyDialog);
            else
                builder = new AlertDialog.Builder(context);
            Log.v("context", "" + builder);
            builder.setTitle(context.getResources().getString(R.string.valor_invalido)).setMessage(context.getResources().getString(R.string.texto_intervalo_invalido_menor)).setNeutralButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });

            builder.show();
            done = false;
        }

        return done;
    }

    /*
     * Lê o ID do widget dos argumentos e cria as opções de configuração para ele
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Without arguments widgetId stays 0.
            widgetId = getArguments().getInt("widgetId");
        }
        // Created here because onCreateView uses it.
        configOptions = new WidgetConfigOptions(widgetId);
    }

    // Mostra as SharedPrefs associadas a este widget na tela de configuração do widget
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Cria o menu pop-up de opções
        WidgetConfigOptions.initPopup(getActivity());

        // Relê o ID do widget dos argumentos, se houver
        if (getArguments() != null)
        {
            widgetId = getArguments().getInt("widgetId");
            configOptions.setWidgetId(widgetId);
        }

        // Use o layout de definições de widget e mostre os ajustes atuais, se houver
        int layout = configOptions.getViewType();
        View view = inflater.inflate(layout, container, false);
        configOptions.bindView(view);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() != null && getView() != null)
        {
            // Registra a visualização desta tela no Analytics
            Tracker beberAguaTracker = ((BeberAguaApplication) getActivity().getApplication()).getTracker();
            beberAguaTracker.setScreenName("Tela Ajustes widget");
            beberAguaTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // Binding again on resume reloads the saved values and the current unit.
            configOptions.bindView(getView());
        }
    }
}
