/*
 * Loads one DJ's details off the main thread, preferring a downloaded <djId>_dj_info.xml in
 * internal storage. When no such file exists and the id is in Constants.djList, it falls back to a
 * bundled raw resource named dj<djId>. doInBackground returns the parsed RMRDj, or an empty RMRDj
 * on failure or an unknown id. onPreExecute and onPostExecute forward to the
 * GetDjProgressInterface, which receives the result on the UI thread.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quamevio.quamevio.Constants;
import com.quamevio.quamevio.interfaces.GetDjProgressInterface;
import com.quamevio.quamevio.models.RMRDj;
import com.quamevio.quamevio.parsers.XmlParser;
import com.quamevio.quamevio.utils.RMRUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class ParseDjXmlFile extends AsyncTask<Void, Void, RMRDj> {

    private int djId;
    private Context context;
    private GetDjProgressInterface progressInterface;

    private static final String LOG_TAG = ParseDjXmlFile.class.getSimpleName();

    public ParseDjXmlFile(Context context, GetDjProgressInterface progressInterface, int djId) {
        this.context = context;
        this.progressInterface = progressInterface;
        this.djId = djId;
    }

    @Override
    protected RMRDj doInBackground(Void... params) {
        RMRDj rmrDj = new RMRDj();
        // The file check comes first, so a stored file takes precedence over a bundled resource
        // with the same id.
        if (RMRUtils.djInfoExistsOnFs(context, Integer.toString(djId))) {
            InputStream input = null;

            try {
                input = new FileInputStream(new File(context.getFilesDir() + "/" + djId + "_dj_info.xml"));
                String s = RMRUtils.streamToString(input);
                Log.w(LOG_TAG, "ParseDjXmlFile file: " + s);
                // Only the first DJ in the file is used; an empty list throws
                // IndexOutOfBoundsException, caught below, leaving the empty RMRDj as the result.
                rmrDj = XmlParser.parseDjs(s).get(0);

                Log.e("Piping", "ParseDjXmlFile.doInBackground() rmrDj.toString(): " + rmrDj.toString());
            } catch (IndexOutOfBoundsException ioobe) {
                Log.e(LOG_TAG, "ParseDjXmlFile.doInBackground(): no DJ in file for id " + djId, ioobe);
            } catch (FileNotFoundException fnfe) {
                Log.e(LOG_TAG, "ParseDjXmlFile.doInBackground()", fnfe);
            } catch (XmlPullParserException xppe) {
                Log.e(LOG_TAG, "ParseDjXmlFile.doInBackground(): " + context.getFilesDir() + "/" + djId + "_dj_info.xml", xppe);
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "ParseDjXmlFile.doInBackground()", ioe);
            } finally {
                // Closes the file stream whichever branch above ran; a close failure is ignored.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } else if (Constants.djList.contains(Integer.toString(djId))) {
            // The resource is looked up by name at runtime, so every id listed in Constants.djList
            // needs a matching raw resource dj<djId>.
            int rID = context.getResources().getIdentifier("raw/dj"+djId, "xml", context.getPackageName());
            InputStream input = context.getResources().openRawResource(rID);
            // Reading the stream for the log consumes it, which is why it is closed and reopened
            // below before parseDj reads it from the start.
            String s2 = RMRUtils.streamToString(input);
            Log.w(LOG_TAG, "ParseDjXmlFile rawFile: " + s2);
            try {
                input.close();
                input = context.getResources().openRawResource(rID);
                rmrDj = XmlParser.parseDj(null, input);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } else {
            // Unknown ids return the empty RMRDj created at the top.
            Log.e(LOG_TAG, "ParseDjXmlFile.doInBackground(): newDjs does not contain DJ id " + djId);
        }

        return rmrDj;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressInterface.onPreExecute();
    }

    @Override
    protected void onPostExecute(RMRDj dj) {
        super.onPostExecute(dj);
        progressInterface.onPostExecute(dj);
    }
}
