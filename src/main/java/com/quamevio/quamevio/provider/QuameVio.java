package com.quamevio.quamevio.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the content provider: the authority, content URIs, MIME types, table names and
 * column names that callers and the provider must agree on. Each content type is the directory
 * cursor type plus CONTENT_TYPE_PREFIX plus the table, for example
 * "vnd.android.cursor.dir/vnd.quamevio.users".
 */
public class QuameVio {
	
	/**
	 * the authority of the provider key
	 */
	public static final String AUTHORITY = "com.quamevio.quamevio.provider.RMRProvider";
	
	/**
	 * the common prefix for the content-types for this provider
	 */
	private static final String CONTENT_TYPE_PREFIX = "/vnd.quamevio.";

	/**
	 * prevent instances of this class from being created
	 */
    private QuameVio() {}
	
	/**
	 * The user information inner class
	 * 
	 */
    public static final class Users implements BaseColumns {
    	/**
		 * prevent instances of this class from being created
		 */
		private Users() {}    	
    	
    	/**
		 * The content uri for this inner class
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/users"); 	
    	
    	/**
		 * The content type id for this inner class
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + "users";
    	
		/**
		 * The constants for the inner class file we use to cache user data
		 */
		public static final String TABLE_NAME = "users";
        /**
         * _ID is the local row key and changes when a row is replaced. user_id is the column that
         * decides which row a replace overwrites.
         */
        public static final String USER_ID = "user_id";
        public static final String USERNAME = "username";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String EMAIL = "email";
        /**
         * Unlike the other column names, this one is capitalised. SQLite matches column names
         * without regard to case.
         */
        public static final String GENDER = "Gender";
        public static final String REGISTER_DATE = "register_date";
        public static final String LAST_VISIT_DATE = "last_visit_date";
        public static final String SUBSCRIPTION_ID = "subscription_id";
        public static final String PAYMENT_TYPE = "payment_type";
        public static final String EXPIRE_DATE = "expire_date";
        public static final String SUBSCRIPTION_MONTHS = "sub_months";
        public static final String PREPAID_MONTHS = "prepaid_months";
        public static final String START_DATE = "start_date";
        public static final String MIX_ACCESS = "mix_access";
        public static final String SUBSCRIPTION_DOWNLOADS = "subscription_downloads";
        public static final String COHORTS = "cohorts";
        public static final String IS_LOGGED_IN = "is_logged_in";
        
    	/**
         * Returns the SQL statement that creates this table.
         */
		public static String getCreateQuery(){
			// ON CONFLICT REPLACE deletes the old row with the same user_id and inserts a new one,
			// so that user's _ID changes on every re-insert. SQLite treats NULLs as distinct, so
			// rows without a user_id never conflict. LONG is not a native SQLite type and gets
			// NUMERIC affinity. Because of IF NOT EXISTS, editing these columns does not alter a
			// table that already exists.
			return "CREATE TABLE IF NOT EXISTS " +
		            TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + USER_ID + " INTEGER," + USERNAME + " TEXT," + 
		            FIRST_NAME + " TEXT," + LAST_NAME + " TEXT," + EMAIL + " TEXT," + GENDER + " TEXT," + 
		            REGISTER_DATE + " LONG," + LAST_VISIT_DATE + " LONG," + SUBSCRIPTION_ID + " INTEGER," + 
		            PAYMENT_TYPE + " TEXT," + EXPIRE_DATE + " LONG," + SUBSCRIPTION_MONTHS + " INTEGER," + 
		            PREPAID_MONTHS + " INTEGER," + START_DATE + " LONG," + MIX_ACCESS + " TEXT," + 
		            SUBSCRIPTION_DOWNLOADS + " TEXT," + COHORTS + " TEXT," + IS_LOGGED_IN + 
		            " INTEGER, CONSTRAINT usernameCK UNIQUE (" + USER_ID + ") ON CONFLICT REPLACE);";
		}

    }

	/**
	 * The DJ information inner class
	 * 
	 */
    public static final class Djs implements BaseColumns {
    	/**
		 * prevent instances of this class from being created
		 */
		private Djs() {}  
		
    	/**
		 * The content uri for this inner class
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/djs");
		
    	/**
		 * The content type id for this inner class
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + "djs";
		
		/**
		 * The constants for the inner class file we use to cache DJ data
		 */
		public static final String TABLE_NAME = "djs";
        public static final String DJ_ID = "dj_id";
        public static final String DJ_NAME = "dj_name";
        public static final String DJ_IMAGE = "dj_image";
        public static final String DJ_BIO = "dj_bio";
        public static final String DJ_TWITTER = "dj_twitter";
        public static final String DJ_FACEBOOK = "dj_facebook";
		
	   /**
        * Returns the SQL statement that creates this table.
        */
       public static String getCreateQuery(){
               // A re-insert with an existing dj_id replaces the row, and that row gets a new _ID.
               return "CREATE TABLE IF NOT EXISTS " +
                           TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                           DJ_ID + " INTEGER," + DJ_NAME + " TEXT," +
                           DJ_IMAGE + " TEXT," + DJ_BIO + " TEXT," + DJ_TWITTER + " TEXT," +
                           DJ_FACEBOOK + " TEXT, CONSTRAINT djCK UNIQUE (" + DJ_ID +
                       ") ON CONFLICT REPLACE);";
       }
    }

	/**
	 * The mix information inner class
	 * 
	 */
    public static final class Mixes implements BaseColumns {
    	/**
		 * prevent instances of this class from being created
		 */
		private Mixes() {}   
		
    	/**
		 * The content uri for this inner class
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/mixes");
		
    	/**
		 * The content type id for this inner class
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + "mixes";
		
		/**
		 * The constants for the inner class file we use to cache mix data
		 */
		public static final String TABLE_NAME = "mixes";
        /**
         * mix_id, not _ID, is the identity used by the replace constraint and by the other tables.
         */
        public static final String MIX_ID = "mix_id";
        public static final String MIX_TITLE = "mix_title";
        public static final String MIX_FILE = "mix_file";
        public static final String MIX_STREAM_FILE = "mix_stream_file";
        public static final String MIX_ART = "mix_art";
        public static final String MIX_ART_HIRES = "mix_art_hires";
        public static final String MIX_GENRES = "mix_genres";
        public static final String MIX_DJ_ID = "mix_dj_id";
        public static final String MIX_DJ = "mix_dj";
        public static final String MIX_BPM = "mix_bpm";
        public static final String MIX_BPM_CLASS = "mix_bpm_class";
        public static final String MIX_LENGTH = "mix_length";
        public static final String MIX_LENGTH_CLASS = "mix_length_class";
        public static final String TECHNICAL_LENGTH = "technical_mix_length";
        public static final String MIX_DESCRIPTION = "mix_description";
        public static final String EXPLICIT_LYRICS = "explicitlyrics";
        public static final String MIX_DOWNLOADS = "mix_downloads";
        public static final String SUBSCRIPTION_LEVEL = "subscription_level";
        public static final String MIX_RATING = "mix_rating";
        public static final String NUMBER_VOTES = "number_votes";
        public static final String TAGS = "tags";
        public static final String IS_STATION = "is_station";
        /**
         * Table-qualified form for joins. mix_id is a column in mixes, tracks, comments, mix_logs,
         * play_queue and mix_tags, so an unqualified mix_id in a join is ambiguous. The qualifier
         * must stay equal to TABLE_NAME.
         */
        public static final String FULL_MIX_ID = "mixes.mix_id";
        
		
    	/**
          * Returns the SQL statement that creates this table.
          */
    	 public static String getCreateQuery(){
             // A re-insert with an existing mix_id replaces the row and gives it a new _ID. Other
             // tables link to mixes by mix_id, not _ID, so a replace keeps those links intact.
             // DOUBLE gets REAL affinity and LONG gets NUMERIC affinity.
             return "CREATE TABLE IF NOT EXISTS " +
                         TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                         + MIX_ID + " INTEGER," + MIX_TITLE + " TEXT,"
                         + MIX_FILE + " TEXT," + MIX_STREAM_FILE + " TEXT," + MIX_ART + " TEXT,"
                         + MIX_ART_HIRES + " TEXT," + MIX_GENRES + " TEXT," + MIX_DJ_ID + " INTEGER,"
                         + MIX_DJ + " TEXT," + MIX_BPM + " TEXT," + MIX_BPM_CLASS + " TEXT," 
                         + MIX_LENGTH + " INTEGER," + MIX_LENGTH_CLASS + " TEXT," + TECHNICAL_LENGTH+ " LONG," 
                         + MIX_DESCRIPTION + " TEXT," + EXPLICIT_LYRICS + " INTEGER," + MIX_DOWNLOADS + " INTEGER," 
                         + SUBSCRIPTION_LEVEL + " INTEGER," + MIX_RATING + " DOUBLE," + NUMBER_VOTES + " INTEGER,"
                         + TAGS + " TEXT," + IS_STATION + " INTEGER" + 
                         ", CONSTRAINT mixCK UNIQUE (" + MIX_ID + ") ON CONFLICT REPLACE);";
     }
        
    }

	/**
	 * The track information inner class
	 * 
	 */
    public static final class Tracks implements BaseColumns {
    	/**
		 * prevent instances of this class from being created
		 */
		private Tracks() {}    
		
    	/**
		 * The content uri for this inner class
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tracks"); 	
		
    	/**
		 * The content type id for this inner class
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + "tracks";
		
		/**
		 * The constants for the inner class file we use to cache track data
		 */
		public static final String TABLE_NAME = "tracks";
        /**
         * Together with track_number, this forms the unique key of the table.
         */
        public static final String MIX_ID = "mix_id";
        public static final String TRACK_NUMBER = "track_number";
        public static final String TRACK_TITLE = "track_title";
        public static final String TRACK_ARTIST = "trackartist";
        public static final String TRACK_SAMPLE = "track_sample";
        public static final String TRACK_START_TIME = "track_start_time";
        /**
         * Qualified names for joins with mixes, which also has a mix_id column. The prefix must
         * stay equal to TABLE_NAME.
         */
        public static final String FULL_MIX_ID = "tracks.mix_id";
        public static final String FULL_TRACK_TITLE = "tracks.track_title";
        public static final String FULL_TRACK_ARTIST = "tracks.trackartist";
        
		
    	 /**
         * Returns the SQL statement that creates this table.
         */
    	 public static String getCreateQuery(){
             // The key is the pair (mix_id, track_number). The same track number can appear under
             // different mixes, but a repeat within one mix replaces the earlier row.
             return "CREATE TABLE IF NOT EXISTS " +
                         TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                         + MIX_ID + " INTEGER," + TRACK_NUMBER + " INTEGER,"
                         + TRACK_TITLE + " TEXT," + TRACK_ARTIST + " TEXT," + TRACK_SAMPLE + " TEXT,"
                         + TRACK_START_TIME + " LONG" + 
                         ", CONSTRAINT mixTrackCK UNIQUE (" + MIX_ID + "," + TRACK_NUMBER + ") ON CONFLICT REPLACE);";
     }
        
    }

	/**
	 * The comment information inner class
	 * 
	 */
    public static final class Comments implements BaseColumns {
    	/**
		 * prevent instances of this class from being created
		 */
		private Comments() {}  
		
    	/**
		 * The content uri for this inner class
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/comments");
		
    	/**
		 * The content type id for this inner class
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + "comments";
	

		/**
		 * The constants for the inner class file we use to cache comment data
		 */
		public static final String TABLE_NAME = "comments";
        public static final String MIX_ID = "mix_id";
        public static final String USERNAME = "username";
        public static final String USER_ID = "user_id";
        public static final String NUMBER = "comment_number";
        public static final String COMMENT_TEXT = "comment_text";
        public static final String COMMENT_DATE = "comment_date";
        
    	/**
         * Returns the SQL statement that creates this table.
         */
		public static String getCreateQuery(){
			// Unlike the other tables, a conflict here is IGNORE. Inserting an existing
			// comment_number keeps the stored row unchanged, so new text or dates for that comment
			// are dropped. Uniqueness is on comment_number alone, not per mix.
			return "CREATE TABLE IF NOT EXISTS " +
		            TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + NUMBER + " INTEGER," + 
		            USERNAME + " TEXT," + USER_ID + " INTEGER," + MIX_ID + " INTEGER," + 
		            COMMENT_TEXT + " TEXT," + COMMENT_DATE + " LONG, CONSTRAINT commentsCK UNIQUE (" + 
		            NUMBER + ") ON CONFLICT IGNORE);";
		}  
   
    }
    
	/**
	 * The mix log information inner class
	 * 
	 */
    public static final class MixLogs implements BaseColumns {
    	/**
		 * prevent instances of this class from being created
		 */
		private MixLogs() {}  
		
    	/**
		 * The content uri for this inner class
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/mix_logs");
		
    	/**
		 * The content type id for this inner class
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + "mix_logs";
		
		/**
		 * The constants for the inner class file we use to cache mix log data
		 */
		public static final String TABLE_NAME = "mix_logs";
        public static final String MIX_ID = "mix_id";
        public static final String START_POSITION = "start_position";
        public static final String SKIP_COUNT = "skip_count";
        public static final String PLAY_TYPE = "play_type";
        public static final String PLAY_DATE = "play_date";
        public static final String END_POSITION = "end_position";
        
    	/**
         * Returns the SQL statement that creates this table.
         */
		public static String getCreateQuery(){
	            // This table has no unique constraint, so every insert adds a row, even for the
	            // same mix. play_date is TEXT here, while date columns in the other tables are
	            // LONG.
	            return "CREATE TABLE IF NOT EXISTS " +
	                   TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MIX_ID + " INTEGER," + 
	                   START_POSITION + " INTEGER," + SKIP_COUNT + " INTEGER," + PLAY_TYPE + " INTEGER," + PLAY_DATE + " TEXT," + END_POSITION + " INTEGER);";
		}            

    }
    
	/**
	 * The play tracking information inner class
	 * 
	 */
    public static final class PlayQueue implements BaseColumns {
		/**
		 * prevent instances of this class from being created
		 */
		private PlayQueue() {}
		
    	/**
		 * The content uri for this inner class
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/play_queue");
		
    	/**
		 * The content type id for this inner class
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + "play_queue";
		
		/**
		 * The constants for the inner class file we use to cache play queue data
		 */
		public static final String TABLE_NAME = "play_queue";
        public static final String MIX_ID = "mix_id";
        public static final String PLAY_COUNT = "play_count";
        
    	/**
         * Returns the SQL statement that creates this table.
         */
		public static String getCreateQuery(){
				// One row per mix_id. A second insert replaces the row, so play_count holds the
				// value last written rather than a running sum.
				return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				MIX_ID + " INTEGER," + PLAY_COUNT + " INTEGER, CONSTRAINT queueCK UNIQUE (" +  MIX_ID + ") ON CONFLICT REPLACE);";
		}
		
	}
    
	/**
	 * The mix tag information inner class
	 * 
	 */
    public static final class MixTags implements BaseColumns {
		
    	/**
		 * The content uri for this inner class
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/mix_tags");
		
    	/**
		 * The content type id for this inner class
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + "mix_tags";
		
		/**
		 * The constants for the inner class file we use to cache mix tag data
		 */
		public static final String TABLE_NAME = "mix_tags";
        public static final String MIX_ID = "mix_id";
        public static final String TAG = "tag";
        public static final String TAG_TYPE = "tag_type";
        public static final String WEIGHT = "weight";
        
        /**
         * Returns the SQL statement that creates this table.
         */
		public static String getCreateQuery(){
				// The key is (mix_id, tag). tag_type and weight are not part of it, so inserting
				// the same tag with another type overwrites the earlier row.
				return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MIX_ID + " INTEGER," + TAG + " TEXT," + TAG_TYPE + " TEXT," + WEIGHT + " INTEGER, CONSTRAINT mixTagCK UNIQUE (" 
				+ MIX_ID + "," + TAG + ") ON CONFLICT REPLACE);";
		}
		
	}
	
	/**
	 * The suggestion search history inner class
	 * 
	 */
    public static final class SuggestionHistory implements BaseColumns {
		
    	/**
		 * The content uri for this inner class
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/suggestion_history");
		
    	/**
		 * The content type id for this inner class
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + "suggestion_history";
		
		/**
		 * The constants for the inner class file we use to cache search suggestion data
		 */
		public static final String TABLE_NAME = "suggestion_history";
        public static final String SUGGEST_COLUMN_TEXT_1 = "suggestion_text";
        
        /**
         * Returns the SQL statement that creates this table.
         */
		public static String getCreateQuery(){
				// Searching the same text again deletes the old row and inserts a new one. Because
				// of AUTOINCREMENT the new _ID is always larger than every earlier one, so
				// ordering by _ID follows how recently each text was entered.
				return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SUGGEST_COLUMN_TEXT_1 + " TEXT, CONSTRAINT historyCK UNIQUE (" 
				+ SUGGEST_COLUMN_TEXT_1 + ") ON CONFLICT REPLACE);";
		}
		
	}
}
