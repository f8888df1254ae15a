/*
 * Opens a contact's photo and video screens the way the app does, from a thumbnail tap on the
 * details, on a phone or a tablet. The started intent goes through a Parcel, so the new screen
 * gets copies of its extras. The photo viewer is then built from that intent with external storage
 * mounted. Downloaded files in the shared temp directory and the image on show are compared by
 * their middle pixel. Some tests queue the async task executor's work in a list, so background
 * downloads and loads run by hand at chosen moments.
 */
package no.prisarix.app1881.jobs;

import static no.prisarix.app1881.AppSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import app.util.AndroidUtils;
import app.util.DefaultNumber;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import no.prisarix.app1881.AppSteps;
import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityGenericSearchResultPhone;
import no.prisarix.app1881.activities.ActivityLookupSearchResultPhone;
import no.prisarix.app1881.activities.ActivityPhotoViewer;
import no.prisarix.app1881.activities.ActivitySearchResultTablet;
import no.prisarix.app1881.activities.ActivityVideoView;
import no.prisarix.app1881.app.Application1881;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 12 and 13, photos and video: a contact's photo thumbnail opens the photo viewer, which
 * downloads the photos and steps through them; its video thumbnail plays the video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactMediaJobTest {

    /**
     * Searches Trattoria Bellavista AS (3 photos and a video), opens its details from the result
     * row (the detail panel on a tablet) and taps the thumbnail: the intent of the screen it starts,
     * as Android delivers it (through a parcel, so the extras arrive as copies).
     */
    private static Intent tapOnDetails(int thumbnailId) {
        // isTablet picks the route, so the same helper serves the xlarge-land test.
        Activity details = ((Application1881) RuntimeEnvironment.getApplication()).isTablet() ? AppSteps.openFirstHit("bellavista", ActivitySearchResultTablet.class, ActivitySearchResultTablet.class)
                : AppSteps.openFirstHit("bellavista", ActivityGenericSearchResultPhone.class, ActivityLookupSearchResultPhone.class);
        details.findViewById(thumbnailId).performClick();
        // Writing and re-reading the intent copies its extras, so the new screen shares no objects
        // with the details screen.
        Parcel parcel = Parcel.obtain();
        shadowOf(details).getNextStartedActivity().writeToParcel(parcel, 0);
        // The read position goes back to the start before the intent is created from the parcel.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static ActivityPhotoViewer openPhotos() {
        // Without mounted storage the viewer closes at once, as the no-storage test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = tapOnDetails(R.id.imgPhotoThumbnail);
        assertEquals(ActivityPhotoViewer.class.getName(), intent.getComponent().getClassName());
        // idle() lets the viewer's downloads and their posted results finish before it is
        // returned.
        ActivityPhotoViewer viewer = Robolectric.buildActivity(ActivityPhotoViewer.class, intent).setup().get();
        idle();
        return viewer;
    }

    private static int middle(Bitmap bitmap) {
        // With native graphics the decoded pixels are real, so one pixel tells the photos apart.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour of the photo on show. */
    private static int shown(ActivityPhotoViewer viewer) {
        // The flipper's current child is the image on show; its drawable is read as a
        // BitmapDrawable.
        ImageView image = (ImageView) ((ViewFlipper) viewer.findViewById(R.id.viewFlipper)).getCurrentView();
        return middle(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /** The colour of the downloaded photo with this index. */
    private static int photo(int index) {
        // Photos are stored by index, 0.jpg and up, in the temp directory.
        return middle(BitmapFactory.decodeFile(DefaultNumber.tempDirectory + "/" + index + ".jpg"));
    }

    /** A horizontal finger stroke across the photo. */
    private static void swipe(View overlay, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = overlay.getHeight() / 2f;
        // A down event, ten moves 20 ms apart and an up at 220 ms: for 280 to 40 a 240 pixel
        // stroke, 24 pixels per step.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++)
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
        // Advancing the main looper by a second runs the work the gesture posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void photosAreDownloadedAndSteppedByButtonsAndSwipes() {
        ActivityPhotoViewer viewer = openPhotos();
        View next = viewer.findViewById(R.id.btnNext);
        View previous = viewer.findViewById(R.id.btnPrevious);
        View overlay = viewer.findViewById(R.id.gestureOverlayView);

        // All three photos are on the device, fetched in the width of the screen, in a folder
        // that the media scanner skips; the first shows.
        assertTrue(new File(DefaultNumber.tempDirectory, ".nomedia").exists());
        assertEquals(viewer.getResources().getDisplayMetrics().widthPixels,
                BitmapFactory.decodeFile(DefaultNumber.tempDirectory + "/0.jpg").getWidth());
        // The three photos differ in colour, so each step can be checked by its middle pixel.
        assertTrue(photo(0) != photo(1) && photo(1) != photo(2));
        assertEquals(photo(0), shown(viewer));
        // On the first photo the previous button is gone.
        assertEquals(View.GONE, previous.getVisibility());
        // The phone viewer asks for portrait; the tablet test expects landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());

        next.performClick();
        assertEquals(photo(1), shown(viewer));
        assertEquals(View.VISIBLE, previous.getVisibility());
        // A right-to-left stroke moves forward, here to the third photo, where next is hidden.
        swipe(overlay, 280, 40);
        assertEquals(photo(2), shown(viewer));
        assertEquals(View.GONE, next.getVisibility());
        // A left-to-right stroke moves back one photo.
        swipe(overlay, 40, 280);
        assertEquals(photo(1), shown(viewer));
        previous.performClick();
        assertEquals(photo(0), shown(viewer));
    }

    @Test
    public void aFirstPhotoThatFailedIsFetchedAgainAndShownOnArrival() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = tapOnDetails(R.id.imgPhotoThumbnail);
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued, not run, so the test decides when each download runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityPhotoViewer viewer = Robolectric.buildActivity(ActivityPhotoViewer.class, intent).setup().get();
        View close = viewer.findViewById(R.id.btnClose);
        // The first photo cannot be stored: the download folder is gone for a moment.
        AndroidUtils.deleteRecursively(DefaultNumber.tempDirectory);
        // The first queued task runs while the folder is missing, so the first photo is not
        // stored.
        background.remove(0).run();
        // The folder is made again before the other task runs, so its downloads can be stored.
        AndroidUtils.createDirectory(DefaultNumber.tempDirectory, true);
        idle();
        // With no first photo on show, the close button is still gone.
        assertEquals(View.GONE, close.getVisibility());

        // The other task fetches it again; by the time the last photo is asked for, it is on show.
        ProxySelector direct = ProxySelector.getDefault();
        // Holds the close button's visibility when the request for 3.jpg goes out; -1 until then.
        int[] closeWhenLastAsked = {-1};
        // A default ProxySelector is asked for every URL connection, so it works as a hook at the
        // moment of a given request.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath().endsWith("/3.jpg")) {
                    // idle() inside the hook runs main-thread work posted so far, which includes
                    // the arrival of the first photo fetched again.
                    idle();
                    closeWhenLastAsked[0] = close.getVisibility();
                }
                // Every request still goes through the original selector, so the connections are
                // unchanged.
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            background.remove(0).run();
        } finally {
            // The original selector is restored even if the task throws, so later tests are
            // unaffected.
            ProxySelector.setDefault(direct);
        }
        // Visible by then means the first photo was fetched again and shown before the last one
        // was asked for.
        assertEquals(View.VISIBLE, closeWhenLastAsked[0]);
        idle();
        assertEquals(photo(0), shown(viewer));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletThePhotosOpenFromTheDetailPanelInLandscape() {
        ActivityPhotoViewer viewer = openPhotos();
        // On xlarge-land the viewer asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        assertEquals(photo(0), shown(viewer));
        viewer.findViewById(R.id.btnNext).performClick();
        assertEquals(photo(1), shown(viewer));
    }

    @Test
    public void withoutStorageForThePhotosTheViewerCloses() {
        Intent intent = tapOnDetails(R.id.imgPhotoThumbnail);
        // Storage is left unmounted, so the viewer finishes during setup and shows the toast.
        ActivityPhotoViewer viewer = Robolectric.buildActivity(ActivityPhotoViewer.class, intent).setup().get();
        assertTrue(viewer.isFinishing());
        assertEquals(viewer.getString(R.string.errNoPicsToShow), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVideoPlaysItsUrlWhileShown() {
        Intent intent = tapOnDetails(R.id.imgVideoThumbnail);
        assertEquals(ActivityVideoView.class.getName(), intent.getComponent().getClassName());
        String url = "http://media.listings.example/video/200001.mp4";
        assertEquals(url, intent.getStringExtra("url"));

        // The phone's media player knows the stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The listener records every player the screen creates, so the test can see there is just
        // one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityVideoView video = Robolectric.buildActivity(ActivityVideoView.class, intent).setup().get();
        // The surface is shown before idle runs the load and start.
        AppSteps.showSurface(video.findViewById(R.id.sfcView));
        idle();

        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
        assertTrue(video.isPlaying());
        assertNotEquals(0, video.getDuration());

        // Left while the next load still waits for the background: no player plays hidden.
        List<Runnable> background = new ArrayList<>();
        // From here loads are queued, so the second screen can be paused before its player is set
        // up.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        players.clear();
        ActivityController<ActivityVideoView> left = Robolectric.buildActivity(ActivityVideoView.class, intent).setup();
        AppSteps.showSurface(left.get().findViewById(R.id.sfcView));
        // Pausing before the queued load runs covers a load that finishes after the screen has
        // left.
        left.pause();
        background.forEach(Runnable::run);
        idle();
        // Any player the late load created must not be in the started state; with none created the
        // check passes.
        for (MediaPlayer player : players)
            assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }
}
