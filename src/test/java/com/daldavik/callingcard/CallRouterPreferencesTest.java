/*
 * Tests of the Settings screen opened from the main screen's options menu. They check that its
 * preferences exist with their defaults, and what the main screen does with the values once
 * Settings is left. The main screen is built once and kept in m_main. m_started holds the Settings
 * start request so that back can deliver the result to the main screen, which means openSettings
 * must run before back.
 */
package com.daldavik.callingcard;

import static com.daldavik.callingcard.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CallRouterPreferencesTest {

    /**
     * A +44 number, which counts as international from the local code 1613.
     */
    private static final String DEST = "+442071234567";

    private CallRouterMain m_main;
    private IntentForResult m_started;

    /** Opens Settings from the main screen's options menu. */
    private CallRouterPreferences openSettings() {
        if (m_main == null) {
            // Built on the first call only, so a second openSettings in the same test reuses the
            // same main screen.
            m_main = acceptingEula(Robolectric.buildActivity(CallRouterMain.class));
        }
        // Menu.FIRST + 1 is the Settings item of the main screen's options menu.
        shadowOf(m_main).clickMenuItem(Menu.FIRST + 1);
        m_started = shadowOf(m_main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CallRouterPreferences.class, m_started.intent).setup().get();
    }

    /** Leaves Settings with Back, which hands the main screen an empty cancelled result. */
    private void back(CallRouterPreferences settings) {
        settings.finish();
        // Delivering the result is what makes the main screen check the new values; the dialogs
        // asserted after back come from this step.
        shadowOf(m_main).receiveResult(m_started.intent, Activity.RESULT_CANCELED, null);
    }

    private static void enter(CallRouterPreferences settings, String key, String value) {
        ((EditTextPreference) settings.findPreference(key)).setText(value);
    }

    @Test
    public void routingTurnedOffOnTheScreenLeavesCallsUntouched() {
        setPhoneNumber("+16135551234");
        CallRouterPreferences settings = openSettings();
        // Each of these keys must be declared on the screen, or findPreference returns null and
        // the assertion names the missing key.
        for (String key : new String[] {"EnableCallRouting", "OneTouchDial", "UpdateCallLog", "CountryCode",
                "OverrideTimeout", "TimerDuration"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // The timer defaults to 45 seconds, and routing starts enabled.
        assertEquals("45", ((EditTextPreference) settings.findPreference("TimerDuration")).getText());
        CheckBoxPreference routing = (CheckBoxPreference) settings.findPreference("EnableCallRouting");
        assertTrue(routing.isChecked());
        idle();
        ListView list = settings.getListView();
        // Row 1 of this screen's list is the routing checkbox. Clicking the row goes through the
        // preference's own click handling, which unchecks it and writes the value.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(routing.isChecked());
        back(settings);

        assertFalse(stored().isEnabled());
        // With routing off, the outgoing call keeps its number untouched.
        assertEquals(DEST, CallRoutingTest.placeCall(DEST));
    }

    @Test
    public void badTimerValueShowsItsDialogAnd45SecondsAreUsed() {
        setPhoneNumber("+16135551234");
        CallRouterPreferences settings = openSettings();
        ((CheckBoxPreference) settings.findPreference("OverrideTimeout")).setChecked(true);
        // "abc" is not a number, so on return a dialog reports it and the override falls back to
        // 45000 ms.
        enter(settings, "TimerDuration", "abc");
        back(settings);

        assertTrue(dialog(R.string.dlg_timerbadvalue_title).isShowing());
        assertEquals(45000, stored().timerOverrideDuration());
    }

    @Test
    public void invalidCountryCodeIsReplacedByThePhonesOwnOrReported() {
        setPhoneNumber("+16135551234");
        CallRouterPreferences settings = openSettings();
        // "16" fails because a NANP code needs three area digits. The phone's own "1613" replaces
        // it, and the reverted message is shown.
        enter(settings, "CountryCode", "16");
        back(settings);
        assertEquals(string(R.string.dlg_invalidcountrycode_msgreverted), dialogText(R.string.dlg_invalidcountrycode_title));
        assertEquals("1613", stored().getLocalCountryCode());

        // With no phone number there is nothing to revert to, so "1-613", which also fails the
        // digits-only rule, gets the plain invalid message.
        setPhoneNumber(null);
        settings = openSettings();
        enter(settings, "CountryCode", "1-613");
        back(settings);
        assertEquals(string(R.string.dlg_invalidcountrycode_msg), dialogText(R.string.dlg_invalidcountrycode_title));
    }
}
