package com.quamevio.quamevio.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.quamevio.quamevio.provider.QuameVio;

/**
 * One stretch of listening to a mix, kept in the mix_logs table until it is posted. A log is open
 * while its end position is 0. Positions are in seconds.
 */
public class PlayDataLog {

    private long id;
    private int mixId;
    private int startPoint;
    private int endTime;
    private int skipCount;
    private int playType;
    private String playDate;

    public PlayDataLog() {
    }

    public PlayDataLog(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow(QuameVio.MixLogs._ID));
        mixId = cursor.getInt(cursor.getColumnIndexOrThrow(QuameVio.MixLogs.MIX_ID));
        startPoint = cursor.getInt(cursor.getColumnIndexOrThrow(QuameVio.MixLogs.START_POSITION));
        endTime = cursor.getInt(cursor.getColumnIndexOrThrow(QuameVio.MixLogs.END_POSITION));
        skipCount = cursor.getInt(cursor.getColumnIndexOrThrow(QuameVio.MixLogs.SKIP_COUNT));
        playType = cursor.getInt(cursor.getColumnIndexOrThrow(QuameVio.MixLogs.PLAY_TYPE));
        playDate = cursor.getString(cursor.getColumnIndexOrThrow(QuameVio.MixLogs.PLAY_DATE));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(QuameVio.MixLogs.MIX_ID, mixId);
        values.put(QuameVio.MixLogs.START_POSITION, startPoint);
        values.put(QuameVio.MixLogs.END_POSITION, endTime);
        values.put(QuameVio.MixLogs.SKIP_COUNT, skipCount);
        values.put(QuameVio.MixLogs.PLAY_TYPE, playType);
        values.put(QuameVio.MixLogs.PLAY_DATE, playDate);
        return values;
    }

    public long getId() {
        return id;
    }

    public int getMixId() {
        return mixId;
    }

    public void setMixId(int mixId) {
        this.mixId = mixId;
    }

    public int getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(int startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * The position the listening reached.
     */
    public int getTotalTime() {
        return endTime;
    }

    /**
     * Seconds listened, from the start point to the end.
     */
    public int getListenTime() {
        return Math.max(0, endTime - startPoint);
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void countSkip() {
        skipCount++;
    }

    /**
     * The play mode as the server takes it: 0 standard, 1 manual BPM, 2 step sync.
     */
    public String getPlayType() {
        return String.valueOf(playType);
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setPlayDate(String playDate) {
        this.playDate = playDate;
    }
}
