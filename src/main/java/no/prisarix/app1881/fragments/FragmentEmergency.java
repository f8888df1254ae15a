package no.prisarix.app1881.fragments;

import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.Objects;

import app.contact.Coordinate;
import app.util.AndroidUtils;
import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment for emergency numbers and the current position
 */
public class FragmentEmergency extends Fragment implements LocationListener {
  private Application1881 app = null;
  private TextView latitudeView = null;
  private TextView longitudeView = null;
  private TextView accuracyView = null;

  // emergency calling
  private String emergencyNumber = null;

  //////////////////////////////////////////////////////////////////////
  // events

  /**
   * Click event handler
   */
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Each row stores the number to dial and then asks for confirmation. The field keeps that
      // value until the dialog is answered, so the confirm handler dials the row tapped last. A
      // click on any other view returns before a dialog is shown.
      if (view.getId() == R.id.layFire) {
        emergencyNumber = "110";
      } else if (view.getId() == R.id.layPolice) {
        emergencyNumber = "112";
      } else if (view.getId() == R.id.layAmbulance) {
        emergencyNumber = "113";
      } else return;

      AndroidUtils.showConfirmDialog(getActivity(), R.string.txtWarnEmergencyCall,
          confirmListener);
    }
  };

  /**
   * Confirm dialog click event handler
   */
  private final DialogInterface.OnClickListener confirmListener =
      (dialog, which) -> callEmergency(dialog, which);

  //////////////////////////////////////////////////////////////////////
  // private methods

  /**
   * Inflate layout elements and register events
   *
   * @param inflater The layout inflater
   * @param parent The parent group
   */
  private View inflateLayout(LayoutInflater inflater, ViewGroup parent) {
    // get layout instance
    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_emergency, parent, false);
    // Click handlers are attached only when telephony is available. Without it, the three rows
    // stay on screen but do nothing when tapped.
    if (layout != null) {
      // configure police calling
      LinearLayout layPolice = layout.findViewById(R.id.layPolice);
      // setup event handler only if telephony is available
      if (app.isTelephonyAvailable()) layPolice.setOnClickListener(clickListener);

      // configure fire calling
      LinearLayout layFire = layout.findViewById(R.id.layFire);
      // setup event handler only if telephony is available
      if (app.isTelephonyAvailable()) layFire.setOnClickListener(clickListener);

      // configure ambulance calling
      LinearLayout layAmbulance = layout.findViewById(R.id.layAmbulance);
      // setup event handler only if telephony is available
      if (app.isTelephonyAvailable()) layAmbulance.setOnClickListener(clickListener);

      // position labels
      latitudeView = layout.findViewById(R.id.lblLatitude);
      longitudeView = layout.findViewById(R.id.lblLongitude);
      accuracyView = layout.findViewById(R.id.lblAccuracy);
    }
    return layout;
  }

  /**
   * Update recorded geo position
   */
  private void updatePosition() {
    // This runs from onCreateView and from location callbacks. It returns quietly until the
    // position labels have been looked up.
    if (latitudeView == null || longitudeView == null) return;

    // get latest position and status
    byte status = app.getLocationQuality();
    Coordinate location;
    String str, temp;

    // Quality levels as used here: 0 or below shows placeholders, 1 shows coordinates only, and 2
    // or more also shows accuracy.
    if (status > 0) {
      location = app.getLastPosition();
      // With no stored position, all three labels keep their current text.
      if (location == null) return;
      str = "Lat: " + location.getLatitudeDms();
      temp = "Lon: " + location.getLongitudeDms();
      latitudeView.setText(str);
      longitudeView.setText(temp);
      if (status >= 2) {
        // Locale.ROOT keeps the number format independent of the device locale. "%1.0f" rounds to
        // whole metres, so 12.6 is shown as "13 m".
        str = String.format(Locale.ROOT, "%1.0f m", app.getLastAccuracy());
        temp = "N\u00f8yaktighet: " + str;
        accuracyView.setText(temp);
        // Returning here skips the accuracy reset below.
        return;
      }
    } else {
      latitudeView.setText("-- --");
      longitudeView.setText("-- --");
    }

    // reset accuracy
    accuracyView.setText("-- --");
  }

  //////////////////////////////////////////////////////////////////////

  /**
   * Confirm to call emergency number
   */
  private void callEmergency(DialogInterface dialog, int which) {
    // This dials the number recorded by the last row click.
    AndroidUtils.callPhone(getActivity(), emergencyNumber);
  }

  //////////////////////////////////////////////////////////////////////
  // overrides

  @Override
  public void onStart() {
    super.onStart();
    Application1881.sendViewEvent("other");
  }

  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // get application instance
    app = (Application1881) Objects.requireNonNull(getActivity()).getApplication();

    // inflate layout elements
    View layout = inflateLayout(inflater, container);

    // update location display
    updatePosition();

    return layout;
  }

  ///////////////////////////////////////////////////////////////////////
  // locationListener implementation

  @Override
  public void onLocationChanged(Location location) {
    // refresh display only once a position is available
    app.updateLastPosition(location);
    // Every fix is stored, but the display is redrawn only once quality reaches 1.
    if (app.getLocationQuality() >= 1) updatePosition();
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onProviderDisabled(String provider) {

  }

  @Override
  public void onResume() {
    super.onResume();
    // This is paired with stopLocationUpdates in onPause, so the listener is registered only
    // between resume and pause.
    app.startLocationUpdates(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    app.stopLocationUpdates(this);
  }
}
