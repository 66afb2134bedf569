/*
 * Section divider row of the settings list: it holds one caption and shows it in the first text
 * view of the divider layout. That layout's resource id also serves as the row's view type.
 */
package com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ListItem;

public class ElementosDivider implements ListItem {


    private String categoria;

    public  ElementosDivider(String info){
        this.categoria = info;
    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    public String getName(){
        return this.categoria;
    }
    public void setName(String info){

        this.categoria = info;

    }

    @Override
    public int getViewType() {
        return R.layout.lista_ajustes_item_text_divider;
    }
    @Override
    public void bindView(View v) {
        if(v == null)
            return;

        TextView name = (TextView)v.findViewById(R.id.lista_ajustes_item_text1);

        // A layout without that text view is left untouched.
        if(name != null)
            name.setText(getName());


    }

}
