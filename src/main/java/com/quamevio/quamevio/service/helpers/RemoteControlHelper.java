/*
 * Unwraps the compat wrapper and hands its platform client to the AudioManager, so registering and
 * unregistering act on the same object.
 */
package com.quamevio.quamevio.service.helpers;

import android.media.AudioManager;

import com.quamevio.quamevio.receivers.RemoteControlClientCompat;

/**
 * Registers the remote control client with the audio system.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.getActualRemoteControlClient());
    }

    /**
     * Pass the wrapper that was registered, so the same platform client is unwrapped.
     */
    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.unregisterRemoteControlClient(client.getActualRemoteControlClient());
    }
}
