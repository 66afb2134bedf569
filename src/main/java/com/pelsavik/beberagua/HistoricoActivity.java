/*
 * Shows the water consumption history as an expandable list of month groups, each holding one row
 * per day up to now. onCreate loads the yearly records through Arquivos, then mostrarHistorico
 * folds them into the groups list, and only after that is the adapter built on that same list, so
 * the order of these steps matters. Group and day lookups are linear searches by month name plus
 * year text and by zero-padded day text. The bar width handed to the adapter is the screen width
 * less 20 dp.
 */
package com.pelsavik.beberagua;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.pelsavik.beberagua.basicos.Anual;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.dados.Arquivos;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;

public class HistoricoActivity extends Activity{
	private Arquivos arq;
	private final String FILENAME = "calendario beber agua";
	private ArrayList<ElementosGroupExpandableListHistorico> groups;
	private ArrayList<Anual> historico;
	private ArrayList<String> dados;
	private final String HISTORY_FILE = "historico_consumo";
	
	/**
	 * The lists are created per instance, so each new activity starts with no groups before
	 * mostrarHistorico fills them.
	 */
	public HistoricoActivity(){
		groups = new ArrayList<ElementosGroupExpandableListHistorico>();
		dados = new ArrayList<String>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_historico);
		
	    arq = new Arquivos(this, HISTORY_FILE);
		// mostrarHistorico iterates this list, so it has to be loaded first.
		historico = arq.consultarDados();
		
		mostrarHistorico();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int widthInPixels = displaymetrics.widthPixels;
		// Worked example: a 720-pixel-wide screen at density 2.0 turns 20 dp into (int) 40.5 = 40
		// pixels, so the full bar is 680 pixels.
		int barra = widthInPixels - (int) GetPixelsFromDip(20);
		
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.lista_expansiva_historico);
		// The adapter keeps this same groups list, which is already complete at this point.
		MyExpandableListAdapter adapter = new MyExpandableListAdapter(this, groups, barra);
		listView.setAdapter(adapter);
		// Removes the default expand indicator; the group row draws its own arrow image.
		listView.setGroupIndicator(null);
		
		ImageButton voltar = (ImageButton) findViewById(R.id.beber_agua_voltar_lista_historico); 
		voltar.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	/**
	 * Converts each day whose date is not after the current moment into a child row under its
	 * month and year group. A day whose padded label already exists in that group has its unit,
	 * goal and drunk amount overwritten, so the last matching record wins; otherwise the row is
	 * appended. Groups appear in the order their first day is met.
	 */
	public void mostrarHistorico(){
		Calendar hoje = Calendar.getInstance();
		
		for(int i = 0; i < historico.size(); i++){
			for(int j = 0; j < historico.get(i).getDiasDoAno().size(); j++){
				if(historico.get(i).getDiasDoAno().get(j).getData().getTimeInMillis() <= hoje.getTimeInMillis()){
					ElementosChildExpandableListHistorico child = new ElementosChildExpandableListHistorico(ajustarDia(String.valueOf(historico.get(i).getDiasDoAno().get(j).getData().get(Calendar.DAY_OF_MONTH))),
							historico.get(i).getDiasDoAno().get(j).getQtdeAguaObjetivo(), ajustarUnidadeMedidora(historico.get(i).getDiasDoAno().get(j).getUnMedidaAguaSelecionada()),
							historico.get(i).getDiasDoAno().get(j).getQtdeAguaBebida());
					
					// The lookup key uses the year from Anual.getAno(), while a new group below
					// takes its year from the day's own date.
					int posicaoGrupo = existeGrupo(groups, converteNumeroEmMes(historico.get(i).getDiasDoAno().get(j).getData().get(Calendar.MONTH), this), String.valueOf(historico.get(i).getAno()));
					if(posicaoGrupo != -1){
						int posicaoFilho = existeFilho(groups.get(posicaoGrupo).getChildren(), ajustarDia(String.valueOf(historico.get(i).getDiasDoAno().get(j).getData().get(Calendar.DAY_OF_MONTH))));
						if(posicaoFilho != -1){
							groups.get(posicaoGrupo).getChildren().get(posicaoFilho).setMedidorAgua(ajustarUnidadeMedidora(historico.get(i).getDiasDoAno().get(j).getUnMedidaAguaSelecionada()));
							groups.get(posicaoGrupo).getChildren().get(posicaoFilho).setQtdeAgua(historico.get(i).getDiasDoAno().get(j).getQtdeAguaObjetivo());
							groups.get(posicaoGrupo).getChildren().get(posicaoFilho).setqtdeBebida(historico.get(i).getDiasDoAno().get(j).getQtdeAguaBebida());
						}else{
							groups.get(posicaoGrupo).getChildren().add(child);
						}
					}else{
						ArrayList<ElementosChildExpandableListHistorico> children = new ArrayList<ElementosChildExpandableListHistorico>();
						children.add(child);
						ElementosGroupExpandableListHistorico group = new ElementosGroupExpandableListHistorico(children, converteNumeroEmMes(historico.get(i).getDiasDoAno().get(j).getData().get(Calendar.MONTH), this), 
								String.valueOf(historico.get(i).getDiasDoAno().get(j).getData().get(Calendar.YEAR)));
						groups.add(group);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the index of the first group whose month and year strings both equal the given ones,
	 * or -1. Setting i to the size ends the loop after the first hit.
	 */
	public int existeGrupo(ArrayList<ElementosGroupExpandableListHistorico> allGroups, String mes, String ano){
		int retorno = -1;
		for(int i = 0; i < allGroups.size(); i++){
			if(allGroups.get(i).getMes().equals(mes) && allGroups.get(i).getAno().equals(ano)){
				retorno = i;
				i = allGroups.size();
			}
		}
		
		return retorno;
	}
	
	/**
	 * Same first-match search as existeGrupo, comparing the padded day label; -1 when absent or
	 * when the list is empty.
	 */
	public int existeFilho(ArrayList<ElementosChildExpandableListHistorico> allChildren, String dia){
		int retorno = -1;
		
		for(int i = 0; i < allChildren.size(); i++){
			if(allChildren.get(i).getDia().equals(dia)){
				retorno = i;
				i = allChildren.size();
			}
		}
		
		return retorno;
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density 1.5
	 * gives 15.5, then 15.
	 */
	public int GetIntPixelsFromDip(float dips)
    {
            // Get the screen's density scale
            final float scale = getResources().getDisplayMetrics().density;
            // Convert the dps to pixels, based on density scale
            return (int) (dips * scale + 0.5f);
    }
	
    /**
     * Returns the same value unrounded, with the 0.5 already added, so callers decide whether to
     * cast or ceil: 5 dp at density 1.5 gives 8.0.
     */
    public float GetPixelsFromDip(int dips)
    {
            // Get the screen's density scale
            final float scale = getResources().getDisplayMetrics().density;
            // Convert the dps to pixels, based on density scale
            return  dips * scale + 0.5f;
    }
	
	/**
	 * Pads one-digit day numbers so every day label has two characters and existeFilho compares
	 * like with like: "7" becomes "07", "17" stays.
	 */
	public String ajustarDia(String dia){
		if(dia.length() == 1){
			return "0"+dia;
		}else{
			return dia;
		}
	}
	
	/**
	 * 0 selects the ml_sistema_de_unidade string; every other value, not only 1, selects
	 * floz_sistema_de_unidade.
	 */
	public String ajustarUnidadeMedidora(int medidor){
		if(medidor == 0){
			return getResources().getString(R.string.ml_sistema_de_unidade);
		}else{
			return getResources().getString(R.string.floz_sistema_de_unidade);
		}
	}
	
	/**
	 * Start and stop are reported to the EasyTracker analytics instance so the screen's visible
	 * span is tracked.
	 */
	public void onStart(){
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
	}
	
	public void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
    /**
     * Resume and pause notify BeberAguaApplication through its static methods.
     */
    public void onResume(){
    	super.onResume();
    	BeberAguaApplication.activityResumed();
    }
    
    public void onPause(){
    	super.onPause();
    	BeberAguaApplication.activityPaused();
    }
    
	/**
	 * Maps a Calendar month constant (0-based, JANUARY is 0) to its name resource; the default arm
	 * covers DECEMBER and also any out-of-range number, so -1 or 12 also yield the December name.
	 */
	public String converteNumeroEmMes(int numero, Context contexto){
		String mes = "";
		
		switch(numero){
		case Calendar.JANUARY: mes = contexto.getResources().getString(R.string.janeiro);
		break;
		case Calendar.FEBRUARY: mes = contexto.getResources().getString(R.string.fevereiro);
		break;
		case Calendar.MARCH: mes = contexto.getResources().getString(R.string.marco);
		break;
		case Calendar.APRIL: mes = contexto.getResources().getString(R.string.abril);
		break;
		case Calendar.MAY: mes = contexto.getResources().getString(R.string.maio);
		break;
		case Calendar.JUNE: mes = contexto.getResources().getString(R.string.junho);
		break;
		case Calendar.JULY: mes = contexto.getResources().getString(R.string.julho);
		break;
		case Calendar.AUGUST: mes = contexto.getResources().getString(R.string.agosto);
		break;
		case Calendar.SEPTEMBER: mes = contexto.getResources().getString(R.string.setembro);
		break;
		case Calendar.OCTOBER: mes = contexto.getResources().getString(R.string.outubro);
		break;
		case Calendar.NOVEMBER: mes = contexto.getResources().getString(R.string.novembro);
		break;
		default: mes = contexto.getResources().getString(R.string.dezembro);
		break;
		}
		
		return mes;
	}
}
