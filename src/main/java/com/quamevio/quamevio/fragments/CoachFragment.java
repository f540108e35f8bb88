/*
 * Shows one page of a five-page coaching walkthrough. The page index selects one of five images,
 * and the skip button finishes the host activity, or on the last page a final button does so in
 * its place. The index is stored in the fragment arguments, so onCreateView can read it back after
 * the fragment is re-created. onAttach supplies the context that the click handlers cast to an
 * Activity.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quamevio.quamevio.R;

public class CoachFragment extends Fragment {
    private Activity activity;
    private int mixPos;
    private Context context;

    /**
     * Configures and returns this same instance rather than a new one. The position is also kept in
     * the arguments, so a fragment the system re-creates shows the same page.
     */
    public CoachFragment newInstance(Context context, int pos) {
        mixPos = pos;
        this.context = context;
        Bundle args = new Bundle();
        args.putInt("mixPos", pos);
        setArguments(args);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_coach_search, container, false);
        // The arguments take priority over the field, so a re-created fragment, whose field starts
        // at 0, still shows its own page.
        if(getArguments() != null)
            mixPos = getArguments().getInt("mixPos");

        if(v!=null) {
            final ImageView mixImageView = (ImageView) v.findViewById(R.id.imagec);
            final LinearLayout skipButton = (LinearLayout) v.findViewById(R.id.cancelButton);
            // Skip finishes the host; context is the activity this fragment is attached to.
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });

            final ImageButton letsRockButton = (ImageButton) v.findViewById(R.id.lets_rock_button);

            // An index outside 0 to 4 leaves the layout's default image and keeps the skip button.
            if(mixPos==0)
                mixImageView.setImageResource(R.drawable.c1);

            if(mixPos==1)
                mixImageView.setImageResource(R.drawable.c2);

            if(mixPos==2)
                mixImageView.setImageResource(R.drawable.c3);

            if(mixPos==3)
                mixImageView.setImageResource(R.drawable.c4);

            if(mixPos==4) {
                mixImageView.setImageResource(R.drawable.c5);

                // The last page swaps skip for the final button, and both finish the activity the
                // same way.
                skipButton.setVisibility(View.GONE);
                letsRockButton.setVisibility(View.VISIBLE);
                letsRockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((Activity) context).finish();
                    }
                });
            }
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // Set again here because an instance that the system creates never goes through
        // newInstance.
        this.context = activity;
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
