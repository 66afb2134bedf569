/*
 * Serializable bundle of user settings: water and weight unit codes, body weight, recommended and
 * chosen water amounts, wake and sleep times, notification interval and sound. Unit codes are 0
 * for ml or kg and 1 otherwise. The Resources-based getters and setters translate between these
 * codes and the localized unit labels, matching the same mapping in Diaria. getSom maps the stored
 * sound number to a label.
 */
package com.pelsavik.beberagua.basicos;

import android.content.res.Resources;

import com.pelsavik.beberagua.R;

import java.io.Serializable;
import java.util.Calendar;

public class Preferencias implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int unMedidaAgua;
	private int unMedidaPeso;
	private int peso;
	private int qtdeAguaRecomendada;
	private int qtdeAguaSelecionada;
	private Calendar horarioAcorda, horarioDorme;
	private int intervaloNotificacoes;
	private int som;
	
	/**
	 * This constructor leaves som at 0, which getSom shows as the first sound.
	 */
	public Preferencias(int unMedidaAgua, int unMedidaPeso, int peso, int qtdeAguaRecomendada, int qtdeAguaSelecionada,
			Calendar horarioAcorda, Calendar horarioDorme, int intervaloNotificacoes) {
		
		this.unMedidaAgua = unMedidaAgua;
		this.unMedidaPeso = unMedidaPeso;
		this.peso = peso;
		this.qtdeAguaRecomendada = qtdeAguaRecomendada;
		this.qtdeAguaSelecionada = qtdeAguaSelecionada;
		// The Calendar objects are stored as given, not copied, so later changes the caller makes
		// to them also change these settings.
		this.horarioAcorda = horarioAcorda;
		this.horarioDorme = horarioDorme;
		this.intervaloNotificacoes = intervaloNotificacoes;
		
	}
	
	public Preferencias(int unMedidaAgua, int unMedidaPeso, int peso, int qtdeAguaRecomendada, int qtdeAguaSelecionada,
			Calendar horarioAcorda, Calendar horarioDorme, int intervaloNotificacoes, int som) {
		
		this.unMedidaAgua = unMedidaAgua;
		this.unMedidaPeso = unMedidaPeso;
		this.peso = peso;
		this.qtdeAguaRecomendada = qtdeAguaRecomendada;
		this.qtdeAguaSelecionada = qtdeAguaSelecionada;
		this.horarioAcorda = horarioAcorda;
		this.horarioDorme = horarioDorme;
		this.intervaloNotificacoes = intervaloNotificacoes;
		this.som = som;
	}
	
	public int getUnMedidaAgua() {
		return unMedidaAgua;
	}
	
	public void setUnMedidaAgua(int unMedidaAgua) {
		this.unMedidaAgua = unMedidaAgua;
	}
	
	/**
	 * Code 0 gives the ml label; any other code gives the fl oz label.
	 */
	public String getUnMedidaAgua(Resources r) {
		return unMedidaAgua == 0 ? r.getString(R.string.ml_sistema_de_unidade) : r.getString(R.string.floz_sistema_de_unidade);
	}
	
	/**
	 * Any text other than the ml label maps to 1, so an unknown label selects fl oz.
	 */
	public void setUnMedidaAgua(Resources v, String unMedidaAgua) {
		this.unMedidaAgua = v.getString(R.string.ml_sistema_de_unidade).equals(unMedidaAgua) ? 0 : 1;
	}
	
	public int getUnMedidaPeso() {
		return unMedidaPeso;
	}
	
	public void setUnMedidaPeso(int unMedidaPeso) {
		this.unMedidaPeso = unMedidaPeso;
	}
	
	/**
	 * Code 0 gives the kg label; any other code gives the lb label.
	 */
	public String getUnMedidaPeso(Resources r) {
		return unMedidaPeso == 0 ? r.getString(R.string.kg_sistema_de_unidade) : r.getString(R.string.lb_sistema_de_unidade);
	}
	
	/**
	 * Any text other than the kg label maps to 1, so an unknown label selects lb.
	 */
	public void setUnMedidaPeso(Resources r, String unMedidaPeso) {
		this.unMedidaPeso = r.getString(R.string.kg_sistema_de_unidade).equals(unMedidaPeso) ? 0 : 1;
	}
	
	public int getPeso() {
		return peso;
	}
	
	public void setPeso(int peso) {
		this.peso = peso;
	}
	
	public int getQtdeAguaRecomendada() {
		return qtdeAguaRecomendada;
	}
	
	public void setQtdeAguaRecomendada(int qtdeAguaRecomendada) {
		this.qtdeAguaRecomendada = qtdeAguaRecomendada;
	}
	
	public int getQtdeAguaSelecionada() {
		return qtdeAguaSelecionada;
	}
	
	public void setQtdeAguaSelecionada(int qtdeAguaSelecionada) {
		this.qtdeAguaSelecionada = qtdeAguaSelecionada;
	}
	
	public Calendar getHorarioAcorda() {
		return horarioAcorda;
	}
	
	public void setHorarioAcorda(Calendar horarioAcorda) {
		this.horarioAcorda = horarioAcorda;
	}
	
	public Calendar getHorarioDorme() {
		return horarioDorme;
	}
	
	public void setHorarioDorme(Calendar horarioDorme) {
		this.horarioDorme = horarioDorme;
	}

	public int getIntervaloNotificacoes() {
		return intervaloNotificacoes;
	}

	public void setIntervaloNotificacoes(int intervaloNotificacoes) {
		this.intervaloNotificacoes = intervaloNotificacoes;
	}

	/**
	 * 0 and 1 both give the first sound, and 2 to 7 each give their own sound. Every other value,
	 * including 8, negatives and anything above 8, gives the eighth sound.
	 */
	public String getSom(Resources r) {
		if(som == 1 || som == 0)
			return r.getString(R.string.som_1);
		if(som == 2)
			return r.getString(R.string.som_2);
		if(som == 3)
			return r.getString(R.string.som_3);
		if(som == 4)
			return r.getString(R.string.som_4);
		if(som == 5)
			return r.getString(R.string.som_5);
		if(som == 6)
			return r.getString(R.string.som_6);
		if(som == 7)
			return r.getString(R.string.som_7);
		return r.getString(R.string.som_8);
	}

	/**
	 * Returns the raw sound number, which is 0 when the eight-argument constructor was used and
	 * setSom has not been called.
	 */
	public int getSom() {
		return som;
	}

	public void setSom(int som) {
		this.som = som;
	}
}
