package com.pelsavik.beberagua.telas.elementosHistorico;

import android.view.View;

import com.pelsavik.beberagua.R;

import list.ElementReciclerView;

public class ElementosListDivider implements ElementReciclerView {
    /**
     * The divider has no data; its layout alone draws it.
     */
    @Override
    public void bindView(View view) {

    }

    @Override
    public int getID() {
        return 0;
    }

    @Override
    public int getXMLid() {
        return R.layout.divider_view;
    }
}
