/*
 * Groups the tags of one mix under the mix id, parsing them from a JSON array of tag objects or
 * restoring them from a Parcel.
 */
package com.quamevio.quamevio.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMRMixTags implements Parcelable {

  public static final Creator<RMRMixTags> CREATOR = new Creator<RMRMixTags>() {
    @Override
    public RMRMixTags createFromParcel(Parcel in) {
      return new RMRMixTags(in);
    }

    @Override
    public RMRMixTags[] newArray(int size) {
      return new RMRMixTags[size];
    }
  };
  private int mixId;
  private ArrayList<RMRMixTag> mixTags;

  /**
   * Every array element must be a JSON object with all tag fields, or JSONException is thrown and
   * no object is built; the array order is kept.
   */
  public RMRMixTags(int id, JSONArray tagsJson) throws JSONException {
    setMixId(id);

    ArrayList<RMRMixTag> tags = new ArrayList<>(tagsJson.length());

    for (int i = 0; i < tagsJson.length(); i++) {
      JSONObject json = tagsJson.getJSONObject(i);
      tags.add(new RMRMixTag(json));
    }
    setMixTags(tags);
  }

  protected RMRMixTags(Parcel in) {
    mixId = in.readInt();
    // Rebuilds each tag with RMRMixTag.CREATOR; a list written as null comes back as null.
    mixTags = in.createTypedArrayList(RMRMixTag.CREATOR);
  }

  public void setMixId(int mixId) {
    this.mixId = mixId;
  }

  public void setMixTags(ArrayList<RMRMixTag> mixTags) {
    this.mixTags = mixTags;
  }

  public int getMixId() {
    return mixId;
  }

  public ArrayList<RMRMixTag> getMixTags() {
    // Returns the stored list itself, so changes the caller makes show up in this object.
    return mixTags;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mixId);
    dest.writeTypedList(mixTags);
  }
}
