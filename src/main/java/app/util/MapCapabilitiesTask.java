package app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.Toast;

import no.pelrirel.webatlas.android.WAMapView;
import no.pelrirel.webatlas.android.m0;
import no.pelrirel.webatlas.android.n0;
import no.pelrirel.webatlas.android.o0;

/**
 * Asynchronously fetch map capabilities.
 *
 */
public class MapCapabilitiesTask extends AsyncTask<String, Void, m0> {

	private final Context context;
	private final WAMapView mapView;
	private final DisplayMetrics displayMetrics;

	public MapCapabilitiesTask(Context context, WAMapView mapView, DisplayMetrics displayMetrics) {
		this.context = context;
		this.mapView = mapView;
		this.displayMetrics = displayMetrics;
	}

	@Override
	protected m0 doInBackground(String... params) {
		// Fetch map capabilities
        m0 capabilities;
        try {
            // Runs off the UI thread. The task parameters are ignored.
            capabilities = n0.a("1881", displayMetrics);
        } catch (Exception ex) {
            AppLogger.logException("WAServiceRepositoryCapabilities doInBackground", ex);
            // Null tells onPostExecute to show the error message instead of touching the map.
            capabilities = null;
        }
        return capabilities;
	}

	@Override
	protected void onPostExecute(m0 result) {
        // Runs on the UI thread, which is why the map view is only changed here.
        if (result != null) {
            o0 layerController = new o0(result);
            mapView.x(layerController);
        } else {
            Toast.makeText(context,
                    "Kunne ikke hente kartlag fra server. Sjekk at din enhet har tilgang til Internett.",
                    Toast.LENGTH_LONG).show();
        }
	}

}
