package net.eltetor.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class VideoPlayer {

	// Definitions
	private static final String TAG = "Unity";

	// Members
	private Activity activity;
	private VideoView videoView = null;
	private int viewId = 0;
	/**
	 * Static, so every player instance shares one playing state and one current path.
	 */
	private static boolean isPlaying = false;
	private static String currentVideoPath = "";

	// Constructors / configuration
	public VideoPlayer() {}

	public VideoPlayer( Activity currentActivity ) {
		activity = currentActivity;
	}

	// Public members
	public void showVideoAtLocation( final String path, final float x, final float y, final float w, final float h ) {

		// If the same video is currently playing, don't do anything
		if ( (path.compareTo( currentVideoPath ) == 0) && isPlaying ) {
			return;
		}

		// Set before the UI thread builds the view, so a repeat call with the same path returns
		// early even before playback has started.
		isPlaying = true;
		currentVideoPath = path;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Remove the previous video view
				if ( videoView != null ) {
					// Passing false keeps the flag just set above, so the new video still counts
					// as playing.
					removeView( false );
				}

				// Create a frame layout parameter
				FrameLayout.LayoutParams frameLayoutParams = null;
				ViewGroup rootFrameLayout = (ViewGroup) activity.getWindow().peekDecorView();
				int width = rootFrameLayout.getWidth();
				int height = rootFrameLayout.getHeight();
				// Inputs are fractions of the window size: with x=0.25, w=0.5 on a 1000 px wide
				// window, left=250 and width=500.
				int left = (int) ( x * width );
				int right = (int) ( left + w * width );
				int top = (int) ( y * height );
				int bottom = (int) ( top + h * height );
				frameLayoutParams = new FrameLayout.LayoutParams( right-left, bottom-top );
				frameLayoutParams.leftMargin = left;
				frameLayoutParams.topMargin = top;

				// Create a new video view and start it
				Log.d( TAG, TAG + ": VideoPlayer creating video view" );
				VideoView view = new VideoView( activity );
				view.setId( getViewId() );
				view.setVideoPath( path );
				rootFrameLayout.addView( view, frameLayoutParams );
				view.setOnCompletionListener( new MediaPlayer.OnCompletionListener(){
					@Override
          public void onCompletion( MediaPlayer vmp ) { isPlaying = false; }
				});
				view.start();
				// Places the video surface above the window content so it is not drawn underneath.
				view.setZOrderOnTop( true );
				videoView = view;
			}
		});
	}

	public boolean isPlayingVideo() {

		// If we're no longer playing, make sure we also remove the video view
		if ( videoView != null && !isPlaying ) {
			// Playback finished on its own, so cleanup happens lazily when the state is polled.
			removeView();
		}

		// Return whether we're playing or not
		return isPlaying;
	}

	public void removeView() {
		// Cleared here and not in the queued removal, so a video requested before that removal
		// runs keeps its playing flag.
		isPlaying = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d( TAG, TAG + ": VideoPlayer is about to remove video view" );
				removeView( false );
			}
		});
	}

	private void removeView( boolean resetIsPlayingFlag ) {
		if ( videoView != null ) {
			Log.d( TAG, TAG + ": VideoPlayer stopping playback" );
			videoView.stopPlayback();
			ViewGroup rootFrameLayout = (ViewGroup) activity.getWindow().peekDecorView();
			View view = rootFrameLayout.findViewById( getViewId() );
			if ( view != null ) {
				Log.d( TAG, TAG + ": VideoPlayer removing video view from root frame layout" );
				rootFrameLayout.removeView( videoView );
			}
			videoView = null;
			if ( resetIsPlayingFlag ) {
				isPlaying = false;
			}
		}
	}

	private int getViewId() {
		// One id is generated lazily and reused for every view this player creates, so lookups
		// find the current view.
		if ( viewId == 0 ) {
			viewId = View.generateViewId();
		}
		return viewId;
	}
}
