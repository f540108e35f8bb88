/*
 * Holds the state of one mix download (download id, mix id, progress and remaining time) and
 * carries it across Android Parcel boundaries. Identity rests on the mix id alone: equals and
 * hashCode both use it, so two records for the same mix with different progress count as one entry
 * in sets or list lookups. Progress and remaining time are the only fields that can change after
 * construction.
 */
package com.quamevio.quamevio.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RMRMixDownload implements Parcelable {
  public static final Creator<RMRMixDownload> CREATOR = new Creator<RMRMixDownload>() {
    @Override
    public RMRMixDownload createFromParcel(Parcel in) {
      return new RMRMixDownload(in);
    }

    @Override
    public RMRMixDownload[] newArray(int size) {
      return new RMRMixDownload[size];
    }
  };
  private long downloadId;
  private int mixId;
  private int progress;
  private long remainingTime;

  public RMRMixDownload(long mDownloadId, int mMixId, int mProgress, long mRemainingTime) {
    downloadId = mDownloadId;
    mixId = mMixId;
    progress = mProgress;
    remainingTime = mRemainingTime;
  }

  /**
   * Reads the fields in the order writeToParcel writes them (long, int, int, long); changing only
   * one side shifts every later value.
   */
  private RMRMixDownload(Parcel in) {
    downloadId = in.readLong();
    mixId = in.readInt();
    progress = in.readInt();
    remainingTime = in.readLong();
  }

  public long getDownloadId() {
    return downloadId;
  }

  public int getMixId() {
    return mixId;
  }

  public int getProgress() {
    return progress;
  }

  public long getRemainingTime() {
    return remainingTime;
  }

  @Override
  public boolean equals(Object o) {
    // Only mixId is compared, e.g. {downloadId 5, mixId 12, progress 40} equals {downloadId 9,
    // mixId 12, progress 90}.
    return (o instanceof RMRMixDownload) && (this.getMixId() == ((RMRMixDownload) o).getMixId());
  }

  @Override
  public int hashCode() {
    // Returns the mix id itself, matching equals so equal downloads hash alike.
    return mixId;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public void setRemainingTime(long remainingTime) {
    this.remainingTime = remainingTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(downloadId);
    dest.writeInt(mixId);
    dest.writeInt(progress);
    dest.writeLong(remainingTime);
  }

  @Override
  public String toString() {
    return "{ downloadId : " + downloadId + ", " + "mixId : " + mixId + ", progress : " + progress + ", remainingTime : " + remainingTime + " }";
  }
}
