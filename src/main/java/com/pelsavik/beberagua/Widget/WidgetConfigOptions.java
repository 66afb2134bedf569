package com.pelsavik.beberagua.Widget;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.appcompat.widget.ListPopupWindow;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.model.WaterIntake;
import list.ListItem;

/**
 * Esta Classe encapsula o comportamento de configuração de widgets
 */


public class WidgetConfigOptions implements ListItem
{

    /**
     *  Abre o menu pop-up de valores para a opção (botão ou EditText) que foi tocada
     */

    public View.OnClickListener optionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The pop-up list is rebuilt on every tap so it follows the current volume unit.
            populateOptions(v.getContext()); //Definição das alternativas a partir da configuração do usuário

            //Definição do campo de texto alvo com base no botão que foi tocado
            switch (v.getId())
            {
                case R.id.button1:
                    selectedOptionId = R.id.fragment_widget_edit_text_opcao_1;
                    break;
                case R.id.button2:
                    selectedOptionId = R.id.fragment_widget_edit_text_opcao_2;
                    break;
                case R.id.button3:
                    selectedOptionId = R.id.fragment_widget_edit_text_opcao_3;
                    break;
                case R.id.fragment_widget_edit_text_opcao_1:
                case R.id.fragment_widget_edit_text_opcao_2:
                case R.id.fragment_widget_edit_text_opcao_3:
                    // Tapping an EditText targets that EditText directly; tapping a preview button
                    // maps to its EditText.
                    selectedOptionId = v.getId();
                    break;
                default:
                    // Zero means no target, and applySelection then ignores the chosen item.
                    selectedOptionId = 0;
            }

            //Referência ao widget e visualização da configuração para a função que implementa o método onItemClick()
            targetWidgetId = widgetId;
            // These are copied into statics because the item listener set in initPopup is static
            // and has no reference to this instance.
            configView = rootView;

            //Exibe o menu pop-up ancorado na opção tocada
            popupWindow.setAnchorView(v);
            popupWindow.show();
        }
    };

    /**
     * Static fields are shared by every instance, so only the most recently tapped configuration
     * screen is served.
     */
    public static int selectedOptionId; //Determina qual opção encontrada na visualização de configuração está sendo ajustada atualmente
    public static int targetWidgetId; //Determina qual widget está sendo configurado atualmente
    public static View configView;
    public static String unitLabel;
    public static int unitSystem;
    /**
     * Created by initPopup, which must run before any option is tapped or bindView runs.
     */
    public static ListPopupWindow popupWindow;
    public static String[] options;
    View rootView;
    int widgetId;

    /**
     * Call this before bindView, because populateOptions writes into options and show uses
     * popupWindow.
     */
    public static void initPopup(final Context context)
    {
        //Vetor com os itens do menu pop-up
        options = new String[30];

        // A new popup and array replace the old ones each time, and any adapter built earlier
        // keeps the old array.
        popupWindow = new ListPopupWindow(context);

        //Dimensões do menu conforme a densidade da tela
        float density = context.getResources().getDisplayMetrics().density;

        // Converts dp to pixels and rounds to nearest, e.g. 168 dp at density 2.0 gives 336 px.
        popupWindow.setWidth((int) (168 * density + 0.5f));
        popupWindow.setVerticalOffset(-(int) (16 * density + 0.5f));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        //Defina escuta de cliques no item que exibirá nos EditText's
        popupWindow.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Removes the unit suffix and the glass text to parse the number, e.g.
                        // "150 ml" plus the glass text becomes 150; any other leftover text throws
                        // NumberFormatException.
                        int selectedOption = Integer.valueOf(options[position].replace(" " + unitLabel, "").replace(context.getResources().getString(R.string.copo), ""));
                        applySelection(context, selectedOption);
                        popupWindow.dismiss();
                    }
                });

        //Menu Pop-up é feito usando o adaptador de vetores já existentes do Android
        popupWindow.setAdapter(new ArrayAdapter<String>(context, R.layout.lista_ajustes_item_text_alone, R.id.lista_ajustes_item_text1, options));

        popupWindow.setModal(true);
    }

    //Aplica a opção selecionada ao EditText e ao botão de exemplo, e a grava nas preferências do widget
    private static void applySelection(Context context, int selectedOption)
    {
        Log.v("update", selectedOptionId + " " + targetWidgetId + " " + configView);
        // Returns without doing anything until a listener has set a target option, widget and
        // view.
        if (selectedOptionId == 0 || targetWidgetId == -1 || configView == null) return;

        // The text has a space before the unit, unlike the text built in bindView.
        String text = selectedOption + " " + unitLabel;

        Button targetButton = null;

        //Atualização do texto no EditText correspondente
        EditText targetEditText = (EditText) configView.findViewById(selectedOptionId);
        Log.v("update", selectedOptionId + " " + targetEditText);
        if (targetEditText != null)
        {
            targetEditText.setText(text);
        }

        //Além de associar um botão de exemplo a um EditText, este bloco também armazena cada opção em sua preferência dedicada
        View exemploWidget = configView.findViewById(R.id.fragment_widget_exemple);
        if (exemploWidget != null)
        {
            switch (selectedOptionId)
            {
                case R.id.fragment_widget_edit_text_opcao_1:
                    targetButton = (Button) exemploWidget.findViewById(R.id.button1);
                    // Only this path saves copo1..copo3, and it runs only when the preview view
                    // exists in configView.
                    NewAppWidget.getWidgetPreferences(context, targetWidgetId).edit().putInt("copo1", selectedOption).apply();
                    break;

                case R.id.fragment_widget_edit_text_opcao_2:
                    targetButton = (Button) exemploWidget.findViewById(R.id.button2);
                    NewAppWidget.getWidgetPreferences(context, targetWidgetId).edit().putInt("copo2", selectedOption).apply();
                    break;

                case R.id.fragment_widget_edit_text_opcao_3:
                    targetButton = (Button) exemploWidget.findViewById(R.id.button3);
                    NewAppWidget.getWidgetPreferences(context, targetWidgetId).edit().putInt("copo3", selectedOption).apply();
                    break;
            }
            if (targetButton != null)
                targetButton.setText(text);
        }
    }

    public WidgetConfigOptions(int widgetId)
    {
        this.widgetId = widgetId;
    }

    @Override
    public int getViewType()
    {
        return R.layout.fragment_widget_config;
    }

    @Override
    public int getLayoutId()
    {
        return widgetId;
    }

    //Trabalhe apenas com o widget em solicitação
    public void setWidgetId(int widgetId)
    {
        this.widgetId = widgetId;
    }

    //Mostra as SharedPreferences associadas
    @Override
    public void bindView(View rootView)
    {
        // Kept so the click listener can give this view to the static handler.
        this.rootView = rootView;

        //Vincular instâncias dos EditText's . . .
        EditText editTextOption1 = (EditText) rootView.findViewById(R.id.fragment_widget_edit_text_opcao_1);
        EditText editTextOption2 = (EditText) rootView.findViewById(R.id.fragment_widget_edit_text_opcao_2);
        EditText editTextOption3 = (EditText) rootView.findViewById(R.id.fragment_widget_edit_text_opcao_3);

        //. . . e para os rótulos (etiquetas)
        TextView label1 = (TextView) rootView.findViewById(R.id.fragment_widget_opcao_1);
        TextView label2 = (TextView) rootView.findViewById(R.id.fragment_widget_opcao_2);
        TextView label3 = (TextView) rootView.findViewById(R.id.fragment_widget_opcao_3);

        //widget dedicado de visualização de botões
        View exemplo = rootView.findViewById(R.id.fragment_widget_exemple);

        //. . .,mais uma vez para a aplicação dinâmica de opções no widget aqui
        Button opt1 = (Button) exemplo.findViewById(R.id.button1);
        Button opt2 = (Button) exemplo.findViewById(R.id.button2);
        Button opt3 = (Button) exemplo.findViewById(R.id.button3);

        //Atribuição da escuta de clique a cada uma das opções disponíveis, como EditText's e botões no widget
        editTextOption1.setOnClickListener(optionClickListener);
        editTextOption2.setOnClickListener(optionClickListener);
        editTextOption3.setOnClickListener(optionClickListener);
        opt1.setOnClickListener(optionClickListener);
        opt2.setOnClickListener(optionClickListener);
        opt3.setOnClickListener(optionClickListener);

        //. . . e para os rótulos de cada EditText
        label1.setText(R.string.opcao_widget);
        label2.setText(R.string.opcao_widget);
        label3.setText(R.string.opcao_widget);
        // The label is reset first, so calling bindView again does not append a second number.
        label1.setText(label1.getText() + " 1");
        label2.setText(label2.getText() + " 2");
        label3.setText(label3.getText() + " 3");

        //Preenche as opções do menu com a unidade atual
        populateOptions(rootView.getContext());
        //Recupere as opções salvas do SharedPrefs, se houver
        SharedPreferences widgetPrefs = NewAppWidget.getWidgetPreferences(rootView.getContext(), widgetId);

        int opt1Value, opt2Value, opt3Value;
        //Verifique se cada opção possui um valor específico definido associado a ele
        String val1 = " ", val2 = " ", val3 = " ";
        if (widgetPrefs.contains("copo1"))
        {
            opt1Value = widgetPrefs.getInt("copo1", 0);
            // No space between the number and the unit here, unlike applySelection.
            val1 = opt1Value + unitLabel;
        }
        if (widgetPrefs.contains("copo2"))
        {
            opt2Value = widgetPrefs.getInt("copo2", 0);
            val2 = opt2Value + unitLabel;
        }
        if (widgetPrefs.contains("copo3"))
        {
            opt3Value = widgetPrefs.getInt("copo3", 0);
            val3 = opt3Value + unitLabel;
        }

        {
            editTextOption1.setText(val1);
            editTextOption2.setText(val2);
            editTextOption3.setText(val3);
            //E atribua tais valores também no widget de visualização
            opt1.setText(editTextOption1.getText());
            opt2.setText(editTextOption2.getText());
            opt3.setText(editTextOption3.getText());
        }
    }

    /**
     * Preenche o menu pop-up com os valores disponíveis para cada opção configurável,
     * conforme a unidade de volume em uso
     */
    public void populateOptions(Context context)
    {
        int incrementValue, step = 0;

        //Unidade de volume atual
        WaterIntake today = WaterIntake.loadFromPreferences(context);
        unitLabel = today.getUnitLabel(context.getResources());
        unitSystem = today.getVolumeUnit();

        //Grava a categoria 0 nas preferências do widget
        SharedPreferences.Editor widgetPreferences =
                NewAppWidget.getWidgetPreferences(context, widgetId).edit();
        // Each call writes category 0 to this widget's preferences.
        widgetPreferences.putInt("categoria", 0);
        widgetPreferences.apply();

        int from, to;

        if (today.getVolumeUnit() == 0)
        {
            step = 50;
            from = step;
            // 31 times the step is an exclusive bound, giving 30 entries (step to 30×step), the
            // length of options.
            to = step * 31;
        }
        else
        {
            // This rounds up to 2, so fl oz choices are 2, 4, up to 60.
            step = (int) Math.ceil(1.69070113509215);
            from = step;
            to = step * 31;
        }

        //Valores de opções de preenchimento para a opção de exibição de menu pop-up
        for (incrementValue = from, step = 0; incrementValue < to; step++, incrementValue += from)
            options[step] = incrementValue + " " + unitLabel;
        // Only the third entry gets the glass text, which onItemClick removes again when parsing.
        options[2] += context.getString(R.string.copo);
    }

}
