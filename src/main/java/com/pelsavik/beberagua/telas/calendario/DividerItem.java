/*
 * Calendar list separator that only supplies the divider layout; bindView sets nothing and
 * getLayoutId is 0.
 */
package com.pelsavik.beberagua.telas.calendario;

import android.view.View;

import com.pelsavik.beberagua.R;

import list.ListItem;

public class DividerItem implements ListItem {
    public DividerItem() {}

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public int getViewType() {
        return R.layout.divider_view;
    }
}
