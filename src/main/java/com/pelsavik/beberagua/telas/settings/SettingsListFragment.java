/*
 * Shows the settings screen as a RecyclerView list and turns taps on its rows into either a new
 * settings screen or an outside action. onCreateView builds the adapter over the shared items
 * list, and onResume clears and refills that list from SharedPrefs on every resume, so the rows
 * show the stored goal, weight and units. Each clickable row carries an integer id that
 * onItemClick switches on: some ids pick a fragment that is pushed through the host
 * AjusteDadosActivity, others launch store pages, email or a web page. The click listener is
 * detached while a pushed screen is open and reattached in onResume.
 */
package com.pelsavik.beberagua.telas.settings;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.Widget.NewAppWidget;
import com.pelsavik.beberagua.Widget.WidgetConfigFragment;
import com.pelsavik.beberagua.telas.AjusteDadosActivity;
import com.pelsavik.beberagua.telas.ajustes.AjustesQuantidadeAguaFragment;
import com.pelsavik.beberagua.telas.ajustes.BlueTextItem;
import com.pelsavik.beberagua.telas.ajustes.SingleTextItem;
import com.pelsavik.beberagua.telas.ajustes.TextDividerItem;
import com.pelsavik.beberagua.telas.ajustes.TwoLineTextItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import list.ActivityBack;
import list.ItemAdapter;
import list.ListItem;

public class SettingsListFragment extends Fragment implements ItemAdapter.OnItemClickListener {

    /**
     * Passed by reference to the ItemAdapter in onCreateView, so clearing and refilling it in
     * onResume changes what the adapter shows once notifyDataSetChanged is called.
     */
    private List<ListItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    /**
     * Avoids repeating the maker when the model string already begins with it: manufacturer "acme"
     * with model "acme X1" gives "Acme X1", while model "X2" gives "Acme X2". The prefix check is
     * case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is upper-cased and the rest is kept as is; null or empty input
     * gives "".
     */
    private String capitalize(String s) {

        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);

        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public void onItemClick(View view, int position, ListItem item) {

        Fragment fragment = null;

        // Stays empty if reading the package info throws, so the email body is then blank rather
        // than the tap failing.
        String deviceInfo = "";

        try {
            Context context = getActivity();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;

            // Locale
            Locale locale = Locale.getDefault();

            String lc = "LC:" + locale.getCountry();
            // The country alone goes in LC, while LG carries the full locale string with language
            // and country, for example "pt_BR".
            String lg = "LG:" + locale.toString();

            // Gathers app version, Android release, device name and locale into one bracketed line
            // that becomes the body of the email actions below.
            deviceInfo = "[beber agua " + version + " - Android " + Build.VERSION.RELEASE + " - " + getDeviceName() + " - " + lc + " - " + lg + "]";

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ids 1 to 9 match the numbers given to the rows built in onResume, so adding or
        // renumbering a row there needs a matching case here.
        switch (item.getLayoutId()) {
            case 0:
            {
                fragment = new BuyFullVersionFragment();
            }
            break;

            case 1:
            {
                fragment = new AjustesQuantidadeAguaFragment();
            }
            break;

            case 2:
            {
                fragment = new WeightFragment();
            }
            break;

            case 3:
            {
                fragment = new UnitsSettingsFragment();
            }
            break;

            case 4:
            {
                // This row is only added for premium users. When several widgets exist, only the
                // first id is configured; with none, a toast asks the user to add one and no
                // screen is pushed.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), NewAppWidget.class));

                if (ids.length > 0) {
                    fragment = WidgetConfigFragment.newInstance(ids[0]);
                } else {
                    Toast.makeText(view.getContext(), R.string.add_widget, Toast.LENGTH_LONG).show();
                }
            }
            break;

            case 5:
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelsavik.beberagua"));
                if (getActivity() != null) { startActivity(intent); }
            }
            break;

            case 6:
            {
                // "message/rfc822" limits the chooser to apps that handle email, and the device
                // info goes in the body for support.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "tickets@helpdesk.example" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);

                try {
                    // The catch keeps the tap from crashing when no app can take the intent.
                    startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.texto_enviar_email)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;

            case 7:
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://helpdesk.example"));
                if (getActivity() != null) { startActivity(intent); }
            }
            break;

            case 8:
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "tickets@helpdesk.example" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);

                try {
                    startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.texto_enviar_email)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;

            case 9:
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                if (getActivity() != null) { startActivity(intent); }
            }
            break;
        }

        // Only fragment cases reach here; the intent cases leave fragment null. The listener is
        // detached first so further taps do nothing until onResume sets it again, which prevents
        // the same screen from being pushed twice.
        if (fragment != null && getActivity() != null && getActivity() instanceof AjusteDadosActivity) {
            adapter.setOnItemClickListener(null);

            AjusteDadosActivity activity = ((AjusteDadosActivity)getActivity());
            activity.addFragment(fragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.lista_ajustes, container, false);

        // The adapter is created here, before onResume first runs, because onResume calls
        // setOnItemClickListener and notifyDataSetChanged on it.
        recyclerView = (RecyclerView)view.findViewById(R.id.lista_ajustes_recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ItemAdapter(getActivity(), items, this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the listener that onItemClick removed before pushing a sub-screen.
        adapter.setOnItemClickListener(this);

        // GoogleAnalytics
        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getDefaultTracker();
        t.setScreenName("Tela de Ajustes");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The list is rebuilt from scratch each time so that values changed on a sub-screen show
        // up when the user comes back.
        items.clear();

        // Configuration
        boolean appIsFull = SharedPrefs.isPremium(getActivity());
        String unidadeDeVolume = SharedPrefs.getWaterUnitName(getActivity());
        String unidadeDePeso = SharedPrefs.getWeightUnitName(getActivity());
        float quantidadeDeAgua = SharedPrefs.getConfigValue(getActivity(), "quantidadeDeAguaSelecionada");
        float peso = SharedPrefs.getConfigValue(getActivity(), "Peso");

        // The purchase row appears only for non-premium users, and the widget row further down
        // only for premium users, so the row count changes with the premium flag.
        if (!appIsFull) {
            items.add(new BlueTextItem(getResources().getString(R.string.comprar)));
        }

        items.add(new TextDividerItem(getResources().getString(R.string.minhas_configuracoes)));

        // Stored amounts are rounded up for display, for example 2449.2 shows as "2450" followed
        // by the unit name.
        items.add(new TwoLineTextItem(getResources().getString(R.string.meu_consumo_diario_ajustes), ((int)Math.ceil(quantidadeDeAgua)) + " " + unidadeDeVolume, 1));
        items.add(new TwoLineTextItem(getResources().getString(R.string.peso_ajustes), ((int)Math.ceil(peso)) + " " + unidadeDePeso, 2));
        items.add(new TwoLineTextItem(getResources().getString(R.string.unidades_ajustes), unidadeDeVolume + ", " + unidadeDePeso, 3));

        if (appIsFull) { // premium only
            items.add(new SingleTextItem(getResources().getString(R.string.widget), 4));
        }

        items.add(new TextDividerItem(getResources().getString(R.string.outros)));

        items.add(new SingleTextItem(getResources().getString(R.string.avaliar_app), 5));
        items.add(new SingleTextItem(getResources().getString(R.string.fale_conosco), 6));
        items.add(new SingleTextItem(getResources().getString(R.string.enviar_sugestao), 7));
        items.add(new SingleTextItem(getResources().getString(R.string.contato), 8));
        items.add(new SingleTextItem(getResources().getString(R.string.mais_app), 9));

        // Must follow the refill, or the RecyclerView would keep drawing the old rows.
        recyclerView.getAdapter().notifyDataSetChanged();

        // Any exception while setting the title is only logged, so the list still shows.
        try {
            if (getActivity() instanceof ActivityBack) {
                ActivityBack activity = (ActivityBack)getActivity();
                activity.getSupportActionBar().setTitle(R.string.ajustes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
