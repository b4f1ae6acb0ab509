/*
 * Started service that loops the default ringtone on the ring stream and stops itself when a
 * StopSound event is posted to the app's bus. It registers on the bus in onCreate and unregisters
 * in onDestroy, so it hears the event only while alive. A second start while the player exists
 * does nothing. START_NOT_STICKY keeps the system from restarting the service after it is killed.
 */
package com.welnotro.vendor.order.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.event.StopSound;

/**
 * Rings the device's default ringtone in a loop to announce new orders, until a StopSound event
 * arrives on the bus.
 */
public class RingtonePlaybackService extends Service {

    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication.bus.register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Orders arriving while it rings keep the sound that is already playing.
        if (mediaPlayer == null) {
            playRingtone();
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * prepare runs synchronously on the calling thread before start; any exception while setting
     * up or starting ends the service.
     */
    private synchronized void playRingtone() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    @Subscribe
    public void onStopSound(StopSound stopSound) {
        Log.d("soundService", "Sound service stopped");
        stopRingtone();
        // stopSelf leads to onDestroy, which calls stopRingtone again; the null check there turns
        // that second call into a no-op.
        stopSelf();
    }

    private synchronized void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        MainApplication.bus.unregister(this);
        stopRingtone();
        super.onDestroy();
    }
}
