package com.pelsavik.beberagua.Telas.Ajustes.ElementosAjustesItem;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ElementReciclerView;

/**
 * Header row for a section title; ElementosListAnoMes extends it to carry a month's daily rows.
 */
public class ElementosHearder implements ElementReciclerView
{
    private String name ;

    public ElementosHearder(String info)
    {
        this.name = info;
    }


    public String getName()
    {
        return name;
    }
    public void setName(String info)
    {
        this.name =info;
    }

    @Override
    public int getID()
    {
        // Every header returns 0, the same id as other row types here, so the id alone does not
        // identify a header.
        return 0;
    }
    @Override
    public int getXMLid()
    {
        return R.layout.lista_ajustes_item_text_divider;
    }
    public void bindView(View view)
    {
        TextView button2 = null;
        // Null view or missing button2 is skipped silently.
        if(view !=null)
        {
            button2 = view.findViewById(R.id.button2);
            if (button2 != null)
                button2.setText(getName());
        }
    }
}
