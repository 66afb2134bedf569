package com.pelsavik.beberagua.basicos;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * Classe que armazena os dados de um Anual
 * Anual: Estatistica anual, onde contem vários diarias
 */
public class Anual implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ano;
	private ArrayList<Diaria> diasDoAno;

	public Anual(int ano, ArrayList<Diaria> diasDoAno) {
		this.ano = ano;
		this.diasDoAno = diasDoAno;
	}

	public int getAno() {
		return ano;
	}

	public void setAno(int ano) {
		this.ano = ano;
	}

	public ArrayList<Diaria> getDiasDoAno() {
		return diasDoAno;
	}

	public void setDiasDoAno(ArrayList<Diaria> diasDoAno) {
		this.diasDoAno = diasDoAno;
	}

	
}
