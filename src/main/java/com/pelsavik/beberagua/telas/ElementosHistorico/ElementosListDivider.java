package com.pelsavik.beberagua.Telas.ElementosHistorico;

import android.view.View;

import com.pelsavik.beberagua.R;

import list.ElementReciclerView;

/**
 * Separator row with no data; binding does nothing.
 */
public class ElementosListDivider implements ElementReciclerView
{

    @Override
    public int getID() {
        // Every separator returns 0, which does not tell it apart from other rows.
        return 0;
    }


    @Override
    public int getXMLid() {
        return R.layout.design_navigation_item_separator;
    }

    @Override
    public void bindView(View view) {

    }
}
