/*
 * Shows an about screen: onCreateView inflates the layout, applies one loaded typeface to its
 * labels, writes the installed version name into the version label and wires two image buttons.
 * Each button opens WebViewActivity with a page title and an address passed as extras. onAttach
 * must run before onCreateView, because the saved activity is used for loading the font, for
 * reading package info and for building the intents.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.WebViewActivity;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.utils.FontLoader;

public class AboutFragment extends Fragment implements ContentInterface{

    /**
     * TITLE and URL are the extra keys under which both click handlers pass the page title and
     * address to WebViewActivity.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";

    public static final String TAG ="WebView";

    /**
     * Host activity saved in onAttach; the click handlers use it as the intent context and to set
     * the slide transition.
     */
    private Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        Typeface typeFace=FontLoader.getTypeFace(activity,"SourceSansPro-Regular");
        ((TextView) v.findViewById(R.id.a1)).setTypeface(typeFace);
        ((TextView) v.findViewById(R.id.about_title)).setTypeface(typeFace);
        TextView aboutVersionText = (TextView) v.findViewById(R.id.rmr_version);

        aboutVersionText.setTypeface(typeFace);
        // Looks up this app's own package; if NameNotFoundException is thrown, the label keeps
        // whatever text the layout gave it.
        try {
            aboutVersionText.setText("QuameVio v" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) v.findViewById(R.id.rmr_designed)).setTypeface(typeFace);

        ImageButton termsButton = (ImageButton) v.findViewById(R.id.aboutTerms);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra(TITLE, "TERMS");
                intent.putExtra(URL, "http://www.app-vendor.example/index.php?option=com_jumi&fileid=25");
                startActivity(intent);
                // Called right after startActivity so the opened page slides in from the right
                // while this screen slides out to the left.
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        ImageButton privacyButton = (ImageButton) v.findViewById(R.id.aboutPrivacy);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra(TITLE, "PRIVACY");
                intent.putExtra(URL, "http://www.app-vendor.example/index.php?option=com_jumi&fileid=8");
                startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * ContentInterface requires setData, but this screen has nothing to refresh.
     */
    @Override
    public void setData() {

    }
}
