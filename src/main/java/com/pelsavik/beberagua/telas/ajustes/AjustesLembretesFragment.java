/*
 * Edits the water reminder settings: a notifications switch, the wake-up and sleep times, and the
 * interval between reminders. Stored values are loaded into fields on every resume and shown as
 * text. They are changed through one shared time picker whose target is chosen by ID before the
 * dialog opens. The picker callback checks the interval against the awake span and refuses, with a
 * dialog, a zero interval or one longer than the time awake. Nothing is written back until sair
 * stores all four values and reschedules the alarms; the remaining helpers format times and work
 * out when the next reminder from a set of "HH:mm" strings is due.
 */
package com.pelsavik.beberagua.telas.ajustes;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

import list.ActivityBack;

public class AjustesLembretesFragment extends Fragment implements OnCheckerAndSaveOut {
    private EditText acorda, dorme, intervalo;
    /**
     * Current switch state; it starts from the "notificacoes" preference (default true) and
     * reaches storage only through sair.
     */
    private boolean notificacao;
    private SwitchCompat notifica;
    /**
     * Working copies of the wake-up time, sleep time and interval in hours and minutes; ID picks
     * which pair the picker edits: 0 wake-up, 1 sleep, and any other value (the interval uses 2)
     * the interval.
     */
    private int horasAcordado, minutosAcordado,horasDormindo, minutosDormindo,
            horasIntervalos,minutosIntervalos, ID, REQUEST_WAKE_UP_ID = 0,
            REQUEST_SLEEP_ID = 1;
    /**
     * Scratch string shared by the three formatters and overwritten on every call.
     */
    private String horario;
    private LinearLayout telaNovosHorarios;

    /**
     * A false showNotificacao argument makes onCreateView hide the notification switch block;
     * without arguments the block stays visible.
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
        notificacao = SharedConstant.getConfigBoolean(getActivity(), "notificacoes", true);
        // A picker restored after recreation keeps editing the field it was opened for.
        if (savedInstanceState != null) {
            ID = savedInstanceState.getInt("ID");
        }

        notifica = (SwitchCompat) view
                .findViewById(R.id.notificacao_ligada_ou_deligada);
        telaNovosHorarios = (LinearLayout) view
                .findViewById(R.id.tela_alterar_novos_horarios_lembretes);
        acorda = (EditText) view
                .findViewById(R.id.hora_acorda_alterar_lembretes);
        dorme = (EditText) view.findViewById(R.id.hora_dorme_alterar_lembretes);
        intervalo = (EditText) view
                .findViewById(R.id.intervalo_alterar_lembretes);

        // Toggling only changes visibility and the in-memory flag; INVISIBLE keeps the time
        // fields' space in the layout, so the screen does not shift.
        notifica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    telaNovosHorarios.setVisibility(View.VISIBLE);
                    notificacao = true;
                } else {
                    telaNovosHorarios.setVisibility(View.INVISIBLE);
                    notificacao = false;
                }
            }
        });

        acorda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ID has to be set before show, because the dialog reads it when it builds the
                // picker; 0 opens the picker on the current wake-up time.
                ID = REQUEST_WAKE_UP_ID;
                DialogFragment takeTime = new TimePickerFragment();
                takeTime.show(getChildFragmentManager(), "horarioAcordado");
            }
        });

        dorme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ID = REQUEST_SLEEP_ID;
                DialogFragment takeTime = new TimePickerFragment();
                takeTime.show(getChildFragmentManager(), "horarioDormindo");
            }
        });

        intervalo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 matches neither request id, so both the dialog and onTimeSet take the interval
                // branch.
                ID = 2;
                DialogFragment takeTime = new TimePickerFragment();
                takeTime.show(getChildFragmentManager(), "duracaoIntervalo");
            }
        });

        if(getArguments() != null && !getArguments().getBoolean("showNotificacao")){
            ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.alterar_lembretes_cont);
            if(viewGroup != null){
                // Hides the first two children, the notification switch block.
                for(int i = 0 ; i < 2 && i < viewGroup.getChildCount(); i++){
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

        // Get tracker.
        Tracker t = ((BeberAguaApplication) getActivity().getApplication()).getTracker();

        // Set screen name.
        t.setScreenName("Tela Ajustes Lembretes");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // Every resume reloads the stored settings into the fields and the text boxes.
        notificacao = SharedConstant.getConfigBoolean(getActivity(), "notificacoes", true);

        Calendar acorda_calendar = SharedConstant.getConfigCalendar(getActivity(), "horarioAcorda");
        Calendar dorme_calendar = SharedConstant.getConfigCalendar(getActivity(), "horarioDorme");

        horasAcordado = acorda_calendar.get(Calendar.HOUR_OF_DAY);
        minutosAcordado = acorda_calendar.get(Calendar.MINUTE);
        horasDormindo = dorme_calendar.get(Calendar.HOUR_OF_DAY);
        minutosDormindo = dorme_calendar.get(Calendar.MINUTE);

        // The interval is stored in minutes and split here, e.g. 90 gives 1 h and 30 min.
        int intevaloNotifica = SharedConstant.getConfigInt(getActivity(), "intervaloNotificacoes");

        horasIntervalos = intevaloNotifica / 60;
        minutosIntervalos = intevaloNotifica % 60;

        acorda.setText(horarioAcorda(horasAcordado, minutosAcordado));
        dorme.setText(horarioDorme(horasDormindo, minutosDormindo));
        intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));

        if (notificacao) {
            telaNovosHorarios.setVisibility(View.VISIBLE);
            // setChecked triggers the listener when the state changes, which sets the same
            // visibility again.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ID", ID);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads horasAcordado and minutosAcordado directly and zero-pads them into HH:mm, e.g. 7 and 5
     * give "07:05".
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
     * Same zero-padded HH:mm formatting, reading horasDormindo and minutosDormindo, e.g. 23 and 0
     * give "23:00".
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
     * Reads horasIntervalos and minutosIntervalos, e.g. 1 and 5 give "01h", the R.string.e word,
     * then "05 min".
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

    @Override
    public boolean sair(Context context) {
        // Times are saved as today's date at the chosen hour and minute with seconds cleared, so
        // only the time of day carries meaning.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, horasAcordado);
        calendar.set(Calendar.MINUTE, minutosAcordado);
        calendar.set(Calendar.SECOND, 0);

        // A separate Calendar is handed over because calendar itself is changed next to hold the
        // sleep time.
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(calendar.getTimeInMillis());

        SharedConstant.updateConfig(context, "horarioAcorda", temp);

        calendar.set(Calendar.HOUR_OF_DAY, horasDormindo);
        calendar.set(Calendar.MINUTE, minutosDormindo);
        calendar.set(Calendar.SECOND, 0);

        temp = Calendar.getInstance();
        temp.setTimeInMillis(calendar.getTimeInMillis());

        SharedConstant.updateConfig(context, "horarioDorme", temp);

        // The interval goes back to total minutes, e.g. 1 h 30 min is stored as 90.
        SharedConstant.updateConfig(context, "intervaloNotificacoes", horasIntervalos * 60 + minutosIntervalos);
        SharedConstant.updateConfig(context, "notificacoes", notificacao);

        // Runs only after all four settings are written; no check happens in sair, which always
        // returns true.
        AlarmReceiver.scheduleNotifications(context);

        return true;
    }

    /**
     * The dialog fragment is static, as the fragment manager requires; it is shown through this
     * screen's child fragment manager and builds its picker from the screen it belongs to.
     */
    public static class TimePickerFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A picker rebuilt after recreation reaches the restored parent through
            // getParentFragment, which works because it was shown with the parent's child fragment
            // manager; each dialog gets a new listener instance.
            return ((AjustesLembretesFragment) getParentFragment()).new TimePickerListener().onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Inner (non-static) class that reads and writes the outer fragment's fields.
     */
    public class TimePickerListener implements
            TimePickerDialog.OnTimeSetListener {
        /**
         * Opens a 24-hour picker on the value ID selects; for the interval this caps choices at 23
         * h 59 min.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {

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

            // Wake-up and sleep times are accepted as picked; only the interval is checked.
            if (ID == REQUEST_WAKE_UP_ID) {
                horasAcordado = hourOfDay;
                minutosAcordado = minute;
                acorda.setText(horarioAcorda(horasAcordado, minutosAcordado));
            } else if (ID == REQUEST_SLEEP_ID) {
                horasDormindo = hourOfDay;
                minutosDormindo = minute;
                dorme.setText(horarioDorme(horasDormindo, minutosDormindo));
            } else if (hourOfDay == 0 && minute == 0) {
                // A zero interval (00:00) is refused and the previous interval stays.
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

                // The interval must fit into the time awake; if sleep is not after waking up, the day wraps past midnight
                // Rejects intervals longer than the awake period, compared in minutes.
                if (tempoEmMinutos(hourOfDay, minute) > tempoEmMinutos(horasDormindo + 24 - horasAcordado,
                        minutosDormindo - minutosAcordado)) {
                    // With the day wrapping, the awake span is sleep plus 24 h minus wake, e.g.
                    // wake 07:30 and sleep 01:00 give 18 h and -30 min, 1050 minutes, so a 17 h 40
                    // min interval (1060) is refused; equal times give the full 1440.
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
                    // Accepted intervals update only the fields and the text; sair stores them.
                    horasIntervalos = hourOfDay;
                    minutosIntervalos = minute;
                    intervalo.setText(horarioIntervalo(horasIntervalos,
                            minutosIntervalos));
                }
            } else if (tempoEmMinutos(hourOfDay, minute) > tempoEmMinutos(horasDormindo - horasAcordado,
                    minutosDormindo - minutosAcordado)) {
                // Same day: the time awake is sleep minus wake, e.g. wake 07:30 and sleep
                // 23:00 give 15 h 30 min, so an interval of 15 h 45 min is rejected.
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

                // Same-day case within the awake span, e.g. wake 07:30 and sleep 23:00 allow up to
                // 930 minutes, so exactly 15 h 30 min is accepted.
                horasIntervalos = hourOfDay;
                minutosIntervalos = minute;
                intervalo.setText(horarioIntervalo(horasIntervalos,
                        minutosIntervalos));
            }
        }
    }

    /**
     * Zero-pads both parts into HH:mm, e.g. 9 and 5 give "09:05".
     */
    public String horarios(int h, int m){
        String resposta = "";
        if(h<10)resposta = "0"+String.valueOf(h);
        else resposta = String.valueOf(h);
        if(m<10)resposta = resposta+":0"+String.valueOf(m);
        else resposta = resposta+":"+String.valueOf(m);
        return resposta;
    }
    // Finds the next "HH:mm" time from the set within the current or the following hour
    public long horarioIniciarNotificacoes(Set <String> horarios){
        // 60 is a sentinel meaning no candidate minute found yet in the current hour.
        int temp = 60;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        String [] aux2;
        ArrayList<String> au = new ArrayList<String>();
        String [] aux = new String[horarios.size()];
        horarios.toArray(aux);
        for(int i = 0 ;i<aux.length;i++){
            aux2 = aux[i].split(":");
            // Entries in the current hour compete for the smallest minute after now; a match on
            // the current minute ends the scan.
            if(calendar.get(Calendar.HOUR_OF_DAY) == Integer.valueOf(aux2[0])){
                    if(calendar.get(Calendar.MINUTE) == Integer.valueOf(aux2[1])){
                        temp = 0;
                        i=aux.length;
                    }else if(calendar.get(Calendar.MINUTE) < Integer.valueOf(aux2[1]) && Integer.valueOf(aux2[1])< temp){
                        temp = Integer.valueOf(aux2[1]);
                        System.out.println(aux[i]);
                    }
            }else if(calendar.get(Calendar.HOUR_OF_DAY) == (Integer.valueOf(aux2[0]) + 23) % 24){
                au.add(aux[i]);
            }
        }
        // The result is now, with seconds cleared, plus the gap in minutes, e.g. at 14:20 with
        // 14:45 in the set temp is 45 and the delay 25 minutes.
        long l = 0;
        // Nothing left this hour: take the earliest next-hour minute, e.g. at 14:50 with 15:05 and
        // 15:30 the delay is 5 + 60 - 50 = 15 minutes; with no entries in either hour it becomes
        // 120 minus the current minute.
        if(temp == 60){
            for(int i = 0 ; i < au.size();i++){
                aux2 = au.get(i).split(":");
                if(Integer.valueOf(aux2[1])<temp){
                    temp = Integer.valueOf(aux2[1]);
                }
            }
            l = calendar.getTimeInMillis() + (temp+60-calendar.get(Calendar.MINUTE))*60*1000;
        }else
            l = calendar.getTimeInMillis() + (temp-calendar.get(Calendar.MINUTE))*60*1000;
        return l;
    }
    /**
     * Converts hours and minutes to milliseconds, e.g. 1 and 30 give 5 400 000.
     */
    public long tempoEmMilisegundos(int hora, int minuto){
        int temp = (hora*60)+minuto;
        return   (temp*60*1000);
    }
    /**
     * Negative minutes are allowed and simply subtract, which the awake-span checks rely on.
     */
    private int tempoEmMinutos(int hora, int minuto){
        return   (hora*60)+minuto;
    }
    /**
     * Inverse of tempoEmMinutos for non-negative values, e.g. 95 gives {1, 35}.
     */
    private int[] horarioDoDia(int tempoEmMinutos){
        return new int[]{tempoEmMinutos/60 , tempoEmMinutos%60};
    }
}
