package com.pelsavik.beberagua.Telas.ElementosHistorico;

import com.pelsavik.beberagua.Telas.Ajustes.ElementosAjustesItem.ElementosHearder;

import java.util.List;

/**
 * Month and year header whose label is mes + de + ano joined with no added spaces.
 */
public class ElementosListAnoMes extends ElementosHearder
{
    /**
     * Starts false, so the group is collapsed until setExpand(true) is called.
     */
    private boolean expand;

    private List<ElementosListDiarios> children ;

    public  List<ElementosListDiarios> getChildren()
    {
        return children ;
    }
    public void setChildren( List<ElementosListDiarios> children )
    {
        this.children = children;
    }

    public boolean isExpand()
    {
        return expand;
    }

    public void setExpand(boolean expand)
    {
        this.expand = expand;
    }

    public ElementosListAnoMes(List<ElementosListDiarios> children, String mes, String ano, String de)
    {

        super( mes + de + ano);
        // The caller's list is stored as given; later changes to it show up here.
        this.children = children;
    }

}
