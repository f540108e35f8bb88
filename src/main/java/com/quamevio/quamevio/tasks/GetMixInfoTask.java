/*
 * Fetches one mix's details by GET from the mix_info_newtable endpoint and turns the XML reply
 * into an RMRMix. The raw XML is also cached in internal storage as <mixId>_info.xml, the file
 * that ParseMixFile and ParseMixesXmlFiles read back later. getRequestUrl supplies the address and
 * parseResponse does the conversion and caching.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.parsers.XmlParser;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class GetMixInfoTask extends StringVolleyTask<RMRMix> {

    private int mixId;
    private Context ctx;

    public GetMixInfoTask(Context ctx, TaskListener<RMRMix> taskListener, int mixId) {
        super(Request.Method.GET, ctx, taskListener);
        this.mixId = mixId;
        this.ctx = ctx;
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.service.example/2.0/mix_info_newtable?mix_id=" + mixId;
    }

    @Override
    protected RMRMix parseResponse(String resultObj) {
        // Fallback: if parsing throws, this empty mix is returned instead of null.
        RMRMix mix = new RMRMix();
        try {
            mix = XmlParser.parseMix(resultObj, null);

            File root = ctx.getFilesDir();

            File file = new File(root + "/", mixId + "_info.xml");

            // An existing cache file is never overwritten, and nothing is written when the files
            // directory is not writable.
            if (root.canWrite() && !file.exists()) {
                FileWriter filewriter = new FileWriter(file);
                BufferedWriter out = new BufferedWriter(filewriter);
                // The flag tracks whether the write finished; if write or close throws, the stream
                // is closed quietly and the partial file deleted, so no truncated XML is left to
                // be read later. The IOException still reaches the outer catch, and the already
                // parsed mix is returned.
                boolean written = false;
                try {
                    out.write(resultObj);
                    out.close();
                    written = true;
                } finally {
                    if (!written) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                        file.delete();
                    }
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mix;
    }
}
