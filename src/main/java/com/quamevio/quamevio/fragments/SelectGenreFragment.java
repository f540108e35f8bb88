/*
 * Shows a three-column grid of genre tiles in the preference flow and hands the chosen genres back
 * through the inherited callback. The adapter owns the fixed genre table and the list of selected
 * entries. A tap on a tile toggles that entry in the list. Outside explore mode each tap also
 * fires the Next button at once; in explore mode taps only show or hide Next. Next's listener
 * sends the adapter's list, wrapped in a PreferencesDataTransfer tagged with this fragment's
 * class.
 */
package com.quamevio.quamevio.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.InitialPreferencesActivity;
import com.quamevio.quamevio.animations.AnimationUtils;
import com.quamevio.quamevio.enums.ResourceType;
import com.quamevio.quamevio.interfaces.InitialPreference;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectGenreFragment extends BaseInitialPreferencesFragment {
    private View nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_genre, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.genre_grid);
        // The adapter constructor reads the span count from this layout manager, so it must be set
        // before the adapter is built; changing 3 changes both tile size and grid height.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Building the adapter also resizes the grid view.
        final GenreAdapter adapter = new GenreAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        nextButton = view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's own selection list, which holds whatever is toggled on at
                // the moment of the click.
                callback.call(new InitialPreferencesActivity.PreferencesDataTransfer(SelectGenreFragment.class, adapter.selectedGenre));
            }
        });

        AnimationUtils.applyAnimToView(view.findViewById(R.id.titleView), R.anim.fade_in_from_below);
        AnimationUtils.applyAnimToView(view.findViewById(R.id.subTitleView), R.anim.fade_in_from_below);
    }

    @Override
    public void setStatus(TextView statusView, TextView statusTextView) { /* The status stays as it is */ }

    @Override
    protected int getProgressPercentage() {
        // Progress reported for this step, below the 60, 70 and 80 of the intensity, mood and
        // get-moving steps.
        return 20;
    }

    // This Genre Adapter is specially designed to work with the fragment grid genre_grid
    private class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {
        /**
         * Alpha of 204 out of 255 is shared by every overlay color below.
         */
        private int alpha = 204; // (255 * 0.8)
        /**
         * The first string builds the drawable name "genre_<name>_small"; an optional second
         * string is the code returned by getCode. The two-argument form reuses the name as the
         * code, e.g. "edm" gives name and code "edm", while "hip_hop" has code "hip-hop". Array
         * order is grid order.
         */
        private GenreDataHolder[] genres = new GenreDataHolder[] {
                new GenreDataHolder("edm", Color.argb(alpha, 4, 157, 14)),
                new GenreDataHolder("hip_hop", "hip-hop", Color.argb(alpha, 15, 64, 111)),
                new GenreDataHolder("pop", Color.argb(alpha, 224, 67, 186)),
                new GenreDataHolder("house", Color.argb(alpha, 45, 126, 147)),
                new GenreDataHolder("rock", Color.argb(alpha, 197, 17, 23)),
                new GenreDataHolder("christian", Color.argb(alpha, 205, 118, 18)),
                new GenreDataHolder("alternative", Color.argb(alpha, 2, 122, 112)),
                new GenreDataHolder("country", Color.argb(alpha, 137, 66, 13)),
                new GenreDataHolder("70s", Color.argb(alpha, 2, 107, 75)),
                new GenreDataHolder("80s", Color.argb(alpha, 112, 0, 115)),
                new GenreDataHolder("90s", Color.argb(alpha, 54, 60, 179)),
                new GenreDataHolder("latin", Color.argb(alpha, 172, 87, 35)),
                new GenreDataHolder("little_bit_of_everything", "little bit of everything", Color.argb(alpha, 0, 0, 128)),
                new GenreDataHolder("oldies", Color.argb(alpha, 78, 133, 146)),
                new GenreDataHolder("reggae", Color.argb(alpha, 8, 70, 1)),
                new GenreDataHolder("seasonal", Color.argb(alpha, 63, 127, 226)),
                new GenreDataHolder("motivational", Color.argb(alpha, 66, 143, 29)),
                new GenreDataHolder("drum_bass", "drum and bass", Color.argb(alpha, 35, 219, 254)),
                new GenreDataHolder("dubstep", Color.argb(alpha, 12, 253, 0)),
                new GenreDataHolder("hard_rock", "hard rock", Color.argb(alpha, 118, 76, 1)),
                new GenreDataHolder("mashup", Color.argb(alpha, 96, 147, 227)),
                new GenreDataHolder("twerk", Color.argb(alpha, 255, 2, 198)),
                new GenreDataHolder("trap", Color.argb(alpha, 252, 57, 57))
            };

        /**
         * GenreDataHolder does not override equals, so contains and remove match by identity; this
         * works because each genre object exists once in the table above.
         */
        private List<InitialPreference> selectedGenre = new ArrayList<>();

        /**
         * Side length set as both width and height of every tile.
         */
        private int widthHeight;

        private GenreAdapter(RecyclerView grid) {
            // Casts without a check, so the grid must already have a GridLayoutManager.
            int gridSpanCount = ((GridLayoutManager)grid.getLayoutManager()).getSpanCount();

            this.widthHeight = RMRUtils.getGridItemDimension(getContext(), gridSpanCount, 5);
            // The grid is given a fixed height for all rows; 23 genres over 3 columns fill 8 rows.
            grid.getLayoutParams().height = RMRUtils.getGridHeight(getContext(), gridSpanCount, genres.length, widthHeight, 5);

            // The grid gets its full height, so it scrolls together with its parent
            grid.setNestedScrollingEnabled(false);
        }

        @Override
        public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //We inflate the view with width and height dynamically
            View v = getLayoutInflater().inflate(R.layout.view_item_genre, parent, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Overrides the layout's own size so every tile is a square of the computed side.
            params.width = params.height = widthHeight;
            return new GenreViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final GenreViewHolder holder, int position) {
            final GenreDataHolder genre = genres[position];
            // The image is looked up by name, e.g. "hip_hop" becomes "genre_hip_hop_small"; a
            // Resources.NotFoundException falls back to the placeholder image.
            try {
                holder.genreImageView.setImageResource(
                        RMRUtils.getResourceIdFromString(getContext(), ResourceType.DRAWABLE, "genre_" + genre.genreName + "_small")
                );
            } catch (Resources.NotFoundException ex) {
                holder.genreImageView.setImageResource(R.drawable.error_placeholder);
            }

            // Set on every bind because recycled holders keep the previous genre's color.
            holder.selectionImageBg.setBackgroundColor(genre.genreSelectionColor);

            // Both branches are needed, since a recycled holder may still show another tile's
            // selection overlay.
            if (selectedGenre.contains(genre)) {
                holder.selectionImageBg.setVisibility(View.VISIBLE);
                holder.selectionImageView.setVisibility(View.VISIBLE);
            } else {
                holder.selectionImageBg.setVisibility(View.GONE);
                holder.selectionImageView.setVisibility(View.GONE);
            }

            // A fresh listener per bind captures this position's genre.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles membership; a second tap on a tile removes it.
                    if (selectedGenre.contains(genre)) selectedGenre.remove(genre);
                    else selectedGenre.add(genre);

                    // While exploring, a selection doesn't advance automatically; the "Next" button
                    // is shown as long as anything is selected
                    if (isExecutingExplore()) {
                        AnimationUtils.setViewVisibilityWithAnimation(
                                nextButton,
                                selectedGenre.size() > 0 ? View.VISIBLE : View.GONE,
                                R.anim.fade_in_from_below,
                                R.anim.fade_out_to_below
                        );
                    } else {
                        // Submits at once, so outside explore mode the first tap sends a one-item
                        // list.
                        nextButton.callOnClick();
                    }

                    // Redraws all tiles so the overlay matches the updated list; this runs after
                    // any Next click above.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return genres.length;
        }

        /**
         * One genre entry: the name drives the drawable lookup, the code is what getCode reports,
         * and the color tints the selection overlay.
         */
        private class GenreDataHolder implements InitialPreference {
            private String genreName;
            private String genreCode;
            private int genreSelectionColor;

            private GenreDataHolder(String genreName, int genreSelectionColor) {
                this(genreName, genreName, genreSelectionColor);
            }

            private GenreDataHolder(String genreName, String genreCode, int genreSelectionColor) {
                this.genreName = genreName;
                this.genreCode = genreCode;
                this.genreSelectionColor = genreSelectionColor;
            }

            @Override
            public String getName() {
                return genreName;
            }

            @Override
            public String getCode() {
                return genreCode;
            }
        }

        /**
         * Caches the tile's image and its two selection views, which binding shows or hides
         * together.
         */
        class GenreViewHolder extends RecyclerView.ViewHolder {
            private ImageView genreImageView;
            private View selectionImageBg;
            private View selectionImageView;

            private GenreViewHolder(View v) {
                super(v);

                genreImageView = v.findViewById(R.id.genreImageView);
                selectionImageBg = v.findViewById(R.id.selectionImageBg);
                selectionImageView = v.findViewById(R.id.selectionImageView);
            }
        }
    }
}
