/*
 * Shows video in a VideoView that ignores the video's own size when measuring. It takes whatever
 * size its parent's measure specs give and logs that size. Setting the prepared listener just
 * delegates to VideoView.
 */
package com.tencent.qqgame.xqwza.splash;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class SplashVideoView extends VideoView{

	public SplashVideoView(Context context) {
		super(context);
	}
	public SplashVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SplashVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// getDefaultSize with a wanted size of 0 returns the spec size for EXACTLY and AT_MOST,
		// and 0 for UNSPECIFIED. For example, an exact 1080x1920 spec measures 1080x1920, so the
		// video can be stretched to fit.
		int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        
        Log.i("SplashVideoView1", "size:"+width+","+height);
        setMeasuredDimension(width, height);
	}
	
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(l);
	}
}
