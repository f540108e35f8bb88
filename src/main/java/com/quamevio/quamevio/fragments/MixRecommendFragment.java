/*
 * Shows one recommended mix as a card with its tags, star rating, BPM and cover art, and opens
 * that mix when the art is tapped. A caller builds the fragment with the no-argument constructor
 * and then calls newInstance, which stores the mix and context on that same instance and returns
 * it. onCreateView reads both fields to fill the card. A tap on the art first turns the saved
 * recommendation list into the play queue and then starts MixContentActivity for this mix.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.squareup.picasso.Picasso;

public class MixRecommendFragment extends Fragment {

    public Context context;
    private Activity activity;
    private QuameVioDb mRMRDbHelper;
    public RMRMix rmrMix;

    public MixRecommendFragment() {
        mRMRDbHelper = QuameVioDb.getInstance();
    }

    /**
     * An instance method, not a factory: it sets fields on this object and returns it. The mix and
     * context live only in fields, not in the arguments bundle, so an instance the framework
     * creates without this call has a null context.
     */
    public MixRecommendFragment newInstance(RMRMix rmrMix, Context context) {

        this.context = context;
        this.rmrMix = rmrMix;

        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommendation, container, false);

        // With no context, the inflated layout is returned with no tags, rating, BPM or art filled
        // in and no click handler attached.
        if (context != null) {
            // Load font
            Typeface source_sans_pro = FontLoader.getTypeFace(context, "SourceSansPro-Regular");
            Typeface source_sans_pro_bold = FontLoader.getTypeFace(context, "SourceSansPro-Semibold");

            TextView tags = (TextView) view.findViewById(R.id.mix_tags);
            // activity comes from onAttach, which the lifecycle runs before onCreateView, so its
            // content resolver is available here; three tags come out as "a, b, c".
            tags.setText(TextUtils.join(", ",
                    mRMRDbHelper.getMixTagText(activity.getContentResolver(), rmrMix.getMixId())));
            tags.setTypeface(source_sans_pro_bold);
            // Selecting the view lets it scroll if its layout uses marquee ellipsizing.
            tags.setSelected(true);

            TextView ratings = (TextView) view.findViewById(R.id.ratings);
            ratings.setTypeface(source_sans_pro);
            ImageView img1 = (ImageView) view.findViewById(R.id.ratings_image1);
            ImageView img2 = (ImageView) view.findViewById(R.id.ratings_image2);
            ImageView img3 = (ImageView) view.findViewById(R.id.ratings_image3);
            ImageView img4 = (ImageView) view.findViewById(R.id.ratings_image4);
            ImageView img5 = (ImageView) view.findViewById(R.id.ratings_image5);
            RMRUtils.renderRatingStars(rmrMix, ratings, img1, img2, img3, img4, img5);

            TextView BPM = (TextView) view.findViewById(R.id.mix_bpm);
            BPM.setTypeface(source_sans_pro);
            String bpm = rmrMix.getMixBpm().trim();
            BPM.setText(bpm + " BPM");

            ImageView image = (ImageView) view.findViewById(R.id.image);
            // The gray background shows while Picasso loads and whenever no art URL exists.
            image.setBackgroundResource(R.color.light_gray);
            // Hi-res art is preferred and the regular art is the fallback. An empty string counts
            // as absent, and when both are empty only an error is logged.
            if (!rmrMix.getMixArtHiRes().equals("")) {
                Picasso.with(context).load(rmrMix.getMixArtHiRes()).into(image);
            } else if (!rmrMix.getMixArt().equals("")) {
                Picasso.with(context).load(rmrMix.getMixArt()).into(image);
            } else {
                Log.e("Picasso", "Image was empty for mix: (" + rmrMix.getMixId() + ") " + rmrMix.getMixTitle());
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recommendation button
                    String recommendedMixes = RMRPreferences.getRecommendedMixes(activity);
                    // The preference holds the recommendations as one comma-separated string;
                    // "a,b,c" splits into three entries, which go to createMixQueue in that order.
                    String[] mixList = recommendedMixes.split(",");
                    // The queue is written before MixContentActivity is started, so it already
                    // exists when that activity opens.
                    mRMRDbHelper.createMixQueue(activity.getContentResolver(), mixList);

                    Intent intent = new Intent(activity, MixContentActivity.class);
                    intent.putExtra("Mix", rmrMix);
                    intent.putExtra("display_fragment", 11);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            });
        }

        return view;
    }

}
