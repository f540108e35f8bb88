/*
 * Fills a ListView with genre names. Each row has a check box whose state mirrors a
 * comma-separated list of genres saved as search tags in RMRPreferences. Every getView reads that
 * preference again to decide whether the row is checked, and the check box listener rewrites the
 * preference when the user toggles it, so the preference holds the selection rather than the
 * views. setGenreCollection must be called before the list is shown, and the parent must be a
 * ListView.
 */
package com.quamevio.quamevio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.widgets.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class GenreImageAdapter extends BaseAdapter {
    private Context context;
    private final LayoutInflater inflater;
    private ArrayList<String> genreList;

    public GenreImageAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //Set adapter data
    public void setGenreCollection(ArrayList<String> genreList) {
        this.genreList = genreList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // genreList stays null until setGenreCollection is called.
        return genreList.size();
    }

    @Override
    public String getItem(int position) {
        return genreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids do not tell genres apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckableRelativeLayout convertView2;
        if (convertView == null) {
            convertView2 = (CheckableRelativeLayout) inflater.inflate(R.layout.row_genre, parent, false);
        } else {
            convertView2 = (CheckableRelativeLayout) convertView;
        }

        TextView txtGenre = convertView2.findViewById(R.id.text_genre);
        txtGenre.setText(genreList.get(position));

        final CheckBox checkBox = convertView2.findViewById(R.id.check_mark);
        // Detach the listener of a recycled row before restoring its state
        checkBox.setOnCheckedChangeListener(null);

        String savedGenres = RMRPreferences.getSearchTags(context);

        boolean isSaved = false;
        // An empty preference means nothing is saved. Otherwise the genre must match a saved entry
        // exactly, so "Rock" does not match "rock" or " Rock".
        if (!savedGenres.equals("")) {
            List<String> items = new ArrayList<>(Arrays.asList(savedGenres.split(",")));
            isSaved = items.contains(genreList.get(position));
        }
        convertView2.setSelected(isSaved);
        // The list checks its rows from its own states, so it learns the saved ones.
        ((ListView) parent).setItemChecked(position, isSaved);
        // The listener was removed above, so this setChecked does not write back to the
        // preference.
        checkBox.setChecked(isSaved);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the preference again at click time instead of reusing the value from
                // getView, so toggles made in other rows since then are kept.
                String savedGenres = RMRPreferences.getSearchTags(context);
                String saveCheckedGenres = "";
                List<String> checkedGenres;
                // Example: with "Jazz,Pop" saved, checking "Rock" gives "Jazz,Pop,Rock", and then
                // unchecking "Pop" gives "Jazz,Rock". Adding does not look for an existing entry,
                // and remove drops only the first match.
                if (isChecked) {
                    if (!savedGenres.equals("")) {
                        checkedGenres = new ArrayList<>(Arrays.asList(savedGenres.split(",")));
                        checkedGenres.add(genreList.get(position));
                        saveCheckedGenres = TextUtils.join(",", checkedGenres);
                    } else {
                        saveCheckedGenres = genreList.get(position);
                    }
                } else {
                    // Unchecking the only saved genre leaves an empty list, which joins to an
                    // empty string. The read path treats that same value as nothing saved.
                    checkedGenres = new ArrayList<>(Arrays.asList(savedGenres.split(",")));
                    checkedGenres.remove(genreList.get(position));
                    saveCheckedGenres = TextUtils.join(",", checkedGenres);
                }
                RMRPreferences.setSearchTags(context, saveCheckedGenres);
            }
        });

        return convertView2;

    }

}
