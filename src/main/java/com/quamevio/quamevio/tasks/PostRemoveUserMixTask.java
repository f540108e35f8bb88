/*
 * Asks the server to remove a mix from the active user's access, then cleans up local state.
 * getHttpEntity builds the remove request. parseResponse removes the mix id from the
 * comma-separated id lists kept in the database and preferences, and deletes the downloaded audio
 * file if there is one. It then returns the raw reply, and it does this cleanup on every reply it
 * is given, without looking at the reply's content.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PostRemoveUserMixTask extends StringVolleyTask<String> {

    private Context ctx;

    private RMRMix mix;

    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

    public PostRemoveUserMixTask(Context ctx, TaskListener<String> listener, RMRMix mix) {
        // 1 = POST
        super(1, ctx, listener);
        this.mix = mix;
        this.ctx = ctx;
    }

    @Override
    protected Map<String, String> getHttpEntity() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("download_source", "android");
        params.put("user_id", "" + mRMRDbHelper.getActiveUser(ctx.getContentResolver()).getUserId());
        params.put("mix_id", Integer.toString(mix.getMixId()));
        params.put("action", "remove");

        return params;
    }

    @Override
    protected String parseResponse(String response) {

        // The user record is read once, and both database id lists below come from this snapshot.
        RMRUser user = mRMRDbHelper.getActiveUser(ctx.getContentResolver());
        String userDownloadedMixes = user.getSubscriptionsDownloads();
        String userMixArrangement = RMRPreferences.getUserCustomSort(ctx);
        String mixAccessList = user.getMixAccess();

        // An empty string is skipped because split would give one empty entry. List.remove(Object)
        // drops only the first match, so "12,7,12" with mix 12 becomes "7,12".
        if (!userDownloadedMixes.equals("")) {
            ArrayList<String> mixIds = new ArrayList<String>(Arrays.asList(userDownloadedMixes
                    .split(",")));
            mixIds.remove(Integer.toString(mix.getMixId()));
            String newMixIds = TextUtils.join(",", mixIds);
            mRMRDbHelper.setUserDownloads(ctx.getContentResolver(), newMixIds);
        }

        // The same first-match removal is applied to the user's mix access list.
        if (!mixAccessList.equals("")) {
            ArrayList<String> mixAccessIds = new ArrayList<String>(Arrays.asList(mixAccessList
                    .split(",")));
            mixAccessIds.remove(Integer.toString(mix.getMixId()));
            String newMixAccess = TextUtils.join(",", mixAccessIds);
            mRMRDbHelper.setUserDownloads(ctx.getContentResolver(), newMixAccess);
        }

        // The custom sort order lives in preferences, not the database, and is trimmed the same
        // way.
        if (!userMixArrangement.equals("")) {
            ArrayList<String> mixIds = new ArrayList<String>(Arrays.asList(userMixArrangement
                    .split(",")));
            mixIds.remove(Integer.toString(mix.getMixId()));
            String newMixIds = TextUtils.join(",", mixIds);
            RMRPreferences.setUserCustomSort(ctx, newMixIds);
        }

        // The file is found by the last path part of the stream file name, inside the download
        // directory. The downloaded-mixes preference is rewritten only if the delete succeeds, so
        // a failed delete leaves the mix listed as downloaded.
        if (RMRUtils.userDownloadedMix(ctx, mix)) {
            if (new File(RMRUtils.getDownloadPath(ctx),
                    new File(mix.getMixStreamFile()).getName()).delete()) {
                String downloadedMixes = RMRPreferences.getDownloadedMixes(ctx);
                ArrayList<String> mixIds = new ArrayList<String>();
                ArrayList<String> downloadIds = new ArrayList<String>(Arrays.asList(downloadedMixes
                        .split(",")));
                // Unlike the removals above, this loop drops every entry equal to the mix id, not
                // just the first.
                for (String downloadId : downloadIds) {
                    try {
                        if (!downloadId.equals(Integer.toString(mix.getMixId()))) {
                            mixIds.add(downloadId);
                        }
                    } catch (NumberFormatException numberException) {
                        numberException.printStackTrace();
                    }
                }
                String newMixIds = TextUtils.join(",", mixIds);
                RMRPreferences.setDownloadedMixes(ctx, newMixIds);
            }
        }
        
        return response;
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.musicapp.example/2.9/mix_access?json=1";
    }

}
