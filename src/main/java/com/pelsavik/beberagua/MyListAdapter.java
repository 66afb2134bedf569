/*
 * Fills each row of the settings list with an ElementosListAjustes label and value, inflating
 * custom_list for the row.
 */
package com.pelsavik.beberagua;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyListAdapter extends ArrayAdapter<ElementosListAjustes>{
	private Context context;
	private ArrayList<ElementosListAjustes> elementos;
	
	public MyListAdapter(Context contexto, ArrayList<ElementosListAjustes> elementos) {
		super(contexto, R.layout.custom_list, elementos);
		this.context = contexto;
		this.elementos = elementos;
	}

	/**
	 * Inflates a new row on each call, passing parent for layout parameters but false so the list
	 * view attaches it itself; position indexes the same list given to the superclass.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View linha = inflater.inflate(R.layout.custom_list, parent, false);
		
		TextView info = (TextView) linha.findViewById(R.id.tipo_informacao);
		TextView val = (TextView) linha.findViewById(R.id.valores_atuais);
		
		info.setText(elementos.get(position).getInformacaoUsuario());
		val.setText(elementos.get(position).getValorInformacao());
		
		return linha;
	}

}
