/*
 * Holds one mix's metadata and moves it between four forms: a database row (read by the Cursor
 * constructor and written by contentValues, both using the same column names), a JSON object, an
 * Android Parcel, and setters fed with text. Getters pass most strings through
 * StringUtil.returnValid, and getMixStreamFile rewrites its URL, so contentValues stores the
 * getter results rather than the raw fields. Identity rests on the mix id alone, shared by equals
 * and hashCode. Ordering comes from the nested comparators, and natural order is taken from
 * RATING_ASC. writeToParcel and readFromParcel must handle fields in the same sequence.
 */
package com.quamevio.quamevio.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quamevio.quamevio.utils.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMRMix implements Parcelable, Comparable<RMRMix> {

    /**
     * Stays -1 until a source sets it; equals and hashCode rest on this value alone, so two
     * unfilled mixes count as equal.
     */
    private int mixId = -1;
    private String mixTitle;
    private String mixAudioFile;
    private String mixStreamFile;
    private String mixOggFile;
    private String mixSampleFile;
    private String mixPrice;
    private String mixArt;
    private String mixArtHiRes;
    private String mixGenres;
    private int mixDjId;
    private String mixDjName;
    private String mixBpm;
    private String mixBpmClass;
    private int mixLength;
    private String mixLengthClass;
    private long technicalMixLength;
    private String mixDescription;
    private boolean mixExplicitLyrics = false;
    private int mixDownloads = 0;
    private int mixSubscriptionLevel = 0;
    private double mixRating = 0;
    private int mixVotes = 0;
    /**
     * Kept as an int flag, and isStation treats only 1 as true.
     */
    private int isStation;

    /**
     * Neither parceled nor put into contentValues; the setter and getter keep it at no more than
     * 100.
     */
    private int downloadProgress;

    /**
     * This is the only list carried through a Parcel; the track listing and tags objects below are
     * set only by the JSON constructor or their setters and are not written by writeToParcel.
     */
    private ArrayList<RMRMixTrack> mixTrackList;
    private RMRMixTrackListing rmrMixTrackListing;
    private RMRMixTags rmrMixTags;

    public RMRMix() {
    }
    
    /**
     * Every column is looked up by name, so a missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException, which is not caught here. If the cursor is not positioned on a
     * row, the first read throws CursorIndexOutOfBoundsException, which is swallowed, and the mix
     * keeps its defaults, including mixId -1.
     */
    public RMRMix(Cursor cursor) {
        try {
            this.setMixId((cursor.getInt(cursor.getColumnIndexOrThrow("mix_id"))));
            // Doubled single quotes are turned back into one, so "It''s" becomes "It's"; the DJ
            // name and description get the same treatment.
            this.setMixTitle((cursor.getString(cursor.getColumnIndexOrThrow("mix_title"))).replace("''", "'"));
            this.setMixAudioFile((cursor.getString(cursor.getColumnIndexOrThrow("mix_file"))));
            this.setMixStreamFile((cursor.getString(cursor.getColumnIndexOrThrow("mix_stream_file"))));
            this.setMixArt(cursor.getString(cursor.getColumnIndexOrThrow("mix_art")));
            this.setMixArtHiRes(cursor.getString(cursor.getColumnIndexOrThrow("mix_art_hires")));
            this.setMixGenres(cursor.getString(cursor.getColumnIndexOrThrow("mix_genres")));
            this.setMixDjId(cursor.getInt(cursor.getColumnIndexOrThrow("mix_dj_id")));

            String djName = (cursor.getString(cursor.getColumnIndexOrThrow("mix_dj")));
            // A null DJ name skips the quote replacement and leaves mixDjName null.
            if (djName != null) {
                this.setMixDjName(djName.replace("''", "'"));
            }
            // The range word is lower-cased, so "120 TO 130" reads "120 to 130".
            this.setMixBpm(cursor.getString(cursor.getColumnIndexOrThrow("mix_bpm")).replace("TO", "to"));
            this.setMixBpmClass(cursor.getString(cursor.getColumnIndexOrThrow("mix_bpm_class")));
            this.setMixLength(cursor.getInt(cursor.getColumnIndexOrThrow("mix_length")));
            this.setMixLengthClass(cursor.getString(cursor.getColumnIndexOrThrow("mix_length_class")));
            this.setTechnicalLength(cursor.getLong(cursor.getColumnIndexOrThrow("technical_mix_length")));
            this.setMixDescription(cursor.getString(cursor.getColumnIndexOrThrow("mix_description")).replace("''", "'"));
            // The column holds 1 for explicit, matching the 1 or 0 that contentValues writes.
            this.setMixExplicitLyrics(cursor.getInt(cursor.getColumnIndexOrThrow("explicitlyrics")) == 1);
            this.setMixDownloads(cursor.getInt(cursor.getColumnIndexOrThrow("mix_downloads")));
            this.setMixSubscriptionLevel(cursor.getInt(cursor.getColumnIndexOrThrow("subscription_level")));
            this.setMixRating(cursor.getDouble(cursor.getColumnIndexOrThrow("mix_rating")));
            this.setMixVotes(cursor.getInt(cursor.getColumnIndexOrThrow("number_votes")));
            this.setStation(cursor.getInt(cursor.getColumnIndexOrThrow("is_station")));

        } catch (CursorIndexOutOfBoundsException e) {
        }
    }

    public RMRMix(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Any missing key makes getInt or getString throw JSONException out of the constructor. The
     * two arrays at the end are the exception, because they are checked with has first.
     */
    public RMRMix(JSONObject object) throws JSONException {
        this.setMixId(object.getInt("mix_id"));
        this.setMixTitle(object.getString("mix_title"));
        this.setMixAudioFile(object.getString("mix_file"));
        this.setMixStreamFile(object.getString("mix_stream_file"));
        // Art arrives as a relative path and is prefixed with the fixed media host, so "a.jpg"
        // becomes the host followed by "a.jpg"; the hi-res art is handled the same way.
        this.setMixArt("http://media.example/" + object.getString("mix_art"));
        this.setMixArtHiRes("http://media.example/" + object.getString("mix_art_hires"));
        this.setMixGenres(object.getString("mix_genres"));
        this.setMixDjId(object.getInt("mix_dj_id"));
        this.setMixDjName(object.getString("mix_dj"));
        this.setMixBpm(object.getString("mix_bpm"));
        this.setMixBpmClass(object.getString("mix_bpm_class"));
        this.setMixLength(object.getInt("mix_length"));
        this.setMixLengthClass(object.getString("mix_length_class"));
        // Arrives as "HH:mm:ss" text and is converted to seconds by the String overload of
        // setTechnicalLength.
        this.setTechnicalLength(object.getString("technical_mix_length"));
        this.setMixDescription(object.getString("mix_description"));
        this.setMixExplicitLyrics(object.getBoolean("explicitlyrics"));
        this.setMixDownloads(object.getInt("mix_downloads"));
        this.setMixSubscriptionLevel(object.getInt("subscription_level"));
        this.setMixRating(object.getDouble("mix_rating"));
        this.setMixVotes(object.getInt("number_votes"));
        // The JSON key is "station", while the database column read by the Cursor constructor is
        // "is_station".
        this.setStation(object.getInt("station"));

        // Built after the setters because the listing takes the mix id and technical length
        // already stored on this object.
        if (object.has("mix_tracklisting")) {
            JSONArray tracksArray =  object.getJSONArray("mix_tracklisting");
            this.setRmrMixTrackListing(new RMRMixTrackListing(getMixId(), getTechnicalMixLength(), tracksArray));
        }

        if (object.has("user_tags")) {
            JSONArray tagsArray = object.getJSONArray("user_tags");
            this.setRMRMixTags(new RMRMixTags(getMixId(), tagsArray));
        }
    }

    public int getMixId() {
        return mixId;
    }

    public void setMixId(int mixId) {
        this.mixId = mixId;
    }

    public String getMixTitle() {
        return StringUtil.returnValid(mixTitle);
    }

    public void setMixTitle(String mixTitle) {
        this.mixTitle = mixTitle;
    }

    public String getMixAudioFile() {
        return StringUtil.returnValid(mixAudioFile);
    }

    public void setMixAudioFile(String mixAudioFile) {
        this.mixAudioFile = mixAudioFile;
    }

    public String getMixStreamFile() {
        // A null field yields "" rather than null, so contentValues always puts a string for this
        // column.
        if (mixStreamFile == null) return "";

        return mixStreamFile.replace("https", "http").replace(".mp3", ".aac");
    }

    public void setMixStreamFile(String mixStreamFile) {
        this.mixStreamFile = mixStreamFile;
    }

    public void setMixOggFile(String mixOggFile) {
        this.mixOggFile = mixOggFile;
    }

    public void setMixSampleFile(String mixSampleFile) {
        this.mixSampleFile = mixSampleFile;
    }

    public void setMixPrice(String mixPrice) {
        this.mixPrice = mixPrice;
    }

    public String getMixArt() {
        return StringUtil.returnValid(mixArt);
    }

    public void setMixArt(String mixArt) {
        this.mixArt = mixArt;
    }

    public String getMixArtHiRes() {
        return StringUtil.returnValid(mixArtHiRes);
    }

    public void setMixArtHiRes(String mixArtHiRes) {
        this.mixArtHiRes = mixArtHiRes;
    }

    public String getMixGenres() {
        return StringUtil.returnValid(mixGenres);
    }

    public void setMixGenres(String mixGenres) {
        this.mixGenres = mixGenres;
    }

    public int getMixDjId() {
        return mixDjId;
    }

    public void setMixDjId(int mixDjId) {
        this.mixDjId = mixDjId;
    }

    /** The XML parser's text form; a non-numeric id throws NumberFormatException. */
    public void setMixDjId(String mixDjId) {
        setMixDjId(Integer.parseInt(mixDjId));
    }

    public String getMixDjName() {
        return StringUtil.returnValid(mixDjName);
    }

    public void setMixDjName(String mixDjName) {
        this.mixDjName = mixDjName;
    }

    public String getMixBpm() {
        return StringUtil.returnValid(mixBpm);
    }

    public void setMixBpm(String mixBpm) {
        this.mixBpm = mixBpm;
    }

    public String getMixBpmClass() {
        // Returns "" for null, otherwise the stored text unchanged.
        if (mixBpmClass == null) return "";

        return mixBpmClass;
    }

    public void setMixBpmClass(String mixBpmClass) {
        this.mixBpmClass = mixBpmClass;
    }

    public int getMixLength() {
        return mixLength;
    }

    public void setMixLength(int mixLength) {
        this.mixLength = mixLength;
    }

    /** The XML parser's text form; a non-numeric length throws NumberFormatException. */
    public void setMixLength(String mixLength) {
        setMixLength(Integer.parseInt(mixLength));
    }

    public String getMixLengthClass() {
        return StringUtil.returnValid(mixLengthClass);
    }

    public void setMixLengthClass(String mixLengthClass) {
        this.mixLengthClass = mixLengthClass;
    }

    public String getMixDescription() {
        return StringUtil.returnValid(mixDescription);
    }

    public void setMixDescription(String mixDescription) {
        this.mixDescription = mixDescription;
    }

    public boolean isMixExplicitLyrics() {
        return mixExplicitLyrics;
    }

    public void setMixExplicitLyrics(boolean mixExplicitLyrics) {
        this.mixExplicitLyrics = mixExplicitLyrics;
    }

    /**
     * Boxed form of the same flag that isMixExplicitLyrics returns; contentValues uses it to write
     * 1 or 0.
     */
    public Boolean getMixExplicitLyrics() {
        return mixExplicitLyrics;
    }

    public int getMixDownloads() {
        return mixDownloads;
    }

    public void setMixDownloads(int mixDownloads) {
        this.mixDownloads = mixDownloads;
    }

    public int getMixSubscriptionLevel() {
        return mixSubscriptionLevel;
    }

    public void setMixSubscriptionLevel(int mixSubscriptionLevel) {
        this.mixSubscriptionLevel = mixSubscriptionLevel;
    }

    public double getMixRating() {
        return mixRating;
    }

    public void setMixRating(double mixRating) {
        this.mixRating = mixRating;
    }

    // Parses "HH:mm:ss" into seconds
    public void setTechnicalLength(String length_string) {
        try {
            String[] length_tokens = length_string.split(":");
            // "01:02:03" gives 1*3600 + 2*60 + 3 = 3723 seconds. A non-numeric part is logged and
            // leaves the previous length in place. A string with fewer than three parts throws
            // ArrayIndexOutOfBoundsException, which this catch does not handle.
            long length_seconds = Long.parseLong(length_tokens[0]) * 3600 + Long.parseLong(length_tokens[1]) * 60 + Long.parseLong(length_tokens[2]);
            this.technicalMixLength = length_seconds;
        } catch (NumberFormatException e) {
            Log.e(this.getClass().getSimpleName(), "Technical Mix Parse error, mix Id: " + mixId + " length_string: " + length_string, e);
        }
    }

    /**
     * Used by the Cursor constructor, where the database already holds seconds.
     */
    public void setTechnicalLength(long length_seconds) {
        this.technicalMixLength = length_seconds;
    }

    public long getTechnicalMixLength() {
        return technicalMixLength;
    }

    public int getMixVotes() {
        return mixVotes;
    }

    public void setMixVotes(int mixVotes) {
        this.mixVotes = mixVotes;
    }

    public boolean isStation() {
        // Any value other than 1, such as 2, reads as false, and contentValues then stores it as
        // 0.
        return isStation == 1;
    }

    public void setStation(int isStation) {
        this.isStation = isStation;
    }

    public ArrayList<RMRMixTrack> getMixTrackList() {
        return mixTrackList;
    }

    public void setMixTrackList(ArrayList<RMRMixTrack> mixTrackList) {
        this.mixTrackList = mixTrackList;
    }

    public RMRMixTrackListing getRmrMixTrackListing() {
        return rmrMixTrackListing;
    }

    public void setRmrMixTrackListing(RMRMixTrackListing rmrMixTrackListing) {
        this.rmrMixTrackListing = rmrMixTrackListing;
    }

    public RMRMixTags getRmrMixTags() {
        return rmrMixTags;
    }

    public void setRMRMixTags(RMRMixTags rmrMixTags) {
        this.rmrMixTags = rmrMixTags;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        // Only the mix id is compared, so a mix built from a Cursor and one built from JSON with
        // the same id are equal even if their other fields differ.
        if (o instanceof RMRMix) {
            return getMixId() == ((RMRMix) o).getMixId();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which keeps hashing consistent with equals.
        return getMixId();
    }

    /**
     * Keys match the column names read by the Cursor constructor, so a saved row loads back.
     * String values go through the getters, so the stored stream file is the rewritten URL. The
     * track listing, tags, track list and download progress are not included.
     */
    public ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put("mix_id", getMixId());
        values.put("mix_title", getMixTitle());
        values.put("mix_file", getMixAudioFile());
        values.put("mix_stream_file", getMixStreamFile());
        values.put("mix_art", getMixArt());
        values.put("mix_art_hires", getMixArtHiRes());
        values.put("mix_genres", getMixGenres());
        values.put("mix_dj_id", getMixDjId());
        values.put("mix_dj", getMixDjName());
        values.put("mix_bpm", getMixBpm());
        values.put("mix_bpm_class", getMixBpmClass());
        values.put("mix_length", getMixLength());
        values.put("mix_length_class", getMixLengthClass());
        // Stored in seconds, which the Cursor constructor reads back with getLong.
        values.put("technical_mix_length", getTechnicalMixLength());
        values.put("mix_description", getMixDescription());
        values.put("explicitlyrics", getMixExplicitLyrics() ? 1 : 0);
        values.put("mix_downloads", getMixDownloads());
        values.put("subscription_level", getMixSubscriptionLevel());
        values.put("mix_rating", getMixRating());
        values.put("number_votes", getMixVotes());
        values.put("is_station", isStation() ? 1 : 0);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match readFromParcel exactly, so a new field has to be added at the
        // same position in both methods.
        parcel.writeInt(mixId);
        parcel.writeString(mixTitle);
        parcel.writeString(mixAudioFile);
        parcel.writeString(mixStreamFile);
        parcel.writeString(mixOggFile);
        parcel.writeString(mixArt);
        parcel.writeString(mixArtHiRes);
        parcel.writeString(mixGenres);
        parcel.writeInt(mixDjId);
        parcel.writeString(mixDjName);
        parcel.writeString(mixBpm);
        parcel.writeString(mixBpmClass);
        parcel.writeInt(mixLength);
        parcel.writeString(mixLengthClass);
        parcel.writeLong(technicalMixLength);
        parcel.writeString(mixDescription);
        // The flag is written as a byte, 1 or 0, and readFromParcel treats only 1 as true.
        parcel.writeByte((byte) (mixExplicitLyrics ? 1 : 0));
        parcel.writeInt(mixDownloads);
        parcel.writeInt(mixSubscriptionLevel);
        parcel.writeDouble(mixRating);
        parcel.writeInt(mixVotes);
        // The track list may be null at this point, but readFromParcel allocates a fresh list
        // before reading, so a restored mix always has a non-null list.
        parcel.writeList(mixTrackList);
        parcel.writeInt(isStation);
    }

    private void readFromParcel(Parcel in) {
        mixId = in.readInt();
        mixTitle = in.readString();
        mixAudioFile = in.readString();
        mixStreamFile = in.readString();
        mixOggFile = in.readString();
        mixArt = in.readString();
        mixArtHiRes = in.readString();
        mixGenres = in.readString();
        mixDjId = in.readInt();
        mixDjName = in.readString();
        mixBpm = in.readString();
        mixBpmClass = in.readString();
        mixLength = in.readInt();
        mixLengthClass = in.readString();
        technicalMixLength = in.readLong();
        mixDescription = in.readString();
        mixExplicitLyrics = (in.readByte() == 1);
        mixDownloads = in.readInt();
        mixSubscriptionLevel = in.readInt();
        mixRating = in.readDouble();
        mixVotes = in.readInt();
        // Allocated before readList, which appends into an existing list and rebuilds the items
        // with RMRMixTrack's class loader.
        mixTrackList = new ArrayList<>();
        in.readList(mixTrackList, RMRMixTrack.class.getClassLoader());
        this.setStation(in.readInt());
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates.
     */
    public static final Parcelable.Creator<RMRMix> CREATOR = new Parcelable.Creator<RMRMix>() {

        @Override
        public RMRMix createFromParcel(Parcel source) {
            return new RMRMix(source);
        }

        @Override
        public RMRMix[] newArray(int size) {
            return new RMRMix[size];
        }
    };

    @Override
    public int compareTo(RMRMix mix) {
        // Natural order is ascending rating per vote, so sorting without an explicit comparator
        // puts the lowest average first.
        return Comparators.RATING_ASC.compare(this, mix);
    }

    public int getDownloadProgress() {
        // Clamped again on read; a negative progress is not raised to 0.
        return Math.min(downloadProgress, 100);
    }

    public void setDownloadProgress(int progress) {
        // Values above 100 are capped, so 150 is stored as 100.
        this.downloadProgress = Math.min(progress, 100);
    }

    /**
     * The nested comparators sort by average rating per vote, by download count, or by BPM text,
     * each in ascending and descending form.
     */
    public static class Comparators {

        public static Comparator<RMRMix> RATING_ASC = new Comparator<RMRMix>() {
            @Override
            public int compare(RMRMix mix1, RMRMix mix2) {
                if (StringUtil.isNotEmpty(Double.toString(mix1.getMixRating())) &&
                        StringUtil.isNotEmpty(Double.toHexString(mix2.getMixRating())) &&
                        StringUtil.isNotEmpty(Integer.toString(mix1.getMixVotes())) &&
                        StringUtil.isNotEmpty(Integer.toString(mix2.getMixVotes()))) {
                    // The weight is the rating divided by the votes, so a rating of 9.0 over 2
                    // votes gives 4.5. The int vote count is promoted to double, so 0 votes yields
                    // Infinity for a positive rating and NaN for a rating of 0.0.
                    Double weight1 = mix1.getMixRating() / mix1.getMixVotes();
                    Double weight2 = mix2.getMixRating() / mix2.getMixVotes();

                    // Double.compare places a NaN weight after every other weight.
                    return Double.compare(weight1, weight2);
                }
                else if (StringUtil.isEmpty(Double.toString(mix1.getMixRating())) || StringUtil.isEmpty(Integer.toString(mix1.getMixVotes()))) {
                    return -1;
                }
                else if (StringUtil.isEmpty(Double.toHexString(mix2.getMixRating())) || StringUtil.isEmpty(Integer.toString(mix2.getMixVotes()))) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        };

        public static Comparator<RMRMix> RATING_DSC = new Comparator<RMRMix>() {
            @Override
            public int compare(RMRMix mix1, RMRMix mix2) {
                if (StringUtil.isNotEmpty(Double.toString(mix1.getMixRating())) &&
                        StringUtil.isNotEmpty(Double.toString(mix2.getMixRating())) &&
                        StringUtil.isNotEmpty(Integer.toString(mix1.getMixVotes())) &&
                        StringUtil.isNotEmpty(Integer.toString(mix2.getMixVotes()))) {
                    // Computes the same weight as RATING_ASC, but weight2 is compared against
                    // weight1, so higher averages come first.
                    Double weight1 = mix1.getMixRating() / mix1.getMixVotes();
                    Double weight2 = mix2.getMixRating() / mix2.getMixVotes();

                    return Double.compare(weight2, weight1);
                }
                else if (StringUtil.isEmpty(Double.toHexString(mix1.getMixRating())) || StringUtil.isEmpty(Integer.toString(mix1.getMixVotes()))) {
                    return 1;
                }
                else if (StringUtil.isEmpty(Double.toString(mix2.getMixRating())) || StringUtil.isEmpty(Integer.toString(mix2.getMixVotes()))) {
                    return -1;
                }
                else {
                    return 0;
                }
            }
        };

        public static Comparator<RMRMix> POPULAR_ASC = new Comparator<RMRMix>() {
            @Override
            public int compare(RMRMix mix1, RMRMix mix2) {
                int down1 = StringUtil.isNotEmpty(Integer.toString(mix1.getMixDownloads())) ? mix1.getMixDownloads() : 0;
                int down2 = StringUtil.isNotEmpty(Integer.toString(mix2.getMixDownloads())) ? mix2.getMixDownloads() : 0;
                // Orders by the difference of the download counts, so 10 and 25 give -15 and the
                // mix with fewer downloads comes first.
                return down1 - down2;
            }
        };

        public static Comparator<RMRMix> POPULAR_DSC = new Comparator<RMRMix>() {
            @Override
            public int compare(RMRMix mix1, RMRMix mix2) {
                int down1 = StringUtil.isNotEmpty(Integer.toString(mix1.getMixDownloads())) ? mix1.getMixDownloads() : 0;
                int down2 = StringUtil.isNotEmpty(Integer.toString(mix2.getMixDownloads())) ? mix2.getMixDownloads() : 0;
                // The subtraction is reversed, so the most downloaded mix comes first.
                return down2 - down1;
            }
        };

        public static Comparator<RMRMix> BPM_ASC = new Comparator<RMRMix>() {
            @Override
            public int compare(RMRMix mix1, RMRMix mix2) {
                // The BPM text is compared character by character, not as numbers, so "95" sorts
                // after "120" because '9' follows '1'.
                return mix1.getMixBpm().compareTo(mix2.getMixBpm());
            }
        };

        public static Comparator<RMRMix> BPM_DSC = new Comparator<RMRMix>() {
            @Override
            public int compare(RMRMix mix1, RMRMix mix2) {
                // Uses the same text comparison with the operands swapped, giving descending
                // order.
                return mix2.getMixBpm().compareTo(mix1.getMixBpm());
            }
        };
    }
}
