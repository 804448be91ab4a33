package com.daldavik.callingcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sees each outgoing call and either lets it through unchanged or cancels it and hands the number
 * to the call router.
 */
public class CallRouterReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		//
		// Don't abort the broadcast; if this is intended for our call router, we'll
		// set the result data to call null and start an activity with the intended
		// new phone number
		//
		String strPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
    	// Set first, so the original number is dialed unchanged on every path that does not route
    	// the call.
    	setResultData(strPhoneNumber);
    	//
    	// Check the settings
    	//
    	CallRouterSettings settings = new CallRouterSettings(context);
    	// Settings are read on every broadcast, since this receiver keeps no state between calls.
    	settings.readSettings();
    	String strCountryCode = settings.getLocalCountryCode();
    	if (settings.allowCallRouting())
    	{
	    	//
	    	// If the phone number ends with a ";" then we will dial the original number without
	    	// the ";", otherwise we test the local country code to determine the action to take.
	    	//
	    	if (strPhoneNumber.endsWith(";"))
	    	{
	    		// A trailing ";" skips routing. For example "5551234;" is dialed as "5551234".
	    		strPhoneNumber = strPhoneNumber.substring(0, strPhoneNumber.length() - 1);
	    		setResultData(strPhoneNumber);
	    	}
	    	//
	    	// We may want to dial with a calling card
	    	//
	    	else if (!CallRouterPhoneUtils.isValidCountryAreaCode(strCountryCode) || CallRouterPhoneUtils.isInternationalCall(strCountryCode, strPhoneNumber))
	    	{
	    		// A null result cancels the original outgoing call.
	    		setResultData(null);
		    	//
		    	// We need to route the call to ourselves so that we can show a dialog or start a service
		    	// We route the call to ourselves by reusing the phone number intent extra
		    	//
		    	Intent intentCallRouter = new Intent();
		    	intentCallRouter.setAction("com.daldavik.callrouter.ACTION_ROUTE_CALL");
		    	// Required to start an activity from a receiver's context, which is not an
		    	// activity.
		    	intentCallRouter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	intentCallRouter.putExtra(Intent.EXTRA_PHONE_NUMBER, strPhoneNumber);
				context.startActivity(intentCallRouter);
	    	}
    	}
	}
}
