/*
 * A group of the history's expandable list: a month and a year held as text, plus the child rows
 * passed in, which getChildren returns as that same list object.
 */
package com.pelsavik.beberagua;

import java.util.ArrayList;

public class ElementosGroupExpandableListHistorico {
	private ArrayList<ElementosChildExpandableListHistorico> children;
	private String mes;
	private String ano;

	public ElementosGroupExpandableListHistorico(ArrayList<ElementosChildExpandableListHistorico> children, String mes, String ano){
		this.children = children;
		this.mes = mes;
		this.ano = ano;
	}

	public ArrayList<ElementosChildExpandableListHistorico> getChildren(){
		return children;
	}

	public String getMes(){
		return mes;
	}

	public String getAno(){
		return ano;
	}
}
