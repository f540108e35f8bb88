/*
 * Snapshot of media player status for one mix (position, length, buffer progress, state, play mode
 * and current track) that is passed through Parcels. A newly built instance has every number at 0
 * except playerState at -1, and it has no track. isEmpty checks against exactly that default.
 */
package com.quamevio.quamevio.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RMRPlayerInfo implements Parcelable {
  public static final Creator<RMRPlayerInfo> CREATOR = new Creator<RMRPlayerInfo>() {
    @Override
    public RMRPlayerInfo createFromParcel(Parcel in) {
      return new RMRPlayerInfo(in);
    }

    @Override
    public RMRPlayerInfo[] newArray(int size) {
      return new RMRPlayerInfo[size];
    }
  };
  private int bufferProgress;
  private int currentPosition;
  private RMRMixTrack currentTrack;
  private int maxLength;
  private int mixId;
  private int playMode;
  private int playerState = -1;

  public RMRPlayerInfo() {
  }

  /**
   * Reads in the order writeToParcel writes: position, max length, mix id, buffer progress, state,
   * play mode, then the track. The track is loaded with RMRMixTrack's class loader and comes back
   * null if none was written.
   */
  protected RMRPlayerInfo(Parcel in) {
    setCurrentPosition(in.readInt());
    setMaxLength(in.readInt());
    setMixId(in.readInt());
    setBufferProgress(in.readInt());
    setPlayerState(in.readInt());
    setPlayMode(in.readInt());
    setCurrentTrack((RMRMixTrack) in.readParcelable(RMRMixTrack.class.getClassLoader()));
  }

  public int getCurrentPosition() {
    return currentPosition;
  }

  public RMRMixTrack getCurrentTrack() {
    return currentTrack;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public int getMixId() {
    return mixId;
  }

  public int getBufferProgress() {
    return bufferProgress;
  }

  public int getPlayerState() {
    return playerState;
  }

  public int getPlayMode() {
    return this.playMode;
  }

  public void setCurrentPosition(int mCurrentPosition) {
    this.currentPosition = mCurrentPosition;
  }

  public void setCurrentTrack(RMRMixTrack currentTrack) {
    this.currentTrack = currentTrack;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public void setMixId(int mediaId) {
    this.mixId = mediaId;
  }

  public void setBufferProgress(int bufferProgress) {
    this.bufferProgress = bufferProgress;
  }

  public void setPlayerState(int playerState) {
    this.playerState = playerState;
  }

  public void setPlayMode(int mPlayMode) {
    this.playMode = mPlayMode;
  }

  public boolean isEmpty() {
    // E.g. a new instance given only setMixId(3) is no longer empty, while one whose fields all
    // match the defaults, with playerState at -1, still is.
    return equals(new RMRPlayerInfo());
  }

  /**
   * Compares the info object with this object.
   *
   * @param obj object of type RMRPlayerInfo
   * @return
   *      true, if the objects are equal
   * @return
   *      false, if objects are not equal.
   */
  @Override public boolean equals(Object obj) {
    if (obj instanceof RMRPlayerInfo) {
      final RMRPlayerInfo player = (RMRPlayerInfo) obj;

      // The track is compared by reference, so two infos holding separate but identical
      // RMRMixTrack objects are unequal, while two with null tracks match.
      return (this.getMixId() == player.getMixId() && this.getMaxLength() == player.getMaxLength() &&
          this.getPlayerState() == player.getPlayerState() &&
          this.getCurrentPosition() == player.getCurrentPosition() &&
          this.getBufferProgress() == player.getBufferProgress() &&
          this.getPlayMode() == player.getPlayMode() &&
          this.getCurrentTrack() == player.getCurrentTrack());
    }

    return false;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(getCurrentPosition());
    dest.writeInt(getMaxLength());
    dest.writeInt(getMixId());
    dest.writeInt(getBufferProgress());
    dest.writeInt(getPlayerState());
    dest.writeInt(getPlayMode());
    // Writes null when there is no current track, and the Parcel constructor reads that back as
    // null.
    dest.writeParcelable(getCurrentTrack(), flags);
  }
}
