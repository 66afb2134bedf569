/*
 * Shows a dialog where the user picks one of eight notification sounds, playing each one as a
 * preview when it is selected. soundId holds the current choice: it starts from the fragment
 * arguments and changes in onClick, which moves the checked radio button and restarts the preview.
 * OK and Cancel both report soundId, the live MediaPlayer and a confirm flag to the hosting
 * activity, which must implement SoundSelectionListener. Playback stops in onStop and onResume,
 * and the player is released in onDetach.
 */
package com.pelsavik.beberagua.telas.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SoundDialogFragment extends DialogFragment implements View.OnClickListener {

	private RadioButton soundButton1;
	private RadioButton soundButton2;
	private RadioButton soundButton3;
	private RadioButton soundButton4;
	private RadioButton soundButton5;
	private RadioButton soundButton6;
	private RadioButton soundButton7;
	private RadioButton soundButton8;
	/**
	 * The current preview player. restartSound replaces it, and it is null when MediaPlayer.create
	 * fails.
	 */
	private MediaPlayer player;

	/**
	 * Values 1 to 7 map to their own button and sound; any other value is treated as 8 by the
	 * selection and URI methods.
	 */
	private int soundId;

	/**
	 * Cached in onCreate and used later by playSound and onCreateDialog.
	 */
	private FragmentActivity activity;

	private SoundSelectionListener listener;

	/**
	 * The id travels in the arguments bundle rather than a field, so it is restored when the
	 * framework recreates the fragment.
	 */
	public static SoundDialogFragment newInstance (int soundId) {
		SoundDialogFragment fragment = new SoundDialogFragment();

		Bundle args = new Bundle();
		args.putInt("soundId", soundId);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Called once the buttons exist. An out-of-range id such as 0 or 9 falls through to button 8.
	 */
	public void checkSelectedButton () {
		if (soundId == 1) {
			soundButton1.setChecked(true);
		}
		else if (soundId == 2) {
			soundButton2.setChecked(true);
		}
		else if (soundId == 3) {
			soundButton3.setChecked(true);
		}
		else if (soundId == 4) {
			soundButton4.setChecked(true);
		}
		else if (soundId == 5) {
			soundButton5.setChecked(true);
		}
		else if (soundId == 6) {
			soundButton6.setChecked(true);
		}
		else if (soundId == 7) {
			soundButton7.setChecked(true);
		}
		else {
			soundButton8.setChecked(true);
		}
	}

	/**
	 * Stops and releases the old player before creating a new one, so only one preview plays at a
	 * time. The field briefly refers to a released player until playSound reassigns it.
	 */
	public void restartSound () {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		playSound(soundId);
	}

	public void playSound (int id) {
		// MediaPlayer.create returns null on failure; the field then becomes null and nothing
		// plays.
		player = MediaPlayer.create(activity, getSoundUri(id));
		if (player != null) {
			player.start();
		}
	}

	public Uri getSoundUri (int id) {
		// Id 1 resolves to the system default notification sound. Ids 2 to 7 resolve to raw
		// resources addressed by package name and resource id, and every other id resolves to
		// som_8.
		return id == 1 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
				: id == 2 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_2)
				: id == 3 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_3)
				: id == 4 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_4)
				: id == 5 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_5)
				: id == 6 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_6)
				: id == 7 ? Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_7)
				: Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.som_8);
	}

	/**
	 * Reads soundId, so onClick must call it before soundId is overwritten, or the wrong button
	 * would be cleared.
	 */
	public void uncheckSelectedButton () {
		if (soundId == 1) {
			soundButton1.setChecked(false);
		}
		else if (soundId == 2) {
			soundButton2.setChecked(false);
		}
		else if (soundId == 3) {
			soundButton3.setChecked(false);
		}
		else if (soundId == 4) {
			soundButton4.setChecked(false);
		}
		else if (soundId == 5) {
			soundButton5.setChecked(false);
		}
		else if (soundId == 6) {
			soundButton6.setChecked(false);
		}
		else if (soundId == 7) {
			soundButton7.setChecked(false);
		}
		else {
			soundButton8.setChecked(false);
		}
	}

	@Override
	public void onAttach (Activity activity) {

		super.onAttach(activity);

		try {
			// Fails fast at attach time, so the OK and Cancel handlers can call listener without a
			// null check.
			listener = (SoundSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SomDialogListener");
		}

	}

	@Override
	public void onClick (View view) {

		switch (view.getId()) {

			// Each sound case follows the same order: clear the old button using the old soundId,
			// check the new button, store the new id, then replay.
			case R.id.btnSom1:
				uncheckSelectedButton();
				soundButton1.setChecked(true);
				soundId = 1;
				restartSound();
				break;

			case R.id.btnSom2:
				uncheckSelectedButton();
				soundButton2.setChecked(true);
				soundId = 2;
				restartSound();
				break;

			case R.id.btnSom3:
				uncheckSelectedButton();
				soundButton3.setChecked(true);
				soundId = 3;
				restartSound();
				break;

			case R.id.btnSom4:
				uncheckSelectedButton();
				soundButton4.setChecked(true);
				soundId = 4;
				restartSound();
				break;

			case R.id.btnSom5:
				uncheckSelectedButton();
				soundButton5.setChecked(true);
				soundId = 5;
				restartSound();
				break;

			case R.id.btnSom6:
				uncheckSelectedButton();
				soundButton6.setChecked(true);
				soundId = 6;
				restartSound();
				break;

			case R.id.btnSom7:
				uncheckSelectedButton();
				soundButton7.setChecked(true);
				soundId = 7;
				restartSound();
				break;

			case R.id.btnSom8:
				uncheckSelectedButton();
				soundButton8.setChecked(true);
				soundId = 8;
				restartSound();
				break;

			case R.id.btnOkDialogSom:
				// The player is handed over still alive; it is released when the dialog detaches.
				listener.onSoundSelected(SoundDialogFragment.this, soundId, player, true);
				break;

			case R.id.btnCancelDialogSom:
				// Cancel still passes the id chosen in the dialog, so the listener must use the
				// false flag to discard it.
				listener.onSoundSelected(SoundDialogFragment.this, soundId, player, false);
				break;
		}

	}

	@Override
	public void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Defaults to sound 1 when there are no arguments or the key is missing.
		soundId = args != null ? args.getInt("soundId", 1) : 1;

		activity = getActivity();

	}

	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_ajustes_som_notificacao, null, false);

		soundButton1 = (RadioButton) view.findViewById(R.id.btnSom1);
		soundButton2 = (RadioButton) view.findViewById(R.id.btnSom2);
		soundButton3 = (RadioButton) view.findViewById(R.id.btnSom3);
		soundButton4 = (RadioButton) view.findViewById(R.id.btnSom4);
		soundButton5 = (RadioButton) view.findViewById(R.id.btnSom5);
		soundButton6 = (RadioButton) view.findViewById(R.id.btnSom6);
		soundButton7 = (RadioButton) view.findViewById(R.id.btnSom7);
		soundButton8 = (RadioButton) view.findViewById(R.id.btnSom8);
		Button btnOk = (Button) view.findViewById(R.id.btnOkDialogSom);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancelDialogSom);

		// Done before the listeners are attached, and each button's listener is only the click
		// listener, so this reflects the starting id without running onClick.
		checkSelectedButton();

		soundButton1.setOnClickListener(SoundDialogFragment.this);
		soundButton2.setOnClickListener(SoundDialogFragment.this);
		soundButton3.setOnClickListener(SoundDialogFragment.this);
		soundButton4.setOnClickListener(SoundDialogFragment.this);
		soundButton5.setOnClickListener(SoundDialogFragment.this);
		soundButton6.setOnClickListener(SoundDialogFragment.this);
		soundButton7.setOnClickListener(SoundDialogFragment.this);
		soundButton8.setOnClickListener(SoundDialogFragment.this);
		btnCancel.setOnClickListener(SoundDialogFragment.this);
		btnOk.setOnClickListener(SoundDialogFragment.this);
		// Plays the current sound as soon as the dialog is built.
		restartSound();

		// Inflated with the content view as parent only for layout parameters and is not attached
		// to it; the builder places it as the title.
		View dialog_title = inflater.inflate(R.layout.dialog_title, (ViewGroup) view, false);
		final TextView titleTv = (TextView) dialog_title.findViewById(R.id.text);
		titleTv.setText(R.string.som_da_notificacao);

		builder.setCustomTitle(dialog_title);
		builder.setView(view);

		return builder.create();

	}

	@Override
	public void onDetach () {

		// Final release of the player. It is reached whether the dialog was confirmed, cancelled
		// or dismissed.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}

		super.onDetach();

	}

	@Override
	public void onResume () {

		// Only stops playback and does not release the player, so onDetach still owns the release.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
		}

		super.onResume();

	}

	@Override
	public void onStart () {

		super.onStart();

		BeberAguaApplication application = (BeberAguaApplication) getActivity().getApplication();
		Tracker tracker = application.getTracker();

		tracker.setScreenName("Tela Ajustes Som dos Lembretes");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	/**
	 * Implemented by the hosting activity. The player argument may be null and is still released
	 * by this fragment on detach.
	 */
	public interface SoundSelectionListener {
		public void onSoundSelected (DialogFragment dialog, int id, MediaPlayer player, boolean ok);
	}

	@Override
	public void onStop () {
		// Stopping here halts any preview once the dialog is no longer visible.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
		}
		super.onStop();
	}

}
