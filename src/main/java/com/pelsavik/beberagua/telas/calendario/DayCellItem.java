/*
 * Calendar list row for one day's water intake. bindView fills in the day number, the locale's
 * weekday name and the amount drunk. It then shows either progress toward the daily goal or a full
 * bar with the trophy image.
 */
package com.pelsavik.beberagua.telas.calendario;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.model.WaterIntake;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

import list.ListItem;

public class DayCellItem implements ListItem
{
	private WaterIntake stats;

	public DayCellItem(WaterIntake stats) {
		this.stats = stats;
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	/**
	 * Shared by every bind of this item to turn the stored date into a weekday.
	 */
	GregorianCalendar weekdayCalendar = new GregorianCalendar();

	@Override
	public void bindView(View view)
	{
		ProgressBar progresso = (ProgressBar) view.findViewById(R.id.lista_dias_mes_progress);
		TextView numeroDoDia = (TextView) view.findViewById(R.id.dia_x);
		TextView diaDaSemana = (TextView) view.findViewById(R.id.dia_da_semana);
		ImageView naMedia = (ImageView) view.findViewById(R.id.trofeu_diaria_completa);
		TextView qtdeAguaBebida = (TextView) view.findViewById(R.id.qtde_agua_bebida_no_dia);

		Resources res = view.getResources();

		numeroDoDia.setText(res.getString(R.string.dia)+ " " + stats.getDate().get(Calendar.DAY_OF_MONTH));

		try
		{
			DateFormatSymbols s = new DateFormatSymbols(view.getResources().getConfiguration().locale);

			// The array is indexed by Calendar.DAY_OF_WEEK (1 to 7, index 0 empty), so weekday
			// indexes it directly; any failure only leaves the weekday text as it was.
			String[] week = s.getWeekdays();

			Calendar calendar = stats.getDate();
			weekdayCalendar.setTimeInMillis(calendar.getTimeInMillis());
			int weekday = weekdayCalendar.get(Calendar.DAY_OF_WEEK);

			diaDaSemana.setText(week[weekday]);
		}
		catch (Exception e) {
		}

		qtdeAguaBebida.setText(stats.getCups() + " " + stats.getUnitLabel(res));

		// E.g. 5 cups against a goal of 8 gives a bar at 5/8 with the trophy hidden but still
		// taking space; 8 or more sets 1/1, so the bar is full.
		if (stats.getCups() < stats.getDailyGoal())
		{
			naMedia.setVisibility(View.INVISIBLE);

			progresso.setMax(stats.getDailyGoal());
			progresso.setProgress(stats.getCups());
		}
		else
		{
			naMedia.setVisibility(View.VISIBLE);

			progresso.setMax(1);
			progresso.setProgress(1);
		}
	}

	@Override
	public int getViewType()
	{
		return R.layout.lista_dias_mes;
	}
}
