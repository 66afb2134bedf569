/*
 * Settings list row with a title and a subtitle in the two-line text layout, plus an id chosen by
 * the caller that getLayoutId returns. bindView copies the title and subtitle into the layout's
 * first and second text views.
 */
package com.pelsavik.beberagua.telas.ajustes;

import android.view.View;
import android.widget.TextView;

import com.pelsavik.beberagua.R;

import list.ListItem;

public class TwoLineTextItem implements ListItem {

    private String text;
    private String subtitle;
    private int id;

    public TwoLineTextItem(String text, String subtitle, int id) {
        this.text = text;
        this.subtitle = subtitle;
        this.id = id;
    }

    @Override
    public int getLayoutId() {
        return id;
    }

    @Override
    public void bindView(View view) {
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.lista_ajustes_item_text1);
            TextView subtitle = (TextView) view.findViewById(R.id.lista_ajustes_item_text2);

            // Each text view is checked on its own, so a layout lacking the second one still gets
            // its title.
            if (title != null) title.setText(getText());
            if (subtitle != null) subtitle.setText(getSubtitle());
        }
    }

    @Override
    public int getViewType() {
        return R.layout.lista_ajustes_item_text;
    }

    public String getText() {
        return text;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
