/*
 * Loads map layer capabilities in the background and adds them to a map view. doInBackground runs
 * off the UI thread and fetches the capabilities for a fixed service name and the given display
 * metrics. onPostExecute then runs on the UI thread: it adds a LayerController layer to the map
 * view, or shows a long toast when the fetch gave no result. The execute parameters are not read.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.Toast;

import no.pelrirel.webatlas.android.WAMapView;
import no.pelrirel.webatlas.android.Capabilities;
import no.pelrirel.webatlas.android.CapabilitiesParser;
import no.pelrirel.webatlas.android.LayerController;

/**
 * Asynchronously fetch map capabilities.
 *
 */
public class MapCapabilitiesTask extends AsyncTask<String, Void, Capabilities> {

	private final Context context;
	private final WAMapView mapView;
	private final DisplayMetrics displayMetrics;

	public MapCapabilitiesTask(Context context, WAMapView mapView, DisplayMetrics displayMetrics) {
		this.context = context;
		this.mapView = mapView;
		this.displayMetrics = displayMetrics;
	}

	@Override
	protected Capabilities doInBackground(String... params) {
		// Fetch map capabilities
        Capabilities capabilities;
        try {
            // Any exception becomes a null result, so the failure is reported to the user through
            // the toast.
            capabilities = CapabilitiesParser.fetchCapabilities("1881", displayMetrics);
        } catch (Exception ex) {
            AppLogger.logException("WAServiceRepositoryCapabilities doInBackground", ex);
            capabilities = null;
        }
        return capabilities;
	}

	@Override
	protected void onPostExecute(Capabilities result) {
        if (result != null) {
            LayerController layerController = new LayerController(result);
            mapView.addLayer(layerController);
        } else {
            Toast.makeText(context,
                    "Kunne ikke hente kartlag fra server. Sjekk at din enhet har tilgang til Internett.",
                    Toast.LENGTH_LONG).show();
        }
	}

}
