/*
 * Content provider over a local SQLite file, quamevio.db, exposing nine tables through fixed URI
 * paths under one authority. A static UriMatcher turns each path into an integer code, and query,
 * getType, insert, delete and update each switch on that code to pick a table name or reject the
 * URI. The nested DatabaseHelper creates the tables and then fills them by running bundled raw SQL
 * scripts one line at a time. Each time the provider starts, it opens the database, which creates
 * or upgrades it if needed, and then re-runs the delete script. Every write notifies the
 * ContentResolver, and query cursors watch their URI so observers can reload.
 */
package com.quamevio.quamevio.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.utils.RMRUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Each CRUD method repeats the same nine-way switch, so a new table needs a matcher code and a
 * case in all five of them, or calls for its URI end in IllegalArgumentException.
 */
public class RMRProvider extends ContentProvider {

	/**
	 * Public so DatabaseHelper.getDatabase can find the same file through Context.getDatabasePath
	 * without going through the helper.
	 */
	public static final String DATABASE_NAME = "quamevio.db";
	/**
	 * When this value is higher than the version stored in the file, SQLiteOpenHelper calls
	 * onUpgrade, which drops tables and rebuilds them from the scripts. For example, a file at
	 * version 9 is rebuilt the first time version 10 opens it.
	 */
	private static final int DATABASE_VERSION = 10;

	/**
	 * Set only in onCreate. Every CRUD method reads it, so they rely on the framework calling
	 * onCreate before any of them.
	 */
	private DatabaseHelper mRMRHelper;
	/**
	 * Built once in the static block below and shared by all instances. A URI that matches no path
	 * returns UriMatcher.NO_MATCH (-1), and that reaches the default branch of every switch.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Codes returned by uriMatcher. Each is used only to pick a table name, so their values just
	 * need to differ from each other and from NO_MATCH.
	 */
	private static final int USERS = 1;
	private static final int MIXES = 2;
	private static final int DJS = 3;
	private static final int TRACKS = 4;
	private static final int COMMENTS = 5;
	private static final int MIX_LOGS = 6;
	private static final int PLAY_QUEUE = 7;
	private static final int MIX_TAGS = 8;
	private static final int SUGGESTION_HISTORY = 9;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.quamevio.quamevio.provider.RMRProvider",
				"users", USERS);
		uriMatcher.addURI("com.quamevio.quamevio.provider.RMRProvider",
				"mixes", MIXES);
		uriMatcher.addURI("com.quamevio.quamevio.provider.RMRProvider",
				"djs", DJS);
		uriMatcher.addURI("com.quamevio.quamevio.provider.RMRProvider",
				"tracks", TRACKS);
		uriMatcher.addURI("com.quamevio.quamevio.provider.RMRProvider",
				"comments", COMMENTS);
		uriMatcher.addURI("com.quamevio.quamevio.provider.RMRProvider",
				"mix_logs", MIX_LOGS);
		uriMatcher.addURI("com.quamevio.quamevio.provider.RMRProvider",
				"play_queue", PLAY_QUEUE);
		uriMatcher.addURI("com.quamevio.quamevio.provider.RMRProvider",
				"mix_tags", MIX_TAGS);
		uriMatcher.addURI("com.quamevio.quamevio.provider.RMRProvider",
				"suggestion_history", SUGGESTION_HISTORY);
	}

	private static final HashMap<String, String> sUsersProjectionMap;
	private static final HashMap<String, String> sMixesProjectionMap;
	private static final HashMap<String, String> sDjsProjectionMap;
	private static final HashMap<String, String> sTracksProjectionMap;
	private static final HashMap<String, String> sCommentsProjectionMap;
	private static final HashMap<String, String> sMixLogsProjectionMap;
	private static final HashMap<String, String> sPlayQueueProjectionMap;
	private static final HashMap<String, String> sMixTagsProjectionMap;
	private static final HashMap<String, String> sSuggestionHistoryProjectionMap;

	static {
        // Column projection map for the users table
        sUsersProjectionMap = new HashMap<String, String>();
        sUsersProjectionMap.put("_id", "_id");
        sUsersProjectionMap.put("user_id", "user_id");
        sUsersProjectionMap.put("username", "username");
        sUsersProjectionMap.put("first_name", "first_name");
        sUsersProjectionMap.put("last_name", "last_name");
        sUsersProjectionMap.put("email", "email");
        sUsersProjectionMap.put("Gender", "Gender");
        sUsersProjectionMap.put("register_date", "register_date");
        sUsersProjectionMap.put("last_visit_date", "last_visit_date");
        sUsersProjectionMap.put("subscription_id", "subscription_id");
        sUsersProjectionMap.put("payment_type", "payment_type");
        sUsersProjectionMap.put("expire_date", "expire_date");
        sUsersProjectionMap.put("sub_months", "sub_months");
        sUsersProjectionMap.put("prepaid_months", "prepaid_months");
        sUsersProjectionMap.put("start_date", "start_date");
        sUsersProjectionMap.put("mix_access", "mix_access");
        sUsersProjectionMap.put("subscription_downloads",
        		"subscription_downloads");
        sUsersProjectionMap.put("cohorts", "cohorts");
        sUsersProjectionMap.put("is_logged_in", "is_logged_in");
        
        // Column projection map for the mixes table
        sMixesProjectionMap = new HashMap<String, String>();
        sMixesProjectionMap.put("_id", "_id");
        sMixesProjectionMap.put("mix_id", "mix_id");
        sMixesProjectionMap.put("mix_title", "mix_title");
        sMixesProjectionMap.put("mix_file", "mix_file");
        sMixesProjectionMap.put("mix_stream_file", "mix_stream_file");
        sMixesProjectionMap.put("mix_art", "mix_art");
        sMixesProjectionMap.put("mix_art_hires", "mix_art_hires");
        sMixesProjectionMap.put("mix_genres", "mix_genres");
        sMixesProjectionMap.put("mix_dj_id", "mix_dj_id");
        sMixesProjectionMap.put("mix_dj", "mix_dj");
        sMixesProjectionMap.put("mix_bpm", "mix_bpm");
        sMixesProjectionMap.put("mix_bpm_class", "mix_bpm_class");
        sMixesProjectionMap.put("mix_length", "mix_length");
        sMixesProjectionMap.put("mix_length_class", "mix_length_class");
        sMixesProjectionMap.put("technical_mix_length",
        		"technical_mix_length");
        sMixesProjectionMap.put("mix_description", "mix_description");
        sMixesProjectionMap.put("explicitlyrics", "explicitlyrics");
        sMixesProjectionMap.put("mix_downloads", "mix_downloads");
        sMixesProjectionMap.put("subscription_level",
        		"subscription_level");
        sMixesProjectionMap.put("mix_rating", "mix_rating");
        sMixesProjectionMap.put("number_votes", "number_votes");
        sMixesProjectionMap.put("tags", "tags");
        sMixesProjectionMap.put("is_station", "is_station");
        
        // Column projection map for the djs table
        sDjsProjectionMap = new HashMap<String, String>();
        sDjsProjectionMap.put("_id", "_id");
        sDjsProjectionMap.put("dj_id", "dj_id");
        sDjsProjectionMap.put("dj_name", "dj_name");
        sDjsProjectionMap.put("dj_bio", "dj_bio");
        sDjsProjectionMap.put("dj_image", "dj_image");
        sDjsProjectionMap.put("dj_twitter", "dj_twitter");
        sDjsProjectionMap.put("dj_facebook", "dj_facebook");
        
        //Column projection map for the tracks table
        sTracksProjectionMap = new HashMap<String, String>();
        sTracksProjectionMap.put("_id", "_id");
        sTracksProjectionMap.put("mix_id", "mix_id");
        sTracksProjectionMap.put("track_number", "track_number");
        sTracksProjectionMap.put("track_title", "track_title");
        sTracksProjectionMap.put("trackartist", "trackartist");
        sTracksProjectionMap.put("track_sample", "track_sample");
        sTracksProjectionMap.put("track_start_time",
        		"track_start_time");
        
        //Column projection map for the comments table
        sCommentsProjectionMap = new HashMap<String, String>();
        sCommentsProjectionMap.put("_id", "_id");
        sCommentsProjectionMap.put("comment_number",
        		"comment_number");
        sCommentsProjectionMap.put("username", "username");
        sCommentsProjectionMap.put("user_id", "user_id");
        sCommentsProjectionMap.put("mix_id", "mix_id");
        sCommentsProjectionMap.put("comment_text", "comment_text");
        sCommentsProjectionMap.put("comment_date", "comment_date");
        
        //Column projection map for the mix_logs table
        sMixLogsProjectionMap = new HashMap<String, String>();
        sMixLogsProjectionMap.put("_id", "_id");
        sMixLogsProjectionMap.put("mix_id", "mix_id");
        sMixLogsProjectionMap.put("start_position",
        		"start_position");
        sMixLogsProjectionMap.put("skip_count", "skip_count");
        sMixLogsProjectionMap.put("play_type", "play_type");
        sMixLogsProjectionMap.put("play_date", "play_date");
        sMixLogsProjectionMap.put("end_position", "end_position");
        
        //Column projection map for the play_queue table
        sPlayQueueProjectionMap = new HashMap<String, String>();
        sPlayQueueProjectionMap.put("_id", "_id");
        sPlayQueueProjectionMap.put("mix_id", "mix_id");
        sPlayQueueProjectionMap.put("play_count", "play_count");
        
        //Column projection map for the mix_tags table
        sMixTagsProjectionMap = new HashMap<String, String>();
        sMixTagsProjectionMap.put("_id", "_id");
        sMixTagsProjectionMap.put("mix_id", "mix_id");
        sMixTagsProjectionMap.put("tag", "tag");
        sMixTagsProjectionMap.put("tag_type", "tag_type");
        sMixTagsProjectionMap.put("weight", "weight");
        
        //Column projection map for the suggestion_history table
        sSuggestionHistoryProjectionMap = new HashMap<String, String>();
        sSuggestionHistoryProjectionMap.put("_id",
        		"_id");
        sSuggestionHistoryProjectionMap.put("suggestion_text",
        		"suggestion_text");
	}

	@Override
	public boolean onCreate() {
		// The helper must exist before the next line, because getWritableDatabase on it is what
		// runs DatabaseHelper.onCreate on a missing file or onUpgrade on an older one.
		mRMRHelper = new DatabaseHelper(getContext());
		SQLiteDatabase db = mRMRHelper.getWritableDatabase();
		// Runs after any create or upgrade has finished, on every provider start. On a fresh
		// install the delete script therefore runs twice: once at the end of
		// DatabaseHelper.onCreate and once here.
		mRMRHelper.deleteExisting(db);
		// An IOException from the script is logged inside deleteExisting, but an SQLException from
		// a bad statement is not caught and leaves this method before the return.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The builder gets only a table name. The caller's projection, selection and sort order
		// reach SQL exactly as given.
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case USERS:
			qBuilder.setTables("users");
			break;
		case MIXES:
			qBuilder.setTables("mixes");
			break;
		case DJS:
			qBuilder.setTables("djs");
			break;
		case TRACKS:
			qBuilder.setTables("tracks");
			break;
		case COMMENTS:
			qBuilder.setTables("comments");
			break;
		case MIX_LOGS:
			qBuilder.setTables("mix_logs");
			break;
		case PLAY_QUEUE:
			qBuilder.setTables("play_queue");
			break;
		case MIX_TAGS:
			qBuilder.setTables("mix_tags");
			break;
		case SUGGESTION_HISTORY:
			qBuilder.setTables("suggestion_history");
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		SQLiteDatabase db = mRMRHelper.getReadableDatabase();

		// The two nulls are GROUP BY and HAVING, so rows come back ungrouped. A null projection
		// returns every column of the table.
		Cursor c = qBuilder.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		
		// Ties the cursor to the request URI, so a later notifyChange from insert, delete or
		// update can make the cursor's observers reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Every case returns a vnd.android.cursor.dir type, because only whole-table paths are
		// registered and no single-row item type is ever reported.
		switch (uriMatcher.match(uri)) {
		case USERS:
			return "vnd.android.cursor.dir/vnd.quamevio.users";
		case MIXES:
			return "vnd.android.cursor.dir/vnd.quamevio.mixes";
		case DJS:
			return "vnd.android.cursor.dir/vnd.quamevio.djs";
		case TRACKS:
			return "vnd.android.cursor.dir/vnd.quamevio.tracks";
		case COMMENTS:
			return "vnd.android.cursor.dir/vnd.quamevio.comments";
		case MIX_LOGS:
			return "vnd.android.cursor.dir/vnd.quamevio.mix_logs";
		case PLAY_QUEUE:
			return "vnd.android.cursor.dir/vnd.quamevio.play_queue";
		case MIX_TAGS:
			return "vnd.android.cursor.dir/vnd.quamevio.mix_tags";
		case SUGGESTION_HISTORY:
			return "vnd.android.cursor.dir/vnd.quamevio.suggestion_history";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mRMRHelper.getWritableDatabase();

		ContentValues initialValues;

		if (values != null) {
			// A copy is made so the map passed to db.insert is never null. A null argument becomes
			// an empty ContentValues.
			initialValues = new ContentValues(values);
		} else {
			initialValues = new ContentValues();
		}

		// db.insert returns -1 on failure. Starting at -1 means a case that never assigns rowId
		// still reaches the exception at the end.
		long rowId = -1;
		Uri rowUri = null;
		switch (uriMatcher.match(uri)) {
		case USERS:
			// The second argument is SQLite's null-column hack. With empty values, the insert
			// becomes INSERT INTO users (user_id) VALUES (NULL) instead of invalid SQL with no
			// columns.
			rowId = db.insert("users", "user_id",
					initialValues);
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(uri,
						rowId);
			}
			break;
		case MIXES:
			rowId = db.insert("mixes", "mix_id",
					initialValues);
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(uri,
						rowId);
			}
			break;
		case DJS:
			rowId = db.insert("djs", "dj_id",
					initialValues);
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(uri,
						rowId);
			}
			break;
		case TRACKS:
			// Four of the tables use mix_id as the hack column. An empty insert into tracks,
			// comments, mix_logs, play_queue or mix_tags writes a row whose mix_id is NULL.
			rowId = db.insert("tracks", "mix_id",
					initialValues);
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(uri,
						rowId);
			}
			break;
		case COMMENTS:
			rowId = db.insert("comments", "mix_id",
					initialValues);
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(uri,
						rowId);
			}
			break;
		case MIX_LOGS:
			rowId = db.insert("mix_logs", "mix_id",
					initialValues);
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(uri,
						rowId);
			}
			break;
		case PLAY_QUEUE:
			rowId = db.insert("play_queue", "mix_id",
					initialValues);
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(uri,
						rowId);
			}
			break;
		case MIX_TAGS:
			rowId = db.insert("mix_tags", "mix_id",
					initialValues);
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(uri,
						rowId);
			}
			break;
		case SUGGESTION_HISTORY:
			rowId = db.insert("suggestion_history",
					"suggestion_text", initialValues);
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(uri,
						rowId);
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		if (rowId > 0) {
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		// A failed insert throws here instead of returning null, so callers must catch
		// SQLException rather than test for a null URI.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mRMRHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case USERS:
			// The caller's selection is passed through unchanged. A null selection removes every
			// row of the chosen table.
			count = db.delete("users", selection,
					selectionArgs);
			break;
		case MIXES:
			count = db.delete("mixes", selection,
					selectionArgs);
			break;
		case DJS:
			count = db.delete("djs", selection,
					selectionArgs);
			break;
		case TRACKS:
			count = db.delete("tracks", selection,
					selectionArgs);
			break;
		case COMMENTS:
			count = db.delete("comments", selection,
					selectionArgs);
			break;
		case MIX_LOGS:
			count = db.delete("mix_logs", selection,
					selectionArgs);
			break;
		case PLAY_QUEUE:
			count = db.delete("play_queue", selection,
					selectionArgs);
			break;
		case MIX_TAGS:
			count = db.delete("mix_tags", selection,
					selectionArgs);
			break;
		case SUGGESTION_HISTORY:
			count = db.delete("suggestion_history", selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		// Notifies whether or not any rows matched, so observers may reload even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mRMRHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case USERS:
			// The values are passed uncopied. As with delete, a null selection changes every row
			// of the table.
			count = db.update("users", values, selection,
					selectionArgs);
			break;
		case MIXES:
			count = db.update("mixes", values, selection,
					selectionArgs);
			break;
		case DJS:
			count = db.update("djs", values, selection,
					selectionArgs);
			break;
		case TRACKS:
			count = db.update("tracks", values, selection,
					selectionArgs);
			break;
		case COMMENTS:
			count = db.update("comments", values, selection,
					selectionArgs);
			break;
		case MIX_LOGS:
			count = db.update("mix_logs", values, selection,
					selectionArgs);
			break;
		case PLAY_QUEUE:
			count = db.update("play_queue", values, selection,
					selectionArgs);
			break;
		case MIX_TAGS:
			count = db.update("mix_tags", values, selection,
					selectionArgs);
			break;
		case SUGGESTION_HISTORY:
			count = db.update("suggestion_history", values, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// As in delete, the notification goes to the table URI no matter how many rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}


	/**
	 * The private constructor means only RMRProvider can create an instance, so the
	 * SQLiteOpenHelper version check and onCreate run through the provider alone.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Kept so that onCreate, deleteExisting and onUpgrade, which receive only the database,
		 * can open raw resources and reach the files directory.
		 */
		private Context context;

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}
		
		/**
		 * Opens the same file directly, with no version check and no onCreate. If the file does
		 * not yet exist, CREATE_IF_NECESSARY gives back an empty database with none of the tables.
		 */
		public static SQLiteDatabase getDatabase(Context context) {
			final File dbFile = context.getDatabasePath(RMRProvider.DATABASE_NAME);
			return SQLiteDatabase.openDatabase(dbFile.getPath(), null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
		}

		private void dropDatabase(SQLiteDatabase db) {
			// IF EXISTS keeps each drop from failing when the table is absent, such as on a
			// half-built file.
			db.execSQL("DROP TABLE IF EXISTS mixes");
			db.execSQL("DROP TABLE IF EXISTS djs");
			db.execSQL("DROP TABLE IF EXISTS tracks");
			db.execSQL("DROP TABLE IF EXISTS comments");
			db.execSQL("DROP TABLE IF EXISTS play_queue");
			db.execSQL("DROP TABLE IF EXISTS mix_tags");
			db.execSQL("DROP TABLE IF EXISTS suggestion_history");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All CREATE statements run before any script, so the script lines can refer to any of
			// the nine tables.
			db.execSQL(QuameVio.Users.getCreateQuery());
			db.execSQL(QuameVio.Mixes.getCreateQuery());
			db.execSQL(QuameVio.Djs.getCreateQuery());
			db.execSQL(QuameVio.Tracks.getCreateQuery());
			db.execSQL(QuameVio.Comments.getCreateQuery());
			db.execSQL(QuameVio.MixLogs.getCreateQuery());
			db.execSQL(QuameVio.PlayQueue.getCreateQuery());
			db.execSQL(QuameVio.MixTags.getCreateQuery());
			db.execSQL(QuameVio.SuggestionHistory.getCreateQuery());
			try {
				// run the bundled SQL scripts, one statement per line
				executeSQLFromFile(context, R.raw.quamevio_db, db);
				executeSQLFromFile(context, R.raw.quamevio_dj_db, db);
				executeSQLFromFile(context, R.raw.quamevio_tags_db, db);
				// Scripts run in this order, and the first IOException skips the rest while
				// leaving earlier scripts applied. An SQLException from a bad line is not caught
				// here and passes out through getWritableDatabase.
				executeSQLFromFile(context, R.raw.quamevio_del_db, db);
			} catch (IOException e) {
				// The message names quamevio_db whichever script failed.
				Log.e(getClass().getSimpleName(),
						"Error reading quamevio_db: " + e.getMessage(), e);
			}
		}
		
		// runs the bundled delete script against the database
		public void deleteExisting(SQLiteDatabase db) {
			try {
				// This runs the same script as the last step of onCreate. It is called from the
				// provider's onCreate after the database is open.
				executeSQLFromFile(context, R.raw.quamevio_del_db, db);
			} catch (IOException e) {
				Log.e(getClass().getSimpleName(),
						"Error reading quamevio_db: " + e.getMessage(), e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops come first so onCreate can run its CREATE statements again, then reload all
			// bundled data from the scripts.
			dropDatabase(db);
			onCreate(db);
			if (oldVersion < 1) {
				//delete all files in the app files directory
				RMRUtils.deleteDirectory(context.getFilesDir());
			}
		}
		
		/**
		 * Each line is executed as one complete statement, so a statement split across lines
		 * fails. The loop stops at the end of the stream.
		 * Returns the number of lines executed, which current callers ignore.
		 */
		private int executeSQLFromFile(Context context, int sqlFileID, SQLiteDatabase db) 
				throws IOException, SQLException{
			final InputStream rawSql = context.getResources()
					.openRawResource(sqlFileID);
			// InputStreamReader without a charset uses the platform default, which is UTF-8 on
			// Android, so the scripts need that encoding.
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(rawSql));
			int count = 0;
			String insertStmt;
			while ((insertStmt = reader.readLine()) != null) {
				// Each line goes to execSQL exactly as read, and count rises only after the
				// statement succeeds. A script of three lines returns 3.
				db.execSQL(insertStmt);
				count++;
			}
			reader.close();
			return count;
		}

	}

}
