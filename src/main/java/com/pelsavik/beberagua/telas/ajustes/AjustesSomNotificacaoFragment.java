package com.pelsavik.beberagua.telas.ajustes;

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
import com.pelsavik.beberagua.SharedConstant;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import list.ActivityBack;

/**
 * Settings screen for the reminder sound; the chosen sound id is kept in soundId and written to
 * the user preferences only when sair is called.
 * Lets the user choose a reminder sound from eight options and previews each one on selection.
 */
public class AjustesSomNotificacaoFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, OnCheckerAndSaveOut {

	private RadioGroup radioGroup;
	private int soundId;
	private MediaPlayer mPlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ajustes_som_notificacao, container, false);

		radioGroup = (RadioGroup) view.findViewById(R.id.ajustes_som_notificacao_radiogroup);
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
        soundId = SharedConstant.getConfigInt(getActivity(), "som");

        // Zero or negative (including never set) falls back to sound 1.
        if(soundId <= 0){
            soundId = 1;
        }

        // soundId is 1-based, so child soundId - 1 is selected. Values above the child count leave
        // nothing checked. Calling check fires onCheckedChanged, which plays a preview.
        if(soundId <= radioGroup.getChildCount()) {
            radioGroup.check(radioGroup.getChildAt(soundId - 1).getId());
        }

        if(getActivity() instanceof ActivityBack){
            ((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.som_da_notificacao);
        }
    }

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean sair(Context context) {
        SharedConstant.updateConfig(context, "som", soundId);
        return true;
	}

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Unknown ids leave soundId unchanged, but a preview still plays.
        switch (checkedId) {
            case R.id.btnSom1:
                soundId = 1;
                break;
            case R.id.btnSom2:
                soundId = 2;
                break;
            case R.id.btnSom3:
                soundId = 3;
                break;
            case R.id.btnSom4:
                soundId = 4;
                break;
            case R.id.btnSom5:
                soundId = 5;
                break;
            case R.id.btnSom6:
                soundId = 6;
                break;
            case R.id.btnSom7:
                soundId = 7;
                break;
            case R.id.btnSom8:
                soundId = 8;
                break;
        }
        alterarSom();
    }

    /**
     * The previous player is released before a new one is created, so only one preview plays at a
     * time.
     */
    public void alterarSom() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }

        playNotificationSound(soundId);
    }

    public void playNotificationSound(int id) {
        // MediaPlayer.create returns null when the URI cannot be prepared. In that case nothing
        // plays.
        mPlayer = MediaPlayer.create(getActivity(), sound(id));
        if (mPlayer != null) mPlayer.start();
    }

    // Sound 1 is the system default; the others are the raw resources som_2 to som_8
    /**
     * Converte o id do som no caminho do recurso correspondente.
     * O id 1 usa o som padrão de notificação do aparelho.
     * @param id id do som selecionado
     * @return o Uri do som
     */
    public Uri sound(int id) {
        // Any id other than 1 to 7 falls through to the last resource.
        return id == 1 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) :
                id == 2 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_2) :
                        id == 3 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_3) :
                                id == 4 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_4) :
                                        id == 5 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_5) :
                                                id == 6 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_6) :
                                                        id == 7 ? Uri.parse("android.resource://"
                                                                + getActivity().getPackageName() + "/" + R.raw.som_7) :
                                                                Uri.parse("android.resource://"
                                                                        + getActivity().getPackageName() + "/" + R.raw.som_8);
    }
}
