package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.PlayDataLog;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

/**
 * Posts every stored play log, and removes each one the server has taken.
 */
public class MixLogBatchTask {

	private final Context context;

	public MixLogBatchTask(Context context) {
		this.context = context;
	}

	public void execute() {
		final QuameVioDb db = QuameVioDb.getInstance();
		for (PlayDataLog log : db.getMixLogBatch(context.getContentResolver())) {
			PostPlayDataTask task = new PostPlayDataTask(context, new TaskListener<PlayDataLog>() {
				@Override
				public void onTaskSuccess(PlayDataLog sent) {
					db.removeMixLog(context.getContentResolver(), sent);
				}

				@Override
				public void onTaskFailure(Exception reason) {
				}

				@Override
				public void onTaskCancelled() {
				}
			}, log);
			// A replayed cached answer would drop a log the server never got.
			task.setShouldBeCached(false);
			task.execute();
		}
	}
}
