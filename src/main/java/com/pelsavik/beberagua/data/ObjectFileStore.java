/*
 * Keeps Java-serialized objects in an app-private file whose name is given at construction.
 * readEntries and saveEntry treat the file as a sequence of DailyRecord objects, writeObject and
 * readObject store or read one object, and readLines reads it as text. Each call opens and closes
 * its own streams, reusing the stream fields. Errors are printed or ignored and end as an empty
 * list or null, never as an exception to the caller.
 */
package com.pelsavik.beberagua.data;

import android.content.Context;

import com.pelsavik.beberagua.model.DailyRecord;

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

public class ObjectFileStore {

    private String fileName;
    private FileOutputStream output;
    private ObjectOutputStream objectOutput;
    private FileInputStream input;
    private ObjectInputStream objectInput;
    private BufferedReader reader;
    private Context context;

    public ObjectFileStore(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * A missing file throws FileNotFoundException from openFileInput, which the outer catch
     * absorbs, giving an empty list.
     */
    public ArrayList<DailyRecord> readEntries() {
        ArrayList<DailyRecord> entries = new ArrayList<>();

        try {
            input = context.openFileInput(fileName);
            try {
                objectInput = new ObjectInputStream(input);
                Object obj = null;

                // Reads until a null object or the end of the stream (EOFException)
                do {
                    // At the end of the file this throws EOFException, an IOException. It is
                    // caught below, and the records read so far are returned.
                    obj = objectInput.readObject();

                    if (obj != null) {
                        entries.add((DailyRecord) obj);
                    }
                } while (obj != null);

                objectInput.close();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // the usual end of stream skips the close above
                input.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return entries;
    }

    /**
     * Reads the whole file, replaces the record with the same day id or adds the new one, then
     * rewrites every record.
     */
    public void saveEntry(DailyRecord entry) {
        ArrayList<DailyRecord> entries = readEntries();
        boolean changed = false;
        boolean replaced = false;

        if (entries.size() != 0) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getDayId() == entry.getDayId()) {
                    entries.set(i, entry);
                    replaced = true;
                    break;
                } else if (!replaced && i == entries.size() - 1) {
                    entries.add(entry);
                    changed = true;
                }
            }

            if(changed) {
                Collections.sort(entries, new Comparator<DailyRecord>() {
                    @Override
                    public int compare(DailyRecord e1, DailyRecord e2) {
                        // Sorts ascending by day id, so the file stays in day order.
                        return e1.getDayId() < e2.getDayId() ? -1 : 1;
                    }
                });
            }
        } else {
            entries.add(entry);
        }


        try {
            // MODE_PRIVATE replaces the previous contents instead of appending.
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {

                objectOutput = new ObjectOutputStream(output);
                int i = 0;

                for (i = 0; i < entries.size(); i++) {
                    objectOutput.writeObject(entries.get(i));
                }


                objectOutput.flush();
                objectOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the file with this single object; failures are silently ignored.
     */
    public void writeObject(Object obj) {
        try {
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                objectOutput = new ObjectOutputStream(output);
                objectOutput.writeObject(obj);

                objectOutput.flush();
                objectOutput.close();
            } catch (IOException e) {
            } finally {
                output.close();
            }
        } catch (IOException e) {
        }

    }

    public void delete() {
        context.deleteFile(fileName);
    }

    /**
     * Returns only the first object in the file, or null when the file is missing or cannot be
     * read.
     */
    public Object readObject() {
        Object obj = null;

        try {
            input = context.openFileInput(fileName);

            try {
                objectInput = new ObjectInputStream(input);
                try {
                    obj = objectInput.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    objectInput.close();
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                input.close();
            }

        } catch (IOException e) {
        }

        return obj;
    }

    /**
     * Stops as soon as the reader reports no buffered or ready input; a missing file gives an
     * empty list.
     */
    public ArrayList<String> readLines() {

        ArrayList<String> lines = new ArrayList<>();

        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
            try {

                while (reader.ready()) {
                    String line = reader.readLine();
                    lines.add(line);
                }
                reader.close();
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e) {
        }

        return lines;
    }

}
