/*
 * Forwards every call log change, delivered through the given Handler, to the owning
 * CallLogMonitor; selfChange is ignored.
 */
package com.daldavik.callingcard;

import android.database.ContentObserver;
import android.os.Handler;

public class CallLogObserver extends ContentObserver {

	private CallLogMonitor m_monitor;
	
	public CallLogObserver(Handler handler, CallLogMonitor monitor) {
		super(handler);
		
		m_monitor = monitor;
	}

	@Override
	public void onChange(boolean selfChange) {
		m_monitor.onCallLogChange();
	}
}
