/*
 * Holds one user's account and subscription record and moves it between five forms: a database row
 * read through a Cursor, a server JSON object, a Parcel, and the JSON or ContentValues written
 * back out. All dates are kept as epoch milliseconds, and only the JSON constructor and the String
 * setters parse text dates. The Cursor constructor, toJSON and getContentValues share the same
 * column and key names, including the capitalised "Gender", so a rename must be made in all three.
 * String getters pass stored values through StringUtil.returnValid, while the Parcel methods read
 * and write the raw fields.
 */
package com.quamevio.quamevio.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quamevio.quamevio.utils.StringUtil;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class RMRUser implements Parcelable {

    /**
     * The int fields start at -1, and legacyUser at 0, until a setter or constructor assigns them;
     * the long dates start at 0.
     */
    private int userId = -1;
    private String username;
    private String firstName;
    private String lastName;
    private String email;
    private long registerDate;
    private long lastVisitDate;
    private int subscriptionLevel = -1;
    private long expireDate;
    private int subscriptionMonths = -1;
    private long subscriptionStartDate;
    private String subscriptionsDownloads;
    private String gender;
    private String paymentType;
    private int prepaidMonths = -1;
    private String mixAccess;
    private String cohortIds;
    /**
     * None of the Cursor, JSON, ContentValues or Parcel paths reads or writes legacyUser, so only
     * setLegacyUser changes it, and a copy rebuilt from a Parcel comes back with 0.
     */
    private int legacyUser = 0;

    public int getUserId() {
        return userId;
    }

    public int getLegacyUser() {
        return legacyUser;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLegacyUser(int legacyUser) {
        this.legacyUser = legacyUser;
    }

    /**
     * Like the other String getters except getCohortIds, this returns the field through
     * StringUtil.returnValid rather than as stored; toJSON and getContentValues use these getters,
     * so they emit the returned form.
     */
    public String getUsername() {
        return StringUtil.returnValid(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return StringUtil.returnValid(firstName);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return StringUtil.returnValid(lastName);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return StringUtil.returnValid(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(long registerDate) {
        this.registerDate = registerDate;
    }

    /** The XML parser's text form, "yyyy-MM-dd HH:mm:ss"; another shape throws IllegalArgumentException. */
    public void setRegisterDate(String registerDate) {
        // Delegates to the long overload, so the stored value is epoch milliseconds.
        setRegisterDate(DateTime.parse(registerDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).getMillis());
    }

    public long getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(long lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    /** The XML parser's text form, "yyyy-MM-dd HH:mm:ss"; another shape throws IllegalArgumentException. */
    public void setLastVisitDate(String lastVisitDate) {
        setLastVisitDate(DateTime.parse(lastVisitDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).getMillis());
    }

    public int getSubscriptionLevel() {
        return subscriptionLevel;
    }

    public void setSubscriptionLevel(int subscriptionLevel) {
        this.subscriptionLevel = subscriptionLevel;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    /** The XML parser's text form, "yyyy-MM-dd"; another shape throws IllegalArgumentException. */
    public void setExpireDate(String expireDate) {
        // The pattern is date-only, so the stored instant is midnight of that day in the device's
        // default time zone.
        setExpireDate(DateTime.parse(expireDate, DateTimeFormat.forPattern("yyyy-MM-dd")).getMillis());
    }

    public int getSubscriptionMonths() {
        return subscriptionMonths;
    }

    public void setSubscriptionMonths(int subscriptionMonths) {
        this.subscriptionMonths = subscriptionMonths;
    }

    public long getSubscriptionStartDate() {
        return subscriptionStartDate;
    }

    public void setSubscriptionStartDate(long subscriptionStartDate) {
        this.subscriptionStartDate = subscriptionStartDate;
    }

    /** The XML parser's text form, "yyyy-MM-dd"; another shape throws IllegalArgumentException. */
    public void setSubscriptionStartDate(String subscriptionStartDate) {
        setSubscriptionStartDate(DateTime.parse(subscriptionStartDate, DateTimeFormat.forPattern("yyyy-MM-dd")).getMillis());
    }

    public String getSubscriptionsDownloads() {
        return StringUtil.returnValid(subscriptionsDownloads);
    }

    public void setSubscriptionsDownloads(String subscriptionsDownloads) {
        this.subscriptionsDownloads = subscriptionsDownloads;
    }

    public String getGender() {
        return StringUtil.returnValid(gender);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPaymentType() {
        return StringUtil.returnValid(paymentType);
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public int getPrepaidMonths() {
        return prepaidMonths;
    }

    public void setPrepaidMonths(int prepaidMonths) {
        this.prepaidMonths = prepaidMonths;
    }

    public String getMixAccess() {
        return StringUtil.returnValid(mixAccess);
    }

    public void setMixAccess(String mixAccess) {
        this.mixAccess = mixAccess;
    }

    /**
     * Maps a null field to an empty string here instead of through StringUtil.returnValid; any
     * other value, an empty string included, is returned as stored.
     */
    public String getCohortIds() {
        if (cohortIds == null)
            return "";
        return cohortIds;
    }

    public void setCohortIds(String cohortIds) {
        this.cohortIds = cohortIds;
    }

    /**
     * Leaves every field at its declared default; callers fill it through the setters.
     */
    public RMRUser() {
    }

    /**
     * Reads the row the cursor is currently positioned on. getColumnIndexOrThrow throws
     * IllegalArgumentException if any named column is absent, so the query must select all of
     * them. Dates are read as stored longs and are not parsed.
     */
    public RMRUser(Cursor cursor) {

        setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
        setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
        setLastName(cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
        setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
        setGender(cursor.getString(cursor.getColumnIndexOrThrow("Gender")));

        setRegisterDate(cursor.getLong(cursor.getColumnIndexOrThrow("register_date")));
        setLastVisitDate(cursor.getLong(cursor.getColumnIndexOrThrow("last_visit_date")));

        setSubscriptionLevel(cursor.getInt(cursor.getColumnIndexOrThrow("subscription_id")));
        setPaymentType(cursor.getString(cursor.getColumnIndexOrThrow("payment_type")));

        setExpireDate(cursor.getLong(cursor.getColumnIndexOrThrow("expire_date")));
        setSubscriptionMonths(cursor.getInt(cursor.getColumnIndexOrThrow("sub_months")));
        setPrepaidMonths(cursor.getInt(cursor.getColumnIndexOrThrow("prepaid_months")));
        setSubscriptionStartDate(cursor.getLong(cursor.getColumnIndexOrThrow("start_date")));

        setMixAccess(cursor.getString(cursor.getColumnIndexOrThrow("mix_access")));
        setSubscriptionsDownloads(cursor.getString(cursor.getColumnIndexOrThrow("subscription_downloads")));
        setCohortIds(cursor.getString(cursor.getColumnIndexOrThrow("cohorts")));
    }

    /**
     * Builds a user from the server JSON, where dates arrive as text. getString throws
     * JSONException for a missing key, so every key read after the first block is required.
     */
    public RMRUser(JSONObject jRMRUser) throws JSONException {

        // If any of these four integer reads fails, the exception is printed and the constructor
        // returns at once: fields set before the failing key keep their values, and all later
        // fields, strings and dates included, stay at their defaults.
        try {
            setUserId(jRMRUser.getInt("user_id"));
            setPrepaidMonths(jRMRUser.getInt("prepaid_months"));
            setSubscriptionLevel(jRMRUser.getInt("subscription_id"));
            setSubscriptionMonths(jRMRUser.getInt("sub_months"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        setUsername(jRMRUser.getString("username"));
        setFirstName(jRMRUser.getString("first_name"));
        setLastName(jRMRUser.getString("last_name"));
        setEmail(jRMRUser.getString("email"));
        setGender(jRMRUser.getString("Gender"));
        setPaymentType(jRMRUser.getString("payment_type"));
        setMixAccess(jRMRUser.getString("mix_access"));
        setSubscriptionsDownloads(jRMRUser.getString("subscription_downloads"));
        setCohortIds(jRMRUser.getString("cohorts"));

        // Both dates are parsed before either setter runs, so a bad value in either one leaves
        // both at 0 rather than one set and one not. The formatter has no zone, so parsing uses
        // the device's default time zone.
        String startDate = jRMRUser.getString("start_date");
        String expireDate = jRMRUser.getString("expire_date");
        try {
            DateTime dateTime = DateTime.parse(startDate, DateTimeFormat.forPattern("yyyy-MM-dd"));

            DateTime expireDate2 = DateTime.parse(expireDate, DateTimeFormat.forPattern("yyyy-MM-dd"));
            // Extends the expiry by prepaid_months, read in the first block. Joda clamps to the
            // last day of the month: an expire_date on the 31st plus one month, landing in a
            // 30-day month, becomes the 30th. A value of 0 leaves the date unchanged, and a
            // negative value moves it earlier.
            expireDate2 = expireDate2.plusMonths(getPrepaidMonths());

            setExpireDate(expireDate2.getMillis());
            setSubscriptionStartDate(dateTime.getMillis());

        } catch (IllegalArgumentException e) {
            setExpireDate(0);
            setSubscriptionStartDate(0);
        }


        // The same all-or-nothing rule applies here: both stamps are parsed before either is
        // stored, and a failure sets both to 0.
        String registerDate = jRMRUser.getString("register_date");
        String lastVisitDate = jRMRUser.getString("last_visit_date");
        try {
            DateTime dateTime = DateTime.parse(registerDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            DateTime dateTime2 = DateTime.parse(lastVisitDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));

            setRegisterDate(dateTime.getMillis());
            setLastVisitDate(dateTime2.getMillis());

        } catch (IllegalArgumentException e) {
            setRegisterDate(0);
            setLastVisitDate(0);
        }
    }

    /**
     * Dates go out as epoch-millisecond numbers, not the text the JSON constructor parses, and
     * string values come from the getters. legacyUser is not included.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jRMRUser = new JSONObject();

        jRMRUser.put("user_id", getUserId());
        jRMRUser.put("username", getUsername());
        jRMRUser.put("first_name", getFirstName());
        jRMRUser.put("last_name", getLastName());
        jRMRUser.put("email", getEmail());
        jRMRUser.put("Gender", getGender());

        jRMRUser.put("register_date", getRegisterDate());
        jRMRUser.put("last_visit_date", getLastVisitDate());

        jRMRUser.put("subscription_id", getSubscriptionLevel());
        jRMRUser.put("payment_type", getPaymentType());

        jRMRUser.put("expire_date", getExpireDate());
        jRMRUser.put("sub_months", getSubscriptionMonths());
        jRMRUser.put("prepaid_months", getPrepaidMonths());
        jRMRUser.put("start_date", getSubscriptionStartDate());

        jRMRUser.put("mix_access", getMixAccess());
        jRMRUser.put("subscription_downloads", getSubscriptionsDownloads());
        jRMRUser.put("cohorts", getCohortIds());

        return jRMRUser;
    }

    /**
     * Builds the row that the Cursor constructor reads back, using the same column names, plus
     * is_logged_in fixed at 1, so a user saved through this is always marked logged in.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("user_id", getUserId());
        cv.put("username", getUsername());
        cv.put("first_name", getFirstName());
        cv.put("last_name", getLastName());
        cv.put("email", getEmail());
        cv.put("Gender", getGender());

        cv.put("register_date", getRegisterDate());
        cv.put("last_visit_date", getLastVisitDate());

        cv.put("subscription_id", getSubscriptionLevel());
        cv.put("payment_type", getPaymentType());

        cv.put("expire_date", getExpireDate());
        cv.put("sub_months", getSubscriptionMonths());
        cv.put("prepaid_months", getPrepaidMonths());
        cv.put("start_date", getSubscriptionStartDate());

        cv.put("mix_access", getMixAccess());
        cv.put("subscription_downloads", getSubscriptionsDownloads());
        cv.put("cohorts", getCohortIds());

        cv.put("is_logged_in", 1);

        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the raw fields, not getter results. A Parcel is read back by position, so the
        // order here must match readFromParcel exactly, and a new field must be added at the same
        // place in both.
        out.writeInt(userId);
        out.writeString(username);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(email);
        out.writeLong(registerDate);
        out.writeLong(lastVisitDate);
        out.writeInt(subscriptionLevel);
        out.writeLong(expireDate);
        out.writeInt(subscriptionMonths);
        out.writeLong(subscriptionStartDate);
        out.writeString(subscriptionsDownloads);
        out.writeString(gender);
        out.writeString(paymentType);
        out.writeInt(prepaidMonths);
        out.writeString(mixAccess);
        out.writeString(cohortIds);
    }

    /**
     * Lets Android recreate users from a Parcel through the Parcel constructor and allocate arrays
     * of them.
     */
    public static final Parcelable.Creator<RMRUser> CREATOR = new Parcelable.Creator<RMRUser>() {
        public RMRUser createFromParcel(Parcel in) {
            return new RMRUser(in);
        }

        public RMRUser[] newArray(int size) {
            return new RMRUser[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote; any mismatch would shift every later value into the
     * wrong field.
     */
    private void readFromParcel(Parcel in) {
        userId = in.readInt();
        username = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        registerDate = in.readLong();
        lastVisitDate = in.readLong();
        subscriptionLevel = in.readInt();
        expireDate = in.readLong();
        subscriptionMonths = in.readInt();
        subscriptionStartDate = in.readLong();
        subscriptionsDownloads = in.readString();
        gender = in.readString();
        paymentType = in.readString();
        prepaidMonths = in.readInt();
        mixAccess = in.readString();
        cohortIds = in.readString();
    }

    public RMRUser(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public String toString() {
        JSONObject jsonObject = null;
        try {
            jsonObject = toJSON();
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        return jsonObject.toString();
    }
}
