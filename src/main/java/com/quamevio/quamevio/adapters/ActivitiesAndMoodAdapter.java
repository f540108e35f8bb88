/*
 * Shows a fixed array of DataHolder entries as a grid of square cells and keeps a list of the
 * entries the user has tapped. The constructor reads the grid's span count to work out one side
 * length for every cell. Each bind loads a drawable named from imagePrefix plus the entry id,
 * shows the name, and shows the coloured selection overlay only when the entry is in the selected
 * list. A tap toggles that membership, rebinds every row, and tells the callback whether at least
 * one entry is selected. getSelectedItems returns that same live list.
 */
package com.quamevio.quamevio.adapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.enums.ResourceType;
import com.quamevio.quamevio.interfaces.Callback;
import com.quamevio.quamevio.interfaces.InitialPreference;
import com.quamevio.quamevio.interfaces.InitialPreferencePlus;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesAndMoodAdapter extends RecyclerView.Adapter<ActivitiesAndMoodAdapter.ViewHolder>  {
    private int widthHeight;
    private AppCompatActivity context;
    private DataHolder[] array;
    private String imagePrefix;
    private Callback<Boolean> onItemClicked;
    /**
     * Holds the tapped entries in tap order. DataHolder does not override equals, so contains and
     * remove match by identity against the objects in array.
     */
    private List<InitialPreference> selectedItems = new ArrayList<>();

    public ActivitiesAndMoodAdapter(AppCompatActivity context, RecyclerView recyclerView, DataHolder[] array, String imagePrefix, Callback<Boolean> onItemClicked) {
        // The cast assumes the RecyclerView already has a GridLayoutManager. The span count and 5
        // are passed to getGridItemDimension, which gives one length used for both the width and
        // the height of every cell.
        int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        this.widthHeight = RMRUtils.getGridItemDimension(recyclerView.getContext(), spanCount, 5);
        recyclerView.setNestedScrollingEnabled(false);
        this.context = context;
        this.array = array;
        this.imagePrefix = imagePrefix;
        this.onItemClicked = onItemClicked;
    }

    public List<InitialPreference> getSelectedItems() {
        return selectedItems;
    }

    /**
     * All the shorter constructors chain to the five-argument one. Without a code, the name is
     * used as the code. Without tags, an empty array is used, so those constructors never leave
     * tags null.
     */
    public static class DataHolder implements InitialPreferencePlus {
        private String id;
        private String code;
        private String name;
        private int selectionColor;
        private String[] tags;

        public DataHolder(String id, String name, int selectionColor) {
            this(id, name, selectionColor, new String[0]);
        }

        public DataHolder(String id, String name, int selectionColor, String[] tags) {
            this(id, name, name, selectionColor, tags);
        }

        public DataHolder(String id, String name, String code, int selectionColor) {
            this(id, name, code, selectionColor, new String[0]);
        }

        public DataHolder(String id, String name, String code, int selectionColor, String[] tags) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.selectionColor = selectionColor;
            this.tags = tags;
        }

        @Override
        public String getName() {
            return id;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public String[] getTags() {
            return tags;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private View selectionImageBg;
        private View selectionImageView;
        private TextView nameView;

        private ViewHolder(View convertView) {
            super(convertView);
            imageView = ((ImageView) convertView.findViewById(R.id.imageView));
            // The image and the selection background get the same square size from the
            // constructor, so both match the cell side.
            imageView.getLayoutParams().width = widthHeight;
            imageView.getLayoutParams().height = widthHeight;
            selectionImageBg = convertView.findViewById(R.id.selectionImageBg);
            selectionImageBg.getLayoutParams().width = widthHeight;
            selectionImageBg.getLayoutParams().height = widthHeight;
            selectionImageView = convertView.findViewById(R.id.selectionImageView);
            nameView = ((TextView) convertView.findViewById(R.id.nameView));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View convertView = context.getLayoutInflater().inflate(R.layout.view_item_activity_feeling, viewGroup, false);
        // Only the cell's width is fixed here; its height is left to the inflated layout.
        convertView.getLayoutParams().width = widthHeight;

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataHolder activity = array[position];

        try {
            // The drawable name is imagePrefix followed by the entry id, for example prefix "ic_"
            // and id "run" give "ic_run". If the lookup throws Resources.NotFoundException, the
            // error placeholder is shown instead.
            holder.imageView.setImageResource(RMRUtils.getResourceIdFromString(context, ResourceType.DRAWABLE, imagePrefix + activity.id));
        } catch (Resources.NotFoundException e) {
            holder.imageView.setImageResource(R.drawable.error_placeholder);
        }
        holder.nameView.setText(activity.name);
        holder.selectionImageBg.setBackgroundColor(activity.selectionColor);

        // Both branches set visibility because holders are recycled and may still show the
        // previous entry's selection.
        if (selectedItems.contains(activity)) {
            holder.selectionImageView.setVisibility(View.VISIBLE);
            holder.selectionImageBg.setVisibility(View.VISIBLE);
        } else {
            holder.selectionImageView.setVisibility(View.GONE);
            holder.selectionImageBg.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles membership: the first tap adds the entry and a second tap removes it.
                if (selectedItems.contains(activity))
                    selectedItems.remove(activity);
                else
                    selectedItems.add(activity);

                // A full refresh is needed because the tapped cell's overlay is only updated when
                // a bind reads selectedItems.
                notifyDataSetChanged();

                // The callback is optional. It gets true while one or more entries are selected,
                // and false once the last one is removed.
                if (onItemClicked != null) onItemClicked.call(selectedItems.size() > 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array is treated as an empty grid.
        return array != null ? array.length : 0;
    }
}
