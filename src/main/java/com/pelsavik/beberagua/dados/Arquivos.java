/*
 * Reads and writes one app-private file named at construction, in three formats: newline-separated
 * strings (armazenarDados, obterDados), a single serialized object
 * (armazenarDadosDoDiaEPreferencias, obterDadosDoDiaEPreferencias), and a sequence of serialized
 * Anual records kept one per year and sorted by year (novoArmazenarDados, consultarDados,
 * atualizarDado). Every write opens the file with MODE_PRIVATE and so replaces its whole content.
 * The Anual writers first load the current records through consultarDados, change them in memory
 * and then write all of them back. I/O errors are caught inside each method, so callers get an
 * empty list, null or an unwritten file instead of an exception.
 */
package com.pelsavik.beberagua.dados;

import android.content.Context;

import com.pelsavik.beberagua.basicos.Anual;
import com.pelsavik.beberagua.basicos.Diaria;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Arquivos {
    /**
     * Used for openFileInput, openFileOutput and deleteFile, all of which resolve filename inside
     * the app's private files directory.
     */
    private Context context;
    private String filename;
    /**
     * The stream fields are reassigned by each call and only hold the stream of the most recent
     * read or write, so two calls running at once on one instance would share them.
     */
    private FileOutputStream fos;
    private BufferedReader inputReader;
    private FileInputStream fileInput;
    private FileOutputStream fileOutput;
    private ObjectOutputStream objOutput;
    private ObjectInputStream objInput;

    /**
     * Inicia a classe.
     *
     * @param context  Context onde será usado
     * @param filename nome do arquivo a ser trabalhado
     */
    public Arquivos(Context context, String filename) {
        this.context = context;
        this.filename = filename;
    }

    /**
     * Armazena as informações passadas no arquivo.
     *
     * @param novo ArrayList de string com as informações a serem armazenadas
     */
    public void armazenarDados(ArrayList<String> novo) {
        try {
            // MODE_PRIVATE truncates any earlier content, so the list passed in becomes the whole
            // file; if the file cannot be opened nothing is written.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {

                System.out.println((novo.size()));
                for (int i = 0; i < novo.size(); i++) {
                    System.out.println(novo.get(i));
                    // Each entry ends with a newline so obterDados can read it back as one line;
                    // an entry holding its own newline would come back as two.
                    fos.write(("" + novo.get(i) + "\n").getBytes());
                }
                fos.close();
            } catch (IOException e) {
            }

        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Carrega as informações do arquivo.
     *
     * @return ArrayLis de String com as informações do arquivo
     */
    public ArrayList<String> obterDados() {
        ArrayList<String> dados = new ArrayList<String>();
        try {
            // A missing file is caught below and yields an empty list.
            inputReader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
            try {
                // Reads while the reader reports input is available, one line per entry written by
                // armazenarDados.
                while (inputReader.ready()) {
                    dados.add(inputReader.readLine());
                }
                inputReader.close();
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e) {
        }
        return dados;
    }

    /**
     * Deleta o arquivo atual.
     */
    public void delete() {
        context.deleteFile(filename);
    }

    /**
     * Armazena o objeto serializado no arquivo.
     *
     * @param novo objeto a ser armazenado
     */
    public void armazenarDadosDoDiaEPreferencias(Object novo) {
        try {
            fileOutput = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {

                // The object and everything it references must be Serializable, or writeObject
                // throws; that exception is swallowed and the already truncated file then holds no
                // object.
                objOutput = new ObjectOutputStream(fileOutput);

                objOutput.writeObject(novo);
                objOutput.flush();
                objOutput.close();

            } catch (IOException e) {
            }

        } catch (FileNotFoundException e) {
        }
    }

    public Object obterDadosDoDiaEPreferencias() {
        // Stays null when the file is missing, unreadable or holds an unknown class;
        // Database.onCreate relies on that null to skip inserting a day.
        Object out = null;
        try {
            fileInput = context.openFileInput(filename);
            try {

                objInput = new ObjectInputStream(fileInput);
                Object ob = null;

                try {
                    ob = objInput.readObject();
                    if (ob != null) {
                        out = ob;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                objInput.close();

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }
        } catch (FileNotFoundException e) {
        }
        return out;
    }

    /**
     * Armazena informações do ano em lista de objetos serializados
     *
     * @param dado informações do ano a serem armazenadas
     */
    public void novoArmazenarDados(Anual dado) {
        // Loads every stored year first, because the file is rewritten from scratch below.
        ArrayList<Anual> dados = consultarDados();
        if (dados.size() == 0) {
            dados.add(dado);
        } else {
            boolean anoExiste = false;
            boolean reorganizar = false;
            // Replaces the record of the same year in place, or appends when the last index is
            // reached without a match. Example: stored years 1 and 2 plus year 3 appends at index
            // 1; the loop then reaches the new element at index 2, matches it against itself and
            // stops.
            for (int i = 0; i < dados.size(); i++) {
                if (dados.get(i).getAno() == dado.getAno()) {
                    dados.set(i, dado);
                    anoExiste = true;
                    // Setting i to the size ends the loop once the year has been replaced.
                    i = dados.size();
                } else if (!anoExiste) {
                    if (i == (dados.size() - 1)) {
                        dados.add(dado);
                        reorganizar = true;
                    }
                }
            }

            if (reorganizar) {
                // Only needed after an append, since a replacement keeps the existing order; sorts
                // by ascending year, so stored 1, 3 plus 2 gives 1, 2, 3.
                Collections.sort(dados, new Comparator<Anual>() {
                    @Override
                    public int compare(Anual lhs, Anual rhs) {
                        return lhs.getAno() < rhs.getAno() ? -1 : 1;
                    }
                });
            }
        }


        try {
            fileOutput = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {

                objOutput = new ObjectOutputStream(fileOutput);

                // Records are written back to back in one stream with no count, so consultarDados
                // reads until the stream ends.
                for (int i = 0; i < dados.size(); i++) {
                    objOutput.writeObject(dados.get(i));
                }
                objOutput.flush();
                objOutput.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consulta informações do arquivo com objetos serializados.
     *
     * @return ArrayList com as informações do ano
     */
    public ArrayList<Anual> consultarDados() {
        ArrayList<Anual> dados = new ArrayList<Anual>();
        try {
            fileInput = context.openFileInput(filename);
            try {

                // If the file is missing, openFileInput throws before this block and the outer
                // catch returns an empty list.
                objInput = new ObjectInputStream(fileInput);
                Object ob;

                // readObject only returns null if a null was written; at the end of the stream it
                // throws, which ends the loop and keeps the records already read.
                do {
                    ob = objInput.readObject();
                    if (ob != null) {
                        dados.add((Anual) ob);
                    }
                } while (ob != null);
                objInput.close();

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // the usual end of stream skips the close above
                fileInput.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return dados;
    }

    /**
     * Atualiza as informações no arquivo.
     */
    public void atualizarDado(Anual dado) {
        // Unlike novoArmazenarDados, the new record is written only where a stored record has the
        // same year; if none matches, the file is rewritten with the old records unchanged.
        ArrayList<Anual> dados = consultarDados();
        try {
            fileOutput = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {

                objOutput = new ObjectOutputStream(fileOutput);

                for (int i = 0; i < dados.size(); i++) {
                    if (dados.get(i).getAno() == dado.getAno()) {
                        objOutput.writeObject(dado);
                    } else {
                        objOutput.writeObject(dados.get(i));
                    }
                }
                objOutput.flush();
                objOutput.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the two days fall on the same calendar date.
     */
    public boolean isSameDay(Diaria dia1, Diaria dia2) {
        // The comparison is left to Diaria.isMesmoDia, called on the first day with the second
        // day's calendar.
        return dia1.isMesmoDia(dia2.getData());
    }

}
