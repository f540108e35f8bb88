/*
 * Holds a mix's rating with its optional vote and download counts, read from a JSON object or a
 * Parcel and turned into ContentValues for storing. Counts that are absent from the JSON stay 0.
 */
package com.quamevio.quamevio.models;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RMRRating implements Parcelable {
  public static final Creator<RMRRating> CREATOR = new Creator<RMRRating>() {
    @Override
    public RMRRating createFromParcel(Parcel in) {
      return new RMRRating(in);
    }

    @Override
    public RMRRating[] newArray(int size) {
      return new RMRRating[size];
    }
  };
  private int downloads;
  private int mixId;
  private double rating;
  private int votes;

  public RMRRating(JSONObject object) throws JSONException {
    setMixId(object.getInt("mix_id"));
    // The rating goes through getDouble, so a fractional JSON value is stored in the double as is.
    // For example, 3.7 stays 3.7.
    setRating(object.getDouble("rating"));
    // "number_votes" and "mix_downloads" are optional, but getInt still throws JSONException if
    // one is present and not numeric.
    if (object.has("number_votes")) {
      setVotes(object.getInt("number_votes"));
    }
    if (object.has("mix_downloads")) {
      setMixDownloads(object.getInt("mix_downloads"));
    }
  }

  public RMRRating(Parcel in) {
    mixId = in.readInt();
    rating = in.readDouble();
    votes = in.readInt();
    downloads = in.readInt();
  }

  public void setMixId(int mixId) {
    this.mixId = mixId;
  }

  public void setRating(double rating) {
    this.rating = rating;
  }

  public void setVotes(int votes) {
    this.votes = votes;
  }

  public void setMixDownloads(int downloads) {
    this.downloads = downloads;
  }

  public ContentValues getContentValues() {
    ContentValues contentValues = new ContentValues();

    // The rating is always stored, even when 0; the mix id is not part of these values.
    contentValues.put("mix_rating", rating);

    // A zero or negative count is left out, e.g. votes 0 and downloads 12 give only mix_rating and
    // mix_downloads.
    if (votes > 0) {
      contentValues.put("number_votes", votes);
    }

    if (downloads > 0) {
      contentValues.put("mix_downloads", downloads);
    }

    return contentValues;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order mixId, rating, votes, downloads must match the Parcel constructor.
    dest.writeInt(mixId);
    dest.writeDouble(rating);
    dest.writeInt(votes);
    dest.writeInt(downloads);

  }

  public int getMixId() {
    return mixId;
  }
}
