package com.pelsavik.beberagua.telas.elementosHistorico;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.basicos.Diaria;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

import list.ListItem;

/**
 * Row for a single day of history, showing progress toward the goal, the weekday and the amount
 * drunk.
 */
public class ElementosListDiarios implements ListItem{


    private Diaria diaria;
    /**
     * One calendar is kept per row and reset before each use, so binding does not mutate the
     * Calendar held by the Diaria.
     */
    GregorianCalendar weekdayCalendar = new GregorianCalendar();

    public ElementosListDiarios(Diaria diaria){
        this.diaria = diaria;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return R.layout.lista_dias_mes;
    }

    @Override
    public void bindView(View convertView) {
        //progress bar
        ProgressBar mProgress = (ProgressBar) convertView.findViewById(R.id.lista_dias_mes_progress);
        //dia
        TextView dias = (TextView) convertView.findViewById(R.id.dia_x);
        //dia da semana
        TextView diasDaSemana = (TextView) convertView.findViewById(R.id.dia_da_semana);
        //troteu
        ImageView trofeu = (ImageView) convertView.findViewById(R.id.trofeu_diaria_completa);
        //aggua bebida
        TextView qtdeAguaBebida = (TextView) convertView.findViewById(R.id.qtde_agua_bebida_no_dia);

        //recuperar os recuros
        Resources resources = convertView.getResources();

        //rendenizar o dia
        dias.setText(resources.getString(R.string.dia) + " " + diaria.getData().get(Calendar.DAY_OF_MONTH));
        //rendenizar o dia da Semana
        try {
            DateFormatSymbols symbols = new DateFormatSymbols(convertView.getResources().getConfiguration().locale);
            // getWeekdays is indexed by the Calendar.DAY_OF_WEEK constants, starting at 1 for
            // Sunday, so index 0 is an unused empty entry.
            String[] DIA_SEMANA_EXTENSO = symbols.getWeekdays();

            Calendar calendar = diaria.getData();
            weekdayCalendar.setTimeInMillis(calendar.getTimeInMillis());
            diasDaSemana.setText(DIA_SEMANA_EXTENSO[weekdayCalendar.get(Calendar.DAY_OF_WEEK)]);
        } catch (Exception e) {
            // the weekday label is optional; leave it as is on failure
        }

        //rendenizar água bebida
        // The amount and unit are concatenated first, so String.valueOf only receives an already
        // built string.
        qtdeAguaBebida.setText(String.valueOf(diaria.getQtdeAguaBebida() + " " + diaria.getUnMedidaAguaSelecionada(resources)));
        //Setar o progress bar
        // When the goal is reached or exceeded, the bar is pinned full with max 1 and progress 1
        // and the trophy is shown; a goal of zero or less also lands here.
        if (diaria.getQtdeAguaBebida() < diaria.getQtdeAguaObjetivo()) {
            // INVISIBLE rather than GONE keeps the trophy's space, so rows stay aligned.
            trofeu.setVisibility(View.INVISIBLE);
            // Below the goal the bar shows drunk out of goal; for example 1200 of 2000 fills 60%.
            mProgress.setMax(diaria.getQtdeAguaObjetivo());
            mProgress.setProgress(diaria.getQtdeAguaBebida());
        } else {
            trofeu.setVisibility(View.VISIBLE);
            mProgress.setMax(1);
            mProgress.setProgress(1);
        }
    }


}
