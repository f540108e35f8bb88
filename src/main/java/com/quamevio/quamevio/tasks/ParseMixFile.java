/*
 * Loads one mix in the background. It reads a cached <mixId>_info.xml from internal storage when
 * the id is in the stored new-mixes list, else a bundled raw resource mix<mixId> when the id is in
 * Constants.mixList. The cached file is the one GetMixInfoTask writes. The GetMixProgressInterface
 * is told before work starts and receives the mix afterwards on the UI thread.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevio.quamevio.Constants;
import com.quamevio.quamevio.interfaces.GetMixProgressInterface;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.parsers.XmlParser;
import com.quamevio.quamevio.preferences.RMRPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ParseMixFile extends AsyncTask<Void, Void, RMRMix> {

    private GetMixProgressInterface progressInterface;
    private String mixId;
    private Context context;

    public ParseMixFile(Context ctx, GetMixProgressInterface progressInterface, String mixId){
        this.context = ctx;
        this.progressInterface = progressInterface;
        this.mixId = mixId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressInterface.onPreExecute();
    }

    @Override
    protected RMRMix doInBackground(Void... params) {
        RMRMix mix = new RMRMix();

        // Splits on commas, absorbing surrounding whitespace: "12, 40 ,7" gives ["12","40","7"],
        // so contains below matches the exact id text.
        List<String> newMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getNewMixes(context).split("\\s*,\\s*")));

        // mixId must be a decimal integer or parseInt throws. Setting it first means an id found
        // in neither list, or a failed parse, still yields a mix carrying its id.
        mix.setMixId(Integer.parseInt(mixId));

        // The new-mixes list is checked first, so a downloaded file wins over a bundled resource.
        if (newMixes.contains(mixId)) {
            try {
                InputStream input = new FileInputStream(new File(context.getFilesDir() + "/" + mixId + "_info.xml"));
                // On success the parser's object replaces the placeholder mix entirely.
                mix = XmlParser.parseMix(null, input);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (Constants.mixList.contains(mixId)) {
            int rID = context.getResources().getIdentifier("raw/mix"+mixId, "xml", context.getPackageName());
            InputStream input = context.getResources().openRawResource(rID);

            try {
                mix = XmlParser.parseMix(null, input);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mix;
    }

    @Override
    protected void onPostExecute(RMRMix mix) {
        super.onPostExecute(mix);
        progressInterface.onPostExecute(mix);
    }
}
