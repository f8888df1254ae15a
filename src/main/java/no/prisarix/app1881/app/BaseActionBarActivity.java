/*
 * Base activity that sets the requested screen orientation and content layout, then finds the
 * shared action bar in that layout. Subclasses call initActivityAndActionBar first and then use
 * the protected helpers to add actions, set a listener or show the map layer dialog on that bar.
 */
package no.prisarix.app1881.app;

import android.content.pm.ActivityInfo;

import androidx.fragment.app.FragmentActivity;

import app.util.AppLogger;
import e.a.a.call.ByteEventListener;

import no.prisarix.app1881.R;
import no.prisarix.app1881.views.ViewActionBar1881;

//Grunnklasse for aktiviteter med ViewActionBar1881
public class BaseActionBarActivity extends FragmentActivity {

    /**
     * Stays null until initActivityAndActionBar finds the view, and also if the layout has no
     * idActionBar view.
     */
    private ViewActionBar1881 actionBar = null;

    /**
     * Every action, dialog and listener call is a no-op until initActivityAndActionBar has found the action
     * bar.
     */
    protected void addHidePanelAction() {
        if (actionBar != null) {
            actionBar.addAction((byte) 2);
        }
    }

    protected void addMapLayersAction() {
        if (actionBar != null) {
            actionBar.addAction((byte) 1);
        }
    }

    protected void addMapAction() {
        if (actionBar != null) {
            actionBar.addAction((byte) 4);
        }
    }

    protected void addSearchAction() {
        if (actionBar != null) {
            actionBar.addAction((byte) 0);
        }
    }

    protected void addSettingsAction() {
        if (actionBar != null) {
            actionBar.addAction((byte) 6);
        }
    }

    protected void showMapLayerDialog() {
        if (actionBar != null)
            actionBar.showMapLayerDialog();
    }

    protected  void setActionBarListener(ByteEventListener listener) {
        if (actionBar != null) {
            actionBar.setListener(listener);
        }
    }

    /**
     * Orientation codes are 0 landscape, 1 portrait, 2 tablet-dependent and 3 sensor; any other
     * value leaves the orientation unchanged. An exception is logged and swallowed, which can
     * leave actionBar null.
     */
    protected void initActivityAndActionBar(int layoutRes, int captionRes, byte orientation) {
        try {
            switch (orientation) {
                case 0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                // For example, when isTablet returns true the activity is locked to landscape;
                // otherwise it is locked to portrait.
                case 2:
                    //Liggende på nettbrett, ellers stående
                    if (((Application1881)getApplication()).isTablet())
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 3:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }

            // A layoutRes of 0 or less skips setContentView, so the bar is searched for in
            // whatever content is already set.
            if (layoutRes > 0) {
                setContentView(layoutRes);
            }
            actionBar = findViewById(R.id.idActionBar);
            if (actionBar != null) {

                // A captionRes of 0 or less keeps the bar's existing title.
                if (captionRes > 0)
                    actionBar.setTitle(captionRes);
                // The bar follows the same tablet decision as case 2, taken from the settings mode
                // or from the screen size.
                actionBar.setTablet(((Application1881)getApplication()).isTablet());
            }

        } catch (Exception e) {
            AppLogger.logException("AbstractFragmentActionBarView.InitActivityAndActionBar", e);
        }
    }
}
