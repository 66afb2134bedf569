/*
 * Main water screen: it reads the day's record from Diaria, shows progress as a wave fill and the
 * amount still to drink, and offers a popup of thirty preset amounts from the host's action
 * button. refresh rebuilds the preset labels on each resume. Picking one goes through Anima, which
 * animates the wave and saves the new total, or notifies the host through OnCompleteDiarialistiner
 * once the goal is reached. qtdeAgua, qtdeAguaSelecionada and medidorAgua are state that refresh
 * and Anima both read and update.
 */
package com.pelsavik.beberagua.telas.beberAgua;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedConstant;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.telas.BeberAguaActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BerberAguaFragment extends Fragment implements View.OnClickListener,
        Animator.AnimatorListener {
    private WaveView waveView;
    /**
     * Amount drunk so far, in the selected unit; Anima adds each drink to it.
     */
    private float qtdeAgua;
    private TextView quantidadeABeber;
    private float qtdeAguaSelecionada;
    public OnCompleteDiarialistiner mOnCompleteDiarialistiner;
    /**
     * Preset labels; refresh writes into the same array the popup adapter was built on.
     */
    private String[] options;
    private ListPopupWindow listPopupWindow;
    private String medidorAgua;
    /**
     * Host callbacks: onCompleteDiaria when the goal is reached, onShow after a drink animation
     * ends.
     */
    public interface OnCompleteDiarialistiner{
        void onCompleteDiaria();
        void onShow();
    }
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Shows the shake-to-undo hint only once: the "fistClick" flag is stored before the dialog
        // is shown, so later animations skip it.
        if(getActivity() != null && SharedConstant.getControl(getActivity(), "fistClick") == false) {

            SharedConstant.updateControl(getActivity(), "fistClick", true);
            new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.Main_Screen_shakeToUndoAlert_cancelButton, null)
                    .setMessage(R.string.Main_Screen_shakeToUndoAlert_message)
                    .setTitle(R.string.Main_Screen_shakeToUndoAlert_title)
                    .create().show();
        }
        if(mOnCompleteDiarialistiner != null)
            mOnCompleteDiarialistiner.onShow();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the popup from staying up while the screen is paused.
        if(listPopupWindow != null && listPopupWindow.isShowing())
            listPopupWindow.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host implementing the interface gets callbacks; otherwise the field stays null,
        // and every call site checks for that.
        if(activity instanceof OnCompleteDiarialistiner){
            mOnCompleteDiarialistiner = (OnCompleteDiarialistiner)activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so no callback reaches an activity the fragment has left.
        mOnCompleteDiarialistiner = null;
        super.onDetach();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Diaria dia = Diaria.getDiaria(getActivity());
        medidorAgua = dia.getUnMedidaAguaSelecionada(getResources());

        qtdeAguaSelecionada = dia.getQtdeAguaObjetivo();

        qtdeAgua = dia.getQtdeAguaBebida();
        View v = inflater.inflate(R.layout.fragment_berber_agua, container, false);
        waveView = (WaveView) v.findViewById(R.id.wave);
        // Initial fill without animation, e.g. 500 drunk of a 2000 goal gives 0.25.
        waveView.setPersentagem(qtdeAgua / qtdeAguaSelecionada);

        quantidadeABeber = (TextView) v.findViewById(R.id.quantidade_a_beber);

        if (getActivity() instanceof BeberAguaActivity) {
            FloatingActionButton beberButton = ((BeberAguaActivity) getActivity()).getActionButton();
            beberButton.setImageResource(R.drawable.action_beber);
            beberButton.setOnClickListener(this);
        }

        //list pop
            options = new String[30];
            // Density converts dp to pixels: at 2.0 the width is 168*2+0.5 = 336.5, cast to 336,
            // and the offset is -(32.5), cast to -32, which lifts the popup.
            float scale = getActivity().getResources().getDisplayMetrics().density;

            listPopupWindow = new ListPopupWindow(getActivity());
            listPopupWindow.setAdapter(new ArrayAdapter<String>(getActivity(),
                    R.layout.lista_ajustes_item_text_alone,  R.id.lista_ajustes_item_text1,options));

            listPopupWindow.setWidth((int) (168 * scale + 0.5f));
            listPopupWindow.setVerticalOffset((int) -(scale * 16 + 0.5f));
            listPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(getActivity() != null) {
                        // Recovers the number by removing the unit suffix and the glass marker
                        // that refresh adds to the third entry, e.g. "150 <unit>" plus the marker
                        // becomes "150". The remainder must parse as an integer.
                        String value = options[position].replace(" " + medidorAgua, "")
                                .replace(getResources().getString(R.string.copo), "");
                        float bebe = Integer.valueOf(value);
                        Anima(bebe);

                    }
                    if(listPopupWindow != null)
                       listPopupWindow.dismiss();

                }
            });
        // Modal, so the popup takes input focus while shown.
        listPopupWindow.setModal(true);
        return v;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("Tela Principal");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    public void refresh(){

        // Returns when called before the views exist or after detach.
        if(getActivity() == null || waveView == null || quantidadeABeber == null)
            return;

        Diaria dia = Diaria.getDiaria(getActivity());
        medidorAgua = dia.getUnMedidaAguaSelecionada(getActivity().getResources());

        qtdeAguaSelecionada = dia.getQtdeAguaObjetivo();

        qtdeAgua = dia.getQtdeAguaBebida();
        // Animates to the stored total, which may have changed since the view was built.
        waveView.setAnimatePersentagem(qtdeAgua / qtdeAguaSelecionada);

        qtdeAguaSelecionada = dia.getQtdeAguaObjetivo();
        // At or past the goal the host is notified, and the remaining text and presets are not
        // updated.
        if(qtdeAgua >= qtdeAguaSelecionada){
            if(mOnCompleteDiarialistiner != null)
                mOnCompleteDiarialistiner.onCompleteDiaria();
        } else {
            // Remaining amount rounded down, e.g. goal 2000 with 1250 drunk shows "750" plus the
            // unit.
            quantidadeABeber.setText(String.valueOf((int)Math.floor(qtdeAguaSelecionada - qtdeAgua)) + " " + medidorAgua);

            // monta as quantidades do popup conforme a unidade de medida
            int valueAgua = 0;
            int distanciaValue = 0;
            int max = 0;
            // Unit 0 steps by 50 below 1550, giving 50..1500. Otherwise the step is the constant
            // rounded up to 2, giving 2..60. Either way exactly 30 labels fill options.
            if(dia.getUnMedidaAguaSelecionada() == 0){
                valueAgua = 50;
                distanciaValue = 50;
                max = 50 * 31;
            } else {
                valueAgua = (int)Math.ceil(1.69070113509215);
                distanciaValue = valueAgua;
                max = valueAgua*31;
            }
            int count = 0;
            for(int i = valueAgua; i < max; i += distanciaValue){
                options[count] = i + " "+medidorAgua;
                count++;
            }
            // Marks the third preset (150 or 6) with the glass string, which the click handler
            // strips again.
            options[2] += getResources().getString(R.string.copo);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    public void Anima(float bebeu){


        // Reaching the goal skips the animation and notifies the host. Otherwise the wave animates
        // with this fragment as listener, so onAnimationEnd runs afterwards.
        if(qtdeAgua + bebeu >= qtdeAguaSelecionada ){
            if(mOnCompleteDiarialistiner != null)
                mOnCompleteDiarialistiner.onCompleteDiaria();
        } else {
            waveView.setAnimatePersentagem((this.qtdeAgua + bebeu)/qtdeAguaSelecionada, this);
        }
        // The in-memory total, the saved record and the remaining text are updated either way.
        // tomarAgua receives the amount cut to an int.
        this.qtdeAgua += bebeu;

        Diaria dia = Diaria.getDiaria(getActivity());
        dia.tomarAgua((int) bebeu);
        dia.save();
        quantidadeABeber.setText(String.valueOf((int) Math.floor(qtdeAguaSelecionada - qtdeAgua)) + " " + medidorAgua);
    }


    @Override
    public void onClick(View v) {


        // Anchored to the tapped action button before each show.
        listPopupWindow.setAnchorView(v);
        listPopupWindow.show();

    }
}
