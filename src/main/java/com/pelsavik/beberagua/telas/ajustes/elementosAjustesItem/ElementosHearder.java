package com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ListItem;

/**
 * Header row of the settings list, drawn with the blue text layout. ElementosListAnoMes extends it
 * to carry a month's daily rows.
 */
public class ElementosHearder implements ListItem {

    private String name;

    public  ElementosHearder(String info){
        this.name = info;
    }

    @Override
    public int getLayoutId() {
        // Fixed 0 for every header, shared by all instances.
        return 0;
    }

    public String getName(){
        return this.name;
    }
    public void setName(String info){

        this.name = info;

    }

    @Override
    public int getViewType() {
        return R.layout.lista_ajustes_item_text_azul;
    }
    @Override
    public void bindView(View v) {
        // Null view or missing text view leaves the row unchanged.
        if(v == null)
            return;

        TextView name = (TextView)v.findViewById(R.id.lista_ajustes_item_text1);

        if(name != null)
            name.setText(getName());


    }

}
