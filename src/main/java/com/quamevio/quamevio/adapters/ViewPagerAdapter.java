/*
 * Builds the three pages of a mix's details pager: similar mixes, tags and reviews. The similar
 * and reviews pages start with empty RecyclerViews and start background tasks. Their listeners
 * later attach adapters through the mSimilarMixList and mMixReviewList fields that instantiateItem
 * sets. The tags page is built at once from the database. destroyItem removes a page and closes
 * the cursor of any MixAdapter on it.
 */
package com.quamevio.quamevio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.interfaces.OnItemClickListener;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixComment;
import com.quamevio.quamevio.models.RMRMixTag;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.GetMixComments;
import com.quamevio.quamevio.tasks.GetRecommendedMixesIdsTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.FontLoader;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.quamevio.quamevio.widgets.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * These tab positions match the switch cases in instantiateItem and getPageTitle. getItem
	 * returns null for the tags tab.
	 */
	public static final int SIMILAR_MIX_TAB = 0;
	public static final int MIX_TAG_TAB = 1;
	public static final int MIX_COMMENT_TAB = 2;

	private static final String LOG_TAG = ViewPagerAdapter.class.getSimpleName();

	private final RMRMix mix;
	private final Context context;
	/**
	 * Set whenever its page is created and read by the listener; the listener does nothing while
	 * it is null.
	 */
	private RecyclerView mSimilarMixList;
	private RecyclerView mMixReviewList;

	public ViewPagerAdapter(Context context, RMRMix mix) {
		this.context = context;
		this.mix = mix;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		final QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
		View view;
		switch(position) {
		case 0:
			// An empty list whose layout manager and adapter are set only when the task's ids
			// arrive.
			view = new RecyclerView(collection.getContext());
			// request similar mixes ids
			GetRecommendedMixesIdsTask task = new GetRecommendedMixesIdsTask(context, recommendedMixesListener, 10);
			task.setMixId(mix.getMixId());
			task.execute();
			mSimilarMixList = (RecyclerView) view;
			break;
		case 1:
			LayoutInflater inflater = LayoutInflater.from(collection.getContext());
			view = inflater.inflate(R.layout.tag_scroll, collection, false);
			FlowLayout tagLayout = (FlowLayout) view.findViewById(R.id.mix_tags);
			// Tags are read from the content resolver directly in this call, before the page is
			// returned.
			List<RMRMixTag> tags = mRMRDbHelper.getMixTags(context.getContentResolver(), mix.getMixId());
			Typeface titleFont = FontLoader.getTypeFace(context, "SourceSansPro-Bold");
			Typeface artistFont = FontLoader.getTypeFace(context, "SourceSansPro-Semibold");
			Typeface genreFont = FontLoader.getTypeFace(context, "SourceSansPro-Light");
			int tagColor = ContextCompat.getColor(context, R.color.ass_gray);
			for (RMRMixTag tag : tags) {
				// Inflated against collection only for layout params; the row is then added to
				// tagLayout, not to collection.
				RelativeLayout tagLayout2 = (RelativeLayout) inflater.inflate(R.layout.view_tag, collection, false);
				TextView tagText = (TextView) tagLayout2.findViewById(R.id.text_tag);
				tagText.setText(tag.getTag().toUpperCase());
				// Weight 1 uses the light font, 2 the semibold font and 3 the bold font plus the
				// gray color. Any other weight keeps the layout's defaults.
				switch (tag.getWeight()) {
					case 1:
						tagText.setTypeface(genreFont);
						break;
					case 2:
						tagText.setTypeface(artistFont);
						break;
					case 3:
						tagText.setTypeface(titleFont);
						tagText.setTextColor(tagColor);
						break;
				}
				tagLayout.addView(tagLayout2);
			}
			break;
		case 2:
			// run comments Task
			GetMixComments mGetMixComments = new GetMixComments(context, mixCommentsListener, mix.getMixId());
			mGetMixComments.execute();
			inflater = LayoutInflater.from(collection.getContext());
			view = inflater.inflate(R.layout.comments_container, collection, false);
			mMixReviewList = (RecyclerView) view.findViewById(R.id.comment_list);
			break;
		default:
			view = null;
		}
		// An unknown position adds nothing and returns null.
		if (view != null) {
			collection.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
		// The pager passes the page view here as its key object. A page whose adapter is a
		// MixAdapter has its cursor closed, which ends the cursor's use in onItemClick.
		if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MixAdapter) {
			((MixAdapter) ((RecyclerView) view).getAdapter()).getCursor().close();
		}
	}

	public View getItem(int position) {
		if (position == SIMILAR_MIX_TAB) {
			return mSimilarMixList;
		} else if (position == MIX_COMMENT_TAB) {
			return mMixReviewList;
		}
		return null;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch(position) {
		case 0:
			return "Similar";
		case 1:
			return "Tags";
		case 2:
			return "Reviews";
		default:
			return "";
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's own root view is used as its key object.
		return object == view;
	}

	private TaskListener<List<String>> recommendedMixesListener = new TaskListener<List<String>>() {

		@Override
		public void onTaskSuccess(List<String> mixIds) throws IOException, JSONException {
			final QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
			if (mSimilarMixList == null)
				return;
			mSimilarMixList.setHasFixedSize(true);
			mSimilarMixList.setLayoutManager(new LinearLayoutManager(context));
			// The mix ids are joined by commas for getMixesIn; for example, ["4","9"] becomes
			// "4,9".
			final MixAdapter adapter = new MixAdapter(context, mRMRDbHelper.getMixesIn(context.getContentResolver(), TextUtils.join(",", mixIds)));
			mSimilarMixList.setAdapter(adapter);
			adapter.setOnClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Requires context to be a MixContentActivity; any other Context throws
					// ClassCastException below. The queue is built and the item read from the
					// adapter's cursor, which stays open until the page is destroyed.
					mRMRDbHelper.createMixQueue(context.getContentResolver(),adapter.getCursor(),position);
					((MixContentActivity)context).rmrMix = adapter.getItem(position);
					((MixContentActivity)context).displayView(11);
				}
			});
		}

		@Override
		public void onTaskFailure(Exception e) {}

		@Override
		public void onTaskCancelled() {}
	};

	private TaskListener<ArrayList<RMRMixComment>> mixCommentsListener = new TaskListener<ArrayList<RMRMixComment>>() {

		@Override
		public void onTaskSuccess(ArrayList<RMRMixComment> items) throws IOException,
				JSONException {
			if (mMixReviewList == null)
				return;
			mMixReviewList.setHasFixedSize(true);
			// The second argument, 1, is the vertical orientation, so dividers are drawn between
			// rows.
			mMixReviewList.addItemDecoration(new DividerItemDecoration(context, 1));
			mMixReviewList.setLayoutManager(new LinearLayoutManager(context));
			// The page's earlier adapter, if any, is replaced by one that holds the task's list.
			MixCommentAdapter adapter = new MixCommentAdapter(items);
			mMixReviewList.setAdapter(adapter);
		}

		@Override
		public void onTaskFailure(Exception e) {
			Log.e(LOG_TAG, "GetMixComment.onTaskFailure()");
		}

		@Override
		public void onTaskCancelled() {
			// A cancel logs the same message as a failure.
			Log.e(LOG_TAG, "GetMixComment.onTaskFailure()");
		}
	};
}
