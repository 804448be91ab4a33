package com.daldavik.callingcard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone number rules for routing calls. A country/area code is the phone's own country code
 * followed by its area code, digits only, e.g. "1613" (NANP) or "4420".
 */
class CallRouterPhoneUtils
{
	/**
	 * ITU country codes of two digits. 1 and 7 have one digit, every other code three.
	 */
	private static final String TWO_DIGIT_COUNTRY_CODES =
		" 20 27 30 31 32 33 34 36 39 40 41 43 44 45 46 47 48 49 51 52 53 54 55 56 57 58" +
		" 60 61 62 63 64 65 66 81 82 84 86 90 91 92 93 94 95 98 ";

	private static final String NANP_COUNTRY_CODE = "1";

	/**
	 * Each ',' in a dial string is a two second pause.
	 */
	private static final long PAUSE_DURATION = 2000;

	public static boolean isValidCountryAreaCode(String countryAreaCode)
	{
		if (countryAreaCode == null || !countryAreaCode.matches("[0-9]+"))
			return false;
		// NANP area codes have exactly three digits.
		if (getCountryCode(countryAreaCode).equals(NANP_COUNTRY_CODE))
			return countryAreaCode.length() == 4;
		return true;
	}

	//
	// Leading country code of a string of digits, e.g. "4420" gives "44"
	//
	public static String getCountryCode(String countryAreaCode)
	{
		int length = 3;
		if (countryAreaCode.startsWith("1") || countryAreaCode.startsWith("7"))
			length = 1;
		else if (countryAreaCode.length() >= 2 && TWO_DIGIT_COUNTRY_CODES.contains(" " + countryAreaCode.substring(0, 2) + " "))
			length = 2;
		return countryAreaCode.substring(0, Math.min(length, countryAreaCode.length()));
	}

	/**
	 * A number written with a leading '+' whose country code is not the local one. Separators
	 * such as spaces and dashes are ignored.
	 */
	public static boolean isInternationalCall(String countryAreaCode, String number)
	{
		String digits = number.replaceAll("[^0-9+]", "");
		if (!digits.startsWith("+"))
			return false;
		return !getCountryCode(digits.substring(1)).equals(getCountryCode(countryAreaCode));
	}

	public static boolean isNANPInternationalCall(String localCountryAreaCode, String dest)
	{
		return getCountryCode(localCountryAreaCode).equals(NANP_COUNTRY_CODE) && isInternationalCall(localCountryAreaCode, dest);
	}

	//
	// '#' and the other reserved chars are escaped, so the whole dial string comes back from the
	// URI's scheme-specific part
	//
	public static String getTelUri(String dialString)
	{
		return "tel:" + Uri.encode(dialString, "+,");
	}

	/**
	 * Milliseconds the dial string takes to play its pauses, 0 when it has none.
	 */
	public static long calculateDialDuration(String dialString)
	{
		long duration = 0;
		for (int i = 0; i < dialString.length(); i++)
		{
			if (dialString.charAt(i) == ',')
				duration += PAUSE_DURATION;
		}
		return duration;
	}

	/**
	 * The country/area code of the phone's own number when it is in international form, else "".
	 * Only NANP numbers tell where the area code ends, so other numbers give the country code.
	 */
	public static String getTelephoneCountryAreaCode(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();
		if (number == null || !number.startsWith("+"))
			return "";
		String digits = number.replaceAll("[^0-9]", "");
		String countryCode = getCountryCode(digits);
		if (countryCode.equals(NANP_COUNTRY_CODE))
			return (digits.length() >= 4) ? digits.substring(0, 4) : "";
		return countryCode;
	}

	/**
	 * Packages of the other installed apps that also receive outgoing calls.
	 */
	public static List<String> queryIncompatibleApps(Context context)
	{
		List<String> packages = new ArrayList<String>();
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(
				new Intent(Intent.ACTION_NEW_OUTGOING_CALL), 0);
		for (ResolveInfo info : receivers)
		{
			String packageName = info.activityInfo.packageName;
			if (!packageName.equals(context.getPackageName()) && !packages.contains(packageName))
				packages.add(packageName);
		}
		return packages;
	}
}
