package com.pelsavik.beberagua.Telas.Ajustes.ElementosAjustesItem;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ElementReciclerView;

/**
 * Settings row holding a single name and an id chosen by the caller.
 */
public class ElementosListOutros implements ElementReciclerView
{
    private String nome ;
    private int id = 0;

    public ElementosListOutros(String info, int id )
    {
        nome = info;
        this.id = id;
    }


    @Override
    public int getID()
    {
        return id;
    }


    public String getNome()
    {
        return nome ;
    }
    public void setNome(String info)
    {
        nome=info;
    }

    @Override
    public int getXMLid()
    {
        return R.layout.lista_ajustes_item_text_azul;
    }

    @Override
    public void bindView(View view) {
        TextView button2 = null;
        // Null view or missing button2 leaves the row untouched.
        if(view !=null)
        {
            button2 = view.findViewById(R.id.button2);
            if (button2 != null)
                button2.setText(getNome());
        }
    }
}
