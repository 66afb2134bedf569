/*
 * Hosts the amount editor for the widget id passed in its arguments. It creates a WidgetElement,
 * sets up the shared popup, then inflates and binds the layout. It rebinds on every resume so the
 * fields match the stored values. sair is the exit check that blocks leaving until all three
 * amounts are stored.
 */
package com.pelsavik.beberagua.Widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.telas.ajustes.OnCheckerAndSaveOut;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class WidgetFragment extends Fragment implements OnCheckerAndSaveOut {

    public static final String ARGS_WIDGET = "widgetId";

    private int widgetId;
    private WidgetElement widgetElement;

    /**
     * Passes the widget id through the fragment arguments so it comes back when the system
     * recreates the fragment.
     */
    public static WidgetFragment newInstance(int widgetId) {
        Bundle b = new Bundle();
        b.putInt(ARGS_WIDGET, widgetId);

        WidgetFragment fragment = new WidgetFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments widgetId stays 0, so the element is bound to widget 0.
        if (getArguments() != null)
            widgetId = getArguments().getInt(ARGS_WIDGET);
        widgetElement = new WidgetElement(widgetId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreates the shared popup and choices for this activity; this must come before
        // bindView, which fills the choices through resume.
        WidgetElement.initWidget(getActivity());
        if (getArguments() != null) {
            widgetId = getArguments().getInt(ARGS_WIDGET);
            widgetElement.setWidgetId(widgetId);
        }

        View v = inflater.inflate(widgetElement.getViewType(), container, false);
        widgetElement.bindView(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null || getView() == null)
            return;

        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Tela Ajustes widget");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Rebinding reloads all three fields and preview buttons from the widget preferences.
        widgetElement.bindView(getView());
    }

    /**
     * Returns true only when copo1, copo2 and copo3 all hold values of 0 or more; a missing key
     * reads as -1 and fails the check.
     */
    @Override
    public boolean sair(Context context) {
        try {
            SharedPreferences preferenc = NewAppWidget.getWidgetPreferences(getActivity(), widgetId);
            // The throw jumps to the catch branch, which also catches any exception from reading
            // the preferences, so every failure shows the same dialog and returns false.
            if (preferenc.getInt("copo1", -1) < 0
                    || preferenc.getInt("copo2", -1) < 0
                    || preferenc.getInt("copo3", -1) < 0)
                throw new Exception();
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Log.v("context", "" + builder);
            builder.setTitle(context.getResources().getString(R.string.valor_invalido))
                    .setMessage(context.getResources().getString(R.string.texto_intervalo_invalido_menor))
                    .setNeutralButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            return false;
        }
        return true;
    }
}
