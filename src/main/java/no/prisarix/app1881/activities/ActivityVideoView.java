/*
 * Plays a video from a URL in the starting Intent on a landscape SurfaceView, with a
 * MediaController whose control calls this activity forwards to a MediaPlayer. Each surface
 * creation starts a VideoLoadTask that prepares a new player in the background; on completion the
 * task hands the player to the activity and starts it. Each pause cancels the task and releases
 * the player. surfaceChanged records the surface size, which startPlayback uses to scale the
 * surface to the video's aspect ratio.
 */
package no.prisarix.app1881.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import app.util.AndroidUtils;
import app.util.AppLogger;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.views.ViewActionBar1881;

public class ActivityVideoView extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl {

	private class VideoLoadTask extends AsyncTask<String, Void, Void> {

		ProgressDialog progressDialog = null;
		ActivityVideoView owner = null;
		String url = null;
		// The player is prepared here and handed to the activity only in onPostExecute, so a pause
		// meanwhile (which cancels this task) never gets a player started after it.
		MediaPlayer player = null;

		public VideoLoadTask(ActivityVideoView owner, String url) {
			this.owner = owner;
			this.url = url;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Clears the stored video size and the controller before preparing, so the control
			// methods report nothing until the new player starts.
			resetState();
			try {
				AppLogger.logInfo("VideoView.AsyncVideoTask.doInBackground");
				player = new MediaPlayer();
				player.setDataSource(url);
				player.setDisplay(surfaceHolder);
				// prepare blocks until the source is ready, which is why this runs off the main
				// thread. If any step throws, the error is logged and onPostExecute still runs
				// with whatever player was created.
				player.prepare();

				player.setOnBufferingUpdateListener(owner);
				player.setOnCompletionListener(owner);
				player.setOnPreparedListener(owner);
				player.setOnVideoSizeChangedListener(owner);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				videoWidth = player.getVideoWidth();
				videoHeight = player.getVideoHeight();
				// A video reporting a width or height of 0 leaves hasVideoSize false, and
				// startPlayback then keeps the surface at its own size.
				hasVideoSize = videoWidth > 0 && videoHeight > 0;
			} catch (Exception ex) {
				AppLogger.logException("PlayVideo doInBackground", ex);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				mediaPlayer = player;
				progressDialog.dismiss();
				// Any exception from startPlayback is caught and logged. The dialog is dismissed
				// before it, so the dialog does not stay open.
				startPlayback();
			} catch (Exception ex) {
				AppLogger.logException("ActivityVideoView.AsyncVideoTask.onPostExecute", ex);
			}
		}

		@Override
		protected void onCancelled() {
			// The player prepared by this task never reached the activity, so it is released here.
			progressDialog.dismiss();
			if (player != null)
				player.release();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = AndroidUtils.showProgressDialog(ActivityVideoView.this, R.string.lblLoadingVideo);
		}
	};

	private String url = null;
	private SurfaceHolder surfaceHolder = null;
	private SurfaceView surfaceView = null;
	private MediaPlayer mediaPlayer = null;
	private MediaController mediaController = null;
	private VideoLoadTask loadTask = null;
	private final Handler handler = new Handler();

	private int videoWidth = 0;
	private int videoHeight = 0;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	private boolean hasVideoSize = false;

	private void resetState() {
		AppLogger.logInfo("VideoView.DoCleanUp");
		videoWidth = 0;
		videoHeight = 0;
		hasVideoSize = false;
		mediaController = null;
	}

	private void releasePlayer() {
		AppLogger.logInfo("VideoView.ReleaseMediaPlayer");
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Keeps the shorter surface side and derives the other from the video ratio. Example: a
	 * 1920x1080 surface with a 640x480 video gives factor 1.333 and width round(1.333 x 1080) =
	 * 1440, so the surface is fixed at 1440x1080. A 1080x1920 surface gives factor 0.75 and height
	 * 810.
	 */
	private void startPlayback() {

		AppLogger.logInfo("VideoView.StartVideoPlayback");
		if (hasVideoSize) {
			int forceWidth = surfaceWidth;
			int forceHeight = surfaceHeight;
			if (surfaceWidth > surfaceHeight) { // if the surface is wider
				float factor = (float) videoWidth / videoHeight;
				forceWidth = Math.round(factor * surfaceHeight);
			} else {
				float factor = (float) videoHeight / videoWidth;
				forceHeight = Math.round(factor * surfaceWidth);
			}
			surfaceHolder.setFixedSize(forceWidth, forceHeight);
		}

		mediaPlayer.start();
		// The controller is created only after start, so the control methods stay inert until
		// playback has begun. Showing it is posted to the handler to run after this call returns.
		mediaController = new MediaController(this);
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(surfaceView);
		handler.post(() -> showControls());
	}

	private void initSurface() {

		ViewActionBar1881 abar = (ViewActionBar1881) findViewById(R.id.idActionBar);
		if (abar != null) {
			Application1881 app = (Application1881) getApplication();

			abar.setTitle(R.string.title_activity_video_view);
			abar.addAction((byte) 0);
			if (!app.isTablet())
				abar.addAction((byte) 4);
		}

		// Setup video player and display
		surfaceView = (SurfaceView) findViewById(R.id.sfcView);
		surfaceHolder = surfaceView.getHolder();
		if (surfaceHolder != null) {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	private void showControls() {
		mediaController.setEnabled(true);
		mediaController.show();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// A non-null mediaController stands for a started player. Without one, these calls return
		// 0 or false instead of touching mediaPlayer.
		return mediaController != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return mediaController != null ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public boolean isPlaying() {
		return (mediaController != null) && mediaPlayer.isPlaying();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer player) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLogger.logInfo("--- VideoView.onCreate");
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_video_view);

		initSurface();

		// setSystemUiVisibility exists only from SDK 11, so older versions skip hiding the
		// navigation.
		if (AndroidUtils.getSdkVersion() >= 11)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		Intent intent = getIntent();
		// A missing url extra leaves url null, and it is passed as is to the load task.
		this.url = intent.getStringExtra("url");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
		resetState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is released and a running load cancelled on every pause; playback starts again
		// only when surfaceCreated starts a new load task.
		if (loadTask != null)
			loadTask.cancel(false);
		releasePlayer();
		resetState();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mediaController != null)
			mediaController.show();
		// Returning false leaves the touch unconsumed; the controller is only shown again.
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void pause() {
		if (mediaController != null)
			mediaPlayer.pause();
	}

	@Override
	public void seekTo(int position) {
		if (mediaController != null)
			mediaPlayer.seekTo(position);
	}

	@Override
	public void start() {
		if (mediaController != null)
			mediaPlayer.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		AppLogger.logInfo("VideoView.surfaceChanged");
		surfaceHeight = height;
		surfaceWidth = width;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		AppLogger.logInfo("VideoView.surfaceCreated");
		// A fresh task and player are made on every surface creation. The previous task reference
		// is replaced here without being cancelled.
		loadTask = new VideoLoadTask(this, url);
		loadTask.execute();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// do nothing
	}
}
