/*
 * Shows the stored daily water records grouped by month in a list where tapping a month header
 * expands or collapses its day cells in place. onCreate loads every record and then calls
 * buildItems, which produces month headers with dividers between them. Each header holds its own
 * day cells, which are not in the list at first, so every month starts collapsed. The items list
 * is passed to the adapter. onItemClick then inserts or removes entries at positions after the
 * tapped header, sending the adapter one notify call per change so the shown rows stay in step.
 */
package com.pelsavik.beberagua.telas;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.model.WaterIntake;
import com.pelsavik.beberagua.data.DatabaseHelper;
import com.pelsavik.beberagua.telas.calendario.DayCellItem;
import com.pelsavik.beberagua.telas.calendario.DividerItem;
import com.pelsavik.beberagua.telas.calendario.ExpandableMonthItem;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import list.ActivityBack;
import list.ItemAdapter;
import list.ListItem;

public class HistoricoActivity extends ActivityBack implements ItemAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    List<ListItem> items;
    private List<WaterIntake> registros;
    /**
     * One divider instance is reused for every gap, so the same object can sit at several
     * positions in items.
     */
    private DividerItem divider =  new DividerItem();

    /**
     * Groups consecutive records into a month, so registros must already be ordered by date. If
     * the same month shows up again after a different one, it gets a second header.
     */
    private List<ListItem> buildItems(){
        List<ListItem> items = new ArrayList<>();
        // Zero means no month has been seen yet. A real key is never zero for any year above 0.
        int currentMonthKey = 0;
        List<DayCellItem> cells = new ArrayList<>();
        for(WaterIntake r : registros){
            Calendar cal = r.getDate();

            // Gives each year and month pair a unique integer. For example, year 5 and month index
            // 2 give 5*10000+2 = 50002.
            int monthKey  = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH);
            if(currentMonthKey != monthKey){
                // A divider is added only between two months, never before the first header.
                if (currentMonthKey != 0)
                    items.add(divider);
                cells = new ArrayList<>();
                ExpandableMonthItem expandableMonthItem = new ExpandableMonthItem(cells, getMonthName(cal.get(Calendar.MONTH), this), cal.get(Calendar.YEAR) + "", " " + getString(R.string.de) + " ");
                items.add(expandableMonthItem);
                currentMonthKey = monthKey;
            }

            cells.add(new DayCellItem(r));
        }
        return items;
    }

    /**
     * Maps a Calendar month index (0 for January through 11 for December) to a localized name. Any
     * value outside 0 to 11 falls through to December.
     */
    public String getMonthName(int month, Context context) {

        switch (month){
            case 0:  return context.getResources().getString(R.string.janeiro);
            case 1:  return context.getResources().getString(R.string.fevereiro);
            case 2:  return context.getResources().getString(R.string.marco);
            case 3:  return context.getResources().getString(R.string.abril);
            case 4:  return context.getResources().getString(R.string.maio);
            case 5:  return context.getResources().getString(R.string.junho);
            case 6:  return context.getResources().getString(R.string.julho);
            case 7:  return context.getResources().getString(R.string.agosto);
            case 8:  return context.getResources().getString(R.string.setembro);
            case 9:  return context.getResources().getString(R.string.outubro);
            case 10: return context.getResources().getString(R.string.novembro);
            case 11: return context.getResources().getString(R.string.dezembro);

        }

        return context.getResources().getString(R.string.dezembro);
    }


    @Override
    public void onItemClick(View view, int position, ListItem item) {
        if (item instanceof ExpandableMonthItem){
            ExpandableMonthItem month = (ExpandableMonthItem)item;
            // On collapse, i stays fixed because each removal shifts the next cell into position
            // i. The loop stops at the first entry that is not a day cell. Then a divider is put
            // back if any item still follows. Example: [header, d, d, d, nextHeader] loses three
            // cells, size drops from 5 to 2, and i=1<2 inserts a divider, giving [header, divider,
            // nextHeader].
            if (month.isExpanded()){
                int i = position + 1;
                int size = items.size();
                while(i < size && items.get(i) instanceof DayCellItem){
                    items.remove(i);
                    recyclerView.getAdapter().notifyItemRemoved(i);
                    size--;
                }
                if (i < size) {
                    items.add(i, divider);
                    recyclerView.getAdapter().notifyItemInserted(i);
                }
            }else{
                List<DayCellItem> c = month.getDays();

                // On expand, the entry right after the header is removed if one exists; for every
                // month but the last, that entry is the divider buildItems placed there. Example:
                // [header, divider, nextHeader] with three days becomes [header, nextHeader], then
                // the days go in at positions 1, 2 and 3.
                if (items.size() > (position + 1)) {
                    items.remove(position + 1);
                    recyclerView.getAdapter().notifyItemRemoved(position + 1);
                }

                for (DayCellItem d : c){
                    position++;
                    items.add(position, d);
                    recyclerView.getAdapter().notifyItemInserted(position);
                }
            }
            // The flag is flipped only after the list edit, so on the next tap it describes what
            // is actually shown.
            month.setExpanded(!month.isExpanded());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The records must be loaded before buildItems, which iterates them.
        registros = DatabaseHelper.instance.getAllDailyRecords();
        items = buildItems();

        setContentView(R.layout.lista_ajustes);

        recyclerView = (RecyclerView) findViewById(R.id.lista_ajustes_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        ItemAdapter itemAdapter = new ItemAdapter(this, items, this);
        recyclerView.setAdapter(itemAdapter);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends a screen-view hit each time the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        BeberAguaApplication application = (BeberAguaApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("Tela de Histórico");
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
