/*
 * A started service that rewrites the number on a call log entry, turning a calling card's access
 * number back into the destination that was actually dialed. onStart registers one CallLogObserver
 * on the calls URI and, on every start, resets the change counter and takes both numbers from the
 * intent. Each change notification reaches onCallLogChange, which looks at the last row of the
 * calls table. If that row matches the card number, it writes the destination number into that row
 * and stops. The service also stops when a number is missing or after ten notifications, and
 * onDestroy unregisters the observer.
 */
package com.daldavik.callingcard;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

public class CallLogMonitor extends Service {

	/**
	 * Intent extra keys read in onStart; CallRouterDial sets both when it starts this service.
	 */
	public final static String CALL_LOG_MONITOR_CARD_NUMBER = "CARD_NUMBER"; 
	public final static String CALL_LOG_MONITOR_DEST_NUMBER = "DEST_NUMBER";
	
	/**
	 * The count is incremented before the test, so the tenth notification stops the service and at
	 * most nine are checked against the log.
	 */
	private final static int MAX_CHANGE_COUNT = 10;
	
	private int m_intChangeCount;
	private String m_cardNumber;
	private String m_destNumber;
	private CallLogObserver m_callLogObserver;

	@Override
	public IBinder onBind(Intent intent) {
		// we don't use it
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		// A second startService call on a running instance calls onStart again; this guard keeps
		// it to one observer, while the counter and numbers below are replaced.
		if (m_callLogObserver == null) {
			m_callLogObserver = new CallLogObserver(new Handler(), this);
	
			getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, m_callLogObserver);
		}
		
		m_intChangeCount = 0;
		m_cardNumber = intent.getStringExtra(CALL_LOG_MONITOR_CARD_NUMBER);
		m_destNumber = intent.getStringExtra(CALL_LOG_MONITOR_DEST_NUMBER);
	}
	
	@Override
	public void onDestroy()
	{
		if (m_callLogObserver != null) {
			getContentResolver().unregisterContentObserver(m_callLogObserver);
			m_callLogObserver = null;
		}
		
	}
	
	/**
	 * called by the call log observer when a change is made to the call logs.  this is called
	 * multiple times so we will ignore all the changes after we find the outgoing call.
	 */
	public void onCallLogChange()
	{
		m_intChangeCount++;
		// Without either number there is nothing to match or write, so the service ends on the
		// first notification.
		if ((m_cardNumber == null) || (m_destNumber == null) || (m_intChangeCount >= MAX_CHANGE_COUNT)) {
			stopSelf();
		} else {
			Cursor curCallLogs = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls._ID, CallLog.Calls.NUMBER}, null, null, null);
			if (curCallLogs != null) {
				try {
					// No sort order is given, so the row order is whatever the provider returns;
					// only that last row is compared.
					if (curCallLogs.moveToLast()) {
						String phoneNumber = curCallLogs.getString(curCallLogs.getColumnIndex(CallLog.Calls.NUMBER));
						// PhoneNumberUtils.compare accepts formatting differences between the two
						// numbers; on no match the service keeps running and waits for the next
						// notification.
						if (PhoneNumberUtils.compare(phoneNumber, m_cardNumber)) {
							String id = curCallLogs.getString(curCallLogs.getColumnIndex(CallLog.Calls._ID));
							// Builds the single-row URI, for example the calls URI followed by
							// /42, so the update touches only this entry.
							Uri callLogEntry = Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, id);
							ContentValues values = new ContentValues();
				            values.put(CallLog.Calls.NUMBER, m_destNumber); 
				            getContentResolver().update(callLogEntry, values, null, null);
				            
				            stopSelf();
						}
					}
				} finally {
					curCallLogs.close();
				}				
			}
		}

	}

}
