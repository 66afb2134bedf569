package com.pelsavik.beberagua.Telas.Ajustes;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.broadcastReceivers.AlarmReceiver;
import com.pelsavik.beberagua.dados.Arquivos;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

import list.ActivityBack;

public class AjustesLembretesFragment extends Fragment implements OnCheckerAndSaveOut{
	private AlarmManager alarm;
	
	private PendingIntent alarmIntent;
	
	private EditText acorda,dorme,intervalo;
	
	private LinearLayout telaNovosHorarios;

	private SwitchCompat notifica;
	
	private int ID, REQUEST_WAKE_UP_ID = 0, REQUEST_SLEEP_ID = 1;
	private int horasAcordado,minutosAcordado;
	private int horasDormindo, minutosDormindo;
	private int horasIntervalos, minutosIntervalos;
	
	private boolean notificacao;
	
	private String horario;
	
	private SharedPreferences shared;
	
	public static AjustesLembretesFragment newInstace(boolean showNotificacao){
		AjustesLembretesFragment ajustes = new AjustesLembretesFragment();
		Bundle args = new Bundle();
		args.putBoolean("showNotificacao", showNotificacao);
		ajustes.setArguments(args);
		return ajustes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		shared = getActivity().getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.fragment_ajustes_calculadora_de_agua, container, false);
		notificacao = shared.getBoolean("notificacoes", true); 
		
		notifica = (SwitchCompat) view.findViewById(R.id.fragment_widget_edit_text_opcao_1);
		telaNovosHorarios = (LinearLayout) view.findViewById(R.id.LinearLayout1);
		acorda = (EditText) view.findViewById(R.id.ripple); 
		dorme = (EditText) view.findViewById(R.id.lista_ajustes_item_text2);
		intervalo = (EditText) view.findViewById(R.id.cont_el_exp_li_vi);
		
		notifica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton suporteLD, boolean isChecked) {
					if(isChecked){
							telaNovosHorarios.setVisibility(View.VISIBLE);
							notificacao = true;
					}
					else{
						telaNovosHorarios.setVisibility(View.INVISIBLE);
						notificacao = false;
					}
				}
			});						
		
		acorda.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ID = 0;
				DialogFragment takeTime = new TimePickerFragment();
				takeTime.show(getFragmentManager(), "horarioAcordado");
				
				
			}
			 
		 });
		 dorme.setOnClickListener(new View.OnClickListener(){
			 @Override
	         public void onClick(View v) {
 				ID = 1;
 				DialogFragment takeTime = new TimePickerFragment();
				takeTime.show(getFragmentManager(), "horarioDormindo");
	         }
		 });
		 intervalo.setOnClickListener(new View.OnClickListener(){
			 @Override
	         public void onClick(View v) {
				ID = 2;
 				DialogFragment takeTime = new TimePickerFragment();
				takeTime.show(getFragmentManager(), "duracaoIntervalo");
	         }
		 });
		 if(getArguments() != null && !getArguments().getBoolean("showNotificacao")){
			 ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.fragment_widget_opcao_3);
			 if(viewGroup != null){
				 // With the || condition the loop always visits indices 0 and 1, even if the group
				 // has fewer children, and then continues through every child.
				 for (int i=0;i<2 || i < viewGroup.getChildCount(); i++){
					 viewGroup.getChildAt(i).setVisibility(View.GONE);
				 }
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
		
		// Preferences are reread on every resume, so any unsaved edits are replaced by the stored
		// values.
		shared = getActivity().getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE);
		notificacao = shared.getBoolean("notificacoes", true); 
		
		Arquivos arq = new Arquivos(getActivity(), ("preferencias_usuario"));
		Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
		
		horasAcordado = pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY);
		minutosAcordado = pref.getHorarioAcorda().get(Calendar.MINUTE);
		horasDormindo = pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY);
		minutosDormindo = pref.getHorarioDorme().get(Calendar.MINUTE);
		// The stored interval is in minutes, e.g. 135 becomes 2 h and 15 min.
		horasIntervalos = pref.getIntervaloNotificacoes() / 60;
		minutosIntervalos = pref.getIntervaloNotificacoes() % 60;
		
		acorda.setText(horarioAcorda(horasAcordado, minutosAcordado));
		dorme.setText(horarioDorme(horasDormindo, minutosDormindo));
		intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));

        // Setting the checked state also fires the listener above, which keeps the panel
        // visibility and notificacao in line.
        if(notificacao){
            telaNovosHorarios.setVisibility(View.VISIBLE);
            notifica.setChecked(true);
        }
        else {
            telaNovosHorarios.setVisibility(View.INVISIBLE);
            notifica.setChecked(false);
        }
		
		if(getActivity() instanceof ActivityBack){
			((ActivityBack) getActivity()).getSupportActionBar().setTitle(R.string.medidor_agua_sistema_de_unidade);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@SuppressLint("ValidFragment")
	public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// ID is set by the field click handlers just before the dialog is shown. It picks
			// which stored hour and minute seed the picker and which field receives the result.
			// Any value other than 0 or 1 is treated as the interval.
			if(ID == REQUEST_WAKE_UP_ID)
				return new TimePickerDialog(getActivity(), this, horasAcordado, minutosAcordado, true);
			else if(ID == REQUEST_SLEEP_ID)
				return new TimePickerDialog(getActivity(), this, horasDormindo, minutosDormindo, true);
			else
				return new TimePickerDialog(getActivity(), this, horasIntervalos, minutosIntervalos, true);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if(ID == REQUEST_WAKE_UP_ID){
				horasAcordado = hourOfDay;
				minutosAcordado = minute;
				acorda.setText(horarioAcorda(horasAcordado, minutosAcordado));
			}else if(ID == REQUEST_SLEEP_ID){
				horasDormindo = hourOfDay;
				minutosDormindo = minute;
				dorme.setText(horarioDorme(horasDormindo, minutosDormindo));
			}else{
				// A zero interval is rejected with its own message and the previous interval is
				// kept.
				if(hourOfDay == 0 && minute == 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.kg_sistema_de_unidade)
			       		.setMessage(R.string.texto_recompensa_versao_sem_ads_app_of_day)

			       		.setNeutralButton(R.string.quantidade_de_agua, new DialogInterface.OnClickListener() {
			       			public void onClick(DialogInterface dialog, int id) {
			       				dialog.dismiss();
			       			}
			       		});
		    		
			       	builder.show();
				}else{				
					// The interval must fit into the time awake; if sleep is not after waking up, the day wraps past midnight
					if(horasDormindo < horasAcordado || (horasDormindo == horasAcordado && minutosDormindo <= minutosAcordado)){
						// Wrapped day: the time awake is (sleep+24-wake) hours, e.g. wake 22:00
						// and sleep 06:00 give 8 hours. An interval equal to the full hour count
						// is allowed only if its minutes do not exceed the sleep minutes minus the
						// wake minutes.
						if(hourOfDay < ((horasDormindo+24)-horasAcordado) || (hourOfDay == ((horasDormindo+24)-horasAcordado)) && minute <= minutosDormindo - minutosAcordado){
							horasIntervalos = hourOfDay;
							minutosIntervalos = minute;
							intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));
						}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.kg_sistema_de_unidade)
					       		.setMessage(R.string.texto_recompensa_versao_sem_ads)
					
					       		.setNeutralButton(R.string.quantidade_de_agua, new DialogInterface.OnClickListener() {
					       			public void onClick(DialogInterface dialog, int id) {
					       				dialog.dismiss();
					       			}
					       		});
				    		
					       	builder.show();
						}
					}else{
						// Same day: the time awake is sleep minus wake, e.g. wake 07:30 and sleep
						// 23:00 give 15 hours. An interval of exactly 15 hours passes only when
						// its minutes are at most 0 - 30 = -30, so in that case it is always
						// rejected.
						if(hourOfDay < (horasDormindo-horasAcordado) || (hourOfDay == (horasDormindo-horasAcordado)) && minute <= minutosDormindo - minutosAcordado){
							horasIntervalos = hourOfDay;
							minutosIntervalos = minute;
							intervalo.setText(horarioIntervalo(horasIntervalos, minutosIntervalos));
						}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.kg_sistema_de_unidade)
					       		.setMessage(R.string.texto_recompensa_versao_sem_ads)
					
					       		.setNeutralButton(R.string.quantidade_de_agua, new DialogInterface.OnClickListener() {
					       			public void onClick(DialogInterface dialog, int id) {
					       				dialog.dismiss();
					       			}
					       		});
				    		
					       	builder.show();
						}
					}
				}
			}
		}

	}
	/**
	 * The parameters are ignored; the current field values are formatted as zero-padded "HH:mm".
	 */
	public String horarioAcorda(int h,int m){
		 horario = "";
		 if(horasAcordado < 10) horario= horario +"0"+String.valueOf(horasAcordado);
		 else horario =horario + String.valueOf(horasAcordado);
		 if(minutosAcordado < 10)horario=horario +":0"+String.valueOf(minutosAcordado);
		 else horario =horario+":"+String.valueOf(minutosAcordado);
		return horario;
	}
	public String horarioDorme(int h,int m){
		horario = "";
		 if(horasDormindo < 10) horario = horario+"0"+String.valueOf(horasDormindo);
		 else horario = horario+String.valueOf(horasDormindo);
		 if(minutosDormindo < 10)horario = horario+":0"+String.valueOf(minutosDormindo);
		 else horario = horario+":"+String.valueOf(minutosDormindo);
		return horario;
	}
	/**
	 * The parameters are ignored. The result has the form "02h <text> 05 min", and with two-digit
	 * minutes no space is placed before the number.
	 */
	public String horarioIntervalo(int h,int m){
		horario = "";
		 if(horasIntervalos < 10) horario = horario+"0"+String.valueOf(horasIntervalos);
		 else horario = horario+String.valueOf(horasIntervalos);
		 if(minutosIntervalos < 10)horario = horario+"h "+getResources().getString(R.string.fevereiro)+" 0"+String.valueOf(minutosIntervalos)+" min";
		 else horario = horario+"h "+getResources().getString(R.string.fevereiro)+String.valueOf(minutosIntervalos)+" min";
		return horario;
	}

	/**
	 * Persists the edited times and interval, then reschedules notifications. Wake and sleep keep
	 * today's date with the chosen time; milliseconds are not cleared. The interval is stored in
	 * minutes, e.g. 1h 30 becomes 90.
	 */
	@Override
	public boolean sair(Context context) {
			
		Arquivos arq = new Arquivos(context, ("preferencias_usuario"));
		Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
		Calendar calendar = Calendar.getInstance();
		
		calendar.set(Calendar.HOUR_OF_DAY, horasAcordado);
		calendar.set(Calendar.MINUTE, minutosAcordado);
		calendar.set(Calendar.SECOND, 0);
		Calendar temp = Calendar.getInstance();
		// Copy into a fresh Calendar so that reusing calendar for the sleep time does not change
		// the stored wake time.
		temp.setTimeInMillis(calendar.getTimeInMillis());
		pref.setHorarioAcorda(temp);

		calendar.set(Calendar.HOUR_OF_DAY, horasDormindo);
		calendar.set(Calendar.MINUTE, minutosDormindo);
		calendar.set(Calendar.SECOND, 0);
		Calendar temp2 = Calendar.getInstance();
		temp2.setTimeInMillis(calendar.getTimeInMillis());
		pref.setHorarioDorme(temp2);
		
		pref.setIntervaloNotificacoes(horasIntervalos*60 + minutosIntervalos);
		
		arq.armazenarDadosDoDiaEPreferencias(pref);		
		
		SharedPreferences.Editor editor = context.getSharedPreferences("com.pelsavik.beberagua", Context.MODE_PRIVATE).edit();
		editor.putBoolean("notificacoes", notificacao);
		// Committed synchronously so that AlarmReceiver.notificacoes reads the new flag.
		editor.commit();
		
		AlarmReceiver.notificacoes(context);
		
		return true;
	}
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
			if(calendar.get(Calendar.HOUR_OF_DAY) == Integer.valueOf(aux2[0])){
					if(calendar.get(Calendar.MINUTE) == Integer.valueOf(aux2[1])){
						temp = 0;
						i=aux.length;
					}else if(calendar.get(Calendar.MINUTE) < Integer.valueOf(aux2[1]) && Integer.valueOf(aux2[1])< temp){
						temp = Integer.valueOf(aux2[1]);
						System.out.println(aux[i]);
					}
			}else if(calendar.get(Calendar.HOUR_OF_DAY) == Integer.valueOf(aux2[0]) -1){
				au.add(aux[i]);
			}
		}
		long l = 0;
		if(temp == 60){
			for(int i = 0 ; i < au.size();i++){
				aux2 = au.get(i).split(":");
				if(Integer.valueOf(aux2[1])<temp){
					temp = Integer.valueOf(aux2[1]);
				}
			}
			// No match in the current hour: wait until the earliest minute found in the next hour,
			// e.g. now 14:50 and "15:10" gives (10+60-50) = 20 minutes ahead. If nothing is found
			// in either hour, temp stays 60 and the result is the top of the hour after next.
			l = calendar.getTimeInMillis() + (temp+60-calendar.get(Calendar.MINUTE))*60*1000;
		}else
			l = calendar.getTimeInMillis() + (temp-calendar.get(Calendar.MINUTE))*60*1000;
		return l;
	}
	/**
	 * Computed in int before widening to long, so the result overflows beyond about 596 hours.
	 */
	public long tempoEmMilisegundos(int hora, int minuto){
		int temp = (hora*60)+minuto;
		return   (temp*60*1000);
	}
	private int tempoEmMinutos(int hora, int minuto){
		return   (hora*60)+minuto;
	}
	private int[] horarioDoDia(int tempoEmMinutos){
		int[] horario = {tempoEmMinutos/60 , tempoEmMinutos%60};
		return horario;
	}

}
