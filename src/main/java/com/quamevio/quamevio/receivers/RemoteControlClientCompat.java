package com.quamevio.quamevio.receivers;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Wraps the platform's remote control client, which shows the playing mix and its controls on the
 * lock screen and on Bluetooth devices.
 */
public class RemoteControlClientCompat {

	private final RemoteControlClient remoteControlClient;

	public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
		remoteControlClient = new RemoteControlClient(mediaButtonIntent);
	}

	public RemoteControlClient getActualRemoteControlClient() {
		return remoteControlClient;
	}

	public void setPlaybackState(int state) {
		remoteControlClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int transportControlFlags) {
		remoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	public MetadataEditor editMetadata(boolean startEmpty) {
		return new MetadataEditor(remoteControlClient.editMetadata(startEmpty));
	}

	/**
	 * Collects the metadata shown for the mix; nothing is shown until apply is called.
	 */
	public static class MetadataEditor {

		private final RemoteControlClient.MetadataEditor editor;

		private MetadataEditor(RemoteControlClient.MetadataEditor editor) {
			this.editor = editor;
		}

		public MetadataEditor putString(int key, String value) {
			editor.putString(key, value);
			return this;
		}

		public MetadataEditor putLong(int key, long value) {
			editor.putLong(key, value);
			return this;
		}

		public void apply() {
			editor.apply();
		}
	}
}
