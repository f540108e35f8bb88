/*
 * Keeps rating ids, sums and vote counts as three strings and moves them through a Parcel. The
 * getters pass each stored string through StringUtil.returnValid rather than returning the raw
 * field.
 */
package com.quamevio.quamevio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quamevio.quamevio.utils.StringUtil;

public class RMRRatings implements Parcelable {

  public static final Creator<RMRRatings> CREATOR = new Creator<RMRRatings>() {
    @Override
    public RMRRatings createFromParcel(Parcel in) {
      return new RMRRatings(in);
    }

    @Override
    public RMRRatings[] newArray(int size) {
      return new RMRRatings[size];
    }
  };
  private String ratingIds;
  private String ratingSum;
  private String ratingVotes;

  public RMRRatings() {
  }

  public RMRRatings(Parcel in) {
    readFromParcel(in);
  }

  public String getRatingIds() {
    return StringUtil.returnValid(ratingIds);
  }

  public void setRatingIds(String mRatingIds) {
    this.ratingIds = mRatingIds;
  }

  public String getRatingSum() {
    return StringUtil.returnValid(ratingSum);
  }

  public void setRatingSum(String mRatingSum) {
    this.ratingSum = mRatingSum;
  }

  public String getRatingVotes() {
    return StringUtil.returnValid(ratingVotes);
  }

  public void setRatingVotes(String mRatingVotes) {
    this.ratingVotes = mRatingVotes;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The raw fields are written, so nulls stay null after the round trip; readFromParcel must
    // read the three strings in this same order.
    dest.writeString(ratingIds);
    dest.writeString(ratingSum);
    dest.writeString(ratingVotes);
  }

  private void readFromParcel(Parcel src) {
    ratingIds = src.readString();
    ratingSum = src.readString();
    ratingVotes = src.readString();
  }
}
