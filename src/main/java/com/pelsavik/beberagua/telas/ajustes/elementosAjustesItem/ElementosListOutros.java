/*
 * Single-text settings row: it stores one caption and the number passed at construction, and
 * reports that number as its layout id and the standalone text layout as its view type. bindView
 * writes the caption into the layout's first text view when present.
 */
package com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ListItem;

public class ElementosListOutros implements ListItem {


    private String nome;
    private int id;

    public  ElementosListOutros(String info, int id){
        this.nome = info;
        this.id = id;
    }

    @Override
    public int getLayoutId() {
        return this.id;
    }

    public String getNome(){
        return this.nome;
    }
    public void setNome(String info){

        this.nome = info;

    }


    @Override
    public int getViewType() {
        return R.layout.lista_ajustes_item_text_alone;
    }
    @Override
    public void bindView(View v) {
        if(v == null)
            return;

        TextView nome = (TextView)v.findViewById(R.id.lista_ajustes_item_text1);

        if(nome != null)
            nome.setText(getNome());



    }

}
