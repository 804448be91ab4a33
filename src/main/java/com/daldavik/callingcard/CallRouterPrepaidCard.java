package com.daldavik.callingcard;

import android.content.Intent;
import android.os.Bundle;

//
// ---------------------------------------------------------------------------------------------
// Prepaid Card
// ---------------------------------------------------------------------------------------------
//
class CallRouterPrepaidCard
{
	/**
	 * A prepaid calling card. m_callTemplate holds the dial string with [access], [pin] and [dest]
	 * placeholders and is filled in by composeCall.
	 */
	public String m_name;
	public String m_intlPrefix;
	public String m_accessNumber;
	public String m_accessPin;
	public String m_callTemplate;
	private boolean m_bDefault;		// The default prepaid card

	//
	// Intent extra keys
	//
	private static final String INTENT_FIELD_NAME = "name";
	private static final String INTENT_FIELD_CALL_TEMPLATE = "callTemplate";
	private static final String INTENT_FIELD_INTL_PREFIX = "intlPrefix";
	private static final String INTENT_FIELD_ACCESS_NUMBER = "accessNumber";
	private static final String INTENT_FIELD_ACCESS_PIN = "accessPin";

	private static final String INTENT_FIELD_DEFAULT = "default";
	
	//
	// Constructors
	//
	public CallRouterPrepaidCard() 
	{
		// New cards start with "011" as the international prefix and the template
		// "[access],[pin],[dest]", one comma between each part.
		m_intlPrefix = "011";
		m_callTemplate = CallRouterPrepaidCard.TEMPLATE_ACCESS_NUMBER + "," +
			CallRouterPrepaidCard.TEMPLATE_ACCESS_PIN + "," + CallRouterPrepaidCard.TEMPLATE_DEST_NUMBER; 
		m_bDefault = false;
	}
	
	//
	// Copy constructor
	//
	public CallRouterPrepaidCard(CallRouterPrepaidCard otherCard)
	{
		// Only the dialing fields are copied; m_bDefault stays false, so a copy is never the
		// default.
		this.update(otherCard.m_name, otherCard.m_accessNumber, otherCard.m_accessPin, 
				otherCard.m_callTemplate, otherCard.m_intlPrefix);
	}

	//
	// New with pauses
	//
	public CallRouterPrepaidCard(String name, String access, String pin, int nPausesAfterAccess, int nPausesAfterPin, String intlPrefix)
	{
		this.update(name, access, pin, nPausesAfterAccess, nPausesAfterPin, intlPrefix);
	}
	
	//
	// Update with pauses
	//
	public void update(String name, String access, String pin, int nPausesAfterAccess, int nPausesAfterPin, String intlPrefix)
	{
		m_name = name;
		m_accessNumber = access;
		m_accessPin = pin;
		m_intlPrefix = intlPrefix;
		//
		// Just to be in a known state in case the logic below is wrong
		//
		m_callTemplate = TEMPLATE_ACCESS_NUMBER + TEMPLATE_ACCESS_PIN + TEMPLATE_DEST_NUMBER;
		int i;
		StringBuilder template = new StringBuilder();
		template.append(TEMPLATE_ACCESS_NUMBER);
		// With 2 and 1 pauses this gives "[access],,[pin],[dest]". Zero or negative counts add no
		// commas.
		for (i=0; i<nPausesAfterAccess; i++)
			template.append(",");
		template.append(TEMPLATE_ACCESS_PIN);
		for (i=0; i<nPausesAfterPin; i++)
			template.append(",");
		template.append(TEMPLATE_DEST_NUMBER);
		m_callTemplate = template.toString();
	}
	
	public CallRouterPrepaidCard(String name, String access, String pin, String callTemplate, String intlPrefix)
	{
		this.update(name, access, pin, callTemplate, intlPrefix);
	}
	
	//
	// Update with a template
	//
	public void update(String name, String access, String pin, String callTemplate, String intlPrefix)
	{
		m_name = name;
		m_accessNumber = access;
		m_accessPin = pin;
		m_callTemplate = callTemplate;
		m_intlPrefix = intlPrefix;
	}
	
	//
	// Update with a call template
	//
	public void update(String name, String access, String pin, 
			String dialAfterAccess, String dialAfterPin, String dialAfterDest, String intlPrefix)
	{
		// Dial-after strings are placed right after each placeholder, e.g. "," and "" and "" give
		// "[access],[pin][dest]".
		String callTemplate = TEMPLATE_ACCESS_NUMBER + dialAfterAccess + TEMPLATE_ACCESS_PIN + 
		dialAfterPin + TEMPLATE_DEST_NUMBER + dialAfterDest;
		update(name, access, pin, callTemplate, intlPrefix);
	}
	//
	// Some templates for building the call
	//
	public static final String TEMPLATE_ACCESS_NUMBER = "[access]";
	public static final String TEMPLATE_ACCESS_PIN = "[pin]";
	public static final String TEMPLATE_DEST_NUMBER = "[dest]";	
	private static final String TEMPLATE_END = "[end]";
	
	//
	// Constructs the call from the template
	//
	public void setCallTemplate(String dialAfterAccess, String dialAfterPin, String dialAfterDest)
	{
		m_callTemplate = TEMPLATE_ACCESS_NUMBER + dialAfterAccess + TEMPLATE_ACCESS_PIN + 
			dialAfterPin + TEMPLATE_DEST_NUMBER + dialAfterDest;
	}
	
   //
    // Is the default card
    //
    public boolean isDefault()
    {
    	return m_bDefault;
    }
    //
    // Set as the default card
    //
    public void setDefault(boolean bDefault)
    {
    	m_bDefault = bDefault;
    }
	//
	// Get information between fields
	//
	private String getStringBetween(String str, String field1, String field2)
	{
		String strRet;
		int index1 = str.indexOf(field1);
		int index2 = str.indexOf(field2);
		//
		// Field1 not found, return empty string
		//
		if (index1 == -1)
		{
			strRet = "";
		}
		else
		{
			//
			// Read from the end of field1 until field2, or until the end if field2 is not found
			//
			index1 += field1.length();
			if (index2 == -1)
			{
				// A missing end placeholder means reading to the end of the template.
				index2 = str.length();
			}
			strRet = str.substring(index1, index2);
		}
			
		return strRet;
	}
	//
	// DialAfterAccess
	// 
	public String getDialAfterAccess()
	{
		// For "[access],,[pin],[dest]" this returns ",,".
		return getStringBetween(m_callTemplate, TEMPLATE_ACCESS_NUMBER, TEMPLATE_ACCESS_PIN);
	}
	//
	// DialAfterPin
	//
	public String getDialAfterPin()
	{
		return getStringBetween(m_callTemplate, TEMPLATE_ACCESS_PIN, TEMPLATE_DEST_NUMBER);
	}
	//
	// DialAfterDest
	//
	public String getDialAfterDest()
	{
		// Templates built here never contain [end], so this returns everything after [dest].
		return getStringBetween(m_callTemplate, TEMPLATE_DEST_NUMBER, TEMPLATE_END);
	}
	//
	// composeCall
	//
	public String composeCall(String fromNumber, String origDest)
	{
		String strTemplate = m_callTemplate;
		String strDest = origDest;
		//
		// If the call is NANP intl call (country is NANP and dialing outside country)
		// then put the calling card number first and then just the number without the +.
		//
		if (CallRouterPhoneUtils.isNANPInternationalCall(fromNumber, origDest))
		{
			// Only the "+" is dropped; the rest of the number is dialed as is.
			strDest = strDest.replace("+", "");
		}
		//
		// Otherwise replace the + with the international call prefix of the card
		//
		else
		{
			// With prefix "011", "+4420" becomes "0114420".
			strDest = strDest.replace("+", m_intlPrefix);
		}
		
		strTemplate = strTemplate.replace(CallRouterPrepaidCard.TEMPLATE_ACCESS_NUMBER, m_accessNumber);
		strTemplate = strTemplate.replace(CallRouterPrepaidCard.TEMPLATE_ACCESS_PIN, m_accessPin);
		// The destination is substituted last, so placeholder text inside the access number or pin
		// is replaced before the number goes in.
		strTemplate = strTemplate.replace(CallRouterPrepaidCard.TEMPLATE_DEST_NUMBER, strDest);
		
		return strTemplate;
	}
	
	//
	// toString
	//
	@Override
	public String toString() 
	{
		return m_name;
	}
	
	//
	// Roll a calling card to Intent
	//
	public void putToIntent(Intent intent)
	{
		intent.putExtra(INTENT_FIELD_NAME, m_name);
		intent.putExtra(INTENT_FIELD_ACCESS_NUMBER, m_accessNumber);
		intent.putExtra(INTENT_FIELD_ACCESS_PIN, m_accessPin);
		intent.putExtra(INTENT_FIELD_CALL_TEMPLATE, m_callTemplate);
		intent.putExtra(INTENT_FIELD_INTL_PREFIX, m_intlPrefix);
		intent.putExtra(INTENT_FIELD_DEFAULT, m_bDefault);
	}
	
	//
	// Get the calling card from an intent
	//
	public void getFromIntent(Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			m_name = bundle.getString(INTENT_FIELD_NAME);
			m_accessNumber = bundle.getString(INTENT_FIELD_ACCESS_NUMBER);
			m_accessPin = bundle.getString(INTENT_FIELD_ACCESS_PIN);
			m_callTemplate = bundle.getString(INTENT_FIELD_CALL_TEMPLATE);
			m_intlPrefix = bundle.getString(INTENT_FIELD_INTL_PREFIX);
			m_bDefault = bundle.getBoolean(INTENT_FIELD_DEFAULT);
		}
	}
	//
	// Update this card from another
	//
	public void updateFrom(CallRouterPrepaidCard otherCard)
	{
		// m_bDefault is not copied, so the default marker stays with the list entry being updated.
		this.m_name = otherCard.m_name;
		this.m_accessNumber = otherCard.m_accessNumber;
		this.m_accessPin = otherCard.m_accessPin;
		this.m_callTemplate = otherCard.m_callTemplate;
		this.m_intlPrefix = otherCard.m_intlPrefix;
	}
}
