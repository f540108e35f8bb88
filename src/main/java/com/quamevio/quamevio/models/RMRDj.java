/*
 * Model of a DJ, filled from a server JSON object, a database cursor row or a Parcel, and written
 * back out as ContentValues, a Parcel or JSON. The JSON and cursor constructors set each field
 * through the setters, while the Parcel path reads the raw fields directly. Output paths differ:
 * getContentValues and toJSON go through the getters, so null text fields are passed through
 * StringUtil.returnValid or, for Twitter, turned into an empty string, whereas writeToParcel
 * writes the raw fields.
 */
package com.quamevio.quamevio.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quamevio.quamevio.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RMRDj implements Parcelable {
    private static final String LOG_TAG = RMRDj.class.getSimpleName();

    /**
     * -1 marks a DJ with no id, as left by the no-argument constructor.
     */
    private int djId = -1;
    private String djName;
    private String djImage;
    private String djBio; // dj's biography
    private String djTwitter;
    private String djFacebook;

    public RMRDj() { }

    /**
     * Each getInt/getString call throws JSONException when its key is missing, which is passed to
     * the caller and leaves no partly built object.
     */
    public RMRDj(JSONObject djJson) throws JSONException{
        setDjId(djJson.getInt("dj_id"));
        setDjName(djJson.getString("dj_name"));
        // The stored value is a file name, so it is prefixed with a fixed media base address to
        // give a full image URL.
        setDjImage("http://media.example/" + djJson.getString("dj_image"));
        setDjBio(djJson.getString("dj_bio"));
        setDjTwitter(djJson.getString("dj_twitter"));
        setDjFacebook(djJson.getString("dj_facebook"));
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent from the
     * cursor's projection.
     */
    public RMRDj(Cursor cursor) {
        this.setDjId(cursor.getInt(cursor.getColumnIndexOrThrow("dj_id")));
        // Undoes doubled single quotes in stored text, for example O''Brien becomes O'Brien; the
        // bio gets the same treatment.
        this.setDjName(cursor.getString(cursor.getColumnIndexOrThrow("dj_name")).replace("''","'"));
        this.setDjImage(cursor.getString(cursor.getColumnIndexOrThrow("dj_image")));
        this.setDjBio(cursor.getString(cursor.getColumnIndexOrThrow("dj_bio")).replace("''","'"));
        this.setDjTwitter(cursor.getString(cursor.getColumnIndexOrThrow("dj_twitter")));
        this.setDjFacebook(cursor.getString(cursor.getColumnIndexOrThrow("dj_facebook")));
    }

    public RMRDj(Parcel parcel) {
        readFromParcel(parcel);
    }

    public int getDjId() {
        return djId;
    }

    public void setDjId(int djId) {
        this.djId = djId;
    }

    public String getDjName() {
        return StringUtil.returnValid(djName);
    }

    public void setDjName(String djName) {
        this.djName = djName;
    }

    public String getDjImage() {
        return StringUtil.returnValid(djImage);
    }

    public void setDjImage(String djImage) {
        this.djImage = djImage;
    }

    public String getDjBio() {
        return StringUtil.returnValid(djBio);
    }

    public void setDjBio(String djBio) {
        this.djBio = djBio;
    }

    public String getDjTwitter() {
        // Maps null to an empty string directly instead of going through StringUtil.returnValid
        // like the other text getters.
        return djTwitter == null ? "" : djTwitter;
    }

    public void setDjTwitter(String djTwitter) {
        this.djTwitter = djTwitter;
    }

    public String getDjFacebook() {
        return StringUtil.returnValid(this.djFacebook);
    }

    public void setDjFacebook(String djFacebook) {
        this.djFacebook = djFacebook;
    }

    /**
     * Keys match the column names the cursor constructor reads, so a row written from these values
     * can be loaded back.
     */
    public ContentValues getContentValues() {
        ContentValues content = new ContentValues();

        // store fields
        // id
        content.put("dj_id", this.getDjId());
        // name
        content.put("dj_name", this.getDjName());
        // image
        content.put("dj_image", this.getDjImage());
        // bio
        content.put("dj_bio", this.getDjBio());
        // twitter
        content.put("dj_twitter", this.getDjTwitter());
        // facebook
        content.put("dj_facebook", this.getDjFacebook());

        return content;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must exactly match the read order in readFromParcel, since a Parcel
        // is read back by position.
        parcel.writeInt(djId);
        parcel.writeString(djName);
        parcel.writeString(djImage);
        parcel.writeString(djBio);
        parcel.writeString(djTwitter);
        parcel.writeString(djFacebook);
    }

    private void readFromParcel(Parcel parcel) {
        djId = parcel.readInt();
        djName = parcel.readString();
        djImage = parcel.readString();
        djBio = parcel.readString();
        djTwitter = parcel.readString();
        djFacebook = parcel.readString();
    }


    /**
     * Lets Android rebuild RMRDj objects and arrays from a Parcel, for example when one is passed
     * in an Intent or Bundle.
     */
    public static final Parcelable.Creator<RMRDj> CREATOR = new Parcelable.Creator<RMRDj>() {
        @Override
        public RMRDj createFromParcel(Parcel in) {
            return new RMRDj(in);
        }

        @Override
        public RMRDj[] newArray(int size) {
            return new RMRDj[size];
        }
    };

    public JSONObject toJSON() {
        JSONObject playListDjJSON;

        try {
            // id
            playListDjJSON = new JSONObject();
            // Uses the same keys the JSON constructor reads, but dj_image holds the full URL, so
            // feeding this output back into that constructor would add the prefix a second time.
            playListDjJSON.put("dj_id", getDjId());
            // name
            playListDjJSON.put("dj_name", getDjName());
            // image
            playListDjJSON.put("dj_image", getDjImage());
            // bio
            playListDjJSON.put("dj_bio", getDjBio());
            // twitter
            playListDjJSON.put("dj_twitter", getDjTwitter());
            // facebook
            playListDjJSON.put("dj_facebook", getDjFacebook());
        } catch(JSONException e) {
            // On any put failure an empty object is returned instead of a partly filled one.
            playListDjJSON = new JSONObject();
        }
        return playListDjJSON;
    }

    @Override
    public String toString() {
        // Produces the JSON text form, which is useful for logging.
        return toJSON().toString();
    }
}
