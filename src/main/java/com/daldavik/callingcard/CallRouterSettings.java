/*
 * Keeps the call-routing settings and the list of prepaid calling cards in memory, and loads and
 * stores them through several SharedPreferences files plus the default preference file. Callers
 * build an instance, call readSettings to load it, read or change the fields, then call
 * saveSettings to store it. readSettings moves an old layout (version 1) into the current layout
 * (version 2) the first time it sees one. EULA, first-run, upgrade and trial flags live in their
 * own preference files and are read and written directly, without going through the cached fields.
 * Settings can also travel between components as Intent extras.
 */
package com.daldavik.callingcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;

class CallRouterSettings
{
	/**
	 * Holds the schema version and, under the version 1 layout, every setting and card; after a
	 * migration only the version key remains in it.
	 */
	private static final String PREFERENCES_NAME = "CallRouterPreferences";
	private static final String PREFERENCES_CARDS = "CallRouterCards";
	private static final String PREFERENCES_EULA = "CallRouterEula";
	private static final String PREFERENCES_FIRST_RUN = "CallRouterFirstRun";
	private static final String PREFERENCES_UPGRADE = "CallRouterUpgrade";
	private static final String PREFERENCES_TRIAL = "Trial";
	
	private static final String DB_VERSION = "DBVersion";
	private static final String DB_V1_NUM_CARDS = "NumberOfCallingCards";
	private static final String DB_V1_CARD_ACCESS_NUM = "CardAccessNumber";
	private static final String DB_V1_CARD_PIN = "CardPin";
	private static final String DB_V1_CARD_NAME = "CardName";
	private static final String DB_V1_CARD_PAUSES_AFTER_ACCESS = "CardPausesAfterAccess";
	private static final String DB_V1_CARD_PAUSES_AFTER_PIN = "CardPausesAfterPin";
	private static final String DB_V1_CARD_INTL_PREFIX = "CardIntlPrefix";
	
	/**
	 * The version 2 card keys are the same strings as the version 1 keys, but they live in the
	 * PREFERENCES_CARDS file, so the two layouts never collide.
	 */
	private static final String DB_V2_NUM_CARDS = "NumberOfCallingCards";
	private static final String DB_V2_CARD_NAME = "CardName";
	private static final String DB_V2_CARD_ACCESS_NUM = "CardAccessNumber";
	private static final String DB_V2_CARD_PIN = "CardPin";
	private static final String DB_V2_CARD_CALL_TEMPLATE = "CardCallTemplate";
	private static final String DB_V2_CARD_INTL_PREFIX = "CardIntlPrefix";
	private static final String DB_V2_CARD_DEFAULT = "CardDefault";
	private static final String PREFERENCE_FIRST_RUN = "FirstRun";
	
	private static final int EXPIRE_YEAR = 2009;
	private static final int EXPIRE_MONTH = 3;
	private static final int EXPIRE_DAY = 25;
	private static final String PREFERENCE_TRIAL_CODE = "code";

    private static final String PREFERENCE_ENABLED = "EnableCallRouting";
    private static final String PREFERENCE_TIMER_DURATION = "TimerDuration";
    private static final String PREFERENCE_COUNTRY_CODE = "CountryCode";
    private static final String PREFERENCE_OVERRIDE_TIMEOUT = "OverrideTimeout";
	private static final String PREFERENCE_ONETOUCHDIAL = "OneTouchDial";
	private static final String PREFERENCE_UPDATECALLLOG = "UpdateCallLog";
	private static final String PREFERENCE_UPGRADED = "Upgraded";
	/**
	 * The cached app version name is appended to this key, so acceptance is recorded separately
	 * for each app version.
	 */
	private static final String PREFERENCE_EULA_ACCEPTED = "EulaAcceptedv";
	
	private ArrayList<CallRouterPrepaidCard> m_callingCards;
	private boolean	 m_enabled;
	private boolean	 m_timerOverrideEnabled;
	private boolean  m_oneTouchDialEnabled;
	private boolean  m_bUpdateCallLogEnabled;
	/**
	 * Timer override length in seconds; it is stored as a string so it can be edited as text.
	 */
	private	long	 m_timerDuration;
    private String   m_strCountryCode;
	private Context  m_context;
	/**
	 * Null when built from a plain Context; every dialog is shown only when this is set.
	 */
	private Activity m_activity;
	private int   	 m_version;
    private String	 m_appVersionName;

	public boolean isEnabled()
	{	return m_enabled;	}
	public void    setEnabled(boolean b)
	{	m_enabled = b;	}
	public boolean isTimerOverrideEnabled()
	{	return m_timerOverrideEnabled;	}
	public boolean isOneTouchDialEnabled()
	{	return m_oneTouchDialEnabled;	}
	public boolean isUpdateCallLogEnabled()
	{	return m_bUpdateCallLogEnabled;	}
	/**
	 * Converts the stored seconds to milliseconds, e.g. 45 becomes 45000.
	 */
	public long    timerOverrideDuration()
	{	return m_timerDuration * 1000;	}
    public String  getLocalCountryCode()
    {   return m_strCountryCode;   }
    public String  getCachedAppVersionName()
    {   return m_appVersionName;    }
    
    /**
     * Returns an empty string when the package or its resources cannot be found, so callers never
     * get an exception from this lookup.
     */
    static public String  getAppVersionName(Context context) 
    {
        String versionName = "";
        try 
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e) { }
        catch(Resources.NotFoundException e) {}

        return versionName;
    }
    
    /**
     * One-touch dial needs all three conditions: the preference is on, isExpired is false and the
     * EULA for this version has been accepted.
     */
    public boolean isOneTouchDialAllowed()
    {   return isOneTouchDialEnabled() && !isExpired() && hasUserAcceptedEula(); }
    
    public boolean isExpired()
	{
        return false;
	}
    public boolean isPastExpirationDate()
    {
        GregorianCalendar today = new GregorianCalendar();
        GregorianCalendar expireDate = new GregorianCalendar(EXPIRE_YEAR,EXPIRE_MONTH,EXPIRE_DAY);
        
        return today.after(expireDate);
    }
    
    /**
     * With a version name of "1.2" the key is "EulaAcceptedv1.2", so a new version name reads as
     * not yet accepted.
     */
    public boolean hasUserAcceptedEula()
    {
        SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_EULA,	0);
        return settings.getBoolean(PREFERENCE_EULA_ACCEPTED + getCachedAppVersionName(), false);
    }
    
    public void    acceptEula()
    {
        SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_EULA,	0);
        settings.edit().putBoolean(PREFERENCE_EULA_ACCEPTED + getCachedAppVersionName(), true).commit();
    }
    
    public boolean isFirstRun()
    {
        SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_FIRST_RUN,	0);
        // Defaults to true, so a fresh install counts as a first run until setFirstRun writes
        // false.
        return settings.getBoolean(PREFERENCE_FIRST_RUN, true);
    }
    
    public void    setFirstRun()
    {
        SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_FIRST_RUN,	0);
        settings.edit().putBoolean(PREFERENCE_FIRST_RUN, false).commit();
    }
	
	public boolean hasBeenUpgraded()
	{
	    SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_UPGRADE,	0);
	    return settings.getBoolean(PREFERENCE_UPGRADED, false);
	}
	
	public void setUpgraded()
	{
	    SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_UPGRADE,	0);
	    settings.edit().putBoolean(PREFERENCE_UPGRADED, true).commit();
	}
	
	public int readTrialCode()
	{
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_TRIAL,	0);
	    return settings.getInt(PREFERENCE_TRIAL_CODE, 0);
	}
	
	public void saveTrialCode(int trialCode)
	{
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_TRIAL,	0);
		settings.edit().putInt(PREFERENCE_TRIAL_CODE,trialCode).commit();
	}
	
	/**
	 * Routing is turned off once the upgraded flag is set, whatever the enabled preference says.
	 */
	public boolean allowCallRouting()
	{
		return isEnabled() && !hasBeenUpgraded();
	}

    public void    putPreferencesToIntent(Intent i)
    {
        if (i != null)
        {
            i.putExtra(PREFERENCE_ENABLED, m_enabled);
            i.putExtra(PREFERENCE_OVERRIDE_TIMEOUT, m_timerOverrideEnabled);
            i.putExtra(PREFERENCE_COUNTRY_CODE, m_strCountryCode);
            // The duration is sent as a string, and getPreferencesFromIntent parses it back with
            // Long.parseLong.
            i.putExtra(PREFERENCE_TIMER_DURATION, String.valueOf(m_timerDuration));
            i.putExtra(PREFERENCE_ONETOUCHDIAL,m_oneTouchDialEnabled);
            i.putExtra(PREFERENCE_UPDATECALLLOG,m_bUpdateCallLogEnabled);
        }
        
    }

    public void    getPreferencesFromIntent(Intent i)
    {
        if (i != null)
        {
            // The defaults used here apply only to extras that are missing from the intent.
            m_enabled = i.getBooleanExtra(PREFERENCE_ENABLED, true);
            m_timerOverrideEnabled = i.getBooleanExtra(PREFERENCE_OVERRIDE_TIMEOUT, false);
            m_strCountryCode = i.getStringExtra(PREFERENCE_COUNTRY_CODE);
            m_oneTouchDialEnabled = i.getBooleanExtra(PREFERENCE_ONETOUCHDIAL, false);
            m_bUpdateCallLogEnabled = i.getBooleanExtra(PREFERENCE_UPDATECALLLOG, true);
            // The intent must carry a numeric timer-duration string. If the extra is missing,
            // parseLong gets null and throws NumberFormatException.
            m_timerDuration = Long.parseLong(i.getStringExtra(PREFERENCE_TIMER_DURATION));
        }
    }
    
	public ArrayList<CallRouterPrepaidCard> callingCards()
	{	return m_callingCards;	}

	
	/**
	 * Without an Activity, readSettings and readSettingsVersion2 still fix bad values but show no
	 * dialogs.
	 */
	public CallRouterSettings(Context	context)
	{
		m_activity = null;
		m_context = context;
		setDefaults();
	}
	public CallRouterSettings(Activity	activity)
	{
		m_activity = activity;
		m_context = activity;
		setDefaults();
	}
	
	/**
	 * Resets the fields to their defaults and caches the version name. The EULA key depends on
	 * that cached name, so m_context has to be set before this runs.
	 */
	public void setDefaults()
	{
		m_version = 1;
		m_callingCards = new ArrayList<CallRouterPrepaidCard>();
		m_enabled = false;
		m_oneTouchDialEnabled = false;
		m_bUpdateCallLogEnabled = true;
		m_timerOverrideEnabled = false;
		m_timerDuration = 45;
        m_strCountryCode = "";
        m_appVersionName = getAppVersionName(m_context);
	}
	
	public void setDefaultCard(int pos)
	{
		// Clears the flag on every card except the one at pos. A pos outside the list leaves no
		// card marked as default.
		for (int i=0;i<m_callingCards.size();i++)
		{
			CallRouterPrepaidCard card = m_callingCards.get(i);
			card.setDefault(pos == i);
		}
	}
	
	public CallRouterPrepaidCard getDefaultCard()
	{
		// Returns the first card flagged as default, or null if none is flagged or the list is
		// empty.
		for (int i=0;i<m_callingCards.size();i++)
		{
			CallRouterPrepaidCard card = m_callingCards.get(i);
			if (card.isDefault())
				return card;
		}

		return null;
	}
	
	public void readSettings()
	{
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_NAME,	0);
		// A missing version key counts as version 1, so an install with no stored data also goes
		// through the migration path.
		m_version = settings.getInt(DB_VERSION, 1);
		
		if (m_version == 1)
		{
			// migrate version 1 settings to the version 2 layout
			readSettingsVersion1();
			// Clearing must happen after the version 1 values are read and before saving.
			// saveSettings writes version 2 into this same file; clearing after it would erase
			// that key and repeat the migration on every launch.
			clearSettings();
			saveSettings();
		}
		else if (m_version == 2)
		{
			readSettingsVersion2();
		}
		else
		{
			assert(false);
		}
		// When the stored code is invalid, the code from telephony replaces it. If telephony has
		// none, the user is only told; otherwise the new code is kept and written to the default
		// preferences.
		if (!CallRouterPhoneUtils.isValidCountryAreaCode(m_strCountryCode))
		{
			String strCountryCode = CallRouterPhoneUtils.getTelephoneCountryAreaCode(m_context);
			
			if (strCountryCode.length() == 0)
			{
				if (m_activity != null)
					doShowInvalidCountryCode();
			}
			else
			{
				// The "reverted" dialog appears only when there was a non-empty code to replace.
				// An empty code is filled in silently.
				if (m_activity != null && m_strCountryCode.length() > 0)
					doShowRevertedCountryCode();
				m_strCountryCode = strCountryCode;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
				prefs.edit().putString(PREFERENCE_COUNTRY_CODE,m_strCountryCode).commit();
			}
		}
	}
	
	public void readSettingsVersion1()
	{
		// Version 1 kept everything in the PREFERENCES_NAME file, with each card's values under
		// keys ending in its index, e.g. CardPin0, CardPin1.
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_NAME,	0);

		m_enabled = settings.getBoolean(PREFERENCE_ENABLED, true);
		int numCallingCards = settings.getInt(DB_V1_NUM_CARDS, 0);
		m_callingCards = new ArrayList<CallRouterPrepaidCard>();
		
		for (int i=0;i<numCallingCards;i++)
		{
			// Version 1 stored pause counts instead of a call template, so this uses the
			// constructor that takes two ints. Missing pause counts default to 1 and a missing
			// prefix to "011".
			CallRouterPrepaidCard card = new CallRouterPrepaidCard(
					settings.getString(DB_V1_CARD_NAME+i, ""),
					settings.getString(DB_V1_CARD_ACCESS_NUM+i, ""),
					settings.getString(DB_V1_CARD_PIN+i, ""),
					settings.getInt(DB_V1_CARD_PAUSES_AFTER_ACCESS+i, 1), 
					settings.getInt(DB_V1_CARD_PAUSES_AFTER_PIN+i, 1), 
					settings.getString(DB_V1_CARD_INTL_PREFIX+i, "011")
					);
			m_callingCards.add(card);
		}
	}
	
	public void readSettingsVersion2()
	{
		// Version 2 keeps the general settings in the default preferences, where they share keys
		// with the Intent extras.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		
		m_enabled = prefs.getBoolean(PREFERENCE_ENABLED, true);
		m_timerOverrideEnabled = prefs.getBoolean(PREFERENCE_OVERRIDE_TIMEOUT, false);
        m_strCountryCode = prefs.getString(PREFERENCE_COUNTRY_CODE, "");
		m_oneTouchDialEnabled = prefs.getBoolean(PREFERENCE_ONETOUCHDIAL, false);
		m_bUpdateCallLogEnabled = prefs.getBoolean(PREFERENCE_UPDATECALLLOG, true);

        try 
        {
            // A non-numeric stored duration falls back to 45 seconds. The user is told only when
            // an Activity is present and the override is switched on, since otherwise the value is
            // unused.
            m_timerDuration = Long.parseLong(prefs.getString(PREFERENCE_TIMER_DURATION, "45"));
        }
        catch(java.lang.NumberFormatException e)
        {
            if (m_activity != null)
            {
                if (m_timerOverrideEnabled)
                    doShowTimerDurationError();
            }
            m_timerDuration = 45;
        }
        
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_CARDS,	0);
		m_callingCards = new ArrayList<CallRouterPrepaidCard>();
		int numCallingCards = settings.getInt(DB_V2_NUM_CARDS, 0);
		
		for (int i=0;i<numCallingCards;i++)
		{
			CallRouterPrepaidCard card = new CallRouterPrepaidCard(
					settings.getString(DB_V2_CARD_NAME+i, ""),
					settings.getString(DB_V2_CARD_ACCESS_NUM+i, ""),
					settings.getString(DB_V2_CARD_PIN+i, ""),
					settings.getString(DB_V2_CARD_CALL_TEMPLATE+i, ""),
					settings.getString(DB_V2_CARD_INTL_PREFIX+i, "011"));
			// Default flags are read exactly as stored, so several cards, or none, may be flagged.
			card.setDefault(settings.getBoolean(DB_V2_CARD_DEFAULT+i, false));
			m_callingCards.add(card);
		}
	}
	
	public void saveSettings()
	{
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_NAME,	0);
		// The version is written first, so every later readSettings takes the version 2 path, even
		// if a later commit fails.
		settings.edit().putInt(DB_VERSION, 2).commit();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
	    SharedPreferences.Editor editor = prefs.edit();
	    
	    editor.putBoolean(PREFERENCE_ENABLED, m_enabled);
		editor.putBoolean(PREFERENCE_OVERRIDE_TIMEOUT, m_timerOverrideEnabled);
        editor.putString(PREFERENCE_COUNTRY_CODE, m_strCountryCode);
        editor.putString(PREFERENCE_TIMER_DURATION, String.valueOf(m_timerDuration));
		editor.putBoolean(PREFERENCE_ONETOUCHDIAL, m_oneTouchDialEnabled);
		editor.putBoolean(PREFERENCE_UPDATECALLLOG, m_bUpdateCallLogEnabled);

	    editor.commit();
	    
		settings = m_context.getSharedPreferences(PREFERENCES_CARDS,	0);
	    editor = settings.edit();
	    
	    // Only indices 0 to size-1 are written. Keys left from an earlier, longer list remain in
	    // the file but are never read, because the count bounds the loop.
	    editor.putInt(DB_V2_NUM_CARDS, m_callingCards.size());
	    assert(m_callingCards.size() > 0);
	    for (int i=0;i<m_callingCards.size();i++)
	    {
	    	CallRouterPrepaidCard card = m_callingCards.get(i);
	    	editor.putString(DB_V2_CARD_NAME+i, card.m_name);
	    	editor.putString(DB_V2_CARD_ACCESS_NUM+i, card.m_accessNumber);
	    	editor.putString(DB_V2_CARD_PIN+i, card.m_accessPin);
	    	editor.putString(DB_V2_CARD_CALL_TEMPLATE+i, card.m_callTemplate);
	    	editor.putString(DB_V2_CARD_INTL_PREFIX+i, card.m_intlPrefix);
	    	// Card fields are read directly, and the default flag is stored per index so the order
	    	// of the list matters.
	    	editor.putBoolean(DB_V2_CARD_DEFAULT+i, card.isDefault());
	    }
	    
		editor.commit();
	}
	
	public void clearSettings()
	{
		//
		// clear all prefs for the name
		//
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES_NAME,	0);
		// Only the PREFERENCES_NAME file is cleared. Cards, default preferences and the EULA,
		// first-run, upgrade and trial files are left alone.
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	private void doShowTimerDurationError()
	{
        // Needs m_activity to be non-null; each caller checks this before calling.
        String title = m_activity.getResources().getString(R.string.dlg_timerbadvalue_title);
        String msg = m_activity.getResources().getString(R.string.dlg_timerbadvalue_msg);
        SimpleDialog.showInfoDialog(m_activity, title, msg, 0);
        
	}
    private void doShowInvalidCountryCode()
    {
        String title = m_activity.getResources().getString(R.string.dlg_invalidcountrycode_title);
        String msg = m_activity.getResources().getString(R.string.dlg_invalidcountrycode_msg);
        SimpleDialog.showInfoDialog(m_activity, title, msg, 0);
        
    }
    /**
     * Uses the same title as the invalid-code dialog, with a message meant for when a stored code
     * has been replaced.
     */
    private void doShowRevertedCountryCode()
    {
        String title = m_activity.getResources().getString(R.string.dlg_invalidcountrycode_title);
        String msg = m_activity.getResources().getString(R.string.dlg_invalidcountrycode_msgreverted);
        SimpleDialog.showInfoDialog(m_activity, title, msg, 0);
        
    }
}
