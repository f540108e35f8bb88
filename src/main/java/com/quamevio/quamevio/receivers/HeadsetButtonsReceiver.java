/*
 * Turns hardware media-button broadcasts into playback commands for RMRPlaybackService. onReceive
 * drops any intent that is not a media-button broadcast, reads the attached KeyEvent, and on a
 * key-down for play/pause or headset hook, next, previous or stop sends the service an intent with
 * a PLAY_PAUSE, SKIP or RESTART action. On Android O and later the service is started as a
 * foreground service, before that as a plain service. A private helper maps media key codes to
 * their constant names as text.
 */
package com.quamevio.quamevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.quamevio.quamevio.service.RMRPlaybackService;

public class HeadsetButtonsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	    String intentAction = intent.getAction();
	    // Other broadcasts return here before any extra is read.
	    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
	        return;

	    // The key event extra must be present: without it, event is null and getKeyCode throws on
	    // the next line.
	    KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	    int keyCode = event.getKeyCode();
	    int keyAction = event.getAction();
	    
	    // Only ACTION_DOWN sends a command, so one press (a down followed by an up event) produces
	    // exactly one command. The headset hook button is handled the same as play/pause.
	    if(((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) && keyAction == KeyEvent.ACTION_DOWN){
	    	Intent serviceIntent = new Intent(context, RMRPlaybackService.class);
			serviceIntent.setAction("com.quamevio.quamevio.PLAY_PAUSE");

			// From Android O, a service started this way must call startForeground soon after it
			// starts, which RMRPlaybackService has to honour for every action sent here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(serviceIntent);
			} else {
				context.startService(serviceIntent);
			}
	    }
	    
	    if(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT && keyAction == KeyEvent.ACTION_DOWN){
	    	Intent serviceIntent = new Intent(context, RMRPlaybackService.class);
			serviceIntent.setAction("com.quamevio.quamevio.SKIP");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(serviceIntent);
			} else {
				context.startService(serviceIntent);
			}
	    }
	    
	    // Previous does not go to an earlier item; it sends RESTART to the service.
	    if(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS && keyAction == KeyEvent.ACTION_DOWN){
	    	Intent serviceIntent = new Intent(context, RMRPlaybackService.class);
			serviceIntent.setAction("com.quamevio.quamevio.RESTART");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(serviceIntent);
			} else {
				context.startService(serviceIntent);
			}
	    }
	    
	    // Stop sends the same PLAY_PAUSE action as the play/pause key, so the service receives a
	    // toggle rather than a separate stop command.
	    if(keyCode == KeyEvent.KEYCODE_MEDIA_STOP && keyAction == KeyEvent.ACTION_DOWN){
	    	Intent serviceIntent = new Intent(context, RMRPlaybackService.class);
			serviceIntent.setAction("com.quamevio.quamevio.PLAY_PAUSE");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(serviceIntent);
			} else {
				context.startService(serviceIntent);
			}
	    }
	    
	}
	
	/**
	 * Returns the constant's name for a listed media key code, and "NOT_RECOGNIZED" for any other
	 * code, for example KEYCODE_HEADSETHOOK, which is not listed here.
	 */
	private String getKeyEvent(int keyCode){
		String returnString = "NOT_RECOGNIZED";
		
		 switch (keyCode) {
	        case KeyEvent.KEYCODE_MEDIA_PLAY:
	        	returnString = "KEYCODE_MEDIA_PLAY";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_PAUSE:
	        	returnString = "KEYCODE_MEDIA_PAUSE";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	        	returnString = "KEYCODE_MEDIA_PLAY_PAUSE";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_STOP:
	        	returnString = "KEYCODE_MEDIA_STOP";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_RECORD:
	        	returnString = "KEYCODE_MEDIA_RECORD";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_NEXT:
	        	returnString = "KEYCODE_MEDIA_NEXT";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
	        	returnString = "KEYCODE_MEDIA_PREVIOUS";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_REWIND:
	        	returnString = "KEYCODE_MEDIA_REWIND";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
	        	returnString = "KEYCODE_MEDIA_FAST_FORWARD";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_EJECT:
	        	returnString = "KEYCODE_MEDIA_EJECT";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
	        	returnString = "KEYCODE_MEDIA_AUDIO_TRACK";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
	        	returnString = "KEYCODE_MEDIA_SKIP_FORWARD";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
	        	returnString = "KEYCODE_MEDIA_SKIP_BACKWARD";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
	        	returnString = "KEYCODE_MEDIA_STEP_FORWARD";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
	        	returnString = "KEYCODE_MEDIA_STEP_BACKWARD";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
	        	returnString = "KEYCODE_MEDIA_TOP_MENU";
	            break;
	        case KeyEvent.KEYCODE_MEDIA_CLOSE:
	        	returnString = "KEYCODE_MEDIA_CLOSE";
	            break;
		 } 
		 
		 return(returnString);
	}
	
}
