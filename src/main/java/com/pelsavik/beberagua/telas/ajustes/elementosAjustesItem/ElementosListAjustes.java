/*
 * Two-column settings row that pairs a caption with its current value. bindView copies both
 * strings into the row's two text views. The layout id reported to the list is the number given at
 * construction, while the view type is the shared text layout.
 */
package com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ListItem;

public class ElementosListAjustes implements ListItem {


    private String informacaoUsuario;
    private String valorInformacao;
    private int id;

    public  ElementosListAjustes(String info,String val, int id){
        this.informacaoUsuario = info;
        this.valorInformacao = val;
        this.id = id;
    }

    @Override
    public int getLayoutId() {
        // Returns the constructor's id, not a layout resource, so each row can carry its own
        // number.
        return this.id;
    }

    public String getInformacaoUsuario(){
        return this.informacaoUsuario;
    }
    public void setInformacaoUsuario(String info){

        this.informacaoUsuario = info;

    }
    public String getValorInformacao(){
        return this.valorInformacao;
    }
    public void setValorInformacao(String info){

        this.valorInformacao = info;

    }


    @Override
    public int getViewType() {
        return R.layout.lista_ajustes_item_text;
    }
    @Override
    public void bindView(View v) {
        if(v == null)
            return;

        TextView userInfo = (TextView)v.findViewById(R.id.lista_ajustes_item_text1);
        TextView userValue = (TextView)v.findViewById(R.id.lista_ajustes_item_text2);

        // Each text view is filled only if the layout has it.
        if(userInfo != null)
            userInfo.setText(getInformacaoUsuario());
        if(userValue != null)
            userValue.setText(getValorInformacao());

    }

}
