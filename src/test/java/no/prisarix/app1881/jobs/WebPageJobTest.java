/*
 * A Robolectric test of the app's own browser screen, started with a page URL and a caption string
 * id as extras. It checks the caption drawn in the action bar, the URL loaded and that links stay
 * in the same WebView.
 */
package no.prisarix.app1881.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14, web page: the app's own browser screen shows the page of its intent under its caption. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {

    /** The texts the view draws. */
    private static List<String> drawnTexts(View view) {
        // A Canvas subclass records the strings passed to drawText(String, float, float, Paint);
        // text drawn through its other overloads is not recorded.
        List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void thePageShowsUnderItsCaption() {
        String url = "https://om.directory.example/about";
        // The caption goes in as a string resource id, not as text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWebView.class)
                .putExtra("url", url).putExtra("cap", R.string.capAbout1881);

        // setup() takes the activity through create, start and resume, so its views are laid out
        // and shown.
        ActivityWebView screen = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();

        // The action bar draws exactly one text, the caption.
        assertEquals(List.of("Om 1881"), drawnTexts(screen.findViewById(R.id.idActionBar)));
        WebView page = screen.findViewById(R.id.webBrowser);
        assertTrue(page.isShown());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Links on the page open in the same screen.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://om.directory.example/vilkar"));
    }
}
