/*
 * Builds a mix query from the filter settings saved in preferences, runs it on a background thread
 * and passes the resulting Cursor to the listener. The recommended, hottest, BPM, explicit and tag
 * filters are gathered into one where clause. With a search term, that clause is combined with
 * text matches on DJ, track artist, track title, mix title and description in a raw joined query,
 * ranked by which field matched. Without a term, the clause is limited to stations and sent with
 * the saved order and limit.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quamevio.quamevio.interfaces.GetMixesProgressInterface;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.SQLiteSelectBuilder;

public class QueryMixes extends AsyncTask<Void, Void, Cursor> {

    private Context ctx;

    private GetMixesProgressInterface progressInterface;

    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

    public QueryMixes(Context ctx, GetMixesProgressInterface progressInterface) {
        this.ctx = ctx;
        this.progressInterface = progressInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressInterface.onPreExecute();
    }

    @Override
    protected Cursor doInBackground(Void... blank) {

        SQLiteSelectBuilder whereBuilder = new SQLiteSelectBuilder();
        // Saved BPM filters are indices into this array; for example, a saved "1,3" selects
        // "120-129" and "140-149".
        String[] bpmClasses = {"-120", "120-129", "130-139", "140-149", "150-159", "160+", "Builds", "Varies"};

        // Check for recommended filter setting
        String recommendedFilter = RMRPreferences.getRecommendedMixes(ctx);
        if (RMRPreferences.getFilterRecommended(ctx)) {
            whereBuilder.in("mixes.mix_id", recommendedFilter, false);
        }

        // Check for hottest filter setting
        String hottestFilter = RMRPreferences.getHottestMixes(ctx);
        if (RMRPreferences.getFilterHottest(ctx)) {
            whereBuilder.in("mixes.mix_id", hottestFilter, false);
        }

        // Check for Bpm filter setting
        String bpmString = RMRPreferences.getSearchBpm(ctx);
        String[] bpmFilters = bpmString.split(",");
        // Splitting an empty preference gives a single empty element, so the first entry is
        // checked to skip the BPM filter when nothing is saved.
        if (bpmFilters.length > 0 && !bpmFilters[0].equals("")) {
            for (int i = 0; i < bpmFilters.length; i++) {
                if (i == 0) {
                    whereBuilder.like("mix_bpm_class",
                            bpmClasses[Integer.parseInt(bpmFilters[i])], false);
                } else {
                    whereBuilder.like("mix_bpm_class",
                            bpmClasses[Integer.parseInt(bpmFilters[i])], true);
                }
            }
        }

        // Check for allow explicit settings
        if (!RMRPreferences.getAllowExplicit(ctx)) {
            whereBuilder.where("explicitlyrics!=1", false);
        }

        // Check for Tags filter string
        if (!RMRPreferences.getSearchTags(ctx).equals("")) {
            whereBuilder.in("mixes.mix_id", TextUtils.join(",",
                    mRMRDbHelper.getMixIdsWithTags(ctx.getContentResolver(),
                            RMRPreferences.getSearchTags(ctx))),
                    false);
        }

        // The order and limit are used only by the non-search branch below.
        String orderBy = RMRPreferences.getOrderBy(ctx);
        int limit = RMRPreferences.getLimit(ctx);
        String textFilter = RMRPreferences.getSearchTerm(ctx);
        SQLiteSelectBuilder textSearchFilter = new SQLiteSelectBuilder();

        if (!textFilter.trim().equals("")) {
            // Single quotes are doubled because the term is pasted into SQL text literals below.
            // The % on each side lets LIKE match the term anywhere, so rock becomes %rock%.
            String query = "%" + textFilter.trim().replaceAll("'", "''") + "%";
            if (!whereBuilder.toString().equals("")) {
                textSearchFilter.like(whereBuilder.toString(), false);
            }

            textSearchFilter.like("mix_dj", query, true);
            textSearchFilter.like("tracks.trackartist", query, true);
            textSearchFilter.like("track_title", query, true);
            textSearchFilter.like("mix_title", query, true);
            textSearchFilter.like("mix_description", query, true);

            // Tracks are joined so track fields can be searched, and GROUP BY keeps one row per
            // mix. The CASE ranks each row by its first matching field, so a mix whose DJ matches
            // sorts before one that matches only on title.
            final String querySelect = "SELECT * FROM mixes JOIN tracks ON " +
                    "mixes.mix_id = tracks.mix_id WHERE (" + textSearchFilter.toString() +
                    ") GROUP BY mixes.mix_id " + "ORDER BY CASE " +
                    "WHEN mix_dj LIKE '" + query + "' THEN 1  " +
                    "WHEN tracks.trackartist LIKE '" + query + "' THEN 2  " +
                    "WHEN track_title LIKE '" + query + "' THEN 3  " +
                    "WHEN mix_title LIKE '" + query + "' THEN 4  " +
                    "WHEN mix_description LIKE '" + query + "' THEN 5 END ";

            return mRMRDbHelper.getSearchMatchingMixes(ctx, querySelect);
        } else {
            // The station condition is added only here, so text searches are not limited to
            // stations.
            whereBuilder.where("is_station = 1", false);
            return mRMRDbHelper.getFilteredMixes(ctx.getContentResolver(),
                    whereBuilder.toString(), orderBy, limit);
        }
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        progressInterface.onPostExecute(cursor);
    }
}
