/*
 * Keeps the system-facing playback surfaces of RMRPlaybackService in step with the player: a
 * MediaSessionCompat, plus a RemoteControlClientCompat and a metadata broadcast below Lollipop,
 * and an ongoing custom-view notification posted under NOTIFICATION_ID. The service pushes state
 * in through onPlaybackStateChanged and updateMetadata, and both call register the first time a
 * mix can be loaded. Session transport events and notification buttons come back out as action
 * Intents sent to the service itself. buildNotification creates the shared
 * NotificationCompat.Builder, and updateNotification and updateNotificationText do nothing while
 * that builder is null. cancelNotification and unregister clear the builder, and unregister also
 * releases the session and resets the registration flag so a later register starts fresh.
 */
package com.quamevio.quamevio.service.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixTrack;
import com.quamevio.quamevio.models.RMRPlayerInfo;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.receivers.HeadsetButtonsReceiver;
import com.quamevio.quamevio.receivers.RemoteControlClientCompat;
import com.quamevio.quamevio.service.RMRPlaybackService;
import com.quamevio.quamevio.utils.RMRUtils;
import com.squareup.picasso.Picasso;

public class MediaSessionManager {

    /**
     * The one id used by notify, cancel and Picasso's delayed artwork update, so every rebuild
     * replaces the same notification instead of adding another.
     */
    private final static int NOTIFICATION_ID = 156;
    private final AudioManager mAudioManager;
    /**
     * Created only by register, and only when a mix is available; it stays null before that and is
     * null again after unregister.
     */
    @Nullable
    private MediaSessionCompat mediaSession;
    /**
     * Shared by the build methods and the update methods. Null means no notification is being kept
     * up, and then updateNotification and updateNotificationText return at once.
     */
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Used only below Lollipop: initRemoteControlClient creates it once, and unregister drops it.
     */
    @Nullable
    private RemoteControlClientCompat mRemoteControlClientCompat;
    /**
     * Set as the component of the remote control client's media-button Intent; unregister resets
     * it to null.
     */
    @Nullable
    private ComponentName mMediaButtonReceiverComponent;
    /**
     * Owning service: the Context for every Intent, PendingIntent and system service here, and the
     * receiver of all button actions.
     */
    private RMRPlaybackService playbackService;
    private boolean isRegistered; // Whether the media session has been registered

    // Create a MediaSession Callback which listens for media buttons being pressed
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        // None of the session callbacks touches the player directly. Each one builds an Intent
        // with an action string and sends it to RMRPlaybackService. On Oreo and up it uses
        // startForegroundService, because a plain startService from the background can be refused
        // there.
        @Override
        public void onPlay() {
            super.onPlay();

            Intent intent = new Intent(playbackService, RMRPlaybackService.class);
            intent.setAction("com.quamevio.quamevio.PLAY_PAUSE");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                playbackService.startForegroundService(intent);

            } else {
                playbackService.startService(intent);
            }
        }

        // Sends the same PLAY_PAUSE action as onPlay, so both requests reach the service in the
        // same form.
        @Override
        public void onPause() {
            super.onPause();
            Intent intent = new Intent(playbackService, RMRPlaybackService.class);
            intent.setAction("com.quamevio.quamevio.PLAY_PAUSE");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                playbackService.startForegroundService(intent);
            } else {
                playbackService.startService(intent);
            }

        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();

            Intent intent = new Intent(playbackService, RMRPlaybackService.class);
            // SKIP is also the action behind the notification's next buttons, so headset skips and
            // notification skips take the same path.
            intent.setAction("com.quamevio.quamevio.SKIP");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                playbackService.startForegroundService(intent);
            } else {
                playbackService.startService(intent);
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();

            Intent intent = new Intent(playbackService, RMRPlaybackService.class);
            // Previous is delivered as RESTART, the same action as the expanded notification's
            // previous button.
            intent.setAction("com.quamevio.quamevio.RESTART");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                playbackService.startForegroundService(intent);
            } else {
                playbackService.startService(intent);
            }
        }

        @Override
        public void onStop() {
            super.onStop();

            Intent intent = new Intent(playbackService, RMRPlaybackService.class);
            // Stop has no action of its own: like play and pause, it is sent as PLAY_PAUSE.
            intent.setAction("com.quamevio.quamevio.PLAY_PAUSE");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                playbackService.startForegroundService(intent);
            } else {
                playbackService.startService(intent);
            }
        }
    };

    /**
     * Only stores the service and its AudioManager; nothing is registered or shown until register
     * or buildNotification runs.
     */
    public MediaSessionManager(RMRPlaybackService service, AudioManager audioManager) {
        playbackService = service;
        mAudioManager = audioManager;
    }

    /**
     * Picks the notification layout by platform level. A null mix or playingMix first cancels any
     * shown notification and drops the builder. A notification is still built and returned
     * afterwards, on a fresh builder, so callers always get a non-null result.
     */
    public Notification buildNotification(RMRMix mix, RMRMix playingMix) {
        if ((mix == null) || (playingMix == null)) {
            cancelNotification();
        }

        // Build different versions of the notification, depending on the Android version
        if (RMRUtils.hasJellybeans()) {
            return buildJBNotification(mix, playingMix);
        } else {
            return buildICSNotification(mix, playingMix);
        }
    }

    // build the notification for rocking ICS
    private Notification buildICSNotification(RMRMix mix, RMRMix playingMix) {
        // The builder is reused across rebuilds and recreated only after cancelNotification has
        // set it to null.
        if (mNotificationBuilder == null) {
            mNotificationBuilder = new NotificationCompat.Builder(playbackService, "playback_notification_id");
        }

        mNotificationBuilder.setOngoing(true)
                .setAutoCancel(!playbackService.isPlaying())
                .setSmallIcon(getNotificationIcon());

        // Pointer to the Now Playing activity can be attached to the notification
        Intent intent = new Intent(playbackService, MixContentActivity.class);
        // The extras tell MixContentActivity which mix to open and pass display_view as 4. Only
        // this pre-Jellybean variant adds fromNotification.
        intent.putExtra("Mix", mix);
        intent.putExtra("display_view", 4);
        intent.putExtra("fromNotification", true);
        // SINGLE_TOP reuses the activity when it is already on top of the stack instead of
        // starting another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = null;

        // On Android 12 and up the created PendingIntent is not attached, so the content intent stays null
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.getActivity(playbackService, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Before Android 12, FLAG_UPDATE_CURRENT refreshes the extras of an existing
            // request-code-0 PendingIntent, so a tap opens the latest mix.
            pendingIntent = PendingIntent.getActivity(playbackService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mNotificationBuilder.setContentIntent(pendingIntent);

        // Each button action is delivered to RMRPlaybackService
        RemoteViews notificationContentView = new RemoteViews(playbackService.getPackageName(), R.layout.notification_custom_layout);

        // The three buttons each get their own service PendingIntent, told apart only by their
        // action strings.
        PendingIntent closeNotificationPendingIntent = makePendingIntent("com.quamevio.quamevio.PLAY_PAUSE");
        PendingIntent skipPendingIntent = makePendingIntent("com.quamevio.quamevio.SKIP");
        PendingIntent cancelPendingIntent = makePendingIntent("com.quamevio.quamevio.FINISH");

        // Check to see if we're playing and set the button image accordingly
        if (playbackService.isPlaying()) {
            notificationContentView.setImageViewResource(R.id.notification_base_play, R.drawable.bar_pause);

        } else {
            notificationContentView.setImageViewResource(R.id.notification_base_play, R.drawable.bar_play);
        }
        // Update the RemoteViews that will reflect the current track and mix DJ name
        RMRMixTrack track = getPlayerInfo().getCurrentTrack();
        if (track != null) {
            notificationContentView.setTextViewText(R.id.notification_base_line_one, track.getTrackTitle().trim());
            notificationContentView.setTextViewText(R.id.notification_base_line_two, track.getTrackArtist().trim());

        } else if (playingMix != null) {
            notificationContentView.setTextViewText(R.id.notification_base_line_one, playingMix.getMixTitle());
            notificationContentView.setTextViewText(R.id.notification_base_line_two, playingMix.getMixDjName());
        }

        // The compact layout has no previous button; only play, next and collapse are wired.
        notificationContentView.setViewVisibility(R.id.notification_base_previous, View.GONE);
        notificationContentView.setViewVisibility(R.id.notification_base_next, View.VISIBLE);

        // By binding a PendingIntent object to each onClick listener, we can catch the action
        // in the source activity / service and perform additional tasks
        notificationContentView.setOnClickPendingIntent(R.id.notification_base_play, closeNotificationPendingIntent);
        notificationContentView.setOnClickPendingIntent(R.id.notification_base_next, skipPendingIntent);
        notificationContentView.setOnClickPendingIntent(R.id.notification_base_collapse, cancelPendingIntent);

        mNotificationBuilder.setContent(notificationContentView);


        // Build the notification
        Notification notification = mNotificationBuilder.build();
        // The flags are assigned, not OR-ed, so the notification ends up ongoing, not clearable
        // and marked as a foreground-service notification, whatever bits the builder set.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;

        // Artwork is requested only when there is a mix. Picasso fills the image view and re-posts
        // under NOTIFICATION_ID once the image arrives.
        if (mix != null) {
            // If the image is being downloaded in real time, don't block execution, if the image
            // is cached, update the notification right away.
            Picasso.with(playbackService).load(mix.getMixArt()).into(notificationContentView, R.id.notification_base_image, NOTIFICATION_ID, notification);
        }
        return notification;
    }

    // Notification for rocking Jellybean and up
    private Notification buildJBNotification(RMRMix mix, RMRMix playingMix) {
        // As in the pre-Jellybean variant, the builder is kept between rebuilds.
        if (mNotificationBuilder == null) {
            mNotificationBuilder = new NotificationCompat.Builder(playbackService, "playback_notification_id");
        }

        mNotificationBuilder.setOngoing(true)
                .setAutoCancel(!playbackService.isPlaying())
                .setSmallIcon(getNotificationIcon());

        // Pointer to the Now Playing activity can be attached to the notification
        Intent intent = new Intent(playbackService, MixContentActivity.class);
        // Unlike the pre-Jellybean variant, no fromNotification extra is added.
        intent.putExtra("Mix", mix);
        intent.putExtra("display_view", 4);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Android 12 and up require an explicit mutability flag on PendingIntents, so
            // FLAG_IMMUTABLE is used there.
            pendingIntent = PendingIntent.getActivity(playbackService, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(playbackService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        mNotificationBuilder.setContentIntent(pendingIntent);

        // Each button action is delivered to RMRPlaybackService
        RemoteViews notificationContentView = new RemoteViews(playbackService.getPackageName(), R.layout.notification_custom_layout);
        RemoteViews notificationExtendedView = new RemoteViews(playbackService.getPackageName(), R.layout.notification_custom_expanded_layout);

        // RESTART backs the expanded previous button. FINISH backs both collapse buttons and the
        // swipe-away delete intent. KILL backs the expanded cancel button.
        PendingIntent prevPendingIntent = makePendingIntent("com.quamevio.quamevio.RESTART");
        PendingIntent closeNotificationPendingIntent = makePendingIntent("com.quamevio.quamevio.PLAY_PAUSE");
        PendingIntent skipPendingIntent = makePendingIntent("com.quamevio.quamevio.SKIP");
        PendingIntent cancelPendingIntent = makePendingIntent("com.quamevio.quamevio.FINISH");
        PendingIntent cancelNotificationPendingIntent = makePendingIntent("com.quamevio.quamevio.KILL");

        // Check to see if we're playing and set the button image accordingly
        if (playbackService.isPlaying()) {
            notificationContentView.setImageViewResource(R.id.notification_base_play, R.drawable.bar_pause);
            notificationExtendedView.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.bar_pause);
        } else {
            notificationContentView.setImageViewResource(R.id.notification_base_play, R.drawable.bar_play);
            notificationExtendedView.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.bar_play);
        }

        // Update the RemoteViews that will reflect the current track and mix DJ name
        if (mix != null && playingMix != null) {
            RMRMixTrack track = getPlayerInfo().getCurrentTrack();
            if (track != null) {
                notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_one, track.getTrackTitle().trim());
                notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_two, track.getTrackArtist().trim());
                // The expanded view adds a third line: the mix title below the track's title and
                // artist.
                notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_three, mix.getMixTitle());

                notificationContentView.setTextViewText(R.id.notification_base_line_one, track.getTrackTitle().trim());
                notificationContentView.setTextViewText(R.id.notification_base_line_two, track.getTrackArtist().trim());
            } else {
                // fallback to mix title and mix dj name if the track is null
                notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_one, mix.getMixTitle());
                // In this fallback the expanded view takes line one from mix and lines two and
                // three from playingMix, while the compact view takes both lines from mix.
                notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_two, playingMix.getMixDjName());
                notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_three, playingMix.getMixBpmClass());

                notificationContentView.setTextViewText(R.id.notification_base_line_one, mix.getMixTitle());
                notificationContentView.setTextViewText(R.id.notification_base_line_two, mix.getMixDjName());

            }
        }

        // Previous is visible only in the expanded layout; the compact layout hides it further
        // down.
        notificationExtendedView.setViewVisibility(R.id.notification_expanded_base_previous, View.VISIBLE);
        notificationExtendedView.setViewVisibility(R.id.notification_expanded_base_next, View.VISIBLE);

        notificationExtendedView.setOnClickPendingIntent(R.id.notification_expanded_base_play, closeNotificationPendingIntent);
        notificationExtendedView.setOnClickPendingIntent(R.id.notification_expanded_base_next, skipPendingIntent);
        notificationExtendedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous, prevPendingIntent);
        notificationExtendedView.setOnClickPendingIntent(R.id.notification_expanded_base_cancel, cancelNotificationPendingIntent);

        notificationContentView.setViewVisibility(R.id.notification_base_previous, View.GONE);
        notificationContentView.setViewVisibility(R.id.notification_base_next, View.VISIBLE);

        // By binding a PendingIntent object to each onClick listener, we can catch the action
        // in the source activity / service and perform additional tasks
        notificationContentView.setOnClickPendingIntent(R.id.notification_base_play, closeNotificationPendingIntent);
        notificationContentView.setOnClickPendingIntent(R.id.notification_base_next, skipPendingIntent);

        notificationExtendedView.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, cancelPendingIntent);

        notificationContentView.setOnClickPendingIntent(R.id.notification_base_collapse, cancelPendingIntent);

        // Swiping the notification away sends FINISH, the same action as the collapse buttons.
        mNotificationBuilder.setDeleteIntent(cancelPendingIntent);

        mNotificationBuilder.setContent(notificationContentView);


        // Build the notification
        Notification notification = mNotificationBuilder.build();

        // If the image is being downloaded in real time, don't block execution, if the image
        // is cached, update the notification right away.
        if (mix != null) {
            // Both image views load the same art URL. Each request updates NOTIFICATION_ID with
            // this same notification instance.
            Picasso.with(playbackService).load(mix.getMixArt()).into(notificationContentView, R.id.notification_base_image, NOTIFICATION_ID, notification);
            Picasso.with(playbackService).load(mix.getMixArt()).into(notificationExtendedView, R.id.notification_expanded_base_image, NOTIFICATION_ID, notification);
        }

        // Add the extended Views and the notification
        notification.bigContentView = notificationExtendedView;

        // Same flag assignment as the pre-Jellybean variant, applied after the expanded view has
        // been attached.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;

        return notification;
    }

    /**
     * Removes the notification and takes the service out of the foreground. It also drops the
     * builder, which switches off updateNotification and updateNotificationText until
     * buildNotification runs again.
     */
    public void cancelNotification() {
        // Clear it
        NotificationManager notificationManager = (NotificationManager) playbackService.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        playbackService.stopForeground(true);
        mNotificationBuilder = null; // Force a new notification builder
    }

    private int getNotificationIcon() {
        // Check if we're on Lollipop or higher. If we are, set the notification icon to the
        // silhouette of our logo, otherwise use the launcher icon.
        return RMRUtils.hasLollipop() ? R.drawable.ic_silhouette : R.drawable.ic_launcher;
    }

    @NonNull
    protected RMRPlayerInfo getPlayerInfo() {
            // Never returns null: when there is no service, a new RMRPlayerInfo is returned so
            // callers can read it without a null check.
            return playbackService != null ? playbackService.getPlayerInfo() : new RMRPlayerInfo();
    }

    /**
     * Used below Lollipop only. The client is created and registered on the first call. Every call
     * then sets the state to playing and enables the play, pause, next, previous and stop keys.
     */
    private void initRemoteControlClient() {
        if (mRemoteControlClientCompat == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mMediaButtonReceiverComponent);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(playbackService, 0, intent, 0);
            mRemoteControlClientCompat = new RemoteControlClientCompat(mediaPendingIntent);
            RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        }
        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    }

    /**
     * Builds a service PendingIntent that delivers actionType to RMRPlaybackService. All of them
     * use request code 0. Intents that differ in action count as different, so each action keeps
     * its own PendingIntent.
     */
    private PendingIntent makePendingIntent(String actionType) {
        Intent pauseIntent = new Intent(playbackService, RMRPlaybackService.class);
        pauseIntent.setAction(actionType);

        PendingIntent pendingIntent = null;

        // Android 12 and up need an explicit mutability flag. Earlier levels pass flags 0, which
        // returns an existing matching PendingIntent unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getService(playbackService, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(playbackService, 0, pauseIntent, 0);
        }

        return pendingIntent;
    }

    /**
     * Called when the player state changes. It registers on first use with the mix looked up by
     * the info's mix id, pushes legacy metadata below Lollipop, then republishes the session's
     * playback state. While no session exists, that last step is skipped.
     */
    public void onPlaybackStateChanged(@NonNull RMRPlayerInfo info) {
        // First we need to register the component if it's not already
        if (!isRegistered) {
            // register does nothing once registered, and it leaves isRegistered false when the
            // lookup returns null, so the lookup repeats on later calls until a mix is found.
            register(QuameVioDb.getInstance().getMix(playbackService.getContentResolver(), info.getMixId()));
        }

        // The mix is fetched again here for the legacy broadcast; on Lollipop and up, only the
        // session carries metadata.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Send Bluetooth Metadata
            sendBluetoothMetadata(QuameVioDb.getInstance().getMix(playbackService.getContentResolver(), info.getMixId()), info);
        }

        if (mediaSession != null) {
            int mPosition = info.getCurrentPosition();
            // Map the player state (-1, 2, 3 or other) onto a session state
            int state;
            // Example: STATE_BUFFERING gives STATE_BUFFERING, STATE_ENDED gives STATE_STOPPED, any
            // other non-idle state gives STATE_PLAYING, and STATE_IDLE gives STATE_PAUSED.
            if (info.getPlayerState() != RMRPlaybackService.STATE_IDLE) {
                state = (info.getPlayerState() == RMRPlaybackService.STATE_BUFFERING) ? PlaybackStateCompat.STATE_BUFFERING : (info.getPlayerState() == RMRPlaybackService.STATE_ENDED) ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_PLAYING;
            } else {
                state = PlaybackStateCompat.STATE_PAUSED;
            }
            try {
                // The three-argument setState stamps the current elapsed realtime as the update
                // time, and the speed is fixed at 1.0. The same four actions are advertised in
                // every state.
                PlaybackStateCompat.Builder playBackStateBuilder = new PlaybackStateCompat.Builder()
                        // Set the constant actions available while in play mode.
                        .setState(state, mPosition, 1.0f)
                        .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);

                mediaSession.setPlaybackState(playBackStateBuilder.build());
                // The session goes inactive only when playback has ended; every other state,
                // paused included, keeps it active.
                mediaSession.setActive(info.getPlayerState() != RMRPlaybackService.STATE_ENDED);
            } catch (Exception ex) {
                // Errors while publishing are logged and not passed on to the caller.
                Log.e("MediaSessionManager", ex.getClass().getName() + " occurred in onStateChanged: " + ex.getMessage(), ex);
            }
        }
    }

    // Register the MediaSession
    public void register(RMRMix mix) {
        // Returns at once after a successful registration; isRegistered is set only when a session
        // has actually been created.
        if (isRegistered) {
            return;
        }
        // Below Lollipop the remote control client is set up on every unregistered call, even when
        // mix is null; initRemoteControlClient itself creates the client only once.
        if (mAudioManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                initRemoteControlClient();
            }
        }

        // A session needs a mix. With mix null, nothing is created and isRegistered stays false,
        // so the next state or metadata update tries again.
        if (mediaSession == null && mix != null) {
            // In order to handle the media button events, we create a PendingIntent for our
            // MediaButtonReceiver and set it when creating a MediaSession
            ComponentName mediaButtonReceiver = new ComponentName(playbackService, HeadsetButtonsReceiver.class);
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent mediaPendingIntent;

            // Passed to the session together with the receiver component, so media-button events
            // can be delivered to HeadsetButtonsReceiver.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                mediaPendingIntent = PendingIntent.getBroadcast(playbackService, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                mediaPendingIntent = PendingIntent.getBroadcast(playbackService, 0, mediaButtonIntent, 0);
            }
            // A PendingIntent for the Now Playing activity is created but not attached;
            // the session activity is set to null below.
            Intent touchButtonIntent = new Intent(playbackService, MixContentActivity.class);
            touchButtonIntent.putExtra("Mix", mix);
            touchButtonIntent.putExtra("display_view", 4);
            touchButtonIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                PendingIntent.getActivity(playbackService, 0, touchButtonIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                PendingIntent.getActivity(playbackService, 0, touchButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            // Initial state is paused at position 0 with speed 1.0 and the current elapsed
            // realtime. It lasts until onPlaybackStateChanged or updateMetadata publishes a new
            // one.
            PlaybackStateCompat mPlaybackState = new PlaybackStateCompat.Builder()
                    // Set the constant actions available while in play mode.
                    .setActions(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE)
                    // Set the initial state of the session to "paused"
                    .setState(PlaybackStateCompat.STATE_PAUSED, 0, 1.0f, SystemClock.elapsedRealtime())
                    .build();
            // The session tag is the service's simple class name.
            mediaSession = new MediaSessionCompat(playbackService, RMRPlaybackService.class.getSimpleName(), mediaButtonReceiver, mediaPendingIntent);

            // Callback, state and flags are all set before setActive(true), so the session is
            // fully configured by the time it goes active.
            mediaSession.setCallback(mediaSessionCallback);
            mediaSession.setPlaybackState(mPlaybackState);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setSessionActivity(null);
            mediaSession.setActive(true);

            // Set only here, once the session exists; unregister clears it.
            isRegistered = true;
        }
    }

    /**
     * Legacy path used below Lollipop. It sends the music metachanged broadcast, then, if a remote
     * control client exists, writes the title, DJ name and duration to it and sets playing or
     * paused. Any exception, including one from a null mix, is logged and swallowed.
     */
    private void sendBluetoothMetadata(RMRMix mix, RMRPlayerInfo info) {
        try {
            // UPDATE AUDIO HARDWARE
            Intent bluetoothCommand = new Intent("com.android.music.metachanged");
            bluetoothCommand.putExtra("id", 1);
            bluetoothCommand.putExtra("track", mix.getMixTitle());
            bluetoothCommand.putExtra("artist", mix.getMixDjName());
            bluetoothCommand.putExtra("duration", mix.getTechnicalMixLength());
            // playing is sent as the string true or false, not as a boolean extra, and only
            // STATE_PLAYING counts as playing.
            bluetoothCommand.putExtra("playing", (info.getPlayerState() == RMRPlaybackService.STATE_PLAYING) ? "true" : "false");

            playbackService.sendBroadcast(bluetoothCommand);
            if (mRemoteControlClientCompat != null) {
                // editMetadata(true) starts from empty metadata, so any field not put here is
                // cleared on apply.
                RemoteControlClientCompat.MetadataEditor metadataEditor = mRemoteControlClientCompat.editMetadata(true);
                metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mix.getMixDjName());
                metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mix.getMixTitle());
                metadataEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mix.getTechnicalMixLength());
                metadataEditor.apply();

                if (info.getPlayerState() == RMRPlaybackService.STATE_PLAYING) {
                    mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                } else {
                    mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "MediaSessionManager.sendBluetoothMetadata()", ex);

        }
    }

    /**
     * Publishes the current item to the session. The mix is loaded by the info's mix id,
     * registration happens if needed, and metadata is built with track fields taking precedence
     * over mix fields for artist and title. Album, album artist and duration come from the mix
     * whenever one was found.
     */
    public void updateMetadata(@NonNull RMRPlayerInfo info) {
        // Without a service there is no ContentResolver or preferences to read from, so nothing is
        // published.
        if (playbackService == null) {
            return;
        }
        RMRMix playingMix = null;

        QuameVioDb db = QuameVioDb.getInstance();
        playingMix = db.getMix(playbackService.getContentResolver(), info.getMixId());

        // First we need to register the component if it's not already
        if (!isRegistered) {
            register(playingMix);
        }

        // Same legacy Bluetooth push as onPlaybackStateChanged, with the level check done through
        // RMRUtils.hasLollipop here.
        if (!RMRUtils.hasLollipop()) {
            // Send Bluetooth Metadata
            sendBluetoothMetadata(playingMix, info);
        }

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        RMRMixTrack track = info.getCurrentTrack();
        if (track != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getTrackArtist().trim());
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTrackTitle().trim());

            // A track index of -1 counts as unknown, and the track number key is left out; for
            // example, index 3 is published as track number 3.
            int trackNumber = track.getTrackIndex();
            if (trackNumber != -1) {
                builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNumber);
            }
        } else if (playingMix != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playingMix.getMixDjName());
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playingMix.getMixTitle());
        }

        // The album fields describe the whole mix even while a track is current, so a player can
        // show the track title above the mix title.
        if (playingMix != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, playingMix.getMixDjName());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, playingMix.getMixTitle());
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playingMix.getTechnicalMixLength());
        }

        // Only STATE_PLAYING maps to playing here. Buffering, ended and idle are all published as
        // paused, unlike the mapping in onPlaybackStateChanged.
        int state = info.getPlayerState() == RMRPlaybackService.STATE_PLAYING ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE)
                // The BPM setting is passed as the playback speed
                .setState(state, info.getCurrentPosition(), RMRPreferences.getBpmSetting(playbackService), SystemClock.elapsedRealtime())
                .build();
        // Any exception here is logged and not rethrown, including one raised when no session was
        // created because no mix was found.
        try {
            mediaSession.setMetadata(builder.build());
            // Publishing metadata also reactivates the session, even after onPlaybackStateChanged
            // made it inactive for an ended item.
            mediaSession.setActive(true);
            mediaSession.setPlaybackState(playbackState);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), ex.getClass().getName() + " occurred in onPlayingItemChanged: " + ex.getMessage(), ex);
        }
    }

    /**
     * Rebuilds and reposts the full notification. It is ignored when no builder exists, that is,
     * before buildNotification or after cancelNotification; a null mix removes the notification
     * instead.
     */
    public void updateNotification(RMRMix mix, RMRMix playingItem) {
        if (mNotificationBuilder == null) {
            return;
        }
        // Re-create the notification
        if (mix != null) {
            // playingItem may be null here; buildNotification then cancels first and builds on a
            // fresh builder.
            Notification notification = buildNotification(mix, playingItem);
            NotificationManager mNotifyMgr = (NotificationManager) playbackService.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotifyMgr != null) {

                // The channel is looked up on Oreo and up; the result is not used
                if (RMRUtils.hasOreo()) {
                    mNotifyMgr.getNotificationChannel("playback_notification_id");
                }

                // Posting under the same id replaces the visible notification in place.
                mNotifyMgr.notify(NOTIFICATION_ID, notification);
            }
        } else {
            // A null mix removes the notification and takes the service out of the foreground.
            cancelNotification();
            Log.d(getClass().getSimpleName(), "updateNotification() Attempting to start the service without a valid mix, calling stopSelf()");
            playbackService.stopForeground(true);
        }
    }

    /**
     * A lighter refresh that reuses the existing builder with new views holding only the text and
     * the play image. Click intents, artwork and the explicit flag assignment are set only by the
     * build methods.
     */
    public void updateNotificationText(RMRMix mix, RMRMix playingItem) {
        if (mNotificationBuilder == null) {
            return;
        }
        Notification notification = null;
        RemoteViews notificationContentView = new RemoteViews(playbackService.getPackageName(), R.layout.notification_custom_layout);
        // On Jellybean and up, a notification is built only when both mix and playingItem are
        // non-null; otherwise notification stays null and the final check cancels it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews notificationExtendedView = new RemoteViews(playbackService.getPackageName(), R.layout.notification_custom_expanded_layout);

            // Check to see if we're playing and set the button image accordingly
            if (playbackService.isPlaying()) {
                notificationContentView.setImageViewResource(R.id.notification_base_play, R.drawable.bar_pause);
                notificationExtendedView.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.bar_pause);
            } else {
                notificationContentView.setImageViewResource(R.id.notification_base_play, R.drawable.bar_play);
                notificationExtendedView.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.bar_play);
            }

            // Update the RemoteViews that will reflect the current track and mix DJ name
            if (mix != null && playingItem != null) {
                RMRMixTrack track = getPlayerInfo().getCurrentTrack();
                if (track != null) {
                    // Unlike the build methods, track titles and artists are set here without
                    // trimming.
                    notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_one, track.getTrackTitle());
                    notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_two, track.getTrackArtist());
                    notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_three, mix.getMixTitle());
                    notificationContentView.setTextViewText(R.id.notification_base_line_one, track.getTrackTitle());
                    notificationContentView.setTextViewText(R.id.notification_base_line_two, track.getTrackArtist());
                } else {
                    notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_one, mix.getMixTitle());
                    notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_two, mix.getMixDjName());
                    // In this fallback all three expanded lines come from mix, whereas
                    // buildJBNotification takes lines two and three from playingMix.
                    notificationExtendedView.setTextViewText(R.id.notification_expanded_base_line_three, mix.getMixBpmClass());
                    notificationContentView.setTextViewText(R.id.notification_base_line_one, mix.getMixTitle());
                    notificationContentView.setTextViewText(R.id.notification_base_line_two, mix.getMixDjName());
                }
                mNotificationBuilder.setContent(notificationContentView);

                notification = mNotificationBuilder.build();
                // bigContentView is attached after build, as in buildJBNotification.
                notification.bigContentView = notificationExtendedView;
            }

        } else {

            // Check to see if we're playing and set the button image accordingly
            if (playbackService.isPlaying()) {
                notificationContentView.setImageViewResource(R.id.notification_base_play, R.drawable.bar_pause);
            } else {
                notificationContentView.setImageViewResource(R.id.notification_base_play, R.drawable.bar_play);
            }

            // Update the RemoteViews that will reflect the current track and mix DJ name
            if (mix != null && playingItem != null) {
                RMRMixTrack track = getPlayerInfo().getCurrentTrack();
                if (track != null) {
                    notificationContentView.setTextViewText(R.id.notification_base_line_one, track.getTrackTitle());
                    notificationContentView.setTextViewText(R.id.notification_base_line_two, track.getTrackArtist());
                } else {
                    notificationContentView.setTextViewText(R.id.notification_base_line_one, mix.getMixTitle());
                    notificationContentView.setTextViewText(R.id.notification_base_line_two, mix.getMixDjName());
                }
            }
            // Below Jellybean a notification is always built, so only a null mix leads to
            // cancellation.
            mNotificationBuilder.setContent(notificationContentView);
            notification = mNotificationBuilder.build();
        }

        // Example: on Jellybean and up with mix set but playingItem null, notification is still
        // null, so this falls through to cancelNotification.
        if (mix != null && notification != null) {
            // Finally, show the notification if we're actually playing something
            NotificationManager manager = (NotificationManager) playbackService.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, notification);
        } else {
            cancelNotification();
            Log.d(getClass().getSimpleName(), "updateNotification() Attempting to start the service without a valid mix, calling stopSelf()");
            playbackService.stopForeground(true);
        }
    }

    /**
     * Undoes register: deactivates and releases the session, unregisters the legacy client,
     * removes the notification, and clears state so the next register call builds a new session.
     */
    public void unregister() {
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }

        try {
            // The client is created only below Lollipop, so it may be null here. The call sits in
            // a try so that a failure does not stop the cleanup that follows.
            RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);

        } catch (Exception e) {
            // Failures while unregistering the remote control client are ignored
        }

        cancelNotification();

        mMediaButtonReceiverComponent = null;
        mRemoteControlClientCompat = null;
        // Reset last, so that a later onPlaybackStateChanged or updateMetadata call registers
        // again.
        isRegistered = false;
    }
}
