/*
 * Unit tests of the phone number rules: validating a country/area code, splitting off the country
 * code, deciding when a '+' number is international, composing a card's dial string, building a
 * tel: URI, timing pauses and reading the phone's own code from its line number. Each case is a
 * worked input with its exact expected output.
 */
package com.daldavik.callingcard;

import static com.daldavik.callingcard.CallRouterPhoneUtils.*;
import static org.junit.Assert.*;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallRouterPhoneUtilsTest {

    @Test
    public void countryAreaCodeIsDigitsWithThreeAreaDigitsInNanp() {
        // "4420" is valid at any length outside NANP. "161" and "16135" fail because a NANP code
        // must be country "1" plus exactly three area digits.
        assertTrue(isValidCountryAreaCode("1613"));
        assertTrue(isValidCountryAreaCode("4420"));
        assertFalse(isValidCountryAreaCode(null));
        assertFalse(isValidCountryAreaCode(""));
        assertFalse(isValidCountryAreaCode("16a3"));
        // The leading '+' and the empty string both fail the digits-only pattern.
        assertFalse(isValidCountryAreaCode("+1613"));
        assertFalse(isValidCountryAreaCode("161"));
        assertFalse(isValidCountryAreaCode("16135"));
    }

    @Test
    public void countryCodeLengthFollowsTheItuAssignment() {
        assertEquals("1", getCountryCode("1613"));
        assertEquals("7", getCountryCode("7495"));
        assertEquals("44", getCountryCode("4420"));
        // "20" is on the two-digit list. "35" and "21" are not, and neither starts with 1 or 7, so
        // "353" and "212" keep three digits.
        assertEquals("20", getCountryCode("202"));
        assertEquals("353", getCountryCode("3531"));
        assertEquals("212", getCountryCode("2125"));
        // An empty string yields an empty code, because the cut length is capped at the string's
        // length.
        assertEquals("", getCountryCode(""));
    }

    @Test
    public void onlyPlusNumbersOfAnotherCountryAreInternational() {
        assertTrue(isInternationalCall("1613", "+442071234567"));
        // Separators are stripped first, so "+1 613-555-1234" becomes "+16135551234" with country
        // code "1", which differs from "44".
        assertTrue(isInternationalCall("4420", "+1 613-555-1234"));
        assertFalse(isInternationalCall("1613", "+1 613-555-1234"));
        // Without a leading '+', nothing counts as international, whatever the digits are.
        assertFalse(isInternationalCall("1613", "6135551234"));
        assertFalse(isInternationalCall("4420", "+44 20 7123 4567"));

        assertTrue(isNANPInternationalCall("1613", "+442071234567"));
        assertFalse(isNANPInternationalCall("1613", "+16135551234"));
        // The NANP variant also needs the local code to be NANP, so a caller whose local code is
        // 4420 never matches.
        assertFalse(isNANPInternationalCall("4420", "+16135551234"));
    }

    @Test
    public void cardDialStringDropsThePlusInNanpElseWritesThePrefix() {
        CallRouterPrepaidCard card = new CallRouterPrepaidCard("Home", "5551000", "1234", "[access],[pin],[dest]", "011");
        // From 1613 the '+' is simply dropped. From 4420 the card's "011" prefix is written before
        // the destination digits.
        assertEquals("5551000,1234,442071234567", card.composeCall("1613", "+442071234567"));
        assertEquals("5551000,1234,01116135551234", card.composeCall("4420", "+16135551234"));
    }

    @Test
    public void dialStringComesBackWholeFromTheTelUri() {
        String dialString = "5552000,,99#*+442071234567";
        // '#' is escaped so it is not taken as the start of a URI fragment, and the
        // scheme-specific part decodes back to the original dial string.
        Uri uri = Uri.parse(getTelUri(dialString));
        assertEquals("tel", uri.getScheme());
        assertEquals(dialString, uri.getSchemeSpecificPart());
    }

    @Test
    public void dialDurationIsTwoSecondsForEachPause() {
        assertEquals(0, calculateDialDuration("5551234"));
        // Three commas at 2000 ms each give 6000 ms.
        assertEquals(6000, calculateDialDuration(",5,,5"));
    }

    @Test
    public void phonesOwnCodeComesFromItsInternationalNumber() {
        TestApp.setPhoneNumber("+1 613 555 1234");
        // The digits "16135551234" give NANP country "1", so the first four digits are kept; the
        // +44 number yields only "44".
        assertEquals("1613", getTelephoneCountryAreaCode(TestApp.context()));
        TestApp.setPhoneNumber("+442071234567");
        assertEquals("44", getTelephoneCountryAreaCode(TestApp.context()));
        TestApp.setPhoneNumber("6135551234");
        // A number without a leading '+', or no number at all, yields "".
        assertEquals("", getTelephoneCountryAreaCode(TestApp.context()));
        TestApp.setPhoneNumber(null);
        assertEquals("", getTelephoneCountryAreaCode(TestApp.context()));
    }
}
