package no.prisarix.app1881.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.contact.ItemPhoto;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.DefaultNumber;

import java.io.Serializable;
import java.util.ArrayList;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;

/**
 * Full-screen viewer for the list of photos passed under the "ap" extra. The first photo is loaded
 * alone so it can be shown quickly, and a second task then loads the rest. Swipes and buttons move
 * between photos, and the download directory is deleted when the viewer is destroyed.
 */
public class ActivityPhotoViewer extends Activity implements View.OnClickListener, GestureOverlayView.OnGesturePerformedListener {

	private GestureLibrary gestureLibrary = null;
	private ArrayList<ItemPhoto> photos = null;
	private int maxImageSize = 0;
	/**
	 * Index into photos of the photo shown. The next and previous steps keep it between 0 and size
	 * - 1.
	 */
	private int current = 0;
	private ViewFlipper flipper = null;
	private ImageView photo1 = null;
	private ImageView photo2 = null;
	private ProgressBar progress = null;
	private TextView progressLbl = null;
	private Button btnClose = null;
	private Button btnNext = null;
	private Button btnPrevious = null;

	/**
	 * The running task, set in onPreExecute and cleared on finish or cancel, so onDestroy can
	 * cancel it.
	 */
	private LoadPicturesTask loadTask = null;

	/**
	 * Call this to show the photos when they are loaded
	 */
	private void showPhotos() {
		progress.setVisibility(View.GONE);
		progressLbl.setVisibility(View.GONE);
		flipper.setVisibility(View.VISIBLE);
		btnClose.setVisibility(View.VISIBLE);
	}

	/**
	 * Setup all the interactive views
	 */
	private void initViews() {
		setContentView(R.layout.activity_photo_viewer);

		GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.gestureOverlayView);
		gestureOverlayView.addOnGesturePerformedListener(this);
		gestureOverlayView.setGestureVisible(false);
		gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);

		// If the gesture set fails to load, swipes are ignored and only the buttons navigate.
		if (!gestureLibrary.load()) {
			gestureLibrary = null;
		}

		flipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		photo1 = (ImageView)findViewById(R.id.imgPhoto1);
		photo2 = (ImageView)findViewById(R.id.imgPhoto2);
		progress = (ProgressBar)findViewById(R.id.prgProgress);
		progressLbl = (TextView)findViewById(R.id.lblLoading);

		btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
		btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnPrevious = (Button)findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(this);
	}

	/**
	 * Shows the first photo and starts loading the remaining ones
	 */
	private void loadRemainingPhotos() {
		// Called once the first task has ended; the task started here begins at index 1, or at 0
		// when photo 0 failed to arrive.
		showPhoto((byte) 1);
		// Load the remaining photos now
		(new LoadPicturesTask(photos, maxImageSize, false)).execute();
	}

	/**
	 * Show the next picture as the image to the right is hidden
	 */
	private void showNextPhoto() {
		int count = photos.size();

		// Stops at the last photo: with 3 photos, current 2 stays 2.
		if(count > current+1) {
			current++;
			showPhoto((byte) 2);
		}
	}

	/**
	 * Shows or hides the navigation buttons
	 */
	private void updateNavButtons() {
		btnNext.setVisibility(photos.size()>(current+1) ? View.VISIBLE : View.GONE);
		btnPrevious.setVisibility(current > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Show the previous picture as the image to the left is hidden
	 */
	private void showPreviousPhoto() {

		if(current > 0) {
			current--;
			showPhoto((byte) 3);
		}
	}

	/**
	 * Shows the loading progress bar
	 * once user have requested a photo that is not yet downloaded
	 */
	private void showLoading() {
		progress.setVisibility(View.VISIBLE);
		progressLbl.setVisibility(View.VISIBLE);
	}

	/**
	 * Display photo
	 *
	 * @param animation  - 1 for no animation, 2 to slide to the next photo, 3 to slide to the previous photo
	 */
	private void showPhoto(byte animation) {
		ItemPhoto photo = photos.get(current);
		boolean onFirst = true;

		if(photo.hasImage()) {
			showPhotos();
			// The two flipper frames alternate by index parity: even indexes go into photo2 and
			// odd ones into photo1, so consecutive photos never share a frame.
			onFirst = current % 2 == 0;
			// Load it to the other frame of the flipper
			ImageView frame = onFirst ? photo2 : photo1;

			try {
				// A decode failure is logged, and the flipper still moves to the other frame.
				frame.setImageBitmap(BitmapFactory.decodeFile(photo.getLocalPath()));
			}
			catch (Exception e) {
				AppLogger.logException("ShowSelectedPicture", e);
			}

			switch (animation) {
			case 1:
				flipper.clearAnimation();
				break;
			case 2:
				flipper.setInAnimation(this, R.anim.anim_right_in);
				flipper.setOutAnimation(this, R.anim.anim_left_out);
				break;
			case 3:
				flipper.setInAnimation(this, R.anim.anim_left_in);
				flipper.setOutAnimation(this, R.anim.anim_right_out);
				break;
			}

			// With two frames, showNext and showPrevious both switch to the other frame. The call
			// follows parity, not direction; direction comes only from the animations set above.
			if(onFirst) {
				flipper.showNext();
			}
			else {
				flipper.showPrevious();
			}

			updateNavButtons();
		}
		else {
			// Show progress bar for this photo
			photo.setLoaded(true);
			// The photo was flagged as awaited just above. LoadPicturesTask checks that flag after
			// each download and redisplays once it arrives, and navigation stays hidden until
			// then.
			btnNext.setVisibility(View.GONE);
			btnPrevious.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);
			showLoading();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.btnClose) {
			this.finish();
		}
		else if(v.getId() == R.id.btnNext) {
			showNextPhoto();
		}
		else if(v.getId() == R.id.btnPrevious) {
			showPreviousPhoto();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application1881 app = (Application1881) getApplication();

		if(app.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The display width is passed as the size for every photo download.
		maxImageSize = AndroidUtils.getDisplayWidth(this);

		Serializable photosExtra = this.getIntent().getSerializableExtra("ap");

		// Any other extra type, or no extra, leaves photos null and closes the screen.
		if(photosExtra instanceof ArrayList) {
			photos = (ArrayList<ItemPhoto>) photosExtra;
		}

		if(photos == null || !AndroidUtils.createDirectory(DefaultNumber.tempDirectory, true)) {
			AndroidUtils.showToast(this, R.string.errNoPicsToShow, false);
			this.finish();
		}
		else {
			initViews();
			(new LoadPicturesTask(photos, maxImageSize, true)).execute();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		AppLogger.logInfo("ActivityPhotoViewer.onDestroy");

		if(loadTask != null) {
			// Interrupts the background download if it is still running.
			loadTask.cancel(true);
			AppLogger.logInfo("Kansellere tråd");
		}

		if(photos != null) {

			for(ItemPhoto photo : photos) {
				photo.reset();
			}
		}

		AndroidUtils.deleteRecursively(DefaultNumber.tempDirectory);
		super.onDestroy();
	}

	@Override
	public void onGesturePerformed(GestureOverlayView v, Gesture gesture) {

		if(gestureLibrary != null) {

			for(Prediction prediction : gestureLibrary.recognize(gesture)) {

				// Only predictions scoring above 1.0 count. A left swipe moves forward and a right
				// swipe moves back.
				if(prediction.score > 1.0) {

					if(TextUtils.equals("left", prediction.name)) {
						showNextPhoto();
					}

					if(TextUtils.equals("right", prediction.name)) {
						showPreviousPhoto();
					}
				}
			}
		}
	}

	/**
	 * Loads the photos, the first one alone to show it as fast as possible
	 */
	private class LoadPicturesTask extends AsyncTask<String, Void, Void> {
		private final ArrayList<ItemPhoto> photos;
		private final int maxSize;
		private final boolean onlyFirst;

		/**
		 * Create a task loading the given photos
		 */
		public LoadPicturesTask(ArrayList<ItemPhoto> photos, int maxSize, boolean onlyFirst) {
			this.photos = photos;
			this.maxSize = maxSize;
			this.onlyFirst = onlyFirst;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(String... params) {
			int n = photos.size();
			ItemPhoto photo = null;

			try {

				// The first task loads only index 0 and the second starts at index 1, so no photo
				// is fetched by both tasks, unless photo 0 failed and is tried again.
				for(int i = onlyFirst || !photos.get(0).hasImage() ? 0 : 1; i < n; i++) {
					photo = photos.get(i);
					photo.downloadThumbnail(maxSize, Integer.toString(i));
					AppLogger.logInfo("Ferdig med lasting av bilde no " + i);

					// The first-only task stops after one photo. The other task checks for
					// cancellation only between downloads.
					if(onlyFirst || this.isCancelled()) {
						break;
					}

					// This flag is set only by showPhoto when the user reached a photo that was
					// not yet downloaded, so the current photo is shown as soon as it arrives.
					if(photo.isLoaded()) {
						publishProgress();
					}
				}
			}
			catch (Exception e) {
				AppLogger.logException("LoadPicturesTask.doInBackground", e);
			}

			return null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {

			try {
				loadTask = null;

				if(onlyFirst) {
					// First image available...show it first
					showPhotos();
					loadRemainingPhotos();
				}
			}
			catch (Exception e) {
				AppLogger.logException("LoadPicturesTask.onPostExecute", e);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// This photo was asked from user and is available!
			AppLogger.logInfo("Vi har ventet på dette bildet.");
			// Redisplays the current photo without animation once the awaited photo has
			// arrived.
			showPhoto((byte) 1);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {

			if(onlyFirst) {
				// Even when the first download is cancelled, the loading view is swapped for the
				// flipper.
				showPhotos();
			}

			loadTask = null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			loadTask = this;

			if(onlyFirst) {
				showLoading();
			}
		}

	}

}
