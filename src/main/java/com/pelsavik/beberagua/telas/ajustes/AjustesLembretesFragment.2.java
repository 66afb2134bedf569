package com.pelsavik.beberagua.telas.ajustes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.pelsavik.beberagua.BeberAguaApplication;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedConstant;
import com.pelsavik.beberagua.broadcastReceivers.AlarmReceiver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

import list.ActivityBack;

/**
 * Settings screen for reminders: wake-up time, sleep time and the interval between notifications.
 * Nothing is persisted until sair is called.
 */
public class AjustesLembretesFragment extends Fragment implements OnCheckerAndSaveOut {
    private EditText acorda, dorme, intervalo;
    private boolean notificacao;
    private SwitchCompat notifica;
    /**
     * ID selects which field the shared TimePickerFragment edits: 0 wake-up, 1 sleep, anything
     * else the interval. It must be set before the dialog is shown.
     */
    private int horasAcordado, minutosAcordado,horasDormindo, minutosDormindo,
            horasIntervalos,minutosIntervalos, ID, REQUEST_WAKE_UP_ID = 0,
            REQUEST_SLEEP_ID = 1;
    private String horario;
    private LinearLayout telaNovosHorarios;

    /**
     * When showNotificacao is false, onCreateView hides the children of alterar_lembretes_cont.
     */
    public static AjustesLembretesFragment newInstace(boolean showNotificacao) {
        AjustesLembretesFragment ajustes = new AjustesLembretesFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("showNotificacao", showNotificacao);
        ajustes.setArguments(arg);
        return ajustes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_alterar_lembretes,
                container, false);
        // Defaults to true when the preference has never been written, so reminders start enabled.
        notificacao = SharedConstant.getConfigBoolean(getActivity(), "notificacoes", true);

        notifica = (SwitchCompat) view
                .findViewById(R.id.notificacao_ligada_ou_deligada);
        telaNovosHorarios = (LinearLayout) view
                .findViewById(R.id.tela_alterar_novos_horarios_lembretes);
        acorda = (EditText) view
                .findViewById(R.id.hora_acorda_alterar_lembretes);
        dorme = (EditText) view.findViewById(R.id.hora_dorme_alterar_lembretes);
        intervalo = (EditText) view
                .findViewById(R.id.intervalo_alterar_lembretes);

        notifica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    telaNovosHorarios.setVisibility(View.VISIBLE);
                    notificacao = true;
                } else {
                    // INVISIBLE rather than GONE keeps the time fields' space in the layout while
                    // reminders are off.
                    telaNovosHorarios.setVisibility(View.INVISIBLE);
                    notificacao = false;
                }
            }
        });

        acorda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read by TimePickerFragment in onCreateDialog and onTimeSet to choose the field
                // being edited.
                ID = 0;
                DialogFragment takeTime = new TimePickerFragment();
                takeTime.show(getFragmentManager(), "horarioAcordado");
            }
        });

        dorme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ID = 1;
                DialogFragment takeTime = new TimePickerFragment();
                takeTime.show(getFragmentManager(), "horarioDormindo");
            }
        });

        intervalo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ID = 2;
                DialogFragment takeTime = new TimePickerFragment();
                takeTime.show(getFragmentManager(), "duracaoIntervalo");
            }
        });

        if(getArguments() != null && !getArguments().getBoolean("showNotificacao")){
            ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.alterar_lembretes_cont);
            if(viewGroup != null){
                // With ||, the loop runs at least two times even if the group has fewer children.
                // getChildAt then returns null for a missing index and throws. With more children,
                // every child is hidden, not just the first two.
                for(int i = 0 ; i < 2 || i < viewGroup.getChildCount(); i++){
                    viewGroup.getChildAt(i).setVisibility(View.GONE);
                }
                return view;
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();

        t.setScreenName("Tela Ajustes Lembretes");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Reloaded on every resume, so toggling the switch without calling sair is discarded when
        // the screen returns.
        notificacao = SharedConstant.getConfigBoolean(getActivity(), "notificacoes", true);

        // Only the hour and minute of the stored calendars are used. Their dates are ignored.
        Calendar acorda_calendar = SharedConstant.getConfigCalendar(getActivity(), "horarioAcorda");
        Calendar dorme_calendar = SharedConstant.getConfigCalendar(getActivity(), "horarioDorme");

        horasAcordado = acorda_calendar.get(Calendar.HOUR_OF_DAY);
        minutosAcordado = acorda_calendar.get(Calendar.MINUTE);
        horasDormindo = dorme_calendar.get(Calendar.HOUR_OF_DAY);
        minutosDormindo = dorme_calendar.get(Calendar.MINUTE);

        int intevaloNotifica = SharedConstant.getConfigInt(getActivity(), "intervaloNotificacoes");

        // The interval is stored as total minutes and split for display. For example, 90 gives 1 h
        // and 30 min.
        horasIntervalos = intevaloNotifica / 60;
        minutosIntervalos = intevaloNotifica % 60;

        acorda.setText(horarioAcorda(horasAcordado, minutosAcordado));
        dorme.setText(horarioDorme(horasDormindo, minutosDormindo));
        intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));

        if (notificacao) {
            telaNovosHorarios.setVisibility(View.VISIBLE);
            notifica.setChecked(true);
        } else {
            telaNovosHorarios.setVisibility(View.INVISIBLE);
            notifica.setChecked(false);
        }

        if (getActivity() instanceof ActivityBack) {
            ((ActivityBack) getActivity()).getSupportActionBar()
                    .setTitle(R.string.lembretes_ajustes);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The parameters are ignored. The text is built from the horasAcordado and minutosAcordado
     * fields, so callers must assign the fields first. The result is zero-padded HH:MM, for
     * example 7 and 5 give "07:05".
     */
    public String horarioAcorda(int horas, int minutos) {
        horario = "";

        if (horasAcordado < 10) {
            horario = "0" + String.valueOf(horasAcordado);
        } else {
            horario = String.valueOf(horasAcordado);
        }

        if (minutosAcordado < 10) {
            horario += ":0" + String.valueOf(minutosAcordado);
        } else {
            horario += ":" + String.valueOf(minutosAcordado);
        }

        return horario;
    }

    /**
     * Same as horarioAcorda, but reads horasDormindo and minutosDormindo. The parameters are
     * ignored.
     */
    public String horarioDorme(int horas, int minutos) {
        horario = "";

        if (horasDormindo < 10) {
            horario = "0" + String.valueOf(horasDormindo);
        } else {
            horario = String.valueOf(horasDormindo);
        }

        if (minutosDormindo < 10) {
            horario += ":0" + String.valueOf(minutosDormindo);
        } else {
            horario += ":" + String.valueOf(minutosDormindo);
        }

        return horario;
    }

    /**
     * Reads horasIntervalos and minutosIntervalos, not the parameters. For example, 1 h 5 min
     * gives "01h <e> 05 min", where <e> is the localized connective from R.string.e.
     */
    public String horarioIntervalo(int horas, int minutos) {
        horario = "";

        if (horasIntervalos < 10) {
            horario = "0" + String.valueOf(horasIntervalos);
        } else {
            horario = String.valueOf(horasIntervalos);
        }

        if (minutosIntervalos < 10) {
            horario += "h " + getResources().getString(R.string.e) + " 0"
                    + String.valueOf(minutosIntervalos) + " min";
        } else {
            horario += "h " + getResources().getString(R.string.e) + " "
                    + String.valueOf(minutosIntervalos) + " min";
        }

        return horario;
    }

    /**
     * Persists all reminder settings, then reschedules alarms so the new values take effect. This
     * path always returns true.
     */
    @Override
    public boolean sair(Context context) {
        // Uses today's date with the chosen time. Milliseconds are left as they are, because only
        // SECOND is zeroed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, horasAcordado);
        calendar.set(Calendar.MINUTE, minutosAcordado);
        calendar.set(Calendar.SECOND, 0);

        // A separate Calendar is stored because calendar is modified again below for the sleep
        // time.
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(calendar.getTimeInMillis());

        SharedConstant.updateConfig(context, "horarioAcorda", temp);

        calendar.set(Calendar.HOUR_OF_DAY, horasDormindo);
        calendar.set(Calendar.MINUTE, minutosDormindo);
        calendar.set(Calendar.SECOND, 0);

        temp = Calendar.getInstance();
        temp.setTimeInMillis(calendar.getTimeInMillis());

        SharedConstant.updateConfig(context, "horarioDorme", temp);

        // Stored back as total minutes. For example, 1 h 30 min gives 90.
        SharedConstant.updateConfig(context, "intervaloNotificacoes", horasIntervalos * 60 + minutosIntervalos);
        SharedConstant.updateConfig(context, "notificacoes", notificacao);

        // Must run after the preferences are written, because the scheduling reads the stored
        // values.
        AlarmReceiver.notificacoes(context);

        return true;
    }

    /**
     * Inner (non-static) class that reads and writes the outer fragment's fields. The system
     * cannot recreate it after a configuration change, which is why the lint check is suppressed.
     */
    @SuppressLint("ValidFragment")
    public class TimePickerFragment extends DialogFragment implements
            TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker opens on the current value of the selected field. The interval is shown
            // in 24-hour mode, as hours and minutes.
            if (ID == REQUEST_WAKE_UP_ID) {

                return new TimePickerDialog(getActivity(), this, horasAcordado,
                        minutosAcordado, true);
            } else if (ID == REQUEST_SLEEP_ID) {

                return new TimePickerDialog(getActivity(), this, horasDormindo,
                        minutosDormindo, true);
            } else {

                return new TimePickerDialog(getActivity(), this,
                        horasIntervalos, minutosIntervalos, true);
            }
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            if (ID == REQUEST_WAKE_UP_ID) {
                horasAcordado = hourOfDay;
                minutosAcordado = minute;
                acorda.setText(horarioAcorda(horasAcordado, minutosAcordado));
            } else if (ID == REQUEST_SLEEP_ID) {
                horasDormindo = hourOfDay;
                minutosDormindo = minute;
                dorme.setText(horarioDorme(horasDormindo, minutosDormindo));
            } else if (hourOfDay == 0 && minute == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.intervalo_invalido)
                        .setMessage(R.string.texto_intervalo_invalido_menor)
                        .setNeutralButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.show();
            } else if (horasDormindo <= horasAcordado
                    && ((horasDormindo == horasAcordado && minutosDormindo <= minutosAcordado) || horasDormindo < horasAcordado)) {

                // Rejects intervals longer than the awake period. At exactly the boundary hour,
                // the minutes must not exceed the difference between the sleep and wake-up
                // minutes.
                if (hourOfDay >= horasDormindo + 24 - horasAcordado
                        && (hourOfDay != (horasDormindo + 24 - horasAcordado) || minute > minutosDormindo
                        - minutosAcordado)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle(R.string.intervalo_invalido)
                            .setMessage(R.string.texto_intervalo_invalido_maior)
                            .setNeutralButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.show();
                } else {
                    horasIntervalos = hourOfDay;
                    minutosIntervalos = minute;
                    intervalo.setText(horarioIntervalo(horasIntervalos,
                            minutosIntervalos));
                }
            } else if (hourOfDay >= horasDormindo - horasAcordado
                    && (hourOfDay != (horasDormindo - horasAcordado) || minute > minutosDormindo
                    - minutosAcordado)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.intervalo_invalido)
                        .setMessage(R.string.texto_intervalo_invalido_maior)
                        .setNeutralButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.show();
            } else {

                horasIntervalos = hourOfDay;
                minutosIntervalos = minute;
                intervalo.setText(horarioIntervalo(horasIntervalos,
                        minutosIntervalos));
            }
        }
    }
}
