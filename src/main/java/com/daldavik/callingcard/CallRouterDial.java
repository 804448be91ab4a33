/*
 * An activity that receives a phone number in EXTRA_PHONE_NUMBER and dials it either directly or
 * through one of the stored calling cards. When one-touch dial is enabled and a default card is
 * set, onCreate dials through that card at once and never builds the list. Otherwise a list shows
 * a Direct Dial row followed by one row per card, each with the string composed for that card.
 * makeCall starts ACTION_CALL for a result and may hold a timed dim-screen wake lock. For card
 * calls with call-log updating enabled, it starts CallLogMonitor with the card's access number and
 * the destination. The activity finishes when the call activity returns.
 */
package com.daldavik.callingcard;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class CallRouterDial extends ListActivity implements SimpleDialog.SimpleDialogInterface {
	
	private final static int MENU_TROUBLESHOOT_ID = Menu.FIRST;

	private final static int DLG_TROUBLESHOOT = 1;
	private final static int DLG_EXPIRED = 2;

	/**
	 * Request code for the call activity, matched in onActivityResult.
	 */
	private final static int ACTIVITY_CALL = 51729;

	public static final String ACTION_ROUTE_CALL = "com.daldavik.callrouter.ACTION_ROUTE_CALL";	

	private CallRouterSettings m_settings;
	private TextView m_txtPhoneNumber;
	private TextView m_txtExpired;
	private Button m_btnAbortCall;
	private DialAdapter m_dialAdapter;
	
	/**
	 * Holds the local country code from settings; it is the first argument to every composeCall.
	 */
	private String m_fromNumber;
	private String m_destNumber;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // The EULA is shown before any settings are read or any call is made.
        CallRouterEula.show(this);

		m_settings = new CallRouterSettings(this);
		m_settings.readSettings();
		
		m_fromNumber = m_settings.getLocalCountryCode();
		
        Intent intent = getIntent();
        m_destNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        
        // if one-touch dial is allowed and a default card is set
        // then perform the call
        if (m_settings.isOneTouchDialAllowed()) {
        	CallRouterPrepaidCard defaultCard = m_settings.getDefaultCard();
        	if (defaultCard != null) {
        		String callTemplate = defaultCard.composeCall(m_fromNumber, m_destNumber);
        		makeCall(defaultCard, callTemplate);
        		
        		Toast.makeText(this, R.string.dial_onetouchdial, Toast.LENGTH_SHORT).show();
        		// Returning here skips setContentView; the activity stays without a layout until
        		// the call activity returns and onActivityResult finishes it.
        		return;
        	}
        }

        
        setContentView(R.layout.dial);
        
        setTitle(getResources().getString(R.string.app_name) + " v" + m_settings.getCachedAppVersionName());
        
        m_txtPhoneNumber = (TextView)findViewById(R.id.dial_phonenunmber);
        m_txtExpired = (TextView)findViewById(R.id.dial_expired);
        m_btnAbortCall = (Button)findViewById(R.id.dial_btnabortcall);
        m_btnAbortCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
  
        // The same expired flag also limits the list to the Direct Dial row in getCount.
        if (!m_settings.isExpired()) {
        	m_txtExpired.setText("");
        } else {
        	m_txtExpired.setText(R.string.main_expired);
        }

        m_txtPhoneNumber.setText(m_destNumber);
        m_dialAdapter = new DialAdapter(this, m_destNumber);
        setListAdapter(m_dialAdapter);
        
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	CallRouterPrepaidCard card = null;    	
    	// Every row comes from DialAdapter.getView, which only returns DialViews, so the cast
    	// holds.
    	DialView dialview = (DialView)v;
    	
    	// The Direct Dial row carries a null tag, so card stays null and no call log monitor is
    	// started for it.
    	if (dialview.getTag() != null) {
    		card = (CallRouterPrepaidCard)dialview.getTag();
    	}
    	// Dials exactly the string shown on the row's second line.
    	makeCall(card, dialview.getLine2Text());
    }
    
    private void makeCall(CallRouterPrepaidCard card, String number)
    { 	
    	String uriNum = CallRouterPhoneUtils.getTelUri(number);
    	
    	Intent call = new Intent(Intent.ACTION_CALL);
    	call.setData(Uri.parse(uriNum));
    	// Started for a result so that onActivityResult fires when the call activity returns.
    	startActivityForResult(call, ACTIVITY_CALL);

    	
    	// keep the screen on while the number is being dialed
    	Long timerDuration = 0L;
    	// The override duration from settings replaces the duration computed from the dialed
    	// string.
    	if (m_settings.isTimerOverrideEnabled()) {
    		timerDuration = m_settings.timerOverrideDuration();
    	} else {
    		timerDuration = CallRouterPhoneUtils.calculateDialDuration(number);
    	}
    	
    	if (timerDuration > 0) {
        	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        	PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Making call");
        	// acquire with a timeout releases the lock automatically after that many milliseconds;
        	// the lock is not kept anywhere, so the timeout is the only release.
        	wl.acquire(timerDuration);    		
    	}
    	
    	// Only a card call puts the access number in the log, which is the number CallLogMonitor
    	// looks for.
    	if (card != null && m_settings.isUpdateCallLogEnabled()) {
    		updateCallLog(card.m_accessNumber, m_destNumber);
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	if (requestCode == ACTIVITY_CALL) {
    		// Any return from the call activity ends this activity, whatever its result code.
    		finish();
    	}
    }
    
    private void updateCallLog(String cardNumber, String destNumber)
    {
		Intent i = new Intent();
		i.setClass(this, CallLogMonitor.class);
		i.putExtra(CallLogMonitor.CALL_LOG_MONITOR_CARD_NUMBER, cardNumber);
		i.putExtra(CallLogMonitor.CALL_LOG_MONITOR_DEST_NUMBER, destNumber);
		// If the monitor is already running, this restarts its counter and replaces both numbers.
		startService(i);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
      	boolean result = super.onCreateOptionsMenu(menu);
 
      	menu.add(0, MENU_TROUBLESHOOT_ID, 0, R.string.menu_troubleshoot).setIcon(android.R.drawable.ic_menu_manage);
      	
      	return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
        switch (item.getItemId()) {
        case MENU_TROUBLESHOOT_ID:
        	showTroubleshoot();
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
	}
	
	private void showTroubleshoot()
	{
		String title = getResources().getString(R.string.dlg_dialtroubleshoot_title);
		String msg = getResources().getString(R.string.dlg_dialtroubleshoot_msg);
		SimpleDialog.showInfoDialog(this, title, msg, DLG_TROUBLESHOOT);
	}

	@Override
	public void onClickDialogButton(int dialogId, int clickedWhichButton) 
	{
		switch (dialogId) {
		case DLG_EXPIRED:			
			// if user clicked on the 'Upgrade button', then launch the market to show our app
			if (clickedWhichButton == 2) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pname:com.daldavik.callingcardpro"));
				startActivity(intent);
			}
			break;
		case DLG_TROUBLESHOOT:
			break;
		}
	}
	
	/**
	 * Row 0 is Direct Dial of the raw number; row n (n ≥ 1) maps to callingCards().get(n - 1).
	 * With three cards and no expiry, getCount returns 4 and rows 1 to 3 are the cards.
	 */
	private class DialAdapter extends BaseAdapter 
	{
        private Context m_context;
        private String m_phoneNumber;
    
		public DialAdapter(Context context, String phoneNumber) 
		{
			super();
			
			m_context = context;
			m_phoneNumber = phoneNumber;
		}
		
		@Override
		public int getCount() 
		{
    		return (m_settings.isExpired() ? 1 : m_settings.callingCards().size() + 1);
		}

		@Override
		public Object getItem(int position)
		{
    		String number;

			if (position == 0) {
				number = m_phoneNumber;
			} else {
				CallRouterPrepaidCard card = m_settings.callingCards().get(position - 1);
				number = card.composeCall(m_fromNumber, m_phoneNumber);
			}
			
			return number;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			String line1, line2;
			
			CallRouterPrepaidCard card = null;
    		if (position == 0) {
    			line1 = new String("Direct Dial");
    			line2 = new String(m_phoneNumber);
    		} else {
    			card = m_settings.callingCards().get(position - 1);
    			line1 = new String(card.m_name);
    			line2 = card.composeCall(m_fromNumber, m_phoneNumber);
    		}
			
			DialView dialview;
			// Recycled views are reused as they are; setText and setTag below overwrite every
			// field, so no stale card survives.
			if (convertView == null) {
				dialview = new DialView(m_context);
			} else {
				dialview = (DialView)convertView;
			}
			dialview.setText(line1, line2);
			// The tag carries the card, or null for Direct Dial, to onListItemClick.
			dialview.setTag(card);

			return dialview;
		}		
    }
    
    private class DialView extends LinearLayout  {

    	private TextView m_txtLine1, m_txtLine2;
    	
		public DialView(Context context) {
			super(context);
			
			// Inflates R.layout.dialview with this view as the root, so the two text views become
			// its children.
			LayoutInflater.from(context).inflate(R.layout.dialview, this);
			
			m_txtLine1 = (TextView)findViewById(R.id.dialview_line1);
			m_txtLine2 = (TextView)findViewById(R.id.dialview_line2);
		}
		
		public void setText(String line1, String line2) {
			m_txtLine1.setText(line1);
			m_txtLine2.setText(line2);
		}
		
		public String getLine1Text() {
			return (String)m_txtLine1.getText();
		}
		
		public String getLine2Text() {
			return (String)m_txtLine2.getText();
		}
	}
}
