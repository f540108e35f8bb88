/*
 * Reads and writes the app's local data through a ContentResolver: users, mixes, DJs, tracks,
 * tags, play logs, the play queue and search suggestion history, with a few raw SQLite queries run
 * on the provider's database helper instead. Most reads build a where clause, step through the
 * cursor into model objects and close the cursor in a finally block, while the Cursor-returning
 * methods leave closing to the caller. Users share one piece of state, the is_logged_in flag:
 * setUserActive sets it, logout clears it on every row, and getActiveUser returns the first
 * flagged row. setUserProperties and setUserDownloads dereference that user, and the tag readers
 * and getLatestStations filter by its cohort ids, so those depend on a user being logged in first.
 * The play queue keeps its order by ascending _id, and each createMixQueue overload starts by
 * clearing it.
 */
package com.quamevio.quamevio.models;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.provider.RMRProvider;
import com.quamevio.quamevio.provider.QuameVio;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.SQLiteSelectBuilder;
import com.quamevio.quamevio.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class QuameVioDb {
	
	//instance
	private static final QuameVioDb instance = new QuameVioDb();

	
	//instance return
	public static QuameVioDb getInstance()
	{
		return instance;
	}

	
	//private default constructor
	private QuameVioDb()
	{
		
	}


	/**
	 * authenticate the user, return the local user id
	 * 
	 * @param resolver
	 * @param user
	 * @return int user_id
	 */
	public int authenticateUser(ContentResolver resolver, RMRUser user)
	{
		// A blank or whitespace-only username returns -1 before any query; a null username throws
		// here, since trim is called on it.
		if(user.getUsername().trim().equals(""))
			return -1;
		

		String where = "username = ?";
		String[] whereArgs = {user.getUsername()};


		Cursor cursor = null;
		try {
			// Only the username is matched; the first matching row's user_id is returned, and -1
			// is returned when no row matches or the cursor is null.
			cursor = resolver.query(QuameVio.Users.CONTENT_URI, null, where, whereArgs, null);
			
			if(cursor != null) 
				if(cursor.moveToFirst())
					return cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
		} finally {
			
			if(cursor != null)
				cursor.close();
		}
		
		return -1;
	}


	public void setUserProperties(ContentResolver resolver, ContentValues values)
	{
		// Precondition: a user must be logged in; otherwise getActiveUser returns null and
		// getUserId throws before the update runs.
		String where = "user_id=" + getActiveUser(resolver).getUserId();
		resolver.update(QuameVio.Users.CONTENT_URI, values, where, null);
	}
	
	
	public void addUser(ContentResolver resolver, RMRUser user)
	{
		ContentValues values = user.getContentValues();
		resolver.insert(QuameVio.Users.CONTENT_URI, values);
	}


	public void logout(ContentResolver resolver)
	{
		ContentValues values = new ContentValues();
		values.put("is_logged_in", 0);
		// A null where clause applies the update to every user row, so all users end up logged
		// out.
		resolver.update(QuameVio.Users.CONTENT_URI, values, null, null);
	}
	
	
	public RMRMix getMix(ContentResolver resolver, int mixId)
	{
		Cursor mixCursor = null;
		// Returns null when no row has this mix_id; the first row is used if there are several.
		String where = "mix_id = " + mixId;
		RMRMix mix = null;
		
		mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, null);
		
		try {
			if(mixCursor != null)
				if(mixCursor.moveToFirst())
					mix = new RMRMix(mixCursor);
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}
		
		return mix;
	}
	
	
	public RMRMix getMixByFile(ContentResolver resolver, String filename)
	{
		Cursor mixCursor = null;
		// Strips the extension and stream prefix so either file column can be matched by
		// substring; for example "stream_1234.mp3" becomes "1234" and the pattern "%1234%". The
		// replace calls remove these substrings wherever they occur, not only at the ends.
		filename = filename.trim().replace(".mp3","").replace("stream_", "").replace(".aac", "");
		String where = "mix_file LIKE ? OR mix_stream_file LIKE ?";
		String[] whereArgs = {"%" + filename + "%", "%" + filename + "%"};
		RMRMix mix = null;
		
		mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, whereArgs, null);
		
		try {
			// On a fresh cursor moveToNext moves to the first row, so only the first LIKE match is
			// turned into a mix; null is returned when nothing matches.
			if(mixCursor != null)
				if(mixCursor.moveToNext())
					mix = new RMRMix(mixCursor);
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}
		
		return mix;
	}
	
	
	public RMRDj getDj(ContentResolver resolver, int djId)
	{
		Cursor djCursor = null;
		String where = "dj_id = " + djId;
		RMRDj dj = null;
		
		djCursor = resolver.query(QuameVio.Djs.CONTENT_URI, null, where, null, null);
		
		try {
			// As in getMixByFile, moveToNext on a fresh cursor lands on the first row; the result
			// is null when no DJ has this id.
			if(djCursor != null)
				if(djCursor.moveToNext())
					dj = new RMRDj(djCursor);
		} finally {
			if(djCursor != null)
				djCursor.close();
		}
		
		return dj;
	}

	
	//add tracks
	public void addTrackListing(ContentResolver resolver, RMRMixTrackListing trackListing)
	{
		
		// The listing's own id is written as mix_id on every track row, one insert per track, with
		// no check for rows already stored.
		int mixId = trackListing.getId();
		
		for(RMRMixTrack track : trackListing.getRMRMixTracks())
		{
			ContentValues values = track.getContentValues();
			values.put("mix_id", mixId);
			resolver.insert(QuameVio.Tracks.CONTENT_URI, values);
		}
	}
	
	//add tags
	public void addMixTags(ContentResolver resolver, RMRMixTags mixTags)
	{
		
		// Same pattern as addTrackListing: each tag is inserted separately with the listing's mix
		// id stamped on it.
		int mixId = mixTags.getMixId();
		
		for(RMRMixTag tag : mixTags.getMixTags())
		{
			ContentValues values = tag.getContentValues();
			values.put("mix_id", mixId);
			resolver.insert(QuameVio.MixTags.CONTENT_URI, values);
		}
	}


	public void setUserActive(ContentResolver resolver, int userId)
	{

		//set user as logged in
		String where = "user_id = " + userId;
		
		ContentValues values = null;
		// Only this user's row is changed; other rows keep their flag, and getActiveUser returns
		// whichever flagged row the query yields first.
		values = new ContentValues();
		values.put("is_logged_in", 1);
		resolver.update(QuameVio.Users.CONTENT_URI, values, where, null);

	}

	public void setUserActive(ContentResolver resolver, String username)
	{

		//set user as logged in
		String where = "username = ?";
		String[] whereArgs = {username};
		
		ContentValues values = null;
		values = new ContentValues();
		values.put("is_logged_in", 1);
		// The username is bound as an argument; every row with that username gets the flag.
		resolver.update(QuameVio.Users.CONTENT_URI, values, where, whereArgs);

	}
	
	
	public void addMix(ContentResolver resolver, RMRMix mix)
	{
		ContentValues values = mix.contentValues();
		resolver.insert(QuameVio.Mixes.CONTENT_URI, values);
	}


	public RMRUser getActiveUser(ContentResolver resolver)
	{
		String where = "is_logged_in = 1";

		Cursor userCursor = null;
		RMRUser activeUser = null;
		try {
			userCursor = resolver.query(QuameVio.Users.CONTENT_URI, null, where, null, null);

			// Only the first row with is_logged_in = 1 is used; null means nobody is logged in or
			// the cursor was null.
			if(userCursor != null)
				if(userCursor.moveToFirst())
					activeUser = new RMRUser(userCursor);
				else
					activeUser = null;
		} finally {
			if(userCursor != null)
				userCursor.close();
		}

		return activeUser;
	}

	
	public String getNewMixIds(ContentResolver resolver, ArrayList<String> mixIds)
	{
		ArrayList<String> knownMixIds = new ArrayList<String>();
		Cursor mixCursor = null;
		String[] proj = {"mix_id"};

		try {
			mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, proj, null, null, null);

			if(mixCursor != null)
				if(mixCursor.moveToFirst())
				{
					do {
						// Ids are collected as decimal strings so they can be compared with the
						// caller's string list.
						knownMixIds.add(String.valueOf(mixCursor.getInt(mixCursor.getColumnIndexOrThrow("mix_id"))));
					} while (mixCursor.moveToNext());
				}
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}

		// Removes known ids from the caller's own list, so the argument is changed in place;
		// matching is by exact string, so "07" would not match a stored 7. Example: mixIds
		// ["5","9","12"] with stored 5 and 12 leaves ["9"] and returns "9"; if none are new the
		// result is "".
		mixIds.removeAll(knownMixIds);

		return TextUtils.join("|", mixIds);
	}


	public String getNewDjIds(ContentResolver resolver, ArrayList<String> djIds)
	{
		List<String> knownDjIds = new ArrayList<String>();
		Cursor djCursor = null;
		String[] proj = {"dj_id"};

		try {
			djCursor = resolver.query(QuameVio.Djs.CONTENT_URI, proj, null, null, null);

			if((djCursor != null) && (djCursor.moveToFirst()))
				do {
					knownDjIds.add(String.valueOf(djCursor.getInt(djCursor.getColumnIndexOrThrow("dj_id"))));
				} while (djCursor.moveToNext());
		} finally {
			if(djCursor != null)
				djCursor.close();
		}

		//trim to just the new djs
		djIds.removeAll(knownDjIds);

		// Same as getNewMixIds: djIds is trimmed in place and the new ids come back joined with
		// "|".
		return TextUtils.join("|", djIds);
	}
	

	public void addDj(ContentResolver resolver, RMRDj dj)
	{
		ContentValues values = dj.getContentValues();
		resolver.insert(QuameVio.Djs.CONTENT_URI, values);
	}


	public ArrayList<RMRMix> getAllMixes(ContentResolver resolver)
	{
		ArrayList<RMRMix> mixes = new ArrayList<RMRMix>();
		Cursor mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, null, null, null);

		try {
			if(mixCursor != null)
				if(mixCursor.moveToFirst())
					do {
						RMRMix mix = new RMRMix(mixCursor);
						mixes.add(mix);
					} while (mixCursor.moveToNext());
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}

		return mixes;
	}


	public ArrayList<RMRMix> getDjMixes(ContentResolver resolver, int djId)
	{
		ArrayList<RMRMix> mixes = new ArrayList<RMRMix>();
		// Returns every mix whose mix_dj_id equals djId, in the order the provider returns them;
		// the list is empty when none match.
		String where = "mix_dj_id = " + djId;

		Cursor mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, null);
		try {
			if(mixCursor != null)
				if(mixCursor.moveToFirst())
					do {
						RMRMix mix = new RMRMix(mixCursor);
						mixes.add(mix);
					} while (mixCursor.moveToNext());
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}

		return mixes;
	}


	public ArrayList<RMRMix> getMyMixes(ContentResolver resolver)
	{
		ArrayList<RMRMix> mixes = null;
		Map<Integer, RMRMix> mixList = new TreeMap<Integer, RMRMix>();
		RMRMix mix = null;

		//get current user
		RMRUser activeUser = getActiveUser(resolver);

		// With no logged-in user an empty list is returned rather than null.
		if(activeUser == null)
			return new ArrayList<RMRMix>();


		//get downloads string
		String subDowns = activeUser.getSubscriptionsDownloads();

		// Splitting on commas with surrounding whitespace gives each id's position in the user's
		// list; that position becomes the TreeMap key below.
		List<String> allMixesArray = Arrays.asList(subDowns.split("\\s*,\\s*"));

		String where = "mix_id IN(" + activeUser.getSubscriptionsDownloads() + ")";

		Cursor mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, null);

		try {
			if(mixCursor != null)
				if(mixCursor.moveToFirst())
					do {
						mix = new RMRMix(mixCursor);
						// Keying by position orders the mixes as listed in subscription_downloads,
						// whatever order the query returns. Example: "4, 10, 7" puts mix 4 at key
						// 0, 10 at 1 and 7 at 2.
						mixList.put(allMixesArray.indexOf(String.valueOf(mix.getMixId())), mix);
					} while (mixCursor.moveToNext());
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}

		//Now we have a list of mixes no Duplicates no empties
		Set<RMRMix> ss = new LinkedHashSet<RMRMix>(mixList.values());
		mixes = new ArrayList<RMRMix>(ss);

		// Reversing puts the last-listed id first; for "4, 10, 7" the result is 7, 10, 4.
		Collections.reverse(mixes);

		return mixes;
	}
	

	public ArrayList<RMRMix> getLatestStations(ContentResolver resolver)
	{
		ArrayList<RMRMix> mixes = new ArrayList<RMRMix>(10); //initial size holds the 10 stations collected
		
		RMRMix mix = null;
		int collectionCount = 0;

		// A substring match, so any tags text that contains "all" qualifies.
		String where = "tags LIKE '%all%'";
		// The limit rides on the sort-order string, so it takes effect only if the provider places
		// that string at the end of the SQL; up to 30 newest rows are fetched so that skipped
		// mixes still leave enough to fill 10.
		String sortBy = "mix_id DESC LIMIT 30";

		//get user
		RMRUser activeUser = getActiveUser(resolver);

		//cohort ids of the user
		String cohortIds = (activeUser != null) ? activeUser.getCohortIds() : "";

		//get list
		Cursor mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, sortBy);


		try {
			if(mixCursor != null)
				if(mixCursor.moveToFirst())
					do {
						mix = new RMRMix(mixCursor);

						//handle OTF: only shown to cohort 77
						if(getMixTags(resolver, mix.getMixId()).contains(new RMRMixTag("otf")) )
						{
							if(RMRUtils.valueInString(cohortIds, "77"))
							{
								collectionCount++;
								mixes.add(mix);
							}
						} else {
							collectionCount++;
							mixes.add(mix);
						}
					} while (mixCursor.moveToNext() && collectionCount < 10);
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}

		return mixes;
	}
	

	public ArrayList<RMRMix> getTopRatedStations(ContentResolver resolver)
	{
		ArrayList<RMRMix> mixes = new ArrayList<RMRMix>(10); //initial size holds the 10 stations queried
		
		RMRMix mix = null;

		String where = "tags LIKE '%all%' AND is_station = 1";
		// Up to 10 station mixes tagged "all", highest number_votes first.
		String sortBy = "number_votes DESC LIMIT 10";

		//get list
		Cursor mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, sortBy);

		try {
			if(mixCursor != null)
				if(mixCursor.moveToFirst())
					do {
						mix = new RMRMix(mixCursor);
						mixes.add(mix);
					} while (mixCursor.moveToNext());
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}

		return mixes;
	}
	

	public ArrayList<RMRMix> getHottestStations(ContentResolver resolver)
	{
		ArrayList<RMRMix> mixes = new ArrayList<RMRMix>(10); //initial size holds the 10 stations queried
		
		RMRMix mix = null;

		String where = "tags LIKE '%all%' AND is_station = 1";
		// Same filter as getTopRatedStations, ranked by mix_downloads instead.
		String sortBy = "mix_downloads DESC LIMIT 10";

		//get list
		Cursor mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, sortBy);

		try {
			if(mixCursor != null)
				if(mixCursor.moveToFirst())
					do {
						mix = new RMRMix(mixCursor);
						mixes.add(mix);
					} while (mixCursor.moveToNext());
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}

		return mixes;
	}


	public int setUserDownloads(ContentResolver resolver, String subDown)
	{
		String where = null;
		int affectedRows = 0;
		
		// The LinkedHashSet drops repeated ids while keeping first-seen order; for example "3, 5,3
		// ,8" is stored as "3,5,8". The returned count is the number of user rows updated.
		LinkedHashSet<String> mixes = new LinkedHashSet<String>(Arrays.asList(subDown.split("\\s*,\\s*")));

		where = "user_id=" + getActiveUser(resolver).getUserId();
		ContentValues values = new ContentValues();
		values.put("subscription_downloads", TextUtils.join(",", mixes));
		affectedRows = resolver.update(QuameVio.Users.CONTENT_URI, values, where, null);
		return affectedRows;
	}


	public ArrayList<RMRMixTrack> getMixTracks(ContentResolver resolver, int mixId)
	{
		ArrayList<RMRMixTrack> mixTracks = new ArrayList<RMRMixTrack>();
		// Returns every track row with this mix_id; the list is empty when none match.
		String where = "mix_id=" + mixId;

		Cursor mixTrackCursor = null;

		try {
			mixTrackCursor = resolver.query(QuameVio.Tracks.CONTENT_URI, null, where, null, null);

			//get cursor and finish
			if(mixTrackCursor != null)
				if(mixTrackCursor.moveToFirst())
					do {
						mixTracks.add(new RMRMixTrack(mixTrackCursor));
					} while(mixTrackCursor.moveToNext());
		} finally {
			if(mixTrackCursor != null)
				mixTrackCursor.close();
		}

		return mixTracks;
	}
	

	public Cursor getMatchingMixTitles(Context context, String searchTerm)
	{
		Cursor mixCursor = null;
		// Queries the database directly rather than through the ContentResolver, because the
		// statement joins two tables.
		SQLiteDatabase db = RMRProvider.DatabaseHelper.getDatabase(context);
		
		
		SQLiteSelectBuilder sqSelect = new SQLiteSelectBuilder();
		
		// Only a trailing wildcard is added, so the search is a prefix match: "deep" becomes
		// "deep%".
		searchTerm = searchTerm.trim() + "%";
		
		sqSelect.where("is_station = 1", false);
		sqSelect.like("tracks.trackartist", searchTerm, true);
		sqSelect.like("track_title", searchTerm, true);
		sqSelect.like("mix_dj", searchTerm, true);
		sqSelect.like("mix_title", searchTerm, true);
		sqSelect.like("mix_description", searchTerm, true);
		
		Log.e("QUERY" , sqSelect.toString());
		
		// The inner join drops mixes that have no tracks, and GROUP BY collapses the many track
		// rows of a mix into one row. The caller must close the returned cursor.
		mixCursor = db.rawQuery("SELECT * FROM mixes JOIN tracks ON mixes.mix_id = tracks.mix_id" +
								" WHERE (" + sqSelect.toString() + ") GROUP BY mixes.mix_id ORDER BY mix_title DESC;", null);
		
		return mixCursor;
	}
	

	public Cursor getFilteredMixes(ContentResolver resolver, String where, String sortBy, int count)
	{
		String query = null;
		Cursor mixCursor = null;
		
		// An empty sortBy falls back to newest first; a null sortBy throws at trim.
		sortBy = (sortBy.trim().equals("")) ? "mix_id DESC" : sortBy;

		// A count of 0 means no limit; for example sortBy "" with count 20 becomes "mix_id DESC
		// LIMIT 20".
		sortBy += ((count != 0) ? " LIMIT " + count : "");
		
		// This string is only logged; the actual query goes through the resolver with the same
		// where and sort values.
		query = "SELECT * FROM mixes WHERE " + where + " ORDER BY " + sortBy;

		Log.e("QUERY", query);
		
		mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, sortBy);

		if(mixCursor != null)
				return mixCursor;
		else
			return null;

	}

	public Cursor getSearchMatchingMixes(Context context, String query)
	{
		Cursor mixCursor = null;
		SQLiteDatabase db = RMRProvider.DatabaseHelper.getDatabase(context);
		
		// Runs the caller's SQL text exactly as given; the caller owns and must close the cursor.
		mixCursor = db.rawQuery(query, null);

		if(mixCursor != null)
				return mixCursor;
		else
			return null;

	}


	public Cursor getMixesIn(ContentResolver resolver, String mixIdString)
	{
		Cursor mixCursor = null;
		Map<Integer, RMRMix> mixList = new TreeMap<Integer, RMRMix>();

		String where = "mix_id IN(" + mixIdString.trim() + ")";		

		// The ids are pasted into the IN list, so mixIdString must be a comma-separated list of
		// numbers; rows come back unordered and the caller closes the cursor.
		mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, null);
			return mixCursor;
	}


	public ArrayList<RMRMix> getMixesIn(ContentResolver resolver, List<String> mixIds)
	{
		Map<Integer, RMRMix> mixList = new TreeMap<Integer, RMRMix>();
		String where = "mix_id IN(" + TextUtils.join(",", mixIds) + ")";

		Cursor mixCursor = null;
		RMRMix mix = null;

		try {
			mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, null);

			if(mixCursor != null)
				if(mixCursor.moveToFirst())
					do {
						mix = new RMRMix(mixCursor);
						// Non-station mixes are dropped, and each kept mix is keyed by its
						// position in mixIds, so the result follows the caller's order. Example:
						// ids ["8","3"] give mix 8 then mix 3, provided both are stations.
						if(mix.isStation()) //only add if the mix is a station
							mixList.put(mixIds.indexOf(String.valueOf(mix.getMixId())), mix);
					} while (mixCursor.moveToNext());
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}

		return new ArrayList<RMRMix>(mixList.values());
	}


	public void updateRating(ContentResolver resolver, RMRRating rating)
	{
		String where = "mix_id = " + rating.getMixId();
		// The rating's content values are written onto the mix row with the same mix_id.
		resolver.update(QuameVio.Mixes.CONTENT_URI, rating.getContentValues(), where, null);

	}


	public ArrayList<PlayDataLog> getMixLogBatch(ContentResolver resolver)
	{
		ArrayList<PlayDataLog> dataLogs = new ArrayList<PlayDataLog>();
		String where = "mix_id > 0";

		// Every log with a positive mix_id, oldest first, as one batch.
		Cursor dataLogCursor = resolver.query(QuameVio.MixLogs.CONTENT_URI, null, where, null, "_id ASC");

		try {
			if(dataLogCursor != null)
				if(dataLogCursor.moveToFirst())
					do {
						dataLogs.add(new PlayDataLog(dataLogCursor));
					} while (dataLogCursor.moveToNext());
		} finally {
			if(dataLogCursor != null)
				dataLogCursor.close();
		}

		return dataLogs;
	}


	public PlayDataLog getCurrentMixLog(ContentResolver resolver)
	{
		String where = "end_position = 0";

		// Takes the newest log whose end_position is still 0, or null when there is none.
		Cursor dataLogCursor = resolver.query(QuameVio.MixLogs.CONTENT_URI, null, where, null, "_id DESC");

		PlayDataLog dataLog = null;

		try {
			if(dataLogCursor != null)
				if(dataLogCursor.moveToFirst())
					dataLog = new PlayDataLog(dataLogCursor);
		} finally {
			if(dataLogCursor != null)
				dataLogCursor.close();
		}

		return dataLog;
	}


	public void removeMixLog(ContentResolver resolver, PlayDataLog playDataLog)
	{
		String where = "_id = " + playDataLog.getId();
		// Deletes by the log's _id, so it must be a log that was read back from storage or
		// inserted by addMixLog.
		resolver.delete(QuameVio.MixLogs.CONTENT_URI, where, null);
	}


	public long addMixLog(ContentResolver resolver, PlayDataLog playDataLog)
	{
		// The id is parsed from the last path segment of the URI returned by insert.
		return ContentUris.parseId(resolver.insert(QuameVio.MixLogs.CONTENT_URI, playDataLog.getContentValues()));
	}


	public void updateMixLog(ContentResolver resolver, PlayDataLog playDataLog)
	{
		String where = "_id = " + playDataLog.getId();
		resolver.update(QuameVio.MixLogs.CONTENT_URI, playDataLog.getContentValues(), where, null);

	}



	/*
     *
     * Player Queue Functions
     *
     */

    public List<Integer> getPlayQueue(ContentResolver resolver) {
		List<Integer> queue = new ArrayList<Integer>();
		Cursor cursor = this.getPlayQueue(resolver, -1);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Mix ids come back in insertion order, since getPlayQueue sorts by _id
					// ascending.
					queue.add(cursor.getInt(cursor.getColumnIndexOrThrow("mix_id")));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return queue;
	}

	public Cursor getPlayQueue(ContentResolver resolver, int mix_id) {
		// A negative mix_id means no filter, which selects the whole queue; the caller closes the
		// cursor.
		String where = (mix_id >= 0) ? "mix_id = " + mix_id : null;
		return resolver.query(QuameVio.PlayQueue.CONTENT_URI, null, where, null, "_id ASC");
	}

	public RMRMix peekPlayQueue(ContentResolver resolver) {
		Cursor cursor = this.getPlayQueue(resolver, -1);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				// The head of the queue is resolved to a full mix; getMix returns null if that mix
				// row is missing.
				return this.getMix(resolver, cursor.getInt(cursor.getColumnIndexOrThrow("mix_id")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// An empty queue yields a new empty RMRMix rather than null.
		return new RMRMix();
	}

	public void clearPlayQueue(ContentResolver resolver) {
		// A mix id of -1 makes removeFromPlayQueue delete every queue row.
		this.removeFromPlayQueue(resolver, -1);
	}

	public void createMixQueue(ContentResolver resolver, Cursor mixes, int position) {
		this.clearPlayQueue(resolver);
		List<RMRMix> mix_list = new ArrayList<RMRMix>();
		if(mixes != null && mixes.moveToFirst()) {
			do {
				// Every row of the given cursor is read from its first row; the cursor is not
				// closed here, so it stays the caller's to close.
				mix_list.add(new RMRMix(mixes));
			} while(mixes.moveToNext());
		}
		this.createMixQueue(resolver, mix_list, position);
	}

	public void createMixQueue(ContentResolver resolver, String[] mix_ids) {
		this.clearPlayQueue(resolver);
		ContentValues values = new ContentValues();
		for(String mix_id : mix_ids) {
			// Ids that are not numeric are skipped; only mix_id is set, and the one ContentValues
			// is reused with its value replaced before each insert.
			if(StringUtil.isNumeric(mix_id)) {
				values.put("mix_id",Integer.parseInt(mix_id));
				resolver.insert(QuameVio.PlayQueue.CONTENT_URI, values);
			}
		}
	}
	
	public void appendToPlayQueue(ContentResolver resolver, RMRMix mix) {
		ContentValues values = new ContentValues();
		values.put("mix_id",mix.getMixId());
		values.put("play_count", 0);
		// The mix is added at the end of the queue with a play_count of 0.
		resolver.insert(QuameVio.PlayQueue.CONTENT_URI, values);
	}

	public void createMixQueue(ContentResolver resolver, List<RMRMix> mixes, int position) {
		this.clearPlayQueue(resolver);
	    // Lists longer than 40 are cut to a window around position, from position-20 up to but not
	    // including position+20, clamped to the list bounds. Example: 100 mixes at position 50
	    // give indexes 30 to 69 (40 mixes); at position 5 they give 0 to 24; lists of 40 or fewer
	    // are queued whole.
	    List<RMRMix> mix_queue = (mixes.size() > 40) ? mixes.subList(Math.max(position - 20,0),Math.min(position + 20,mixes.size())) : mixes;
		ContentValues values = new ContentValues();
	
		for(RMRMix mix : mix_queue) {
			// Both keys are overwritten on each pass, so reusing the ContentValues still inserts
			// the current mix.
			values.put("mix_id",mix.getMixId());
			values.put("play_count", 0);
			resolver.insert(QuameVio.PlayQueue.CONTENT_URI, values);
		}
	}

	public void removeFromPlayQueue(ContentResolver resolver, int mix_id) {
		// A negative mix_id leaves where null, which deletes every queue row.
		String where = (mix_id >= 0) ? "mix_id = " + mix_id : null;
		resolver.delete(QuameVio.PlayQueue.CONTENT_URI, where, null);
	}

	
	public ArrayList<String> getAllTagsFromTagType(ContentResolver resolver, String tagType)
	{
		Set<String> tags = new LinkedHashSet<String>();
		String[] cols = {"tag"};
		String where = "tag_type like ?";
		// tag_type is matched as a substring, and the LinkedHashSet keeps each distinct tag once,
		// in first-seen order.
		String[] whereArgs = {"%" + tagType + "%"};

		Cursor tagCursor = resolver.query(QuameVio.MixTags.CONTENT_URI, cols, where, whereArgs, null);

		try {
			if(tagCursor != null)
				if(tagCursor.moveToFirst())
					do {
						tags.add(tagCursor.getString(tagCursor.getColumnIndexOrThrow("tag")));
					} while (tagCursor.moveToNext());
		} finally {
			if(tagCursor != null)
				tagCursor.close();
		}

		return new ArrayList<String>(tags);
	}


	public ArrayList<String> getAllGenres(Context context)
	{
		Set<String> tags = new LinkedHashSet<String>();
		SQLiteDatabase db = RMRProvider.DatabaseHelper.getDatabase(context);
		// Counts the mixes per genre tag so the most-used genres come first; only the tag names
		// are returned.
		String query = "SELECT COUNT(mix_id) AS mix_count,tag FROM mix_tags" + 
						" WHERE tag_type like '%genre%'" +
						" GROUP BY tag ORDER BY mix_count DESC;";
		Cursor tagCursor = db.rawQuery(query, null);

		try {
			if(tagCursor != null)
				if(tagCursor.moveToFirst())
					do {
						tags.add(tagCursor.getString(tagCursor.getColumnIndexOrThrow("tag")));
					} while (tagCursor.moveToNext());
		} finally {
			if(tagCursor != null)
				tagCursor.close();
		}

		return new ArrayList<String>(tags);
	}


	public ArrayList<RMRMixTag> getMixTags(ContentResolver resolver, int mixId)
	{
		Set<RMRMixTag> tags = new HashSet<RMRMixTag>();
		String where = "mix_id = " + mixId;
		String tagType = null;

		// Every tag row of this mix is read; the active user is then fetched once for the whole
		// loop.
		Cursor tagCursor = resolver.query(QuameVio.MixTags.CONTENT_URI, null, where, null, null);

		//get user
		RMRUser activeUser = getActiveUser(resolver);

		try {
			if(tagCursor != null)
				if(tagCursor.moveToFirst())
					do {
						// Column position 3 is read as the tag type, so this depends on the
						// MixTags column order returned by a null projection.
						tagType = tagCursor.getString(3);

						//cohort 93 gets every tag type
						if(activeUser != null && RMRUtils.valueInString(activeUser.getCohortIds(), "93"))
						{
							tags.add(new RMRMixTag(tagCursor));
						} else { //others skip DJ and length tags
							if(!tagType.equals("DJ") && !tagType.equals("length"))
							{
								tags.add(new RMRMixTag(tagCursor));
							}
						}

					} while (tagCursor.moveToNext());
		} finally {
			if(tagCursor != null)
				tagCursor.close();
		}

		// The HashSet drops tags that RMRMixTag's equals treats as the same and does not keep row
		// order.
		ArrayList<RMRMixTag> tagsList = new ArrayList<RMRMixTag>(tags.size());
		tagsList.addAll(tags);

		return tagsList;
	}


	public Set<Integer> getMixIdsWithTags(ContentResolver resolver, String tagsText)
	{
		Set<Integer> mixIds = new LinkedHashSet<Integer>();

		String[] proj = {"mix_id"};

		// Splitting trims whitespace around commas, and one "?" is added per tag; for example
		// "run, gym" gives "tag IN (?,?)" bound to "run" and "gym". Empty text still yields one
		// placeholder, bound to "".
		String[] mTags = tagsText.split("\\s*,\\s*");

		StringBuilder tagsIn = new StringBuilder();

		for (int i = 0; i < mTags.length; i++) {
			tagsIn.append("?");
			if (i < mTags.length - 1) {
				tagsIn.append(",");
			}
		}

		String where = "tag IN (" + tagsIn.toString() + ")";
		String sortBy = "_id DESC";
		Cursor mixIdsCursor = resolver.query(QuameVio.MixTags.CONTENT_URI, proj, where, mTags, sortBy);

		try {
			if(mixIdsCursor != null)
				if(mixIdsCursor.moveToFirst())
					do {
						// Rows arrive with the newest tag row first, and the LinkedHashSet keeps
						// each mix id once, at its first position.
						mixIds.add(mixIdsCursor.getInt(mixIdsCursor.getColumnIndexOrThrow("mix_id")));
					} while (mixIdsCursor.moveToNext());
		} finally {
			if(mixIdsCursor != null)
				mixIdsCursor.close();
		}

		return mixIds;
	}


	public ArrayList<RMRMix> getMixesWithTags(ContentResolver resolver, String tagsText)
	{
		// The ids are copied to a list so each mix's index gives its rank in the result.
		List<Integer> mixIds = new ArrayList<Integer>(getMixIdsWithTags(resolver, tagsText));
		Map<Integer, RMRMix> mixes = new TreeMap<Integer, RMRMix>();

		String where = "mix_id IN(" + TextUtils.join(",", mixIds) + ")";
		RMRMix mix = null;
		Cursor mixCursor = resolver.query(QuameVio.Mixes.CONTENT_URI, null, where, null, null);

		try {
			if(mixCursor != null)
				if(mixCursor.moveToFirst())
					do {
						mix = new RMRMix(mixCursor);
						// Non-station mixes are dropped; the rest are keyed by their position in
						// mixIds, so the result keeps the newest-tagged-first order.
						if(mix.isStation())
							mixes.put(mixIds.indexOf(mix.getMixId()), mix);
					} while (mixCursor.moveToNext());
		} finally {
			if(mixCursor != null)
				mixCursor.close();
		}

		return new ArrayList<RMRMix>(mixes.values());
	}
	

	public Set<String> getMixTagText(ContentResolver resolver, int mixId)
	{
		// Applies the same cohort and tag-type filter as getMixTags, but returns plain tag
		// strings; this one looks up tag_type by column name.
		Set<String> tags = new HashSet<String>();
		String[] cols = {"tag", "tag_type"};
		String where = "mix_id = " + mixId;
		String tagType = null;

		Cursor tagCursor = resolver.query(QuameVio.MixTags.CONTENT_URI, cols, where, null, null);

		//get user
		RMRUser activeUser = getActiveUser(resolver);

		try {
			if(tagCursor != null)
				if(tagCursor.moveToFirst())
					do {
						tagType = tagCursor.getString(tagCursor.getColumnIndexOrThrow("tag_type"));

						//cohort 93 gets every tag type
						if(activeUser != null && RMRUtils.valueInString(activeUser.getCohortIds(), "93"))
						{
							tags.add(tagCursor.getString(tagCursor.getColumnIndexOrThrow("tag")));
						} else { //others skip length and DJ tags
							if(!tagType.equals("length") && !tagType.equals("DJ")) 
							{
								tags.add(tagCursor.getString(tagCursor.getColumnIndexOrThrow("tag")));
							}
						}

					} while (tagCursor.moveToNext());
		} finally {
			if(tagCursor != null)
				tagCursor.close();
		}

		return tags;
	}


	public List<RMRActivityTag> getHomeMixTags(Context context)
	{
		List<RMRActivityTag> tags = new ArrayList<RMRActivityTag>();
		RMRActivityTag tag = null;

		String[] mixTags = {"5K", "Cooldown", "Elliptical", "Group-Fitness", "Marathon", "Walking", "Warmup",
				"Weight-Lifting"};
		int[] iconIds = {R.drawable.icon_activity_5k, R.drawable.icon_activity_cool_down,
				R.drawable.icon_activity_elliptical, R.drawable.icon_activity_group_fitness,
				R.drawable.icon_activity_marathon, R.drawable.icon_activity_walking, R.drawable.icon_activity_warm_up,
				R.drawable.icon_activity_weights};

		// The two arrays are parallel, and the bound of 8 must match both lengths; these tags are
		// fixed in code and never read from the database.
		for(int i=0; i<8; i++)
		{
			tag = new RMRActivityTag();

			tag.setTag(mixTags[i]);
			tag.setImage(ContextCompat.getDrawable(context, iconIds[i]));

			tags.add(tag);
		}

		return tags;

	}


	public Cursor getSuggestionHistory(ContentResolver resolver, String partialTerm)
	{
		String where = null;
		String[] whereArgs = null;

		// Only terms longer than two characters filter the history; for example "ru" returns every
		// suggestion, while "run" matches "%run%".
		if(partialTerm != null && partialTerm.length() > 2)
		{
			where = "suggestion_text LIKE ?";
			whereArgs = new String[] {"%" + partialTerm + "%"};
		}

		return resolver.query(QuameVio.SuggestionHistory.CONTENT_URI, null, where, whereArgs, null);
	}


	public void saveRecentQuery(ContentResolver resolver, String term)
	{
		ContentValues suggestionValue = new ContentValues();
		suggestionValue.put("suggestion_text", term);
		// Each call inserts a new row; nothing here checks whether the term is already stored.
		resolver.insert(QuameVio.SuggestionHistory.CONTENT_URI, suggestionValue);
	}


}
