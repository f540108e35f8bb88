/*
 * Builds the track list of one mix from a server response, turning "H:M:S" start strings into
 * seconds with parseDuration. One constructor takes a JSON array plus the mix duration and gives
 * evenly spaced start times to tracks that have none. The other takes an object whose nested JSON
 * objects are the tracks. Both write the converted start time back into the given JSON objects
 * before each RMRMixTrack reads it, so the caller's JSON is changed.
 */
package com.quamevio.quamevio.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMRMixTrackListing implements Parcelable {

  public static final Creator<RMRMixTrackListing> CREATOR = new Creator<RMRMixTrackListing>() {
    @Override
    public RMRMixTrackListing createFromParcel(Parcel in) {
      return new RMRMixTrackListing(in);
    }

    @Override
    public RMRMixTrackListing[] newArray(int size) {
      return new RMRMixTrackListing[size];
    }
  };
  private int id;
  private ArrayList<RMRMixTrack> rmrMixTracks;

  public RMRMixTrackListing() {
  }

  public RMRMixTrackListing(int id, long duration, JSONArray tracksJson) throws JSONException {
    setId(id);

    ArrayList<RMRMixTrack> tracks = new ArrayList<>(tracksJson.length());

    // Clamping to at least 1 avoids dividing by zero for an empty array and keeps the spacing at
    // least 1; e.g. duration 3600 with 4 tracks gives 900, so missing starts become 0, 900, 1800
    // and 2700.
    long items = Math.max(tracksJson.length(), 1);
    long timePerItem = Math.max(duration / items, 1);

    for (int i = 0; i < tracksJson.length(); i++) {
      JSONObject json = tracksJson.getJSONObject(i);

      if (!json.isNull("track_begin")) {
        // A present value is read as a string and parsed, e.g. "01:02:03" becomes 3723.
        json.put("track_begin", parseDuration(json.getString("track_begin")));
      } else if (timePerItem > 0) {
        json.put("track_begin", i * timePerItem);
      }

      tracks.add(new RMRMixTrack(json));
    }

    setRMRMixTracks(tracks);
  }

  /** One listing of the tracklisting response: its "mix_id" and one object per track. */
  public RMRMixTrackListing(JSONObject json) throws JSONException {
    setId(json.getInt("mix_id"));

    ArrayList<RMRMixTrack> tracks = new ArrayList<>();
    Iterator<String> keys = json.keys();
    while (keys.hasNext()) {
      // Every value that is itself a JSON object counts as a track; plain values such as "mix_id"
      // are skipped.
      Object value = json.get(keys.next());
      if (value instanceof JSONObject) {
        JSONObject track = (JSONObject) value;
        Object begin = track.opt("track_begin");
        // Only a string holding ':' is converted; numeric values are left for RMRMixTrack to read
        // with getLong, and a missing key makes that constructor throw.
        if (begin instanceof String && ((String) begin).contains(":")) {
          track.put("track_begin", parseDuration((String) begin));
        }
        tracks.add(new RMRMixTrack(track));
      }
    }

    setRMRMixTracks(tracks);
  }

  protected RMRMixTrackListing(Parcel in) {
    id = in.readInt();
    rmrMixTracks = in.createTypedArrayList(RMRMixTrack.CREATOR);
  }

  /**
   * Expects at least three colon-separated numeric parts, hours:minutes:seconds; fewer parts throw
   * ArrayIndexOutOfBoundsException, non-numbers throw NumberFormatException, and parts after the
   * third are ignored.
   */
  public static long parseDuration(String duration) {
    String[] s = duration.split(":");

    return (Long.parseLong(s[0]) * 3600) + (Long.parseLong(s[1]) * 60) + Long.parseLong(s[2]);
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public ArrayList<RMRMixTrack> getRMRMixTracks() {
    return rmrMixTracks;
  }

  public void setRMRMixTracks(ArrayList<RMRMixTrack> mRMRMixTracks) {
    this.rmrMixTracks = mRMRMixTracks;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeTypedList(rmrMixTracks);
  }
}
