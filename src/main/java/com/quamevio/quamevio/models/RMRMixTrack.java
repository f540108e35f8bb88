/*
 * Describes one track in a mix: title, artist, position number and start time. It can be filled
 * from a database cursor row, a JSON object or a Parcel, and it produces ContentValues for the
 * same table columns. The cursor and ContentValues use the column "track_start_time", while the
 * JSON supplies the start under "track_begin".
 */
package com.quamevio.quamevio.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quamevio.quamevio.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RMRMixTrack implements Parcelable {

  public static final Creator<RMRMixTrack> CREATOR = new Creator<RMRMixTrack>() {
    @Override
    public RMRMixTrack createFromParcel(Parcel in) {
      return new RMRMixTrack(in);
    }

    @Override
    public RMRMixTrack[] newArray(int size) {
      return new RMRMixTrack[size];
    }
  };
  private String trackArtist;
  private int trackIndex = 0;
  private long trackStartTime;
  private String trackTitle;

  public RMRMixTrack() {
  }

  public RMRMixTrack(Cursor cursor) {
    setTrackIndex(cursor.getInt(cursor.getColumnIndexOrThrow("track_number")));
    // Turns doubled single quotes into one, e.g. "Don''t Stop" becomes "Don't Stop".
    setTrackArtist(cursor.getString(cursor.getColumnIndexOrThrow("trackartist")).replace("''", "'"));
    setTrackTitle(cursor.getString(cursor.getColumnIndexOrThrow("track_title")).replace("''", "'"));
    setTrackStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("track_start_time")));
  }

  public RMRMixTrack(Parcel in) {
    readFromParcel(in);
  }

  /**
   * All four keys are required; getLong throws JSONException if "track_begin" is missing or can't
   * be read as a number.
   */
  public RMRMixTrack(JSONObject json) throws JSONException {
    setTrackTitle(json.getString("track_title"));
    setTrackArtist(json.getString("trackartist"));
    setTrackIndex(json.getInt("track_number"));
    setTrackStartTime(json.getLong("track_begin"));
  }

  public String getTrackTitle() {
    return StringUtil.returnValid(trackTitle);
  }

  public void setTrackTitle(String trackTitle) {
    this.trackTitle = trackTitle;
  }

  public String getTrackArtist() {
    return StringUtil.returnValid(trackArtist);
  }

  public void setTrackArtist(String trackArtist) {
    this.trackArtist = trackArtist;
  }

  public int getTrackIndex() {
    return trackIndex;
  }

  public void setTrackIndex(int trackIndex) {
    this.trackIndex = trackIndex;
  }

  public long getTrackStartTime() {
    return trackStartTime;
  }

  public void setTrackStartTime(long trackStartTime) {
    this.trackStartTime = trackStartTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order (title, artist, index, start time) must match readFromParcel; the raw fields are
    // written, so null strings stay null.
    dest.writeString(trackTitle);
    dest.writeString(trackArtist);
    dest.writeInt(trackIndex);
    dest.writeLong(trackStartTime);
  }

  public void readFromParcel(Parcel src) {
    trackTitle = src.readString();
    trackArtist = src.readString();
    trackIndex = src.readInt();
    trackStartTime = src.readLong();
  }

  public ContentValues getContentValues() {
    ContentValues contentValues = new ContentValues();
    contentValues.put("track_title", getTrackTitle());
    contentValues.put("trackartist", getTrackArtist());
    contentValues.put("track_number", getTrackIndex());
    // Always stores an empty value for the sample column.
    contentValues.put("track_sample", "");
    contentValues.put("track_start_time", getTrackStartTime());

    return contentValues;
  }
}
