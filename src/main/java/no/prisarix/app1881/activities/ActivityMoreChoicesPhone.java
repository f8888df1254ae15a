package no.prisarix.app1881.activities;

import android.os.Bundle;

import no.prisarix.app1881.R;
import no.prisarix.app1881.app.Application1881;
import no.prisarix.app1881.app.BaseActionBarActivity;

/**
 * Contains relevant screen choices that are not on the main screen.
 */
public class ActivityMoreChoicesPhone extends BaseActionBarActivity {

	private void setupViews() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivityAndActionBar(R.layout.activity_more_choices_phone, R.string.title_activity_more_choices, (byte) 2);
		Application1881 app = (Application1881) getApplication();

		// The map action is added only when not on a tablet; the search action in both cases.
		if(!app.isTablet()) {
			addMapAction();
		}

		addSearchAction();
		setupViews();
	}

}
