/*
 * Represents one tag on a mix, with its type and weight, built from a JSON object, a database
 * cursor row or a Parcel. It is written back as ContentValues for the same three columns. Tags are
 * compared by their text alone, ignoring case, so weight and type don't affect equality.
 */
package com.quamevio.quamevio.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class RMRMixTag implements Parcelable {

  public static final Creator<RMRMixTag> CREATOR = new Creator<RMRMixTag>() {
    @Override
    public RMRMixTag createFromParcel(Parcel in) {
      return new RMRMixTag(in);
    }

    @Override
    public RMRMixTag[] newArray(int size) {
      return new RMRMixTag[size];
    }
  };
  private String tag;
  private String tagType;
  private int weight;

  public RMRMixTag(String mTag) {
    setTag(mTag);
  }

  /**
   * Each of "tag", "tag_type" and "weight" must be present, or getString or getInt throws
   * JSONException.
   */
  public RMRMixTag(JSONObject object) throws JSONException {
    setTag(object.getString("tag"));
    setTagType(object.getString("tag_type"));
    setWeight(object.getInt("weight"));
  }

  /**
   * Uses getColumnIndexOrThrow, so a cursor lacking any of the three columns throws
   * IllegalArgumentException.
   */
  public RMRMixTag(Cursor cursor) {
    setTag(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
    setTagType(cursor.getString(cursor.getColumnIndexOrThrow("tag_type")));
    setWeight(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
  }

  protected RMRMixTag(Parcel in) {
    tag = in.readString();
    tagType = in.readString();
    weight = in.readInt();
  }

  @Override
  public boolean equals(Object tag) {
    // A null tag reads as "" through getTag, so two tags with null text are equal, and "Rock"
    // equals "ROCK".
    return tag instanceof RMRMixTag && getTag().equalsIgnoreCase(((RMRMixTag) tag).getTag());
  }

  @Override
  public int hashCode() {
    // Lowercases with Locale.ROOT so that case variants equals treats as the same hash alike
    // whatever the device locale.
    return getTag().toLowerCase(Locale.ROOT).hashCode();
  }

  public String getTag() {
    return tag != null ? tag : "";
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getTagType() {
    return tagType != null ? tagType : "";
  }

  public void setTagType(String tagType) {
    this.tagType = tagType;
  }

  public int getWeight() {
    return weight;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  public ContentValues getContentValues() {
    ContentValues contentValues = new ContentValues();
    contentValues.put("tag", getTag());
    contentValues.put("tag_type", getTagType());
    contentValues.put("weight", getWeight());

    return contentValues;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The raw fields are written, so a null tag or type stays null after the round trip, while
    // getContentValues stores "" for them.
    dest.writeString(tag);
    dest.writeString(tagType);
    dest.writeInt(weight);
  }
}
