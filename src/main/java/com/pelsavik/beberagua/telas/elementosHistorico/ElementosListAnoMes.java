/*
 * Groups a list of daily entries under a header whose text is built from month, connector and
 * year. The children list is kept exactly as passed, and the expand flag stays false until
 * setExpand is called.
 */
package com.pelsavik.beberagua.telas.elementosHistorico;

import com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem.ElementosHearder;

import java.util.List;

public class ElementosListAnoMes extends ElementosHearder{


    private List<ElementosListDiarios> children;
    private boolean expand;

    public List<ElementosListDiarios> getChildren() {
        return children;
    }

    public void setChildren(List<ElementosListDiarios> children) {
        this.children = children;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public ElementosListAnoMes(List<ElementosListDiarios> children, String mes, String ano, String de){
        // The three strings are joined with no separator added, so any spacing must already be
        // inside them.
        super(mes+de+ano);
        this.children = children;
    }
}
