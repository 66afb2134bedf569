package com.pelsavik.beberagua.Telas.ElementosHistorico;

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

import list.ElementReciclerView;

/**
 * Row for a single day of history, showing progress toward the goal, the weekday and the amount
 * drunk.
 */
public class ElementosListDiarios implements ElementReciclerView
{
    /**
     * Reused calendar for finding the weekday; instances are not meant to be shared across
     * threads.
     */
    GregorianCalendar c = new GregorianCalendar();
    private Diaria diaria;
    public ElementosListDiarios(Diaria diaria)
    {
        this.diaria = diaria;
    }

    @Override
    public int getID()
    {
        return 0;
    }

    @Override
    public int getXMLid()
    {
        return R.layout.notification_media_action;
    }

    @Override
    public void bindView(View convertView)
    {
        //progress bar
        ProgressBar mProgress = convertView.findViewById(R.id.progressBar);

        //dia
        TextView dias = convertView.findViewById(R.id.textView4);

        //dia da semana
        TextView diasDaSemana = convertView.findViewById(R.id.textView5);

        //troteu
        ImageView trofeu = convertView.findViewById(R.id.trofeu);

        //aggua bebida
        TextView qtdeAguaBebida = convertView.findViewById(R.id.textView6);

        //recuperar os recuros
        Resources resources = convertView.getResources();

        //rendenizar o dia
        dias.setText(resources.getString(R.string.eu_acordo_as) + " " + diaria.getData().get(Calendar.DATE)  );


        //rendenizar o dia da Semana
        try
        {
            // getWeekdays is indexed by Calendar.DAY_OF_WEEK from 1 to 7, and index 0 is empty.
            String[] DIA_SEMANA_EXTENSO = new DateFormatSymbols(convertView.getResources().getConfiguration().locale).getWeekdays();
            Calendar calendar = diaria.getData();
            c.setTimeInMillis(calendar.getTimeInMillis());
            // Any failure leaves the weekday text as it was before.
            diasDaSemana.setText(DIA_SEMANA_EXTENSO[c.get(GregorianCalendar.DAY_OF_WEEK)]);
        }
        catch(Exception e)
        {

        }

        //rendenizar água bebida
        qtdeAguaBebida.setText(String.valueOf(diaria.getQtdeAguaBebida() + " " +diaria.getUnMedidaAguaSelecionada(resources)));


        //Setar o progress bar
        if(diaria.getQtdeAguaBebida() < diaria.getQtdeAguaObjetivo())
        {

            trofeu.setVisibility(View.INVISIBLE);
            // Below the goal the bar shows drunk out of goal; for example 1200 of 2000 fills 60%.
            mProgress.setMax(diaria.getQtdeAguaObjetivo());
            mProgress.setProgress(diaria.getQtdeAguaBebida());
        }
        else
        {

            trofeu.setVisibility(View.VISIBLE);
            mProgress.setMax(1);
            mProgress.setProgress(1);

        }

    }
}
