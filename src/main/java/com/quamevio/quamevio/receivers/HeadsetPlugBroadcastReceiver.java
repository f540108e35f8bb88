package com.quamevio.quamevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.quamevio.quamevio.service.RMRPlaybackService;

/**
 * Pauses playback when the headphones are unplugged, before the music would come out of the
 * speaker.
 */
public class HeadsetPlugBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			Intent serviceIntent = new Intent(context, RMRPlaybackService.class);
			serviceIntent.setAction("com.quamevio.quamevio.PAUSE");
			context.startService(serviceIntent);
		}
	}
}
