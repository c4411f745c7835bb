/*
 * Writes text to a file under the "log" directory relative to the working directory, flushing
 * after each write. The single-argument constructor creates the directory first and tries once;
 * the columns constructor retries creation up to three times. If the writer cannot be opened it
 * stays null and the null checks in the write methods skip output. closeLogFile closes it.
 */
package com.taltavik.debug;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogFile {
    private File file;
    private BufferedWriter writer;
    private FileWriter fileWriter;
    public static String DELIMITER = ",";
    private static File parent = new File("log");

    public static String NEW_LINE = System.getProperty("line.separator");
    /**
     * Expected field count for the varargs write; only set by the columns constructor.
     */
    String[] columns;

    boolean blockDeallocation = false;

    /**
     * Creates the log directory if needed and makes a single attempt.
     */
    public LogFile(String file) {
        // FileWriter(File) without append truncates an existing file, so each LogFile starts the
        // file empty.
        this.file = new File("log/" + file);
        this.file.getParentFile().mkdirs();
        try {
            this.file.createNewFile();

        } catch (IOException e) {
            Debug.print("Cant Create file " + file);
            e.printStackTrace();

        }
        try {
            fileWriter = new FileWriter(this.file.getAbsoluteFile());
        } catch (IOException e) {
            Debug.print("Cant Create fileWriter " + file);
            e.printStackTrace();
        }
        if (fileWriter != null) {
            writer = new BufferedWriter(fileWriter);
        }
    }

    public LogFile(String file, String[] columns) {
        this.file = new File("log/" + file);
        // Success sets the counter to -2 to end the loop; each failure creates the log directory
        // and decrements it, giving at most three attempts.
        int attemps = 3;

        // retry creation, creating the log directory after a failure
        do {
            try {
                this.file.createNewFile();
                attemps = -2;

            } catch (IOException e) {
                parent.mkdirs();
                attemps--;
                Debug.print("Cant Create file " + file);
                e.printStackTrace();

            }
        } while (attemps > 0);

        try {
            fileWriter = new FileWriter(this.file.getAbsoluteFile());
        } catch (IOException e) {
            Debug.print("Cant Create fileWriter " + file);
            e.printStackTrace();
        }
        if (fileWriter != null) {
            writer = new BufferedWriter(fileWriter);
        }
        this.columns = columns;
    }

    public static void _deallocateStatic() {
        parent = null;
    }

    /**
     * The flag prevents re-entry while references are dropped; this does not close the writer, and
     * closeLogFile afterwards finds it null and returns.
     */
    public void _deallocateClass() {
        if (blockDeallocation == true) {
            return;
        }
        blockDeallocation = true;

        this.file = null;
        this.writer = null;
        this.fileWriter = null;

        blockDeallocation = false;
    }

    /**
     * Requires the columns constructor and one value per column; e.g. columns {"t","x"} and data
     * "5","9" write "5,9" plus the line separator, and nothing is written when Debug.takeLog is
     * false or the counts differ.
     */
    public void write(String... data) {
        if (Debug.takeLog == false) {
            return;
        }
        if (columns.length != data.length) {
            Debug.print("Parameter mismatch");
            return;
        }
        String text = data[0];
        for (int i = 1; i < data.length; i++) {
            text += DELIMITER + data[i];
        }
        text += NEW_LINE;
        if (writer == null) {
            return;
        }
        try {
            writer.write(text);
            writer.flush();
        } catch (IOException e) {
            Debug.print("Unable To Write in File  " + this.file.getAbsolutePath());
            e.printStackTrace();
        }
    }

    /**
     * Writes data as given, without delimiter, newline or the takeLog check.
     */
    public void write(String data) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(data);
            writer.flush();
        } catch (IOException e) {
            Debug.print("Unable To Write in File  " + this.file.getAbsolutePath());
            e.printStackTrace();
        }
    }

    public void closeLogFile() {
        if (writer == null) {
            return;
        }
        try {
            // Closing the BufferedWriter also closes the underlying FileWriter.
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

}
