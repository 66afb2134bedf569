/*
 * Lets the user pick the three drink amounts that one home-screen widget will offer, and saves
 * them in that widget's preferences in ml. The popup and its state live in static fields, so
 * initWidget must run before bindView or any click. Each click copies this instance's widget id
 * and bound view into those statics before the popup opens. A click calls resume to rebuild the 30
 * amount choices in the current unit and shows them in a popup anchored to the clicked view. The
 * chosen entry then flows through update into the field, the preview button and the stored copo
 * key.
 */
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
import com.pelsavik.beberagua.basicos.Diaria;

import list.ListItem;

public class WidgetElement implements ListItem {

    /**
     * Id of the EditText the popup writes into; 0 means no valid field was clicked, and update
     * then does nothing.
     */
    public static int option = 0;
    /**
     * Unit label from resources for the current water unit, set by resume and used both to build
     * and to parse the option strings.
     */
    public static String medidorAgua;

    public static int widgetId;
    /**
     * Water unit code from Diaria: 1 means fl oz, and any other value is treated as ml in the
     * conversions below.
     */
    public static int medidorAguaID;
    public static String[] options;
    public static ListPopupWindow listPopupWindow;
    /**
     * View of the element whose field was clicked last; update looks up the field and preview
     * buttons inside it.
     */
    public static View view;

    /**
     * Builds the shared popup and its 30-slot choice array, replacing both statics on each call;
     * the adapter holds this array, so resume later fills it in place.
     */
    public static void initWidget(final Context context) {
        options = new String[30];
        listPopupWindow = new ListPopupWindow(context);
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: at density 2.0 the width is 168 * 2 + 0.5 = 336.5,
        // cast to 336 px.
        listPopupWindow.setWidth((int) (168 * scale + 0.5f));
        listPopupWindow.setVerticalOffset((int) -(16 * scale + 0.5f));
        listPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Strips the unit suffix and the copo marker to get back the bare number, so "150
                // " + unit + copo becomes "150"; any other leftover characters make valueOf throw
                // NumberFormatException.
                int bebe = Integer.valueOf(options[position].replace(" " + medidorAgua, "").replace(context.getResources().getString(R.string.copo), ""));
                update(context, bebe);
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.setAdapter(new ArrayAdapter<>(context, R.layout.lista_ajustes_item_text_alone, R.id.lista_ajustes_item_text1, options));
        listPopupWindow.setModal(true);
    }

    /**
     * Refreshes the unit fields from the current Diaria, resets this widget's "categoria"
     * preference to 0 and regenerates all 30 option labels.
     */
    public void resume(Context context) {
        Diaria dia = Diaria.getDiaria(context);

        medidorAgua = dia.getUnMedidaAguaSelecionada(context.getResources());
        medidorAguaID = dia.getUnMedidaAguaSelecionada();

        final SharedPreferences preferenc = NewAppWidget.getWidgetPreferences(context, id);
        SharedPreferences.Editor e = preferenc.edit();
        e.putInt("categoria", 0);
        e.apply();

        // In ml mode the loop runs i = 50, 100, ..., 1500, which is exactly 30 entries for the
        // 30-slot array.
        int j = 0;
        int incremento = 50;
        int limite = 1550;
        if (dia.getUnMedidaAguaSelecionada() == 1) {
            // 50 ml convertidos em fl oz, arredondados para cima
            incremento = (int) Math.ceil(50 * 0.033814022701843);
            // ceil(50 * 0.0338...) = ceil(1.69) = 2, so the limit is 62 and the loop yields 2, 4,
            // ..., 60, again 30 entries.
            limite = incremento * 31;
        }
        for (int i = incremento; i < limite; i += incremento, j++)
            options[j] = i + " " + medidorAgua;
        // The third choice (150 in ml, 6 in fl oz) gets the copo marker appended, and the click
        // handler removes it again before parsing.
        options[2] = options[2] + context.getString(R.string.copo);
    }

    /**
     * Shows quantidade in the chosen field and in the matching preview button, and stores it in ml
     * under copo1..copo3 for the current widget. It does nothing until a click has set option,
     * widgetId and view.
     */
    private static void update(Context context, int quantidade) {

        final String texto = quantidade + " " + medidorAgua;

        Log.v("update", option + " " + widgetId + " " + view);
        if (option == 0 || widgetId == -1 || view == null) {
            return;
        }

        // option holds a view id, so the field is found by that id inside the last clicked
        // element.
        EditText editText = (EditText) view.findViewById(option);
        Log.v("update", option + " " + editText);
        if (editText != null)
            editText.setText(texto);

        View exemplo = view.findViewById(R.id.fragment_widget_exemple);
        if (exemplo != null) {
            // In fl oz mode the amount is turned back into ml, rounding up: 6 fl oz gives 6 /
            // 0.0338... = 177.4, stored as 178.
            Button button = null;
            // o valor salvo fica sempre em ml
            if (medidorAguaID == 1)
                quantidade = (int) Math.ceil(quantidade / 0.033814022701843);
            switch (option) {
                case R.id.fragment_widget_edit_text_opcao_1: {
                    button = (Button) exemplo.findViewById(R.id.button1);
                    NewAppWidget.getWidgetPreferences(context, widgetId).edit().putInt("copo1", quantidade).apply();
                    break;
                }
                case R.id.fragment_widget_edit_text_opcao_2: {
                    button = (Button) exemplo.findViewById(R.id.button2);
                    NewAppWidget.getWidgetPreferences(context, widgetId).edit().putInt("copo2", quantidade).apply();
                    break;
                }
                case R.id.fragment_widget_edit_text_opcao_3: {
                    button = (Button) exemplo.findViewById(R.id.button3);
                    NewAppWidget.getWidgetPreferences(context, widgetId).edit().putInt("copo3", quantidade).apply();
                    break;
                }
            }
            if (button != null) {
                button.setText(texto);
            }
        }
    }

    /**
     * Root view passed to the latest bindView; each click publishes it to the static view.
     */
    View myView;

    /**
     * Each click rebuilds the choices and works out which field it edits; a preview button maps to
     * the field with the same number. It then publishes this element's id and view and opens the
     * popup under the clicked view.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WidgetElement.this.resume(v.getContext());
            switch (v.getId()) {
                case R.id.fragment_widget_edit_text_opcao_3:
                case R.id.fragment_widget_edit_text_opcao_2:
                case R.id.fragment_widget_edit_text_opcao_1:
                    option = v.getId();
                    break;
                case R.id.button1:
                    option = R.id.fragment_widget_edit_text_opcao_1;
                    break;
                case R.id.button2:
                    option = R.id.fragment_widget_edit_text_opcao_2;
                    break;
                case R.id.button3:
                    option = R.id.fragment_widget_edit_text_opcao_3;
                    break;
                // Any other id leaves option at 0, so update ignores a selection made from the
                // popup.
                default:
                    option = 0;
                    break;
            }
            WidgetElement.widgetId = id;
            WidgetElement.view = myView;

            listPopupWindow.setAnchorView(v);
            listPopupWindow.show();
        }
    };

    /**
     * Id of the widget this element configures, used as the key for its preferences.
     */
    int id;

    public void setWidgetId(int widgetId) {
        id = widgetId;
    }

    public WidgetElement(int id) {
        this.id = id;
    }

    /**
     * Returns the widget id, while getViewType returns the layout resource inflated for this
     * element.
     */
    @Override
    public int getLayoutId() {
        return id;
    }

    @Override
    public int getViewType() {
        return R.layout.fragment_widget_config;
    }

    /**
     * Wires all six clickable views and labels the options "... 1" to "... 3". It then fills each
     * field and preview button from stored values. resume runs first, so initWidget must already
     * have been called.
     */
    @Override
    public void bindView(View v) {

        myView = v;

        EditText opcao1 = (EditText) v.findViewById(R.id.fragment_widget_edit_text_opcao_1);
        EditText opcao2 = (EditText) v.findViewById(R.id.fragment_widget_edit_text_opcao_2);
        EditText opcao3 = (EditText) v.findViewById(R.id.fragment_widget_edit_text_opcao_3);

        TextView opcaoText1 = (TextView) v.findViewById(R.id.fragment_widget_opcao_1);
        TextView opcaoText2 = (TextView) v.findViewById(R.id.fragment_widget_opcao_2);
        TextView opcaoText3 = (TextView) v.findViewById(R.id.fragment_widget_opcao_3);

        View exemploView = v.findViewById(R.id.fragment_widget_exemple);
        final Button button1 = (Button) exemploView.findViewById(R.id.button1);
        final Button button2 = (Button) exemploView.findViewById(R.id.button2);
        final Button button3 = (Button) exemploView.findViewById(R.id.button3);


        opcao1.setOnClickListener(onClickListener);
        opcao2.setOnClickListener(onClickListener);
        opcao3.setOnClickListener(onClickListener);
        button1.setOnClickListener(onClickListener);
        button2.setOnClickListener(onClickListener);
        button3.setOnClickListener(onClickListener);

        opcaoText1.setText(R.string.opcao_widget);
        opcaoText2.setText(R.string.opcao_widget);
        opcaoText3.setText(R.string.opcao_widget);
        opcaoText1.setText(opcaoText1.getText() + " 1");
        opcaoText2.setText(opcaoText2.getText() + " 2");
        opcaoText3.setText(opcaoText3.getText() + " 3");

        resume(v.getContext());
        final SharedPreferences sharedPreferences = NewAppWidget.getWidgetPreferences(v.getContext(), id);

        // The stored number is in ml; in fl oz mode it is converted, and it gets the current unit
        // suffix with no space.
        double unidade = medidorAguaID == 1 ? 0.033814022701843 : 1;
        // For 178 stored in fl oz mode: 178 * 0.0338... = 6.02, rounded to 6, shown as "6" plus
        // the unit label; a missing key shows a single space.
        opcao1.setText(sharedPreferences.contains("copo1") ? Math.round(sharedPreferences.getInt("copo1", 0) * unidade) + medidorAgua : " ");
        opcao2.setText(sharedPreferences.contains("copo2") ? Math.round(sharedPreferences.getInt("copo2", 0) * unidade) + medidorAgua : " ");
        opcao3.setText(sharedPreferences.contains("copo3") ? Math.round(sharedPreferences.getInt("copo3", 0) * unidade) + medidorAgua : " ");

        // The preview buttons copy their fields' text, so after binding each button shows the same
        // value as its field.
        button1.setText(opcao1.getText());
        button2.setText(opcao2.getText());
        button3.setText(opcao3.getText());
    }
}
