/*
 * Turns a stream of steps-per-minute estimates, each paired with an acceleration standard
 * deviation, into a step count, a current bpm and a playback speed adjustment. newStepsPerMinute
 * is the entry point and does nothing unless startCounting has run; it queues plausible samples,
 * and once two are queued or three seconds pass it calls updateBpm, which drains the queue through
 * calculateSpm and, in beat mode 2 with a known mix bpm, sends a percentage rate to
 * RMRPlaybackService. Every counted sample also appends a CSV row to recordBuilder, which
 * sendJSONData converts into a JSON array, posts for the current mix and then clears.
 */
package com.quamevio.quamevio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.RMRPlaybackService;
import com.quamevio.quamevio.tasks.PostSendData;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joda.time.DateTime;
import org.json.JSONException;

public class RMRStepAlgorithm {
    private Context context;
    private RMRMix rmrMix;

    /**
     * Time of the last bpm update; it starts at 0, so the first counted sample with fewer than two
     * queued values already takes the three-second fallback.
     */
    private long lastUpdateTime;
    private long startTime;
    private float currentSpm;
    private float lastBPM;
    private boolean isMyBeatSteps;
    private StringBuilder recordBuilder;
    private long elapsedTime;
    private File outputFile;
    boolean isCounting;
    /**
     * Step count as of the last bpm update, copied from numberOfSteps in updateBpm; this is the
     * value written to the records.
     */
    int totalSteps;
    private int numberOfSteps;
    private Deque<Double> spmHistoryQueue;
    private double spmTotal;
    float mixBpm;

    public RMRStepAlgorithm(Context context) {
        this.context = context;
        startTime = DateTime.now().getMillis();
        setBpm(0);
        numberOfSteps = 0;
        spmHistoryQueue = new ArrayDeque<>();
        recordBuilder = new StringBuilder();
    }

    public void startCounting() {
        if (!isCounting) {
            isCounting = true;
            startTime = DateTime.now().getMillis();
        }
    }

    public void stopCounting() {
        numberOfSteps = 0;
        isCounting = false;
        startTime = 0;
        elapsedTime = 0;
    }

    public void pauseCounting() {
        isCounting = false;
    }

    /**
     * Acts only when the mix changes, and takes the first space-separated token of its bpm text,
     * so "128 BPM" sets a mix bpm of 128; a mix without a steady bpm keeps the previous mix bpm.
     */
    public void setCurrentMix(RMRMix rmrMix) {
        if (this.rmrMix == null || !rmrMix.equals(this.rmrMix)) {
            this.rmrMix = rmrMix;
            if (StringUtil.isNotEmpty(rmrMix.getMixBpm()) && RMRUtils.hasSteadyBpm(this.rmrMix)) {
                float mixBpm = Float.parseFloat(this.rmrMix.getMixBpm().split(" ")[0]);
                setMixBpm(mixBpm);
            }
        }
    }

    public void setMixBpm(float mixBpm) {
        this.mixBpm = mixBpm;
        setBpm(mixBpm);
    }

    public void newStepsPerMinute(double newSpm, double std) {
        if (!isCounting()) {
            return;
        }

        if (newSpm > 0 && movementDetected(std)) {
            // Values strictly between 110 and 200 are queued as they are; anything else is treated
            // as a half-rate reading and doubled.
            if (newSpm > 110 && newSpm < 200) {
                spmHistoryQueue.addFirst(newSpm);
            } else {
                // For example 65 becomes 130 and is kept only when currentSpm lies within 125 to
                // 135; while currentSpm is still 0, every doubled value is dropped.
                double doubledSpm = newSpm * 2;
                // If the spm difference between the one that was just calculated and the currentSpm is too big, we get rid of it
                if (Math.abs(doubledSpm - currentSpm) <= 5) {
                    spmHistoryQueue.addFirst(doubledSpm);
                }
            }
            // The raw value feeds the step count whether or not it was queued; each sample adds
            // newSpm/60 steps, so a running total of 150 gives ceil(2.5) = 3 steps.
            spmTotal += newSpm;
            numberOfSteps = (int) Math.ceil(spmTotal/60);
        }

        long myBeatTime = (DateTime.now().getMillis() - lastUpdateTime);

        // If there are at least 2 values queued, update the bpm
        if (spmHistoryQueue.size() >= 2) {
            lastUpdateTime = DateTime.now().getMillis();
            updateBpm();

        // If nothing was updated for 3 seconds, update the bpm with the mix bpm
        } else if (myBeatTime >= 3000) {
            // With a mix bpm of 0 this pushes 0.0, which calculateSpm ignores, so the previous spm
            // is reused.
            spmHistoryQueue.addFirst((double) mixBpm);
            lastUpdateTime = DateTime.now().getMillis();
            updateBpm();
        }

        // CSV record metrics
        appendRecord(String.valueOf(((DateTime.now().getMillis() - startTime)/1000)) + "," + newSpm + "," + getTotalSteps() + "," + std + "," + getBpm());
    }

    public void updateElapsedTime() {
        elapsedTime++;
    }

    /**
     * Update the bpm by calculating the average spm since the last check.
     */
    private void updateBpm() {
        if (spmHistoryQueue.size() == 0) {
            return;
        }
        // The bpm from before this update enters the scale, so the new bpm lands halfway between
        // it and the averaged spm.
        float bpm = getBpm();
        totalSteps = numberOfSteps;

        float average = calculateSpm();

        if (average > 0) {
            currentSpm = average;
            if (isMyBeatSteps && mixBpm > 0) {
                // Scale the playback speed by the ratio of the averaged steps and current bpm to the mix bpm
                float scale = (bpm + average)/(2 * mixBpm);

                // With mix bpm 120: previous bpm 120 and average 132 give 252/240 = 1.05, so bpm
                // 126 and a 5 percent rate; an average of 216 gives 1.4, clamped to 1.3 and bpm
                // 156.
                if (scale > 1.3f) {
                    bpm = mixBpm * 1.3f;
                    scale = 1.3f;
                }
                else if (scale < 0.9f) {
                    // Below 0.9 the rate and bpm stay unchanged, though the queue has already been
                    // drained and currentSpm updated.
                    return;
                }
                else {
                    bpm = mixBpm * scale;
                }

                float percentageSpeedAdjustment = ((scale - 1) * 100);

                setRate(percentageSpeedAdjustment);
            }
            setBpm(bpm);
        }
    }

    /**
     * Stores the playback speed adjustment and sends it to the playback service.
     * @param percentage the speed adjustment in percent
     */
    private void setRate(float percentage) {
        // The rate is saved as a preference and also sent as an integer truncated toward zero, so
        // 5.9 percent reaches the service as 5.
        RMRPreferences.setBpmSetting(context, percentage);
        Intent intent = new Intent(context, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.UPDATE_BPM");
        intent.putExtra("bpmPercentage", (int) percentage);

        // From API 26 a background start needs startForegroundService, after which the service has
        // to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Calculates the average of all the spm values that sit in the history queue
     * If there are no steps in the queue, the last calculated spm will be returned
     * @return The calculated spm, or the last spm if there are no steps.
     */
    private float calculateSpm() {
        float average = currentSpm;

        if (spmHistoryQueue.size() != 0) {
            double total = 0;
            int numberOfSteps = 0;
            // Drains the whole queue, so every average covers only the values queued since the
            // previous update; for example 130 and 126 average to 128.
            while (!spmHistoryQueue.isEmpty()) {
                numberOfSteps++;
                total += spmHistoryQueue.removeFirst();
            }

            if (total > 0) {
                average = (float) total/numberOfSteps;
            }
        }

        return average;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void sendJSONData() {
        PostSendData task = new PostSendData(context, new TaskListener<String>() {
            @Override
            public void onTaskFailure(Exception error) {
            }

            @Override
            public void onTaskSuccess(String json) throws IOException, JSONException {
            }

            @Override
            public void onTaskCancelled() {
            }
        });

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");

        // Rows are rebuilt from the CSV records and only those with at least five fields become
        // objects; values are inserted unquoted, as recorded.
        String[] rows =  recordBuilder.toString().split("\\r?\\n");
        int counter = 0;
        for (String row : rows) {
            String[] split = row.split(",");
            if (split.length > 4) {
                stringBuilder.append("{ ");
                stringBuilder.append("\"Time\" : ");
                stringBuilder.append(split[0]);
                stringBuilder.append(",");
                stringBuilder.append(" \"Raw Algorithm SPM\" : ");
                stringBuilder.append(split[1]);
                stringBuilder.append(",");
                stringBuilder.append(" \"Total Steps\" : ");
                stringBuilder.append(split[2]);
                stringBuilder.append(",");
                stringBuilder.append(" \"Acceleration Stand Deviation\" : ");
                stringBuilder.append(split[3]);
                stringBuilder.append(",");
                stringBuilder.append(" \"Mix BPM\" : ");
                stringBuilder.append(split[4]);
                stringBuilder.append(" }");
                if (++counter < rows.length) {
                    stringBuilder.append(" , ");
                }
            }
        }

        stringBuilder.append("]");
        String json = stringBuilder.toString();
        task.setJsonString(json);
        // Without a current mix nothing is posted, yet the records are cleared below either way.
        if (rmrMix != null) {
            task.setMixId(rmrMix.getMixId());
            task.execute();
        }
        recordBuilder = new StringBuilder();
    }

    public boolean isCounting() {
        return isCounting;
    }

    public void appendRecord(String record) {
        recordBuilder.append(record);
        recordBuilder.append("\n");
    }

    public void writeToFile(String text) {
        try {
            // Creates the file if needed and replaces its contents, since the stream is not opened
            // in append mode.
            if (outputFile.exists() || outputFile.createNewFile()) {
                FileOutputStream f = new FileOutputStream(outputFile);
                PrintWriter pw = new PrintWriter(f);
                pw.println(text);
                pw.flush();
                pw.close();
                f.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(getClass().getSimpleName(),
                    "File not found. Is WRITE_EXTERNAL_STORAGE permission allowed?");
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public boolean movementDetected(double std) {
        return std >= ConfigParams.MOVEMENT_DETECTION_THRESH;
    }

    private void emailFile() {
        File fileLoc = getOutputFile();

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});

        //attachment
        if (fileLoc.exists() && fileLoc.canRead()) {
            email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileLoc));
        } else {
            Toast.makeText(context, "Attachment Error", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent emailIntent = Intent.createChooser(email, "Send file to email....");
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(emailIntent);
    }

    public RMRMix getCurrentMix() {
        return rmrMix == null ? new RMRMix() : rmrMix;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public float getSpm() {
        return currentSpm;
    }

    public float getBpm() {
        return lastBPM;
    }

    public void setBpm(float newBpm) {
        lastBPM = newBpm;
    }

    public void setMyBeatMode(int newBeatMode) {
        // Only mode 2 enables speed scaling in updateBpm.
        isMyBeatSteps = newBeatMode == 2;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }
}
