/*
 * Loads several mixes in the background from a list of ids. Each id is read from its cached
 * <id>_info.xml when it is listed among the stored new mixes, else from a bundled raw resource
 * mix<id> when it is in Constants.mixList. Output order follows mixesIds. Ids found in neither
 * list, or whose parse fails, are left out rather than added empty. Progress and the final list go
 * through GetMixesProgressInterface.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevio.quamevio.Constants;
import com.quamevio.quamevio.interfaces.GetMixesProgressInterface;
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

public class ParseMixesXmlFiles extends AsyncTask<Void,Void, ArrayList<RMRMix>> {

    private GetMixesProgressInterface progressInterface;
    private List<String> mixesIds;
    private Context ctx;

    public ParseMixesXmlFiles(Context ctx, GetMixesProgressInterface progressInterface, List<String> mixesIds){
        this.progressInterface = progressInterface;
        this.mixesIds = mixesIds;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressInterface.onPreExecute();
    }

    @Override
    protected ArrayList<RMRMix> doInBackground(Void... params) {
        ArrayList<RMRMix> mixesList = new ArrayList<>();

        for(String s : mixesIds){
            RMRMix mix = new RMRMix();

            // The stored new-mixes string is reread and split for every id, with the same
            // whitespace-tolerant comma split as ParseMixFile.
            List<String> newMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getNewMixes(ctx).split("\\s*,\\s*")));

            // Each id must be a decimal integer; parseInt throws NumberFormatException otherwise,
            // and none of the catches here cover it.
            mix.setMixId(Integer.parseInt(s));

            if (newMixes.contains(s)) {
                InputStream input = null;
                try {
                    input = new FileInputStream(new File(ctx.getFilesDir() + "/" + s + "_info.xml"));
                    mix = XmlParser.parseMix(null, input);
                    // Added only after a successful parse, so a missing or malformed file
                    // contributes no entry.
                    mixesList.add(mix);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the file stream on every path through this branch; close errors are
                    // ignored.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            } else if (Constants.mixList.contains(s)) {
                int rID = ctx.getResources().getIdentifier("raw/mix"+s, "xml", ctx.getPackageName());
                InputStream input = ctx.getResources().openRawResource(rID);

                try {
                    mix = XmlParser.parseMix(null, input);
                    // Same rule as the file branch: a resource that fails to parse adds nothing.
                    mixesList.add(mix);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mixesList;
    }

    @Override
    protected void onPostExecute(ArrayList<RMRMix> mixes) {
        super.onPostExecute(mixes);
        progressInterface.onPostExecute(mixes);
    }


}
