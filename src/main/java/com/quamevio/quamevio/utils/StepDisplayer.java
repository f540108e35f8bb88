/*
 * Counts steps reported through onStep while tracking is enabled, pushes each new count to
 * registered listeners, and saves counts to a text file with one comma-separated row per mix id.
 * Each write appends the current count to that mix's row, so a row becomes a series of snapshots.
 * The inner TimerTask writes only while tracking is on. enableNewFile must come before the first
 * write, since until then fileName is null and the path ends in null.txt.
 */
package com.quamevio.quamevio.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quamevio.quamevio.interfaces.StepListener;
import com.quamevio.quamevio.preferences.RMRPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

public class StepDisplayer implements StepListener {

    public interface Listener {
        void stepsChanged(int value);

        void passValue();
    }

    /**
     * Running step total; setSteps sets it, onStep increments it and writeToFile saves it.
     */
    private int mCount = 0;
    private boolean mixIsPlaying = false;
    private int mixId = 0;
    private String fileName;
    private boolean newFile = false;
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();
    private Context context;

    public StepDisplayer(Context context) {
        this.context = context;
        notifyListener();
    }

    public void setSteps(int steps) {
        mCount = steps;
        notifyListener();
    }

    public void setMixId(int id) {
        this.mixId = id;
    }

    public void enableNewFile() {
        this.newFile = true;
    }

    public void enableStepTrack() {
        this.mixIsPlaying = true;
    }

    public void disableStepTrack() {
        this.mixIsPlaying = false;
    }

    @Override
    public void onStep() {
        // Steps arriving while tracking is disabled are dropped without changing the count or
        // notifying listeners.
        if (mixIsPlaying) {
            mCount++;
            notifyListener();
        }
    }


    @Override
    public void passValue() {

    }

    public void addListener(Listener l) {
        mListeners.add(l);
    }

    public void notifyListener() {
        for (Listener listener : mListeners) {
            listener.stepsChanged(mCount);
        }
    }

    class storeStepsOnFile extends TimerTask {
        @Override
        public void run() {
            if (mixIsPlaying) {
                writeToFile();
            }
        }
    }

    public void writeToFile() {
        ArrayList<String> lines = new ArrayList<>();
        File root;
        // Prefers the app's external files directory when storage is mounted, otherwise the
        // internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        } else root = context.getFilesDir();
        // A timestamp name is made once per enableNewFile call, and later writes reuse it, so one
        // session stays in one file.
        if (newFile) {
            fileName = new SimpleDateFormat("yyyy_MM_dd-hh_mm_ss", Locale.ENGLISH).format(new Date());
            newFile = false;
        }
        File file = new File(root + "/" + fileName + ".txt");
        try {
            if (root.canWrite()) {
                if (file.exists()) {
                    boolean found = false;
                    FileReader fileReader = new FileReader(file);
                    BufferedReader in = new BufferedReader(fileReader);
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Rows are matched by the mix id followed by a comma, so id 7 matches
                        // "7,42,10" but not "17,42,10"; with mCount 15 that row becomes
                        // "7,42,10,15".
                        if (line.startsWith(mixId + ",")) {
                            line += "," + mCount;
                            found = true;
                        }
                        lines.add(line);
                    }
                    // A mix with no row yet gets a new last row of mix id, user id and count.
                    if (!found) {
                        line = mixId + "," + RMRPreferences.getUserId(context) + "," + mCount;
                        lines.add(line);
                    }
                    fileReader.close();
                    in.close();
                } else {
                    String line = mixId + "," + RMRPreferences.getUserId(context) + "," + mCount;
                    lines.add(line);
                }
                // FileWriter without append replaces the file, so every row read above must be in
                // lines to survive.
                FileWriter filewriter = new FileWriter(file);
                BufferedWriter out = new BufferedWriter(filewriter);
                try {
                    for (String s : lines) {
                        out.write(s);
                        out.newLine();
                    }
                    out.flush();
                } finally {
                    out.close();
                }
            } else {
                Log.e("TAG", "Failed to write steps info already exists ");
            }
        } catch (IOException e) {
            // Read and write failures are only logged, and the caller gets no signal.
            Log.e("TAG", "Could not write file " + e.getMessage());
        }
    }
}
