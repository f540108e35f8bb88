/*
 * Carries a rating total and its vote count for a mix, both starting at 0, and moves them through
 * a Parcel. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.quamevio.quamevio.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RMRMixRating implements Parcelable {
  public static final Creator<RMRMixRating> CREATOR = new Creator<RMRMixRating>() {
    @Override
    public RMRMixRating createFromParcel(Parcel in) {
      return new RMRMixRating(in);
    }

    @Override
    public RMRMixRating[] newArray(int size) {
      return new RMRMixRating[size];
    }
  };
  private int ratingSum = 0;
  private int ratingVotes = 0;

  public RMRMixRating() {
  }

  public RMRMixRating(Parcel in) {
    readFromParcel(in);
  }

  public int getRatingSum() {
    return ratingSum;
  }

  public void setRatingSum(int sumVotes) {
    this.ratingSum = sumVotes;
  }

  public int getRatingVotes() {
    return ratingVotes;
  }

  public void setRatingVotes(int numVotes) {
    this.ratingVotes = numVotes;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The sum is written before the votes, and readFromParcel reads them back in that order.
    dest.writeInt(ratingSum);
    dest.writeInt(ratingVotes);
  }

  private void readFromParcel(Parcel src) {
    ratingSum = src.readInt();
    ratingVotes = src.readInt();
  }
}
