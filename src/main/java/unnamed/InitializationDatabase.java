/*
 * Keeps configurations in a SQLite database: each AdConfiguration is Java-serialized into a blob
 * in the Unified table, keyed by integration type and stored with a session key. The single
 * instance comes from getInstance, and its constructor deletes any existing database file first,
 * so the tables start empty and onCreate runs on first access. Callers insert with insertConfig,
 * then read back with getConfigByType, check a session with hasSessionKey, or look up a
 * placement's prefetch flag in ASPlacement.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class InitializationDatabase extends SQLiteOpenHelper {

    private static final String tag = InitializationDatabase.class.getSimpleName();

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static InitializationDatabase instance = null;

    /**
     * Guards reading and closing the cursor in getConfigByType.
     */
    private final Object lock = new Object();

    private InitializationDatabase(Context appCtx) {
        super(appCtx, "IMInitialization.db", null, 1);

        // The file is removed before any open, so stored configurations never survive a new
        // instance; the helper recreates the tables on first access.
        appCtx.deleteDatabase("IMInitialization.db");
    }

    public static synchronized InitializationDatabase getInstance(Context appCtx) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so an activity passed in
            // here is not held by the singleton.
            instance = new InitializationDatabase(appCtx.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Unified (integrationType TEXT NOT NULL PRIMARY KEY UNIQUE, sessionKey TEXT NOT NULL, sdkConfiguration BLOB NOT NULL);");
        // IMPlacement allows one row per placement and integration type. ASPlacement allows one
        // row per prefetch value and placement, so a placement may appear once with prefetch 0 and
        // once with 1.
        db.execSQL("CREATE TABLE IMPlacement (imAccountId TEXT NOT NULL, imPlacement INTEGER NOT NULL, integrationType TEXT NOT NULL, FOREIGN KEY (integrationType) REFERENCES Unified(integrationType), CONSTRAINT PlacementIntegration UNIQUE(imPlacement, integrationType));");
        db.execSQL("CREATE TABLE ASPlacement (prefetch INTEGER NOT NULL, asPlacement TEXT NOT NULL, integrationType TEXT NOT NULL, FOREIGN KEY(integrationType) REFERENCES Unified(integrationType), CONSTRAINT integrationType UNIQUE(prefetch, asPlacement));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all three tables and recreates them with the same schema, discarding stored data
        // on any version change.
        db.execSQL("DROP TABLE IF EXISTS Unified");
        db.execSQL("DROP TABLE IF EXISTS IMPlacement");
        db.execSQL("DROP TABLE IF EXISTS ASPlacement");

        db.execSQL("CREATE TABLE Unified (integrationType TEXT NOT NULL PRIMARY KEY UNIQUE, sessionKey TEXT NOT NULL, sdkConfiguration BLOB NOT NULL);");
        db.execSQL("CREATE TABLE IMPlacement (imAccountId TEXT NOT NULL, imPlacement INTEGER NOT NULL, integrationType TEXT NOT NULL, FOREIGN KEY (integrationType) REFERENCES Unified(integrationType), CONSTRAINT PlacementIntegration UNIQUE(imPlacement, integrationType));");
        db.execSQL("CREATE TABLE ASPlacement (prefetch INTEGER NOT NULL, asPlacement TEXT NOT NULL, integrationType TEXT NOT NULL, FOREIGN KEY(integrationType) REFERENCES Unified(integrationType), CONSTRAINT integrationType UNIQUE(prefetch, asPlacement));");
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row, for example a second entry for an
     * integration type already stored under the primary key.
     */
    public final long insertConfig(InitConfigStore.InitConfigEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sessionKey", entry.sessionKey);
        values.put("integrationType", entry.integrationType);
        values.put("sdkConfiguration", serialize(entry.configuration));

        return db.insert("Unified", null, values);
    }

    public final AdConfiguration getConfigByType(String integrationType) {

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT sdkConfiguration FROM Unified WHERE integrationType=? LIMIT 1";
        // LIMIT 1 and the primary key mean at most one row can match.
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(integrationType)});

        byte[] blob = null;
        if (cursor != null) {
            synchronized (lock) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("sdkConfiguration");
                    blob = cursor.getBlob(index);
                }
                cursor.close();
            }
        }

        // Null means there is no stored row, or the blob no longer deserializes into an
        // AdConfiguration.
        if (blob != null) {
            return deserialize(blob);
        } else {
            return null;
        }
    }

    /**
     * Returns true only when a row for this placement exists with prefetch 1; a missing row or any
     * other value gives false. If rows with both 0 and 1 exist, the query does not fix which one
     * LIMIT 1 returns.
     */
    public final boolean isPrefetchEnabled(String template) {

        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = true;

        String query = "SELECT prefetch FROM ASPlacement WHERE asPlacement =? LIMIT 1";

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, new String[] {template});

            if (cursor != null && cursor.moveToFirst()) {
                int result1 = cursor.getInt(cursor.getColumnIndex("prefetch"));
                result = result1 == 1;
            } else {
                result = false;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public final boolean hasSessionKey(String sessionKey, String integrationType) {
        boolean result = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT sessionKey, integrationType FROM Unified WHERE sessionKey = ? AND integrationType = ? LIMIT 1";
        // String.valueOf turns a null argument into the text "null", so a null key only matches a
        // stored literal "null" string rather than throwing.
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(sessionKey), String.valueOf(integrationType)});
        if (cursor != null) {
            // moveToFirst is true exactly when a matching row exists.
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    /**
     * De-serialize the {@link AdConfiguration} object that was stored as a byte array
     */
    private static AdConfiguration deserialize(byte[] blob) {
        ObjectInput in = null;
        AdConfiguration result = null;

        ByteArrayInputStream bais = new ByteArrayInputStream(blob);
        try {
            in = new ObjectInputStream(bais);
            // Any failure, such as a class mismatch, a corrupted blob or a wrong type in the cast,
            // is swallowed and leaves result null.
            result = (AdConfiguration) in.readObject();
        } catch (Exception e) {
            // the blob could not be deserialized, null is returned
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                bais.close();
            } catch (IOException ex) {
                // IOException occurred on cleanup, there is not much to be done
            }
        }
        return result;
    }

    /**
     * Convert the {@link AdConfiguration} to a byte array
     */
    private static byte[] serialize(AdConfiguration configuration) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // Uses standard Java serialization, so every object reachable from the configuration
            // must be Serializable, or an IOException makes this method return null.
            ObjectOutput out = new ObjectOutputStream(baos);
            out.writeObject(configuration);
            out.flush();
            return baos.toByteArray();
        } catch (IOException ex) {
            // serialization error occurred, there is not much to be done
            return null;
        } finally {
            try {
                baos.close();
            } catch (Exception ex) {
            }
        }
    }
}
