package com.pelsavik.beberagua.Telas.Ajustes.ElementosAjustesItem;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ElementReciclerView;

/**
 * Settings row with a label and a value, written to button2 and button3 of the same layout.
 */
public class ElementosListAjustes implements ElementReciclerView
{
    private String informacaoUsuario ;
    private String valorInformacao ;
    private int id =0;

    public  ElementosListAjustes(String info , String val , int id)
    {
        informacaoUsuario = info;
        valorInformacao = val;
        // The id is whatever the caller passes; this class does not check it for uniqueness.
        this.id = id;
    }


    @Override
    public int getID()
    {
        return id;
    }


    public String getInformacaoUsuario()
    {
        return informacaoUsuario;
    }
    public void setInformacaoUsuario(String info)
    {
        informacaoUsuario =info;
    }
    public String getValorInformacao()
    {
        return valorInformacao;
    }
    public void setValorInformacao(String val)
    {
        valorInformacao =val;
    }

    @Override
    public int getXMLid()
    {
        return R.layout.lista_ajustes_item_text_alone;
    }

    @Override
    public void bindView(View view)
    {
        TextView button2 = null;
        TextView button3= null;
        // Each text view is set only if found, so a layout with just one of the two ids still
        // shows that text.
        if(view !=null)
        {
            button2 = view.findViewById(R.id.button2);
            button3 = view.findViewById(R.id.button3);
            if (button2 != null)
                button2.setText(getInformacaoUsuario());
            if(button3 !=null)
                button3.setText(getValorInformacao());

        }
    }
}
