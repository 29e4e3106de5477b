/*
 * Plays the app's raw splash video resource onto this SurfaceView's own surface. The SurfaceHolder
 * callbacks drive the player's lifecycle. surfaceCreated builds a MediaPlayer, and mediaStart
 * resets it, sets the source and display, and starts async preparation. onPrepared starts
 * playback, completion calls the optional playOverCallback, and surfaceDestroyed stops and
 * releases the player. Nothing plays until the view is attached and its surface exists.
 */
package com.tencent.qqgame.xqwza.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public interface IVideoPlayOverCallback{
        public void onComplete();
    }


    private String TAG = "VideoSurfaceView";
    private SurfaceHolder mediaSurfaceHolder = null;
    Handler handler;
    Context context;
    IVideoPlayOverCallback playOverCallback;
    /**
     * Public and set back to null by release, so it is null before the first surfaceCreated and
     * after each surfaceDestroyed.
     */
    public MediaPlayer mediaPlayer = null;


    public VideoSurfaceView(Context context) {
        super(context);
        this.context = context;
        mediaSurfaceHolder=this.getHolder();
        mediaSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering this view as its own holder callback is what starts playback, through
        // surfaceCreated.
        mediaSurfaceHolder.addCallback(this);
    }

    /**
     * This String overload replaces only the log tag. It is separate from View.setTag(Object).
     */
    public void setTag(String tag) {
        TAG = tag;
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void setPlayOverCallback(IVideoPlayOverCallback playOverCallback) {
        this.playOverCallback = playOverCallback;
    }
    public void release() {
        // The null guard makes repeated calls harmless. stop is called only while the player is
        // playing, and release then frees the native player.
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Log.i(TAG," surfaceCreated");
            Log.i(TAG,"new MediaPlayer ");
            // A new player is built on every surfaceCreated, so if the surface is recreated the
            // video restarts from the beginning.
            mediaPlayer = new MediaPlayer();
            mediaStart();
            // The listener is attached after mediaStart returns. Because preparation is
            // asynchronous and start happens in a later onPrepared callback, playback cannot
            // finish before this listener is set.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放完成后调用
                    sendPlayOver();
                    return;
                }
            });
        }catch (Exception e) {

        }
        Log.i(TAG,"surfaceCreated end ");
    }

    public void sendPlayOver() {
        // Does nothing when no callback has been set.
        if(playOverCallback != null) {
            playOverCallback.onComplete();
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG,"surfaceDestroyed");
        release();
    }

    public void mediaStart() {
        Log.i(TAG," aa  TestVideoActivity:::mediaStart " );
        // Stops any running playback first. reset then returns the player to the idle state, where
        // setDataSource is allowed.
        if (mediaPlayer.isPlaying()) {
            Log.i(TAG,"mediaPlayer.stop " );
            mediaStop();
        }
        mediaPlayer.reset();

        //setDataSource 设置Video数据来源开始
        try {
            // The android.resource URI points at this package's raw resource named splash.
            // Exceptions are only printed, so a failure here surfaces later, during preparation.
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/raw/splash"));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //setDataSource 设置Video数据来源结束
        Log.i(TAG," setDisplay" );
        mediaPlayer.setDisplay(mediaSurfaceHolder);
        Log.i(TAG," setLooping" );
        mediaPlayer.setLooping(false);
        Log.i(TAG," prepare" );
        try {
            // prepareAsync returns at once. Readiness is reported later through the
            // OnPreparedListener set below.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {

            e.printStackTrace();
        }

        Log.i(TAG," prepare return" );
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @SuppressLint("NewApi")
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Playback begins only here, once preparation has finished.
                mediaPlayer.start();
            }
        });

    }

    public void mediaStop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
    // Error notification to OnErrorListener.
    private MediaPlayer.OnErrorListener mErrorListener =
            new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "Error: " + what + "," + extra);
                    if (mOnErrorListener == null || !mOnErrorListener.onError(mediaPlayer, what, extra)) {
                    }
                    return true;
                }
            };
    private MediaPlayer.OnErrorListener mOnErrorListener;
}
