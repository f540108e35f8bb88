/*
 * Reuses GetExistingMixesTask's request and narrows the parsed mix list to the ids named in a
 * comma-separated access string. With no access string, the whole parsed list is returned.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.parsers.XmlParser;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GetMyMixesTask extends GetExistingMixesTask {

    private String mixAccess;

    public GetMyMixesTask(Context ctx, TaskListener<List<RMRMix>> taskListener, String mixAccess) {
        super(ctx, null, taskListener);
        this.mixAccess = mixAccess;
    }

    @Override
    protected List<RMRMix> parseResponse(String resultObj) {
        // Stays empty if parseMixes throws.
        List<RMRMix> mixList = new ArrayList<>();
        try {
            mixList = XmlParser.parseMixes(resultObj);
            // Matching compares exact text: with mixAccess "12,40", mixes 12 and 40 are kept, but
            // "12, 40" keeps only 12, because " 40" is not trimmed. Output order follows the
            // parsed list, not the access string.
            if (this.mixAccess != null) {
                ArrayList<String> mixAccessList = new ArrayList<String>(Arrays.asList( mixAccess.split(",") ));
                List<RMRMix> searchMixesList = new ArrayList<>();

                for(RMRMix mix : mixList){
                    if (mixAccessList.contains(Integer.toString(mix.getMixId())))
                        searchMixesList.add(mix);
                }
                mixList = searchMixesList;
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mixList;
    }
}
