/*
 * Shows a settings list of this app's placed home-screen widgets and lets the user expand each one
 * to reach its settings element. onResume rebuilds the shared list from the widget ids the system
 * reports; onItemClick then edits that same list in place and sends matching adapter
 * notifications. A single widget is shown directly as its WidgetElement, while several get
 * collapsible headers separated by dividers. Leaving the screen requests a widget update.
 */
package com.pelsavik.beberagua.telas.ajustes;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.Widget.NewAppWidget;
import com.pelsavik.beberagua.Widget.WidgetElement;
import com.pelsavik.beberagua.telas.ajustes.elementosAjustesItem.ElementosListOutros;
import com.pelsavik.beberagua.telas.elementosHistorico.ElementosListDivider;

import java.util.ArrayList;
import java.util.List;

import list.ItemAdapter;
import list.ListItem;

public class AjustesWidgetFragment extends Fragment implements ItemAdapter.OnItemClickListener,OnCheckerAndSaveOut{

    /**
     * Set in onCreateView, which runs before onResume and onItemClick use it.
     */
    RecyclerView rc;
    /**
     * The adapter holds this same list, so every change here must be followed by a notify call on
     * rc's adapter.
     */
    List<ListItem> list = new ArrayList<>();
    /**
     * One divider instance fills every gap between headers.
     */
    ElementosListDivider divider = new ElementosListDivider();
    @Override
    public boolean sair(Context context) {
        NewAppWidget.requestUpdate(context);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_ajustes, container, false);
        WidgetElement.initWidget(getActivity());
        rc = (RecyclerView) view.findViewById(R.id.lista_ajustes_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rc.setLayoutManager(linearLayoutManager);
        ItemAdapter adapterReciclerViewGeneric = new ItemAdapter(getActivity(), list,this);
        rc.setAdapter(adapterReciclerViewGeneric);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        list.clear();
        int allids[] = AppWidgetManager.getInstance(getActivity()).getAppWidgetIds(new ComponentName(getActivity(), NewAppWidget.class));
        // With no widgets the list stays empty, and the adapter is told so.
        if (allids == null || allids.length == 0) {
            rc.getAdapter().notifyDataSetChanged();
            return;
        }
        // For three ids the list becomes [header 1, divider, header 2, divider, header 3], with no
        // divider after the last header. Headers are rebuilt on each resume, so all start
        // collapsed.
        if (allids.length > 1) {
            for (int i = 0; i < allids.length-1; i++) {
                list.add(new WidgetConteiner(allids[i], getActivity().getString(R.string.widget) + " " + (i + 1)));
                list.add(divider);
            }
            list.add(new WidgetConteiner(allids[allids.length-1],getActivity().getString(R.string.widget) + " " + (allids.length)));
        } else {
            list.add(new WidgetElement(allids[0]));
        }


        rc.getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onItemClick(View v,int i,ListItem element) {
        if(element instanceof WidgetConteiner){
            int n = list.size();
            WidgetConteiner header = (WidgetConteiner)element;
            // When expanded, the header's widget sits at i+1 and is swapped back for a divider,
            // except after the last header, where nothing follows.
            if(header.isExpand()){
                if(list.get(i+1) instanceof WidgetElement) {
                    list.remove(i + 1);
                    rc.getAdapter().notifyItemRemoved(i+1);
                    n--;
                }if(i+1<n) {
                    list.add(i + 1, divider);
                    rc.getAdapter().notifyItemInserted(i + 1);
                }
            }else {
                // Collapsed, i+1 holds a divider unless this is the last row; the widget element
                // replaces it. For example, clicking header 1 in the three-widget list gives
                // [header 1, widget 1, header 2, divider, header 3].
                if(i+1<n) {
                    list.remove(i + 1);
                    rc.getAdapter().notifyItemRemoved(i + 1);
                }
                list.add(i + 1, header.widget);
                rc.getAdapter().notifyItemInserted(i + 1);
            }
            header.setExpand(!header.isExpand());
        }
    }

    /**
     * List header that keeps its WidgetElement, so the same element object is reinserted each time
     * the header is expanded.
     */
    class WidgetConteiner extends ElementosListOutros{
        WidgetElement widget;
        boolean expand;

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public WidgetConteiner(WidgetElement widget,int id, String info) {
           super(info,id);
            this.widget = widget;
        }
        public WidgetConteiner(int id, String info){
            super(info,id);
            widget = new WidgetElement(id);
        }
    }
}
