/*
 * Posts a form to the mix_access endpoint in the background, sending the stored user id and the
 * given mix id with credentials registered for any auth scope. The XML reply is then read through
 * to its end and nothing from it is kept. doInBackground builds the client, form and request,
 * reads the reply body into a string and hands it to parseResponse through a namespace-aware
 * XmlPullParser. The task yields null, and network or parse failures are only logged.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AddUserMixTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used only to open the shared preferences that hold the user id.
     */
    private Context context;
    private int mixId;
    private static final String USER_NAME = "API_USER_NAME";
    private static final String PASSWORD = "API_PASSWORD";

    public AddUserMixTask(Context context, int mixId) {
        this.context = context;
        this.mixId = mixId;
    }

    // The response content is not used; the document is only read through to its end.
    void parseResponse(XmlPullParser xmlParser) throws XmlPullParserException, IOException {
        int event;

        // Pulls events until END_DOCUMENT; a malformed document throws XmlPullParserException out
        // of this loop to the catch in doInBackground.
        event = xmlParser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            event = xmlParser.next();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        DefaultHttpClient httpclient = new DefaultHttpClient();

        // AuthScope.ANY lets these credentials answer an authentication challenge from any host,
        // port or realm.
        httpclient.getCredentialsProvider().setCredentials(
                AuthScope.ANY,
                new UsernamePasswordCredentials(USER_NAME, PASSWORD));

        HttpPost httppost = new HttpPost("https://api.service.example/2.0/mix_access");

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("device_id", ""));
            SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            // When no "userid" has been stored, getInt returns the default 0, so the form sends
            // user_id=0; concatenating with "" turns the int into text.
            nameValuePairs.add(new BasicNameValuePair("user_id", "" + prefs.getInt("userid", 0)));
            nameValuePairs.add(new BasicNameValuePair("mix_id", "" + mixId));

            // UrlEncodedFormEntity encodes the pairs as an application/x-www-form-urlencoded body,
            // in the order they were added.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);

            // The whole response body is buffered into one string before parsing.
            String str_response = EntityUtils.toString(response.getEntity());
            XmlPullParserFactory pullParserFactory;

            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(str_response));
            parseResponse(parser);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException xppe) {
            Log.e("parser", "Failed to parse items", xppe);
        } finally {
            // Runs on success and on every caught failure, so the client's connections are
            // released in each case; the client is not reused afterwards.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

}
