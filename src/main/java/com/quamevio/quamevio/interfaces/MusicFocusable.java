/*
 * Callbacks for audio focus changes; canDuck tells the receiver whether lowering volume is enough.
 */
package com.quamevio.quamevio.interfaces;

public interface MusicFocusable {

	void onLostAudioFocus( boolean canDuck );
	void onGainedAudioFocus();
	
}
