package com.daldavik.callingcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * This App is designed to export setup data to other apps
 * It will just read the preferences and export them to the calling app
 * It will also allow disale the CallingCard app after exporting
 *
 */
public class SettingsExport extends Activity {
    public static final String ACTION_SET_DISABLED = "com.daldavik.callingcard.SET_DISABLED";
    public static final String ACTION_GET_PREFERENCES = "com.daldavik.callingcard.GET_PREFERENCES";
    public static final String ACTION_GET_CARD = "com.daldavik.callingcard.GET_CARD_DATA";

    /**
     * Extra associated with ACTION_GET_CARD
     * Card index to be retreived
     */
    public static final String EXTRA_GET_CARD_INDEX = "CardIndex";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// An explicit intent may carry no action; it is then unknown like any other
		String action = (intent.getAction() != null) ? intent.getAction() : "";
		if ((action.compareTo(ACTION_GET_CARD) != 0)  &&
            (action.compareTo(ACTION_GET_PREFERENCES) != 0) &&
		    (action.compareTo(ACTION_SET_DISABLED) != 0)) {
			// Unknow action, do nothing
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
		
		// We have a valid action, read settings and process the msg
		CallRouterSettings settings = new CallRouterSettings(this);
		settings.readSettings();
		if (action.compareTo(ACTION_GET_CARD) == 0) {
		    int cardIndex = intent.getIntExtra(EXTRA_GET_CARD_INDEX, 0);
		    // Validate index
		    if ((cardIndex >= 0) && (cardIndex < settings.callingCards().size())) {
		        Intent resultIntent = new Intent();
		        settings.callingCards().get(cardIndex).putToIntent(resultIntent);
		        setResult(Activity.RESULT_OK, resultIntent);
		    } else {
                setResult(Activity.RESULT_CANCELED, null);
		    }
		} else if (action.compareTo(ACTION_GET_PREFERENCES) == 0) {
		    Intent resultIntent = new Intent();
		    settings.putPreferencesToIntent(resultIntent);
		    setResult(Activity.RESULT_OK, resultIntent);
		} else if (action.compareTo(ACTION_SET_DISABLED) == 0) {
		    settings.setUpgraded();
		    settings.setEnabled(false);
		    settings.saveSettings();
		    setResult(Activity.RESULT_OK);
		}
		
		finish();
    }
}
