/*
 * Holds one user comment on a mix and builds it from a database row, a JSON object, a Parcel, or
 * setters fed with text. The date is always kept as epoch milliseconds. The JSON constructor and
 * the String setter parse "yyyy-MM-dd HH:mm:ss" text with Joda-Time, while the Cursor constructor
 * reads the stored number directly. writeToParcel and readFromParcel must keep the same field
 * order.
 */
package com.quamevio.quamevio.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quamevio.quamevio.utils.StringUtil;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class RMRMixComment implements Parcelable {

    /**
     * Both the mix id and the comment number stay -1 until a source sets them.
     */
    private int mixId = -1;
    private int commentNumber = -1;
    private int userId;
    private String userName;
    private String commentText;
    /**
     * Epoch milliseconds, not the text form of the date.
     */
    private long commentDate;

    /**
     * Nothing is caught here, unlike the mix's Cursor constructor, so a cursor that is not on a
     * row, or that lacks a column, throws out of this constructor.
     */
    public RMRMixComment(Cursor cursor) {
        this.setMixId((cursor.getInt(cursor.getColumnIndexOrThrow("mix_id"))));
        this.setCommentNumber(cursor.getInt(cursor.getColumnIndexOrThrow("comment_number")));
        this.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
        this.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        this.setCommentText(cursor
                .getString(cursor.getColumnIndexOrThrow("comment_text")));
        this.setCommentDate(cursor.getLong(cursor
                .getColumnIndexOrThrow("comment_date")));
    }

    /** An empty comment for the XML parser to fill. */
    public RMRMixComment() {
    }

    public RMRMixComment(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Any missing key throws JSONException, and date text that does not fit the pattern makes the
     * Joda-Time parse throw.
     */
    public RMRMixComment(JSONObject object) throws JSONException {
        this.setMixId(object.getInt("mix_id"));
        this.setCommentNumber(object.getInt("comment_number"));
        this.setUserName(object.getString("username"));
        this.setUserId(object.getInt("user_id"));
        this.setCommentText(object.getString("comment_text"));
        
        // The pattern carries no zone, so Joda-Time reads the text in the device's default time
        // zone before converting it to milliseconds.
        DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime userDateTime = DateTime.parse(object.getString("comment_date"), dateFormat);
        
        this.setCommentDate(userDateTime.getMillis());
    }

    public int getMixId() {
        return mixId;
    }

    public void setMixId(int mixId) {
        this.mixId = mixId;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(int commentNumber) {
        this.commentNumber = commentNumber;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** The XML parser's text form; a non-numeric id throws NumberFormatException. */
    public void setUserId(String userId) {
        setUserId(Integer.parseInt(userId));
    }

    public String getUserName() {
        return StringUtil.returnValid(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCommentText() {
        return StringUtil.returnValid(commentText);
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public long getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(long commentDate) {
        this.commentDate = commentDate;
    }

    /** The XML parser's text form, "yyyy-MM-dd HH:mm:ss", kept as epoch milliseconds. */
    public void setCommentDate(String commentDate) {
        setCommentDate(DateTime.parse(commentDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).getMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The read order in readFromParcel must match this write order exactly.
        parcel.writeInt(mixId);
        parcel.writeInt(commentNumber);
        parcel.writeInt(userId);
        parcel.writeString(userName);
        parcel.writeString(commentText);
        parcel.writeLong(commentDate);
    }

    private void readFromParcel(Parcel in) {
        mixId = in.readInt();
        commentNumber = in.readInt();
        userId = in.readInt();
        userName = in.readString();
        commentText = in.readString();
        commentDate = in.readLong();
    }

    public static final Parcelable.Creator<RMRMixComment> CREATOR = new Parcelable.Creator<RMRMixComment>() {

        @Override
        public RMRMixComment createFromParcel(Parcel source) {
            return new RMRMixComment(source);
        }

        @Override
        public RMRMixComment[] newArray(int size) {
            return new RMRMixComment[size];
        }
    };
}
