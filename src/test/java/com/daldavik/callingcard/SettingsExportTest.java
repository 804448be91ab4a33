/*
 * Checks the export activity that other apps start for a result. It hands back a saved card or the
 * routing preferences as intent extras, or it turns call routing off. export() confirms that each
 * request resolves to SettingsExport, then creates the activity and expects it to be finishing at
 * once, so every result must be set during onCreate. Cards and the phone number are set up through
 * TestApp before each request.
 */
package com.daldavik.callingcard;

import static com.daldavik.callingcard.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsExportTest {

    /**
     * Routing counts as off when placing a call to this number comes back as the same number.
     */
    private static final String DEST = "+442071234567";

    /** Runs SettingsExport as another app starts it for a result. */
    private static SettingsExport export(Intent request) {
        // Resolving through the package manager checks that the action is declared for
        // SettingsExport, not only that the class handles it.
        assertEquals(SettingsExport.class.getName(),
                context().getPackageManager().resolveActivity(request, 0).activityInfo.name);
        SettingsExport export = Robolectric.buildActivity(SettingsExport.class, request).create().get();
        assertTrue(export.isFinishing());
        return export;
    }

    @Test
    public void cardsAndPreferencesAreExported() {
        setPhoneNumber("+16135551234");
        saveCards(1, card("Home", "5551000", "1234", "[access],[pin],[dest]"), card("Work", "5552000", "99", "[access],,[pin],[dest]"));

        // Index 1 is the second card, Work, which saveCards also made the default, so the default
        // extra is true.
        SettingsExport export = export(new Intent(SettingsExport.ACTION_GET_CARD).putExtra(SettingsExport.EXTRA_GET_CARD_INDEX, 1));
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
        Intent card = shadowOf(export).getResultIntent();
        assertEquals("Work", card.getStringExtra("name"));
        assertEquals("[access],,[pin],[dest]", card.getStringExtra("callTemplate"));
        assertTrue(card.getBooleanExtra("default", false));

        export = export(new Intent(SettingsExport.ACTION_GET_PREFERENCES));
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
        Intent preferences = shadowOf(export).getResultIntent();
        assertTrue(preferences.getBooleanExtra("EnableCallRouting", false));
        // The expected 1613 is the first four digits of the phone number set at the start.
        assertEquals("1613", preferences.getStringExtra("CountryCode"));
        assertEquals("45", preferences.getStringExtra("TimerDuration"));
    }

    @Test
    public void badIndexAndUnknownActionAreCancelled() {
        saveCards(-1, card("Home", "5551000", "1234", "[access],[pin],[dest]"));
        // Only one card is saved, so index 1 is out of range and the result is canceled with no
        // intent.
        SettingsExport export = export(new Intent(SettingsExport.ACTION_GET_CARD).putExtra(SettingsExport.EXTRA_GET_CARD_INDEX, 1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(export).getResultCode());
        assertNull(shadowOf(export).getResultIntent());

        // Built directly rather than through export(), because export() first requires the action
        // to resolve to SettingsExport.
        export = Robolectric.buildActivity(SettingsExport.class, new Intent("com.daldavik.callingcard.GET_OTHER")).create().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(export).getResultCode());
    }

    @Test
    public void setDisabledTurnsRoutingOffForGood() {
        setPhoneNumber("+16135551234");
        SettingsExport export = export(new Intent(SettingsExport.ACTION_SET_DISABLED));
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
        // After SET_DISABLED, the call goes out unchanged to DEST itself.
        assertEquals(DEST, CallRoutingTest.placeCall(DEST));

        // Turning the preference back on does not bring routing back: the call still goes out as
        // DEST.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("EnableCallRouting", true).commit();
        assertEquals(DEST, CallRoutingTest.placeCall(DEST));
    }
}
