package no.prisarix.app1881.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;

import e.a.a.search.SearchResponse;
import app.database.Analytics;
import app.contact.AccountOption;
import app.contact.Contact;
import app.contact.Coordinate;
import app.contact.DirectoryAddress;
import app.contact.UserPreferences;
import app.util.AppLogger;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Application1881
        extends android.app.Application {

    /**
     * This holds the application context, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;

    private LocationManager locationManager = null;
    private Coordinate lastPosition = null;
    /**
     * -1 means no value yet, both for accuracy and for position time.
     */
    private float lastAccuracy = -1;
    private long lastPositionTime = -1;
    private SearchResponse searchResponse = null;
    private Contact currentContact = null;
    private DirectoryAddress currentAddress = null;

    @NonNull
    private final UserPreferences settings = new UserPreferences();

    //Returnere den virkelige Application-Context
    public static Context getAppContext() { return Application1881.appContext; }

    /**
     * @return Resources fra {@link Application1881#getAppContext()}
     */
    public static Resources getAppResources() {
        return getAppContext() != null ? getAppContext().getResources() : null;
    }

    //Logger en visningshendelse
    public static void sendViewEvent(@NonNull String viewName) {
        HashMap<String, String> data = new HashMap<>();
        data.put("ns_category", viewName);
        AppLogger.logInfo("notifyViewEvent " + viewName);
    }

    /**
     * Starter posisjonsoppdateringer fra nettverk, og fra GPS hvis den er aktivert
     * @param ll Locationlistener som skal motta oppdateringene
     * @return true hvis oppdateringene ble startet, false hvis tilgang mangler eller det oppstod en feil
     */
    public boolean startLocationUpdates(@NonNull LocationListener ll) {
        // This returns false until initLocationManager has run, either directly or through
        // isGpsEnabled.
        if (locationManager == null) return false;

        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            // Both providers share the same listener, with a 10000 ms minimum interval and a 3 m
            // minimum distance. The GPS provider is added only while it is enabled.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 3, ll);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 3, ll);

        } catch (Exception e) {
            // Any failure, including a rejected permission, is logged and reported as false
            // instead of being thrown.
            AppLogger.logException("StartLocationListener", e);
            return false;
        }
        return true;
    }

    /**
     * Stopper posisjonsoppdateringene til lytteren
     * @param ll Locationlistener som skal fjernes
     */
    public void stopLocationUpdates(@NonNull LocationListener ll) {

        if (locationManager != null) {
            locationManager.removeUpdates(ll);
        }
    }

    public boolean isTnsPopupClosed() { return settings.isTnsPopupClosed(); }

    /**
     * Returnerer om gjeldende kontakt har samme id som contactId og ikke er valgt
     * @param contactId Id som skal sammenlignes
     * @return True hvis id-en er lik og kontakten ikke er valgt
     */
    public boolean isCurrentContactMatching(String contactId) {
        // A selected current contact never matches, even when its id is equal.
        return currentContact != null && currentContact.getId() != null && currentContact.getId().compareTo(contactId) == 0 && !currentContact.isSelected();
    }

    //Henter LocationManager ved behov og sjekker om GPS er aktivert
    public boolean isGpsEnabled() {
        if (locationManager == null) initLocationManager();
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public SearchResponse getSearchResponse() { return searchResponse; }
    public Contact getCurrentContact() { return currentContact; }
    public DirectoryAddress getCurrentAddress() { return currentAddress; }
    public float getLastAccuracy() { return lastAccuracy; }
    public Coordinate getLastPosition() { return lastPosition; }
    public boolean hasCurrentContact() { return currentContact != null; }
    public boolean hasSearchResponse() { return searchResponse != null; }

    /**
     * Returnerer kvaliteten på siste posisjon: 0 ugyldig, 1 ukjent nøyaktighet, 2 middels, 3 høy
     */
    public byte getLocationQuality() {
        // Quality only looks at fixes stored within the last 120000 ms. With no accuracy the
        // result is 1; up to 50 m it is 3; anything coarser is 2. Example: a fix 90 s old with 30
        // m accuracy gives 3, with 80 m it gives 2, and at 150 s old it gives 0.
        if (lastPositionTime != -1 && lastPosition != null) {
            long timeDiff = System.currentTimeMillis() - lastPositionTime;
            //GPS er gammel, ignorer den
            if (timeDiff <= 120000) { //2 minutter
                //Ikke tilgjengelig
                if (lastAccuracy == -1) return 1;
                if  (lastAccuracy <= 50) {
                    return 3;  //Accuracy is within 50 meters, set quality to HIGH
                }
                return 2;
            }
            AppLogger.logInfo("Coordinate timeout: " + timeDiff);
        }
        else AppLogger.logInfo("LastPosTime or GPSCoordinate invalid");

        return 0;
    }

    public boolean hasAccuracyAtLeast(byte quality) {

        // Quality 0 always passes, so callers ask for 1 to require any fresh fix. A request for 2
        // accepts medium or high.
        boolean hasQuality = getLocationQuality() >= quality;
        if (!hasQuality) AppLogger.logInfo("No accurate position...");
        return hasQuality;
    }

    /**
     * @param aAccounts Liste med Account objekter
     * @return Eneste oppføring i lista, ellers første som ikke tilsvarer valgt konto
     */
    @Nullable
    public AccountOption pickAlternativeEntry(@NonNull ArrayList<AccountOption> aAccounts) {
        // A single entry is returned even if it is the selected account. With several entries and
        // no selected account the result is null, and also when every entry is the selected one.
        // Example: selected "a" and list [a, b] gives b.
        int count = aAccounts.size();

        if (count > 0) {
            //List has only one entry, return it
            if (count == 1)
                return aAccounts.get(0);

            if (!TextUtils.isEmpty(settings.getSelectedAccount())) {
                for (AccountOption acc : aAccounts) {
                    if (TextUtils.equals(settings.getSelectedAccount(), acc.getAccountName()))
                        continue;
                    return acc;
                }
            }
        }
        return null;
    }

    //Sjekker om enheten kan ringe
    public boolean isTelephonyAvailable() {

        // The user's phone-off setting overrides the hardware check.
        if (settings.isPhoneOff())
            return false;

        TelephonyManager telManager =  (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telManager != null && telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public void onCreate() {
        AppLogger.logInfo("Application1881.onCreate");

        super.onCreate();

        // appContext is set only here, so getAppContext and getAppResources return null before
        // onCreate. It is assigned before the settings and SDK initialisation that follows.
        appContext = getApplicationContext();
        Analytics.initialize(this);
        initSettings();
        MobileAds.initialize(this);
    }

    //Henter LocationManager ved behov
    public void initLocationManager() {
        if (locationManager == null)
            locationManager = (LocationManager)getSystemService(Application.LOCATION_SERVICE);
    }

    /**
     * Avgjør om nettbrettoppsett skal brukes
     * @return Ved modus 0 etter skjermstørrelse, ellers true kun for modus 2
     */
    public boolean isTablet() {
        // Mode 0 follows the screen size class, mode 2 forces tablet, and any other value means
        // phone.
        byte mode = settings.getTabletMode();

        if (mode ==  0) { // Automatic mode
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            return (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                    screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        }
        else return (mode == 2);
    }

    //Laster brukerens innstillinger
    public void initSettings() { settings.load(this); }

    /**
     * Bruker siste kjente posisjon fra GPS eller nettverk, ellers bes det om én oppdatering fra beste LocationProvider
     * @param ll Location listener
     */
    @SuppressLint({"NewApi", "MissingPermission"}) // with this check the call will be safe
    public void requestLastLocation(LocationListener ll) {
        // A cached fix only updates the stored position and never reaches ll. The listener is
        // called only when no cached fix exists and a single update is requested.
        try {
            if (locationManager != null) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Get last known GPS location, else use the network co-ordinates.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    // Get last know network location if GPS empty
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location != null) {
                    // We have a location, use this.
                    updateLastPosition(location);
                }
                else if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {

                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
                    criteria.setAltitudeRequired(false);
                    criteria.setSpeedRequired(false);
                    criteria.setCostAllowed(false);

                    //API level 9 and up
                    String providerName = locationManager.getBestProvider(criteria, true);
                    // getBestProvider with enabledOnly true can return null when no enabled
                    // provider fits the criteria.
                    if (!TextUtils.isEmpty(providerName)) {
                        // A null looper delivers the callback on the calling thread, so this must
                        // be called from a thread with a Looper.
                        locationManager.requestSingleUpdate(providerName, ll, null);//Ber om én oppdatering fra beste tilgjengelige provider
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("RequestLastKnownLocation", e);
        }
    }

    public void setCurrentAddress(DirectoryAddress directoryAddress) { this.currentAddress = directoryAddress; }

    public void setCurrentContact(Contact aContact) { this.currentContact = aContact; }

    public void setSearchResponse(SearchResponse aSearchResponse) { this.searchResponse = aSearchResponse; }

    public void updateLastPosition(Location location) {
        if (location != null) {

            // The same Coordinate instance is reused and updated in place, so a reference taken
            // earlier from getLastPosition sees later positions.
            if (lastPosition == null) lastPosition = new Coordinate();

            lastPosition.setLatLon(location.getLatitude(), location.getLongitude());
            lastPositionTime = System.currentTimeMillis();
            // The time stored is when this method runs, not the Location's own fix time, so a
            // cached fix from getLastKnownLocation counts as fresh for two minutes. -1 marks "no
            // accuracy" and is what getLocationQuality tests for.
            lastAccuracy = location.hasAccuracy() ? location.getAccuracy() : -1;
        }
    }

    public void setTnsPopupClosed() { settings.setTnsPopupClosed(appContext); }

    public boolean hasSpeechRecognizer() {
        PackageManager pm = getPackageManager();

        if (pm != null) {
            List<ResolveInfo> list = pm.queryIntentActivities( new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            return list != null && list.size() != 0;
        }
        return false;
    }

}
