/*
 * Pairs a label with its current value as text for one row of the settings list; MyListAdapter
 * reads both through the getters to fill the row.
 */
package com.pelsavik.beberagua;

public class ElementosListAjustes {
	private String informacaoUsuario;
	private String valorInformacao;
	
	public ElementosListAjustes(String info, String val){
		informacaoUsuario = info;
		valorInformacao = val;
	}
	
	public String getInformacaoUsuario(){
		return informacaoUsuario;
	}
	
	public void setInformacaoUsuario(String info){
		informacaoUsuario = info;
	}
	
	public String getValorInformacao(){
		return valorInformacao;
	}
	
	public void setValorInformacao(String val){
		valorInformacao = val;
	}
}
