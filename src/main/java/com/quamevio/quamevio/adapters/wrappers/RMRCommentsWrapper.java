/*
 * Fills a comment row with the commenter's name in the regular face and the comment body in the
 * semibold face. Both text views are looked up in the row on first access and then cached, so a
 * recycled row searches its view tree only once.
 */
package com.quamevio.quamevio.adapters.wrappers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMixComment;
import com.quamevio.quamevio.utils.FontLoader;

/**
 * Wrapper for mix comment rows.
 * 
 * @see Wrapper
 */
public class RMRCommentsWrapper extends Wrapper<RMRMixComment> {

	private TextView commentText;
	private TextView commentUser;
	private Context context;

	public RMRCommentsWrapper(Context context, View row) {
		super(context, row);
		this.context = context;
	}

	@Override
	public void populateFrom(RMRMixComment object) {
		Typeface light = FontLoader.getTypeFace(context,
				"SourceSansPro-Regular");
		Typeface semibold = FontLoader.getTypeFace(context,
				"SourceSansPro-Semibold");

		getCommentUser().setTypeface(light);
		getCommentUser().setText(object.getUserName());

		getCommentText().setTypeface(semibold);
		getCommentText().setText(object.getCommentText());
	}

	/**
	 * The cached view stays valid because GenericAdapter pairs each wrapper with one inflated row
	 * for the wrapper's whole life.
	 */
	public TextView getCommentUser() {
		if (commentUser == null) {
			commentUser = (TextView) row.findViewById(R.id.comment_user);
		}
		return commentUser;
	}

	public TextView getCommentText() {
		if (commentText == null) {
			commentText = (TextView) row.findViewById(R.id.comment_text);
		}
		return commentText;
	}

}
