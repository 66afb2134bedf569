/*
 * Converts records kept in the older formats (the "calendario beber agua" text file and
 * SharedPreferences) into the objects stored through Arquivos, then re-arms the reminder and
 * end-of-day alarms. transferData is the entry point. When no Preferencias object is stored yet,
 * it parses each old line into a Diaria and merges it into the per-year Anual history. It then
 * writes the preferences, current-day, purchase and reboot records. Either way it finishes by
 * cancelling old alarms and scheduling new ones. The string helpers share the dados list to
 * reload, merge and rewrite the old file.
 */
package com.pelsavik.beberagua.dados.dataBackup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.basicos.Anual;
import com.pelsavik.beberagua.basicos.Compra;
import com.pelsavik.beberagua.basicos.Diaria;
import com.pelsavik.beberagua.basicos.Preferencias;
import com.pelsavik.beberagua.basicos.SalvarReboot;
import com.pelsavik.beberagua.broadcastReceivers.AlarmReceiver;
import com.pelsavik.beberagua.broadcastReceivers.Notificacao;
import com.pelsavik.beberagua.broadcastReceivers.SaveData;
import com.pelsavik.beberagua.dados.Arquivos;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class DataTransference {
    /**
     * Arquivos handles, one per file name below; they are created and used only inside
     * transferData.
     */
    private Arquivos arqCalendario, arqHistorico, arqPreferencias, arqDia, arqCompra, arqReboot;
    /**
     * Raw lines of the old calendar file, each shaped "year month day-consumed selected unit".
     */
    private ArrayList<String> estruturaAntiga;
    /**
     * Year-by-year history as loaded from the history file; transferData replaces or adds entries
     * as lines are merged.
     */
    private ArrayList<Anual> novaEstrutura;
    private Anual anual;
    /**
     * Weight unit label supplied by the caller; the old day lines carry no weight unit, so every
     * migrated Diaria gets this one.
     */
    private String unMedidaPeso;

    /**
     * SharedPreferences file name and the keys under which the older settings were saved.
     */
    private final String PREFERENCES = "com.pelsavik.beberagua", WATER_QUANTITY = "quantidade de agua bebida",
    WATER_SUGESTED_QUANTITY = "quantidade de agua sugerida", WATER_MEASURER = "medidor para agua",
            WEIGTH_MEASURER = "medidor para peso", WEIGTH = "peso",
            WATER_SELECTED_QUANTITY = "quantidade de agua selecionada", WAKE_UP_SCHEDULE = "horario em que acorda",
            SLEEP_SCHEDULE = "horario em que dorme", INTERVALS_SCHEDULE = "frequencia dos intervalos",
            PAID_VERSION = "versao sem ads", TOKEN = "purchase token";

    /**
     * File names handed to Arquivos and openFileInput/openFileOutput; FILENAME is the old-format
     * calendar file.
     */
    private final String FILENAME = "calendario beber agua", HISTORY_FILE = "historico_consumo", PREFERENCES_FILE = "preferencias_usuario",
            DAY_FILE = "dados_dia", BUY_INFORMATION_FILE = "dados_compra_premium", REBOOT_FILE = "reboot_celular";

    /**
     * In-memory copy of the old file's lines: obterDados appends to it, organizarDados merges into
     * it and armazenarDados writes it back. It must be cleared before obterDados, or lines are
     * duplicated.
     */
    private ArrayList<String> dados = new ArrayList<>();
    private Context ctx;
    /**
     * Chooses whether notificacoes arms the reminder alarm or only cancels it.
     */
    private boolean notificacao;

    public DataTransference(Context ctx, String unMedidaPeso, boolean notificacao) {
        this.ctx = ctx;
        this.unMedidaPeso = unMedidaPeso;
        this.notificacao = notificacao;
    }

    public void transferData() {
        arqCalendario = new Arquivos(ctx, FILENAME);
        estruturaAntiga = arqCalendario.obterDados();
        arqHistorico = new Arquivos(ctx, HISTORY_FILE);
        novaEstrutura = arqHistorico.consultarDados();
        arqPreferencias = new Arquivos(ctx, PREFERENCES_FILE);
        Preferencias pref = (Preferencias) arqPreferencias.obterDadosDoDiaEPreferencias();
        System.out.println(pref);
        arqDia = new Arquivos(ctx, DAY_FILE);
        arqCompra = new Arquivos(ctx, BUY_INFORMATION_FILE);
        arqReboot = new Arquivos(ctx, REBOOT_FILE);

        // A null Preferencias means the new-format files have not been written yet, so the
        // migration runs; otherwise only the reboot flag and alarms are refreshed.
        if (pref == null) {
            for (int i = 0; i < estruturaAntiga.size(); i++) {
                // Example: "2016 4 12-1500 2000 ml" gives data = {2016, 4, 12} and dadosAgua =
                // {1500, 2000, unit}. The month number goes to Calendar.MONTH unchanged.
                String[] divisao = estruturaAntiga.get(i).split("-");
                String[] data = divisao[0].split(" ");
                String[] dadosAgua = divisao[1].split(" ");

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(data[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(data[1]));
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data[2]));
                // Day records are stamped 23:59:50, the same time of day that atualizarHistorico
                // uses for the SaveData alarm.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 50);

                Diaria dia = new Diaria(calendar, Integer.parseInt(dadosAgua[0]), Integer.parseInt(dadosAgua[1]),
                        ajustarMedidorAgua(dadosAgua[2]), ajustarMedidorPeso(unMedidaPeso));

                // Only the first old line starts a new year without looking at novaEstrutura;
                // every later line is merged into a matching year or starts a new one.
                if (i != 0) {
                    for (int j = 0; j < novaEstrutura.size(); j++) {
                        // A matching year gets the day merged by ajustarDado, is replaced in the
                        // list and stored; setting j to the size then ends the search.
                        if (novaEstrutura.get(j).getAno() == dia.getData().get(Calendar.YEAR)) {
                            anual = new Anual(dia.getData().get(Calendar.YEAR),
                                    ajustarDado(novaEstrutura.get(j).getDiasDoAno(), dia));
                            novaEstrutura.set(j, anual);
                            arqHistorico.novoArmazenarDados(anual);
                            j = novaEstrutura.size();
                        } else {
                            // Reaching the last entry without a year match stores a new single-day
                            // year, then re-reads the list from the history file.
                            if (j == novaEstrutura.size() - 1) {
                                ArrayList<Diaria> novoAno = new ArrayList<>();
                                novoAno.add(dia);
                                anual = new Anual(dia.getData().get(Calendar.YEAR), novoAno);
                                arqHistorico.novoArmazenarDados(anual);
                                novaEstrutura = arqHistorico.consultarDados();
                            }
                        }
                    }
                } else {
                    ArrayList<Diaria> novoAno = new ArrayList<>();
                    novoAno.add(dia);
                    anual = new Anual(dia.getData().get(Calendar.YEAR), novoAno);
                    novaEstrutura.add(anual);
                    arqHistorico.novoArmazenarDados(anual);
                }
            }

            // Older settings are read with defaults, so missing keys still yield a complete
            // Preferencias.
            SharedPreferences shared = ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            Calendar calendar = Calendar.getInstance();
            // Times are stored as "HH:mm" strings; the default "07:00" sets hour 7 and minute 0 on
            // today's date.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(shared.getString(WAKE_UP_SCHEDULE, "07:00").split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(shared.getString(WAKE_UP_SCHEDULE, "07:00").split(":")[1]));
            calendar.set(Calendar.SECOND, 0);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(shared.getString(SLEEP_SCHEDULE, "22:00").split(":")[0]));
            calendar2.set(Calendar.MINUTE, Integer.parseInt(shared.getString(SLEEP_SCHEDULE, "22:00").split(":")[1]));
            calendar2.set(Calendar.SECOND, 0);

            // The interval is also "HH:mm". The default "01:15" gives 1 * 60 + 15 = 75 minutes in
            // the Preferencias below.
            int horasIntervalo = Integer.parseInt(shared.getString(INTERVALS_SCHEDULE, "01:15").split(":")[0]);
            int minutosIntervalo = Integer.parseInt(shared.getString(INTERVALS_SCHEDULE, "01:15").split(":")[1]);

            // The float quantities are truncated by the int casts. The preferences must be stored
            // before notificacoes runs, because nextNotification reads them back.
            arqPreferencias.armazenarDadosDoDiaEPreferencias(new Preferencias(ajustarMedidorAgua(shared.getString(WATER_MEASURER, "ml")), ajustarMedidorPeso(shared.getString(WEIGTH_MEASURER, "kg")),
                    shared.getInt(WEIGTH, 1), (int) shared.getFloat(WATER_SUGESTED_QUANTITY, 35f), (int) shared.getFloat(WATER_SELECTED_QUANTITY, 35f),
                    calendar, calendar2, horasIntervalo * 60 + minutosIntervalo));

            Calendar calendar3 = Calendar.getInstance();
            calendar3.set(Calendar.HOUR_OF_DAY, 23);
            calendar3.set(Calendar.MINUTE, 59);
            calendar3.set(Calendar.SECOND, 50);

            // The current day record uses today's date at 23:59:50 and the consumed amount saved
            // under WATER_QUANTITY, defaulting to 0.
            arqDia.armazenarDadosDoDiaEPreferencias(new Diaria(calendar3, (int) shared.getFloat(WATER_QUANTITY, 0f), (int) shared.getFloat(WATER_SELECTED_QUANTITY, 35f), ajustarMedidorAgua(shared.getString(WATER_MEASURER, "ml")),
                    ajustarMedidorPeso(shared.getString(WEIGTH_MEASURER, "kg"))));

            arqCompra.armazenarDadosDoDiaEPreferencias(new Compra(shared.getBoolean(PAID_VERSION, false), shared.getString(TOKEN, ""), "default"));

            arqReboot.armazenarDadosDoDiaEPreferencias(new SalvarReboot(true));

            // Old alarms are cancelled before the new ones are set. notificacoes depends on the
            // preferences file written above.
            cancelarNotificacoesAntigas();
            cancelarAtualizacoesHistoricoAntigas();
            notificacoes();
            atualizarHistorico();
        } else {
            arqReboot.armazenarDadosDoDiaEPreferencias(new SalvarReboot(true));
            cancelarNotificacoesAntigas();
            cancelarAtualizacoesHistoricoAntigas();
            notificacoes();
            atualizarHistorico();
        }
    }

    /**
     * Returns 0 only when mdAgua equals the unit resource string; any other value, null included,
     * maps to 1.
     */
    public int ajustarMedidorAgua(String mdAgua) {
        return ctx.getResources().getString(R.string.ml_sistema_de_unidade).equals(mdAgua) ? 0 : 1;
    }

    /**
     * Same 0/1 mapping against the weight unit resource string.
     */
    public int ajustarMedidorPeso(String mdPeso) {
        return ctx.getResources().getString(R.string.kg_sistema_de_unidade).equals(mdPeso) ? 0 : 1;
    }

    /**
     * dias is the same list object as diarias, so the caller's list is changed in place. If
     * diarias is empty the loop body never runs, and diaria is not added.
     */
    public ArrayList<Diaria> ajustarDado(ArrayList<Diaria> diarias, Diaria diaria) {
        ArrayList<Diaria> dias = diarias;
        boolean reordenar = false;

        for (int i = 0; i < diarias.size(); i++) {
            // A record for the same day replaces the old one, and setting i to the size stops the
            // loop. If no day matches, diaria is appended at the last index and the list is then
            // re-sorted.
            if (SaveData.isSameDay(diarias.get(i), diaria)) {
                dias.set(i, diaria);
                i = diarias.size();
            } else {
                if (i == diarias.size() - 1) {
                    dias.add(diaria);
                    reordenar = true;
                }
            }
        }

        if (reordenar) {
            Collections.sort(dias, new Comparator<Diaria>() {
                @Override
                public int compare(Diaria lhs, Diaria rhs) {
                    // Orders by timestamp; the comparator never returns 0, so equal times compare
                    // as 1.
                    return lhs.getData().getTimeInMillis() < rhs.getData().getTimeInMillis() ? -1 : 1;
                }
            });
        }

        return dias;
    }

    /**
     * For each old line the file is reloaded into dados, merged and written back whole. The date
     * "2016 4 12" is reversed to "12 4 2016" because organizarDados expects day first.
     */
    public void adicionarEstruturaAntigaTeste(ArrayList<String> oldData) {
        for (int i = 0; i < oldData.size(); i++) {
            String[] dia = oldData.get(i).split("-")[0].split(" ");
            dados.clear();
            obterDados(ctx);
            organizarDados(dia[2] + " " + dia[1] + " " + dia[0], oldData.get(i));
            armazenarDados(dados, ctx);
        }
    }

    /**
     * Appends lines while the reader reports ready. A missing file leaves dados unchanged, and
     * read errors are swallowed.
     */
    public void obterDados(Context contexto) {
        try {
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(contexto.openFileInput(FILENAME)));
            try {
                while (inputReader.ready() == true) {
                    dados.add(inputReader.readLine());
                }
                System.out.println("consegui consultar os dados :D");
                inputReader.close();
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Writes each entry followed by a newline. Open or write failures are ignored, and the method
     * returns without reporting them.
     */
    public void armazenarDados(ArrayList<String> novo, Context contexto) {
        try {
            // MODE_PRIVATE overwrites the file, so the list is written out whole, one line per
            // entry.
            FileOutputStream fos = contexto.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            System.out.println("Eita, achei a pasta!");
            try {
                System.out.println(novo.size());
                for (int i = 0; i < novo.size(); i++) {
                    System.out.println(novo.get(i));
                    fos.write((novo.get(i) + "\n").getBytes());
                }
                fos.close();
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * data is "day month year" while the stored lines start "year month day", so the comparison
     * crosses the fields over.
     */
    public void organizarDados(String data, String dado) {
        String[] dataAtual = data.split(" ");

        // An empty list simply receives dado, with no search or sort.
        if (dados.size() > 0) {
            System.out.println("tem mais de 1! :O");
            boolean existe = false;
            for (int i = 0; i < dados.size(); i++) {
                System.out.println(dados.get(i));
                String[] temp = dados.get(i).split("-");
                System.out.println(temp[0]);
                String[] auxiliar = temp[0].split(" ");
                // Example: data "12 4 2016" matches a stored "2016 4 12-..." because auxiliar[2] =
                // 12 = dataAtual[0], the months are equal and auxiliar[0] = 2016 = dataAtual[2].
                if (Integer.parseInt(auxiliar[2]) == Integer.parseInt(dataAtual[0]) && Integer.parseInt(auxiliar[1]) == Integer.parseInt(dataAtual[1])
                        && Integer.parseInt(auxiliar[0]) == Integer.parseInt(dataAtual[2])) {
                    dados.set(i, dado);
                    i = dados.size();
                    existe = true;
                }
            }
            // A date not yet present is appended, then the whole list is sorted.
            if (existe == false) {
                dados.add(dado);
                /** Organizando a List<String>*/
                Collections.sort(dados, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        String[] temp1 = lhs.split("-");
                        String[] auxiliar1 = temp1[0].split(" ");
                        String[] temp2 = rhs.split("-");
                        String[] auxiliar2 = temp2[0].split(" ");
                        // Compares numerically by year, then month, then day; the result is never
                        // 0, so equal dates compare as 1.
                        return Integer.parseInt(auxiliar1[0]) < Integer.parseInt(auxiliar2[0]) || Integer.parseInt(auxiliar1[0]) == Integer.parseInt(auxiliar2[0]) && Integer.parseInt(auxiliar1[1]) < Integer.parseInt(auxiliar2[1])
                                || Integer.parseInt(auxiliar1[0]) == Integer.parseInt(auxiliar2[0]) && Integer.parseInt(auxiliar1[1]) == Integer.parseInt(auxiliar2[1]) && Integer.parseInt(auxiliar1[2]) < Integer.parseInt(auxiliar2[2]) ? -1 : 1;
                    }
                });
            }
        } else dados.add(dado);
    }

    /**
     * Cria o alarme de notificacao.
     */
    public void notificacoes() {
        AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, Notificacao.class);
        // Request code 1 with the Notificacao receiver. Cancelling and re-setting this
        // PendingIntent keeps at most one pending reminder.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Ativa o alarme para ativar a Notificacao de acordo com a hora do dia
        if (notificacao == true) {
            alarm.cancel(alarmIntent);
            // One-shot alarm; the next one has to be scheduled again from elsewhere.
            alarm.set(AlarmManager.RTC_WAKEUP, nextNotification(ctx), alarmIntent);
        } else {
            alarm.cancel(alarmIntent);
        }
    }

    /**
     * Verifica quando efetuara a proxima notificacao de acordo com a hora do dia
     */
    public long nextNotification(Context ctx) {
        // Requires a stored Preferencias, which transferData writes before calling notificacoes.
        Arquivos arq = new Arquivos(ctx, "preferencias_usuario");
        Preferencias pref = (Preferencias) arq.obterDadosDoDiaEPreferencias();
        System.out.println(pref.getIntervaloNotificacoes());
        System.out.println((long) pref.getIntervaloNotificacoes() * 60 * 1000);

        // acorda and dorme are today's date with the stored wake and sleep time of day.
        Calendar calendar = Calendar.getInstance();
        Calendar acorda = Calendar.getInstance();
        Calendar dorme = Calendar.getInstance();

        acorda.set(Calendar.HOUR_OF_DAY, pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY));
        acorda.set(Calendar.MINUTE, pref.getHorarioAcorda().get(Calendar.MINUTE));
        acorda.set(Calendar.SECOND, pref.getHorarioAcorda().get(Calendar.SECOND));
        dorme.set(Calendar.HOUR_OF_DAY, pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY));
        dorme.set(Calendar.MINUTE, pref.getHorarioDorme().get(Calendar.MINUTE));
        dorme.set(Calendar.SECOND, pref.getHorarioDorme().get(Calendar.SECOND));

        // If sleep is earlier than wake, or at the same hour with a minute less than or equal to
        // wake's, sleep is moved to the next day. Example: wake 07:00 and sleep 01:30 put dorme at
        // 01:30 tomorrow.
        if (pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY) <= pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY)) {
            if (pref.getHorarioDorme().get(Calendar.HOUR_OF_DAY) != pref.getHorarioAcorda().get(Calendar.HOUR_OF_DAY) || pref.getHorarioDorme().get(Calendar.MINUTE) <= pref.getHorarioAcorda().get(Calendar.MINUTE)) {
                dorme.setTimeInMillis(dorme.getTimeInMillis() + 1000 * 60 * 60 * 24);
            }
        }

        // Before wake-up the answer is today's wake time. After sleep it is tomorrow's wake time.
        if (calendar.getTimeInMillis() >= acorda.getTimeInMillis()) {
            if (calendar.getTimeInMillis() > dorme.getTimeInMillis()) {
                return acorda.getTimeInMillis() + 1000 * 60 * 60 * 24;
            } else {
                for (long i = acorda.getTimeInMillis(); i <= dorme.getTimeInMillis();
                     i += (long) pref.getIntervaloNotificacoes() * 60 * 1000) {
                    // Steps from wake time by the interval and returns the first step after now.
                    // Example: wake 07:00, 75 minutes, now 09:00: the steps are 07:00, 08:15,
                    // 09:30, so 09:30 is returned.
                    if (i > calendar.getTimeInMillis()) {
                        return i;
                    }
                }
            }
            // No step up to the sleep time falls after now, so the next reminder is tomorrow's
            // wake time.
            return acorda.getTimeInMillis() + 1000 * 60 * 60 * 24;
        } else {
            return acorda.getTimeInMillis();
        }
    }

    /**
     * Configura o alarme SaveData para disparar as 23:59:50 do dia atual.
     */
    public void atualizarHistorico() {
        AlarmManager alarme = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, SaveData.class);
        // Request code 2 with SaveData; cancelarAtualizacoesHistoricoAntigas builds the same
        // PendingIntent.
        PendingIntent aIntent = PendingIntent.getBroadcast(ctx, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 50);

        // If the call comes after 23:59:50, the trigger time is already past, and AlarmManager
        // fires such alarms right away.
        alarme.cancel(aIntent);
        alarme.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), aIntent);
    }

    /**
     * Removes any alarm set for AlarmReceiver with request code 1. It runs before notificacoes so
     * that a reminder alarm aimed at AlarmReceiver does not stay pending alongside the new one.
     */
    public void cancelarNotificacoesAntigas() {
        AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Cancela o alarme antigo do AlarmReceiver
        alarm.cancel(alarmIntent);
    }

    /**
     * Removes the end-of-day SaveData alarm, so atualizarHistorico can set a fresh one.
     */
    public void cancelarAtualizacoesHistoricoAntigas() {
        AlarmManager alarme = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, SaveData.class);
        PendingIntent aIntent = PendingIntent.getBroadcast(ctx, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarme.cancel(aIntent);
    }
}
