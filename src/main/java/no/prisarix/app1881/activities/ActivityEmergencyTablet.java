package no.prisarix.app1881.activities;

import android.os.Bundle;

import e.a.a.call.ByteEventListener;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.BaseActionBarActivity;
import no.prisarix.app1881.fragments.FragmentMap;

public class ActivityEmergencyTablet extends BaseActionBarActivity implements ByteEventListener {

    private FragmentMap mapFragment = null ;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate (savedInstanceState) ;

        initActivityAndActionBar
                ( R.layout.activity_emergency_tablet
                        , R.string.title_activity_emergency
                        , (byte) 2
                ) ;

        addSearchAction () ;
        addMapLayersAction () ;
        setActionBarListener (this) ;

        // The map fragment comes from the layout given to initActivityAndActionBar. When it is absent, no
        // headquarters or fit is set up.
        mapFragment = (FragmentMap) getSupportFragmentManager ().findFragmentById (R.id.fragment_map) ;
        if (mapFragment != null) {
            mapFragment.addHeadquarters () ;
            mapFragment.scheduleFit () ;
            mapFragment.setMode ((byte) 1) ;
        }
    }

    @Override
    public void onByteEvent (byte eventCode) {

        // Codes 7, 8 and 9 select the map, aerial and hybrid layers. All other codes are ignored.
        switch (eventCode) {
            case 7:
                mapFragment.selectMapLayer () ;
                break ;
            case 8:
                mapFragment.selectAerialLayer () ;
                break ;
            case 9:
                mapFragment.selectHybridLayer () ;
                break ;
        }
    }
}
