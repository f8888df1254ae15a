/*
 * Main screen with a search box that offers history suggestions and voice input, plus shortcut
 * tiles that open other screens or web pages. A typed query becomes a SearchRequest that runs on a
 * background SearchTask. Its response is either opened as a link, stored on the application object
 * for a result screen, or reported in a dialog. Location updates start in onResume and after
 * permissions are granted, and stop in onPause; a flag prevents registering twice. A usable fix
 * shows the nearby indicator and lets the nearby tile run a proximity search, and the search text
 * survives recreation under the saved-instance key "SF".
 */
package no.prisarix.app1881.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.ads.BannerAd;
import app.ads.ConsentManager;
import app.ads.ViewType;
import app.database.Analytics;
import app.database.Analytics.AnalyticsEvent;
import app.contact.PhoneNumber;
import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.DefaultNumber;
import app.util.SearchRequest;
import e.a.a.call.DrawableTouchListener;
import e.a.a.search.SearchResponse;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;

import org.jetbrains.annotations.NotNull;

/**
 * Hovedvinduet i applikasjonen; viser det som er ledig av søkefaner/ikoner o.s.v.
 */
public class ActivityMain extends FragmentActivity implements LocationListener
{
	/**
	 * Application object holding the shared state: position, current search response, device kind
	 * and popup flag. It is set in onCreate before any other method here uses it.
	 */
	private Application1881 app=null;
	/**
	 * True while this activity is registered for location updates, so that startLocationUpdates
	 * and stopLocationUpdates never register or unregister twice.
	 */
	private boolean locationRegistered=false;
	/**
	 * Set after the first request, so onStart, which runs on every return to this screen, asks for
	 * permissions only once per activity instance.
	 */
	private boolean permissionsRequested=false;
	private AutoCompleteTextView searchField=null;
	private ImageView nearbyIcon=null, nearbyFixIcon=null;
	private LinearLayout nearbyLayout=null;
	private FrameLayout adFrame=null;
	/**
	 * The icons are loaded in updateDrawables. microphoneIcon stays null when no speech recognizer
	 * exists, which leaves the right side empty outside clear mode.
	 */
	private Drawable magnifierIcon=null, microphoneIcon=null, closeIcon=null;
	/**
	 * True while the search box holds text; it decides whether a touch on the right icon clears
	 * the text or starts voice search.
	 */
	private boolean clearMode=false;
	private final TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void afterTextChanged(Editable s)
		{
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
	        // Any non-empty text switches to clear mode. For example, typing one character swaps
	        // the microphone for the close icon, and deleting it swaps back.
	        if (s!=null)
	        	setClearMode((s.length()>0)?true:false);
	        else
	        	setClearMode(false);
		}
	};
	
	private final DrawableTouchListener touchListener=new DrawableTouchListener()
	{
		@Override
		public boolean onLeftDrawableTouch(MotionEvent event)
		{
			// The left magnifier icon runs an ordinary search, not a proximity search.
			search(false); 
			return false;
		}
		
		@Override
		public boolean onRightDrawableTouch(MotionEvent event)
		{
			if (clearMode)
				searchField.setText(null);
			else
				startVoiceSearch();
			return false;
		}
	};
	
	private final AdapterView.OnItemClickListener itemClickListener=(adapterView, view, pos, id) -> {
        ActivityMain.this.onItemClick(adapterView,view,pos,id);
    };		

	private final TextView.OnEditorActionListener editorActionListener=(textView, actionId, event) -> ActivityMain.this.onEditorAction(textView,actionId,event);
	
    private final View.OnClickListener viewClickListener=view -> ActivityMain.this.onViewClick(view);		
	
	/**
	 * Runs a SearchRequest off the main thread. onPreExecute disables the field and shows a
	 * progress dialog, doInBackground calls search(), and onPostExecute or onCancelled closes the
	 * dialog and enables the field again.
	 */
	private class SearchTask extends AsyncTask<String, Void, SearchResponse> 
    {
        private SearchRequest query;
        private ProgressDialog dialog=null;
        
        public SearchTask(SearchRequest query) 
        {
            this.query = query;
        }
        
        @Override
        protected SearchResponse doInBackground(String... params) 
        {
            return query.search();
        }
        
        @Override
        protected void onPostExecute(SearchResponse response) 
        {
        	// An exception in any of these steps is logged, and the steps after it are skipped;
        	// onResume enables the field again later.
        	try {
        		dialog.dismiss();
        		handleSearchResult(response);
        		setSearchEnabled(false);
        	}
        	catch (Exception e)
        	{
        		AppLogger.logException( "ActivityMain.onPostExecute" ,e);
        	}
        }
        
        @Override
        protected void onCancelled()
        {
            dialog.dismiss();
            setSearchEnabled(false);
        }
        
        @Override
        protected void onPreExecute() 
        {
        	// Passing true means a search is running, which disables the field so no second query
        	// can be typed in the meantime.
        	setSearchEnabled(true);
        	dialog=AndroidUtils.showProgressDialog(ActivityMain.this, R.string.lblSearchProgress);	
        }
    };
    
    /**
     * Viser at GPS-funksjonen har samlet inn data
     */
    private void showNearbyFix()
    {
    	// Swaps the plain nearby icon for the fix icon; nothing in this class swaps it back.
    	nearbyFixIcon.setVisibility(View.VISIBLE);
    	nearbyIcon.setVisibility(View.GONE);
    }
    
    /**
     * Fyller inn et telefonnummer fra utklippstavlen i søkeboksen, dersom det ikke er fylt inn tidligere
     */
	private void pasteClipboardNumber()
    {
        String clipboardText=AndroidUtils.getClipboardText(this);
        if (PhoneNumber.isValidPhoneNumber(clipboardText))
        {
            SharedPreferences prefs=getSharedPreferences("Pref1881",MODE_PRIVATE);
            String lastPasted=prefs.getString("lap", null);
            // The last pasted number is kept under "lap" in private preferences. The same
            // clipboard number therefore fills the field once and is not pasted again on later
            // resumes until a different number is copied.
            if (!TextUtils.equals(clipboardText, lastPasted))
            {	
        		searchField.setText(clipboardText);
    			SharedPreferences.Editor ed=prefs.edit();
    			ed.putString("lap", clipboardText);
    			ed.apply();
            }
        }
    }
	
    /**
     * Applikasjonen spør om passende tillatelser for appen
     */
	private void requestPermissions()
	{
		if (!permissionsRequested)
		{
			// The order matters: onRequestPermissionsResult reads positions 2 and 3 as the
			// location results, so any reordering here must be matched there.
			String[] permissions= {
				 Manifest.permission.INTERNET
				,Manifest.permission.ACCESS_NETWORK_STATE
				,Manifest.permission.ACCESS_FINE_LOCATION
				,Manifest.permission.ACCESS_COARSE_LOCATION
				,Manifest.permission.CALL_PHONE
				,Manifest.permission.RECEIVE_BOOT_COMPLETED
				,Manifest.permission.GET_ACCOUNTS
				,Manifest.permission.WRITE_CONTACTS
				,Manifest.permission.READ_CONTACTS };

			// Request code 1 is not checked in onRequestPermissionsResult, which handles every
			// result in the same way.
			ActivityCompat.requestPermissions(this, permissions, 1);
	        permissionsRequested=true;
        }
	}
	
	/**
	 * Returnerer den tekststrenger som brukeren har fylt ut
	 *
	 * @return den Java-streng som representerer søket
	 */
    private String getSearchText()
    {
    	// Returns null when the field does not exist yet or has no text, so callers such as
    	// Analytics.saveLastSearch and setQuery may receive null.
    	String s=null;
    	if (searchField!=null)
    	{	
    		Editable e=searchField.getText();
    		if (e!=null)
    			s=e.toString();
    	}
    	return s;
    }
    
    /**
     * Initierer GUI-elementene
     */
    private void initViews ()
    {
        setContentView( R.layout.activity_main );

        nearbyLayout=(LinearLayout)findViewById(R.id.layNearby);
        nearbyLayout.setOnClickListener(viewClickListener);
        ((LinearLayout)findViewById(R.id.layRingTaxi)).setOnClickListener(viewClickListener);
        ((LinearLayout)findViewById(R.id.layDial)).setOnClickListener(viewClickListener);
        ((LinearLayout)findViewById(R.id.layMap)).setOnClickListener(viewClickListener);
        ((LinearLayout)findViewById(R.id.layRealestatePrice)).setOnClickListener(viewClickListener);

        // This tile is null-checked because some layouts may lack it; the other tiles above are
        // used directly.
        LinearLayout finLayout = findViewById(R.id.layRegnskapstall);
        if (null != finLayout)
            finLayout.setOnClickListener(viewClickListener);

        ((ImageView)findViewById(R.id.imgSettings)).setOnClickListener(viewClickListener);
        nearbyIcon=(ImageView)findViewById(R.id.imgNearby);
        nearbyFixIcon=(ImageView)findViewById(R.id.imgNearbyFix);
        searchField = (AutoCompleteTextView) findViewById( R.id.sleSearchField );
        searchField.setOnEditorActionListener(editorActionListener);
        searchField.addTextChangedListener(textWatcher);
        searchField.setOnTouchListener(touchListener);
        searchField.setOnItemClickListener( itemClickListener );
        // Turns off keyboard suggestions; completions come from the search history adapter
        // instead.
        searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        adFrame=findViewById(R.id.ad_frame);
        
        // Ads load only on phones, and only when the layout has an ad frame.
        if (!app.isTablet() && (adFrame!=null))
        	loadAd();
        
        // Until the popup has been closed once, the ad frame is hidden and the popup is shown in
        // its place. Closing it in onViewClick reverses this and records the choice on the
        // application object.
        if (!app.isTnsPopupClosed())
        {
        	if (adFrame!=null)
        		adFrame.setVisibility(View.GONE);

            LinearLayout popupLayout= findViewById(R.id.layPopupTNS);
            if(popupLayout != null){
                popupLayout.setVisibility(View.VISIBLE);
                ImageView closeButton = popupLayout.findViewById(R.id.imgClosePopupTNS);
                closeButton.setOnClickListener(viewClickListener);

                TextView info = popupLayout.findViewById(R.id.lblReadMoreTNS);
                info.setOnClickListener(viewClickListener);
            }            
        } 

        // Must run after searchField is assigned, since it sets the field's icons.
        updateDrawables();
        
    }
    
    /**
     * Oppdaterer ikonene som brukes til høyre og venstre i søkeboksen; disse
     * kan endres avhengig av hva brukeren kan velge å gjøre 
     */
    private void updateDrawables()
    {
        Resources res = getResources();
    	magnifierIcon=ResourcesCompat.getDrawable(res, R.drawable.ic_magnifier, null);
    	if (magnifierIcon!=null)
    		magnifierIcon.setBounds(0, 0, magnifierIcon.getMinimumWidth(), magnifierIcon.getMinimumHeight());

    	closeIcon=ResourcesCompat.getDrawable(res, R.drawable.ic_close_w, null);
    	if (closeIcon!=null)
    		closeIcon.setBounds(0, 0, closeIcon.getMinimumWidth(), closeIcon.getMinimumHeight());

    	// Without a speech recognizer the microphone icon is never loaded, so setCompoundDrawables
    	// gets null for the right side.
    	if (app.hasSpeechRecognizer())
    	{	
    		microphoneIcon=ResourcesCompat.getDrawable(res, R.drawable.ic_microphone, null);
    		if (microphoneIcon!=null)
    			microphoneIcon.setBounds(0, 0, microphoneIcon.getMinimumWidth(), microphoneIcon.getMinimumHeight());
    	}
    	searchField.setCompoundDrawables(magnifierIcon,null,microphoneIcon,null);    	
    }

    private void setSearchEnabled(boolean running)
    {
    	// The parameter says whether a search is running: true disables the field and false
    	// enables it.
    	searchField.setEnabled(!running);
    }
    
    /**
     * Håndterer resultatet fra et søk
     *
     * @param response responsen fra søket
     */
    private void handleSearchResult(SearchResponse response)
    {
    	// There are four outcomes. An unparsed response shows an error and logs its message. A
    	// response with paths opens that link directly. A non-empty response is stored and opened
    	// in a result screen, and an empty one shows an info dialog.
    	if (response.isParsed())
    	{
    		if (response.hasPaths())
    		{
	    		// The path is chosen by device kind, so tablets and phones may open different
	    		// links.
	    		String path=response.getPath(app.isTablet());
				AndroidUtils.openUrl(this, path, -1, false);
    		}
    		else if (!response.isEmpty())
    		{
    			// The result screens read the response from the application object rather than
    			// from the intent, so it must be stored before startActivity.
    			app.setSearchResponse(response);

    	    	Intent intent=new Intent();
    	    	if (app.isTablet())
    	    		intent.setClass(this, ActivitySearchResultTablet.class);
    	    	else
    	    	{	
    	    		intent.setClass(this, ActivityGenericSearchResultPhone.class);
    	    		// The "cons" extra is set only for the phone result screen.
    	    		intent.putExtra("cons", false);
    	    	}
    			startActivity(intent);
    		}
    		else
    			AndroidUtils.showInfoDialog(this, R.string.infoEmptySearchResult);
    	}
    	else
    	{
    		AndroidUtils.showErrorDialog(this, R.string.errSearchError, true);
    		AppLogger.logDebug(response.getErrorMessage());
    	}
    }
    
    /**
     * Setter riktig tilstand for brukerelementen som er knyttet til søkeboksen, avhengig av
     * om brukeren skal slette all tekst eller åpne et nytt vindu.
     *
     * @param clear boolean Sann dersom brukeren skal slette all tekstinnhold
     */
    private void setClearMode(boolean clear)
    {
    	clearMode=clear;
        if (clearMode)
        	searchField.setCompoundDrawables(magnifierIcon,null,closeIcon,null);
        else
        	searchField.setCompoundDrawables(magnifierIcon,null,microphoneIcon,null);
    }
    
    /**
     * Oppdaterer listen over tidligere søk
     */
    private void updateHistory()
    {
    	// Rebuilding the adapter each time picks up searches saved by Analytics.saveLastSearch, so
    	// a query appears in the suggestions right after it is run.
    	String[] historyArray=Analytics.getLastSearches(); 
		ArrayAdapter<String> adapter=new ArrayAdapter<>(this, R.layout.item_search_history, historyArray);
	    searchField.setAdapter(adapter);
    }

    /**
     * Starter et søk med teksten i søkeboksen
     * 
     * @param forceRefresh boolean Sann dersom resultatet skal regenereres. Brukes ved spesifikk nærhetssøk
     */
    private void search(boolean forceRefresh)
    {
    	// forceRefresh is passed on as the proximity flag. search(true) is used only from
    	// onNearbyClick, when text is entered and a fix exists.
    	SearchRequest query=new SearchRequest();
        query.reset();
        query.setSearchType((byte) 1);
        query.setResultKind((byte) 0);
        query.setProximitySearch(forceRefresh);
        // The position is attached only when location quality is at least 1, the same threshold
        // that shows the nearby fix icon.
        if (app.getLocationQuality()>=1)
        	query.setLocation(app.getLastPosition());
        String s=getSearchText(); 
		// The text is saved to history before it is validated, so even a query that setQuery
		// rejects lands in the suggestion list.
		Analytics.saveLastSearch(s);
        // If setQuery rejects the text, no task runs and no dialog appears; only the history is
        // refreshed.
        if (query.setQuery(s))
        {
            if (AndroidUtils.hasInternetConnection())
            {
            	AndroidUtils.hideKeyboard(this);
            	new SearchTask(query).execute();
            }
            else
            	AndroidUtils.showErrorDialog(this, R.string.errNoInternetConnection, true);	
        }
        updateHistory();
    }
    
    /**
     * Spør plattformen om å starte lokalisering av brukeren
     */
    private void startLocationUpdates()
    {
    	// The flag is set only when the application object reports success, so a failed attempt is
    	// tried again on the next onResume or permission result.
    	if (!locationRegistered)
    	{	
    		if (app.startLocationUpdates(this))
    		{	
    			app.requestLastLocation(this);
    			locationRegistered=true;
    		}
    	}
    }

	private void startVoiceSearch()
	{
		Intent intent=null;
		// Request code 105 must match the case in onActivityResult that copies the recognized text
		// into the field.
		final int VOICE_CODE=105;
		try {
			intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.cap1881VoiceSearch));
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			// Starting the recognizer throws when no app handles the intent; the exception is only
			// logged.
			startActivityForResult(intent, VOICE_CODE);
		}
		catch (Exception ex)
		{
			AppLogger.logException("StartVoiceRecognitionActivity", ex);
		}
	}
    
    private void stopLocationUpdates()
    {
    	if (locationRegistered)
    	{
    		app.stopLocationUpdates(this);
    		locationRegistered=false;
    	}
    }

	private void loadAd()
	{
		if (adFrame!=null)
		{
			BannerAd banner=new BannerAd(this, adFrame, ViewType.MAINACTIVITY);
			banner.loadAd();
		}
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only successful results are handled, so a cancelled voice search leaves the field
    	// unchanged.
    	if (resultCode == RESULT_OK)
    	{
    		switch (requestCode)
    		{
    		case 105:	
    			String speechResult=AndroidUtils.getSpeechResult(data);
    			// Setting the text triggers the text watcher, which switches the right icon to
    			// close mode when the result is non-empty.
    			searchField.setText(speechResult);
    			break;
    		}
    	}
    }
	
    private void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	// Picking a history suggestion runs a search with whatever text the field now holds.
    	search(false);
    }
    
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;
        switch( actionId )
        {
            // Only the keyboard's search action is consumed; other actions return false.
            case EditorInfo.IME_ACTION_SEARCH:
                Analytics.logEvent(AnalyticsEvent.MAIN_SEARCH, null);
                search(false);
                handled = true;
                break;
        }
        return handled;
    }

	/**
	 * Dispatches tile and icon clicks by view id. Some branches open a web page and return, others
	 * build an intent that is started at the end, and unknown ids return without doing anything.
	 */
	private void onViewClick(View v)
    {
        if (v.getId()==R.id.layNearby)
        {
            Analytics.logEvent(AnalyticsEvent.MAIN_NEARBY, null);
        	onNearbyClick();
        }	
        else if (v.getId()==R.id.layRingTaxi)
        {
			AndroidUtils.openUrl(this, "https://cab-booking.example", R.string.lblRingTaxi, false);
            Analytics.logEvent(AnalyticsEvent.MAIN_CALLTAXI, null);
        }
        else 
        {
        	Intent intent=null;
        	if (v.getId()==R.id.layDial)
	    	{
                Analytics.logEvent(AnalyticsEvent.MAIN_CALL_LOG, null);
                intent=new Intent(Intent.ACTION_VIEW);
	    		intent.setData(Uri.parse("https://om.katalog.example/vilkar/android-app-sjekk-anrop/"));
	    	}
        	else if (v.getId()==R.id.layMap)
        	{		
                Analytics.logEvent(AnalyticsEvent.MAIN_VIEW_MAP, null);
		    	intent=new Intent(this, ActivityMap.class);
	    	}
        	else if (v.getId()==R.id.layRegnskapstall)
            {
                Analytics.logEvent(AnalyticsEvent.MENU_FINANCES, null);
                AndroidUtils.openUrl(this, "https://www.accounts-data.example/", R.string.capRegnskapstall, false);
                return;
            }
            else if (v.getId()==R.id.layRealestatePrice)
            {
                Analytics.logEvent(AnalyticsEvent.MAIN_REALESTATE, null);
				AndroidUtils.openUrl(this, "http://latest.property-prices.example/", R.string.capRealEstatePrices, false);
				return;
            }
        	else if (v.getId()==R.id.imgSettings)
        	{
        		intent=new Intent();
                Analytics.logEvent(AnalyticsEvent.MAIN_OPEN_MENU, null);
            	if (app.isTablet())
		    		intent.setClass(this, ActivityMoreChoicesTablet.class);
            	else	
            		intent.setClass(this, ActivityMoreChoicesPhone.class);
        	}
        	else if (v.getId()==R.id.imgClosePopupTNS){
                Analytics.logEvent(AnalyticsEvent.TNS_DIALOG_CLOSE, null);
				LinearLayout popupLayout= findViewById(R.id.layPopupTNS);
				// Closing the popup shows the ad frame again, which initViews had hidden, and
				// records the choice for the next isTnsPopupClosed check.
				popupLayout.setVisibility(View.GONE);
				FrameLayout adFrame = findViewById(R.id.ad_frame);
				adFrame.setVisibility(View.VISIBLE);
				app.setTnsPopupClosed();
				return;
			}else if(v.getId() == R.id.lblReadMoreTNS){
                Analytics.logEvent(AnalyticsEvent.TNS_DIALOG_MORE_INFO, null);
				AndroidUtils.openUrl(this, "https://vp.katalog.example/", R.string.capTNSPopup, false);
				return;
            }else
        		return;

        	startActivity(intent);
        }	
    }
    
    private void onGpsDialogClick(DialogInterface dialog, int which)
    {
    	// If the settings screen cannot be opened, an error dialog is shown instead.
    	if (!AndroidUtils.openGpsSettings(this))
    		AndroidUtils.showErrorDialog(this, R.string.errGPSSettings, true);
    }
    
    private void onNearbyClick()
    {
    	boolean canProceed=false;
    	// The user may continue with either a position of accuracy at least 1 or GPS switched on.
    	// Otherwise a confirm dialog offers to open the GPS settings.
    	if (app.hasAccuracyAtLeast((byte) 1) || (app.isGpsEnabled()))
    		canProceed=true;
    	else
    		AndroidUtils.showConfirmDialog(this, R.string.errNoGPSDisabled, (dialog, which) -> ActivityMain.this.onGpsDialogClick(dialog,which));
    	
    	if (canProceed)
    	{
    		// GPS being on is not enough: without a fix of accuracy at least 1, an error dialog is
    		// shown. With a fix, an empty box opens the proximity screen and any text runs a
    		// proximity search.
    		if (app.hasAccuracyAtLeast((byte) 1))
    		{
    			String text=getSearchText();
    			if (TextUtils.isEmpty(text))
    			{	
	    	    	Intent intent=new Intent();
	            	if (app.isTablet())
	    	    		intent.setClass(this, ActivityProximitySearchTablet.class);
	            	else	
	            		intent.setClass(this, ActivityProximitySearchPhone.class);
	    			startActivity(intent);
    			}
    			else 
    			{	
    				search(true);
    			}	
    		}
    		else
    		{
    			AndroidUtils.showErrorDialog(this, R.string.errNoGPSFix, true);
    		}
    	}
    }
	
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        AppLogger.logContext(this, "Starter Katalog app - testversjon");
        app=(Application1881)getApplication(); 			
        // Tablets are locked to landscape and phones to portrait; in each case the sensor picks
        // which way round.
        setRequestedOrientation(app.isTablet()?ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        initViews();
        
        // A default number takes precedence. Text saved under "SF" by onSaveInstanceState is
        // restored only when no default number is set and that text is non-empty.
        String defaultNumber=DefaultNumber.searchNumber;
        if (defaultNumber!=null)
        	searchField.setText(defaultNumber);
        else 
        {
        	if (savedInstanceState!=null)
        	{	
        		String s=savedInstanceState.getString("SF");
        		if (!TextUtils.isEmpty(s))
        			searchField.setText(s);
        	}	
        }	
                        
        // Runs in onCreate, before onResume first calls startLocationUpdates.
        app.initLocationManager();

        ConsentManager consentManager = new ConsentManager(this);
        consentManager.requestConsentInfo();
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// The first child of the ad frame is treated as the banner view and destroyed along with
    	// the activity.
    	if (adFrame!=null && (adFrame.getChildAt(0)!=null))
    		((AdManagerAdView)adFrame.getChildAt(0)).destroy();
    }
    
    @Override
    public void onLocationChanged(Location newLocation)
    {
    	// Every position goes to the application object, and the fix icon appears once its quality
    	// reaches 1.
    	app.updateLastPosition(newLocation);
    	if (app.getLocationQuality()>=1)
    		showNearbyFix();
    }

    @Override 
    public void onPause()
    {
    	super.onPause();
    	// Unregisters only if registered, so pausing before permissions are granted does nothing.
    	stopLocationUpdates();
    }
    
    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
    {
        try
        {	
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		// Indeks 2 og 3 er posisjonstillatelsene (fin og grov)
        	if ((grantResults[2]!=PackageManager.PERMISSION_GRANTED) && (grantResults[3] != PackageManager.PERMISSION_GRANTED))
        		nearbyLayout.setVisibility(View.GONE );
        	else
        	{	
        		startLocationUpdates();
        	}	
        }
        catch (Exception ex)
        {
			nearbyLayout.setVisibility(View.GONE);
			AppLogger.logException( "onRequestPermissionsResult" ,ex);
        }
    }
    
    @Override 
    public void onResume()
    {	
    	// Runs on every return to this screen: it refreshes the history, registers for location,
    	// enables the search field and may paste a clipboard number into it.
    	super.onResume();
        updateHistory();
        startLocationUpdates();
        setSearchEnabled(false);
        pasteClipboardNumber();
    }
    
    @Override
    public void onSaveInstanceState(@NotNull Bundle outstate)
    {
        super.onSaveInstanceState(outstate);
        outstate.putString("SF",getSearchText());
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        Application1881.sendViewEvent("forside");
		Analytics.initSearchList(20, "");
        requestPermissions();
    }

	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
