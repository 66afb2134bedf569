/*
 * A list item that carries no data: bindView does nothing, getViewType returns the divider layout
 * id, and getLayoutId returns 0.
 */
package com.pelsavik.beberagua.telas.elementosHistorico;

import android.view.View;

import com.pelsavik.beberagua.R;

import list.ListItem;

public class ElementosListDivider implements ListItem {
    @Override
    public void bindView(View view) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return R.layout.divider_view;
    }
}
