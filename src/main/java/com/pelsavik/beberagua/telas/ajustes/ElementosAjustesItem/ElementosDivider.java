package com.pelsavik.beberagua.Telas.Ajustes.ElementosAjustesItem;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ElementReciclerView;

/**
 * List row that shows only a text label; the label is written into the view whose id is button2
 * when the row is bound.
 */
public class ElementosDivider implements ElementReciclerView
{
    private String categoria ;

    public ElementosDivider(String info)
    {
        categoria = info;
    }


    public String getName()
    {
        return categoria;
    }
    public void setName(String info)
    {
        categoria =info;
    }

    @Override
    public int getID()
    {
        // Every divider returns -1, so this id cannot tell one divider from another.
        return -1;
    }
    @Override
    public int getXMLid()
    {
        return R.layout.lista_dias_mes;
    }

    @Override
    public void bindView(View view) {
        TextView button2 = null;
        // A null view, or a layout without button2, leaves the row unchanged instead of throwing.
        if(view !=null)
        {
            button2 = view.findViewById(R.id.button2);
            if (button2 != null)
                button2.setText(getName());
        }
    }
}
