package com.pelsavik.beberagua.Telas.Ajustes;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.dados.Arquivos;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityBack;

/**
 * Settings screen for the reminder sound; the chosen sound id is kept in soundId and written to
 * the user preferences only when sair is called.
 */
public class AjustesSomNotificacaoFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, OnCheckerAndSaveOut {
    private MediaPlayer mPlayer;
    private int soundId;
    private RadioGroup radioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ajustes_alterar_unidade, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.trofeu_conquista_diaria);

        radioGroup.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get tracker.
        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("Tela Ajustes Som dos Lembretes");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        //mostrar tela corrente
        Arquivos arq = new Arquivos(getActivity(), "preferencias_usuario");
        Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
        soundId = pref.getSom();
        // A stored id of zero or less falls back to 1, the device's default notification sound.
        if (soundId<=0) soundId=1;

        // Ids are 1-based and map to the RadioGroup child at index id - 1; if the group has fewer
        // children than the id, no button is checked.
        if (radioGroup.getChildCount() >= soundId) {
            radioGroup.check(radioGroup.getChildAt(soundId - 1).getId());
        }

        if (getActivity() instanceof ActivityBack) {
            ((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.text_compre);
        }
    }


    @Override
    public boolean sair(Context context) {
        Arquivos arq = new Arquivos(getActivity(), "preferencias_usuario");
        Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
        pref.setSom(soundId);
        arq.armazenarDadosDoDiaEPreferencias(pref);
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unmatched checkedId leaves soundId unchanged, but the current sound is still played
        // again below.
        switch (checkedId) {
            case R.id.parabens:  soundId = 1; break;
            case R.id.bateu_sua_meta: soundId = 2; break;
            case R.id.btnComprar: soundId = 3; break;
            case R.id.fragment_widget_exemple: soundId = 4; break;
            case R.id.fragment_widget_opcao_1: soundId = 5; break;
            case R.id.fragment_widget_edit_text_opcao_3: soundId = 6; break;
            case R.id.fragment_widget_opcao_2: soundId = 7; break;
            case R.id.fragment_widget_edit_text_opcao_2: soundId = 8; break;
        }

        alterarSom();
    }

    public void alterarSom() {
        // The previous player is stopped and released before a new one is created, so only one
        // preview plays at a time.
        if(mPlayer != null){
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }

        playNotificationSound(soundId);
    }

    public void playNotificationSound(int id) {

        // MediaPlayer.create returns null when the Uri cannot be played, so start is only called
        // on a non-null player.
        mPlayer = MediaPlayer.create(getActivity(), sound(id));
        if(mPlayer != null)
            mPlayer.start();
    }

    /**
     * Converte o id do som no caminho do recurso correspondente.
     * O id 1 usa o som padrão de notificação do aparelho.
     * @param id id do som selecionado
     * @return o Uri do som
     */
    public Uri sound (int id){
        // Any id other than 1 to 7, including 8, falls through to the last resource.
        if (id == 1) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if (id == 2) {
            return Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131099656");
        } else if (id == 3) {
            return Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131099648");
        } else if (id == 4) {
            return Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131099650");
        } else if (id == 5) {
            return Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131099655");
        } else if (id == 6) {
            return Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131099652");
        } else if (id == 7) {
            return Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131099654");
        } else {
            return Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131099653");
        }
    }
}
