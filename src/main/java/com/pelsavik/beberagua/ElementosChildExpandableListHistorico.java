/*
 * Holds one day of the consumption history: a two-digit day label, the water goal, a unit label
 * and the amount drunk, all mutable through plain getters and setters.
 */
package com.pelsavik.beberagua;

public class ElementosChildExpandableListHistorico {
	private String dia; 
	/**
	 * Goal for the day; the history adapter draws a full bar and shows the trophy once qtdeBebida
	 * reaches it.
	 */
	private int qtdeAgua;
	private String medidorAgua;
	private int qtdeBebida;
	
	public ElementosChildExpandableListHistorico(String dia, int qtdeAgua, String medidorAgua, int qtdeBebida){
		this.dia = dia;
		this.qtdeAgua = qtdeAgua;
		this.medidorAgua = medidorAgua;
		this.qtdeBebida = qtdeBebida;
	}
	
	public String getDia(){
		return dia;
	}
	
	public void setDia(String day){
		dia = day;
	}
	
	public int getQtdeAgua(){
		return qtdeAgua;
	}
	
	public void setQtdeAgua(int water){
		qtdeAgua = water;
	}
	
	public String getMedidorAgua(){
		return medidorAgua;
	}
	
	public void setMedidorAgua(String measurerWater){
		medidorAgua = measurerWater;
	}
	
	public int getqtdeBebida(){
		return qtdeBebida;
	}
	
	public void setqtdeBebida(int drinked){
		qtdeBebida = drinked;
	}
}
