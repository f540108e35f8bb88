/*
 * Holds one category with its id, text, image, tag list and integer cohort list. It is built
 * either from a database Cursor or from a JSON object, and it can be written back through
 * getContentValues or toString. Tags and cohorts are stored as comma-separated strings in both
 * sources and split into arrays on load. The column names and JSON keys are the same on both
 * sides, so a category saved with getContentValues can be read back by the Cursor constructor.
 */
package com.quamevio.quamevio.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RMRCategory {

    private int categoryId;

    private String text;

    private String image;

    /**
     * Stays null when the source string is null or empty; getTags hides this by returning an empty
     * array.
     */
    private String[] tags;

    /**
     * Parsed from the "cohort" field; null when absent, like tags.
     */
    private Integer[] cohorts;

    /**
     * Each getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks that column,
     * so the query must select id, text, image, tags and cohort.
     */
    public RMRCategory(Cursor mixCursor) {
        setCategoryId( mixCursor.getInt( mixCursor.getColumnIndexOrThrow( "id" ) ) );
        setText( mixCursor.getString( mixCursor.getColumnIndexOrThrow( "text" ) ) );
        setImage( mixCursor.getString( mixCursor.getColumnIndexOrThrow( "image" ) ) );
        String strTags = mixCursor.getString( mixCursor.getColumnIndexOrThrow( "tags" ) );
        if (strTags != null && !strTags.isEmpty()) {
            // Commas may be surrounded by whitespace: "rock , pop,jazz" gives
            // ["rock","pop","jazz"], and split drops trailing empty pieces, so "a,b," gives
            // ["a","b"].
            setTags(strTags.split( "\\s*,\\s*" ));
        }
        String strCohort = mixCursor.getString( mixCursor.getColumnIndexOrThrow( "cohort" ) );
        if (strCohort != null && !strCohort.isEmpty()) {
            String[] cohorts = strCohort.split( "\\s*,\\s*" );
            Integer[] intCohorts = new Integer[cohorts.length];
            for (int i=0; i<cohorts.length; i++) {
                // Each piece must be a plain integer; "3, 4,5" gives [3,4,5], while a non-numeric
                // piece throws NumberFormatException out of the constructor.
                intCohorts[i] = Integer.parseInt( cohorts[i] );
            }
            setCohorts( intCohorts );
        }
    }

    /**
     * Unlike the Cursor constructor, a missing key throws JSONException, and there is no null
     * check because getString never returns null.
     */
    public RMRCategory(JSONObject jObject) throws JSONException {
        setCategoryId(jObject.getInt( "id" ));
        setText(jObject.getString( "text" ));
        setImage(jObject.getString( "image" ));
        String strTags = jObject.getString( "tags" );
        if (!strTags.isEmpty()) {
            setTags(strTags.split( "\\s*,\\s*" ));
        }
        String strCohort = jObject.getString( "cohort" );
        if (!strCohort.isEmpty()) {
            String[] cohorts = strCohort.split( "\\s*,\\s*" );
            Integer[] intCohorts = new Integer[cohorts.length];
            for (int i=0; i<cohorts.length; i++) {
                intCohorts[i] = Integer.parseInt( cohorts[i] );
            }
            setCohorts( intCohorts );
        }
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String[] getTags() {
        // Returns the stored array itself, not a copy, or a fresh empty array when none was set,
        // so TextUtils.join gets "" instead of failing on null.
        return tags != null ? tags : new String[0];
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public Integer[] getCohorts() {
        // Same empty-array fallback as getTags, which keeps the join calls in toString and
        // getContentValues safe.
        return cohorts != null ? cohorts : new Integer[0];
    }

    public void setCohorts(Integer[] cohorts) {
        this.cohorts = cohorts;
    }

    @Override
    public String toString() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put( "id", getCategoryId() );
            jObject.put( "text", getText() );
            jObject.put( "image", getImage() );
            jObject.put( "tags", TextUtils.join( ",", getTags() ) );
            jObject.put( "cohort", TextUtils.join( ",", getCohorts() ) );
        } catch (JSONException e) {
            // Fallback used only if JSONObject.put throws: the same fields as "key => value" text
            // with no separators between fields.
            StringBuilder builder = new StringBuilder();
            builder.append( "id" ).append( " => " ).append( getCategoryId() );
            builder.append( "text" ).append( " => " ).append( getText() );
            builder.append( "image" ).append( " => " ).append( getImage() );
            builder.append( "tags" ).append( " => " ).append( TextUtils.join( ",", getTags() ) );
            builder.append( "cohort" ).append( " => " ).append( TextUtils.join( ",", getCohorts() ) );
            return builder.toString();
        }
        return jObject.toString();
    }

    /**
     * Keys match the column names the Cursor constructor reads; cohorts [3,4] are stored as "3,4".
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "id", getCategoryId() );
        contentValues.put( "text", getText() );
        contentValues.put( "image", getImage() );
        contentValues.put( "tags", TextUtils.join(",", getTags()) );
        contentValues.put( "cohort", TextUtils.join(",", getCohorts()) );
        return contentValues;
    }

}
