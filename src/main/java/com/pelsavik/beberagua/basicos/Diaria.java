/*
 * Holds one day of water tracking: the amount drunk and the goal, plus the codes of the chosen
 * water and weight units. tomarAgua and cancelarAgua keep the daily total in step with Tomar
 * records, which are kept in ml. They convert with the fl oz factor when the water unit code is 1.
 * getDiaria loads the day from the shared Database using three saved config values, and save
 * writes it back.
 */
package com.pelsavik.beberagua.basicos;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedConstant;
import com.pelsavik.beberagua.dados.Database;

import java.io.Serializable;
import java.util.Calendar;

/*
 * Classe que armazena os dados de um Diaria
 * Diaria: Um dia do ano, contendo seu status no dia, e as bebidas tomadas
 */
public class Diaria implements Serializable {

	private static final long serialVersionUID = 1L;

	private Calendar data;
	private int qtdeAguaBebida;
	private int qtdeAguaObjetivo;
	private int unMedidaAguaSelecionada;
	private int unMedidaPesoSelecionada;

	public Diaria(Calendar data, int qtdeAguaBebida, int qtdeAguaObjetivo, int unMedidaAguaSelecionada,
			int unMedidaPesoSelecionada) {
		this.data = data;
		this.qtdeAguaBebida = qtdeAguaBebida;
		this.qtdeAguaObjetivo = qtdeAguaObjetivo;
		this.unMedidaAguaSelecionada = unMedidaAguaSelecionada;
		this.unMedidaPesoSelecionada = unMedidaPesoSelecionada;
	}
	
	public void save() {
		Log.v("new","save");
		Database.db.saveDiaria(this);
	}

	public Calendar getData() {
		return data;
	}

	public void setData(Calendar data) {
		this.data = data;
	}

	public int getQtdeAguaBebida() {
		return qtdeAguaBebida;
	}

	/**
	 * q is in the selected unit and is added to the total with truncation, so 8.7 adds 8. The
	 * Tomar record is rounded to the nearest ml: in fl oz mode 8 gives 8 / 0.0338... = 236.6, plus
	 * 0.5, stored as 237.
	 */
	public void tomarAgua(float q) {
		setQtdeAguaBebida((int)(getQtdeAguaBebida() + q));
		// o registro de Tomar fica sempre em ml
		float qtdeConvertida = getUnMedidaAguaSelecionada() == 1 ? (float) (q / 0.033814022701843) : q;
		Tomar.newTomar((int) (qtdeConvertida + 0.5));
	}

	public int getQtdTomar() {
		return Tomar.getQTDDia();
	}

	/**
	 * Removes the day's last Tomar and subtracts its amount from the total, converted from ml to
	 * the selected unit. The result is truncated: 20 - 237 * 0.0338... = 20 - 8.01 = 11.99, stored
	 * as 11. It returns 0 in every case.
	 */
	public int cancelarAgua() {
		Tomar t = Tomar.getLastDia();
		float qtde;
		int bebida;
		qtde = t.getQtdAgua();
		bebida = getQtdeAguaBebida();
		if (getUnMedidaAguaSelecionada() == 1) {
			qtde = (float) (qtde * 0.033814022701843);
		}
		t.deletar();
		setQtdeAguaBebida((int)(bebida-qtde));
		return 0;
	}

	public void setQtdeAguaBebida(int qtdeAguaBebida) {
		this.qtdeAguaBebida = qtdeAguaBebida;
	}

	public int getQtdeAguaObjetivo() {
		return qtdeAguaObjetivo;
	}

	public void setQtdeAguaObjetivo(int qtdeAguaObjetivo) {
		this.qtdeAguaObjetivo = qtdeAguaObjetivo;
	}

	public int getUnMedidaAguaSelecionada() {
		return unMedidaAguaSelecionada;
	}

	public void setUnMedidaAguaSelecionada(int unMedidaAguaSelecionada) {
		this.unMedidaAguaSelecionada = unMedidaAguaSelecionada;
	}

	public int getUnMedidaPesoSelecionada() {
		return unMedidaPesoSelecionada;
	}

	public void setUnMedidaPesoSelecionada(int unMedidaPesoSelecionada) {
		this.unMedidaPesoSelecionada = unMedidaPesoSelecionada;
	}

	/**
	 * Code 0 gives the ml label; any other code gives the fl oz label.
	 */
	public String getUnMedidaAguaSelecionada(Resources r) {
		return unMedidaAguaSelecionada == 0 ? r.getString(R.string.ml_sistema_de_unidade) : r
				.getString(R.string.floz_sistema_de_unidade);
	}

	/**
	 * Any text other than the ml label, including null, maps to code 1.
	 */
	public void setUnMedidaAguaSelecionada(Resources r, String unMedidaAguaSelecionada) {
		setUnMedidaAguaSelecionada(r.getString(R.string.ml_sistema_de_unidade).equals(unMedidaAguaSelecionada) ? 0 : 1);
	}

	public String getUnMedidaPesoSelecionada(Resources r) {
		return unMedidaPesoSelecionada == 0 ? r.getString(R.string.kg_sistema_de_unidade) : r
				.getString(R.string.lb_sistema_de_unidade);
	}

	public void setUnMedidaPesoSelecionada(Resources r, String unMedidaPesoSelecionada) {
		setUnMedidaPesoSelecionada(r.getString(R.string.kg_sistema_de_unidade).equals(unMedidaPesoSelecionada) ? 0 : 1);
	}

	/**
	 * Compares only day, month and year, so two times on the same calendar day match.
	 */
	public boolean isMesmoDia(Calendar calendar) {
		return	data.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) &&
				data.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
				data.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
	}
	
	/**
	 * Loads through the static Database.db, so the database must be set up before this call.
	 */
	public static Diaria getDiaria(Context context) {
		return Database.db.getDiaria(SharedConstant.getConfigInt(context, "quantidadeDeAguaSelecionada"),
				SharedConstant.getConfigInt(context, "unidadeMedidaPeso"), SharedConstant.getConfigInt(context, "unidadeMedidaAgua"));
	}
}
