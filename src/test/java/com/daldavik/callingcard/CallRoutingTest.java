/*
 * End-to-end tests of the outgoing-call path. The ordered new-outgoing-call broadcast either
 * passes a number through or cancels it and starts the dial screen. The dial screen lists direct
 * dial and every card, calls the chosen one and holds a wake lock while its pauses play. A call
 * log monitor then rewrites the card's log entry to the real destination. placeCall is also used
 * by the Settings tests. The two saved cards have templates that differ in pauses and a '#', so
 * their dial strings and timings can be told apart.
 */
package com.daldavik.callingcard;

import static com.daldavik.callingcard.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.CallLogProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallRoutingTest {

    /**
     * A +44 number, which counts as international when the phone's own code is 1613.
     */
    private static final String DEST = "+442071234567";

    /** Sends the ordered outgoing-call broadcast as the phone does and returns the number it dials. */
    static String placeCall(String number) {
        // An array cell, so the anonymous final receiver can pass the outcome back out.
        final String[] dialed = new String[1];
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The final receiver runs after every other receiver, so getResultData there is the number
        // the call will use. Null result data means a receiver cancelled the call.
        context().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                dialed[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // Runs the queued receivers before the outcome is read.
        idle();
        return dialed[0];
    }

    private static Intent routeIntent() {
        // The intent a routed call starts, rebuilt here to open the dial screen directly.
        return new Intent(CallRouterDial.ACTION_ROUTE_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, DEST);
    }

    private static String line(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void saveTwoCards(int defaultIndex) {
        setPhoneNumber("+16135551234");
        // Work's template adds a second pause after the access number and a '#' after the PIN.
        saveCards(defaultIndex, card("Home", "5551000", "1234", "[access],[pin],[dest]"),
                card("Work", "5552000", "99", "[access],,[pin]#[dest]"));
    }

    @Test
    public void outgoingCallIsRoutedOnlyWhenInternational() {
        setPhoneNumber("+16135551234");
        // From 1613, a local number passes through unchanged and starts nothing.
        assertEquals("6135550000", placeCall("6135550000"));
        // A trailing ';' leaves the number unrouted: the result comes back without the ';', and no
        // dial screen starts.
        assertEquals(DEST, placeCall(DEST + ";"));
        assertNull(shadowOf(context()).getNextStartedActivity());

        // An international number is cancelled and handed to the dial screen, which is the
        // activity that resolves the started intent.
        assertNull(placeCall(DEST));
        Intent routed = shadowOf(context()).getNextStartedActivity();
        assertEquals(DEST, routed.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        assertEquals(CallRouterDial.class.getName(),
                context().getPackageManager().resolveActivity(routed, 0).activityInfo.name);
    }

    @Test
    public void withoutALocalCodeEveryNumberIsRouted() {
        // No phone number is set, so the local code is empty and even a local number is routed.
        assertNull(placeCall("6135550000"));
        assertEquals("6135550000", shadowOf(context()).getNextStartedActivity()
                .getStringExtra(Intent.EXTRA_PHONE_NUMBER));
    }

    /** Opens the dial screen for DEST and picks a row (0 direct, 2 the Work card); returns the screen. */
    private static CallRouterDial dialThroughRow(int row) {
        CallRouterDial dial = acceptingEula(Robolectric.buildActivity(CallRouterDial.class, routeIntent()));
        idle();
        ListView list = dial.getListView();
        // Row 0 is Direct Dial, and rows 1 and 2 are the cards in saved order.
        list.performItemClick(list.getChildAt(row), row, row);
        return dial;
    }

    private static CallRouterDial dialThroughWorkCard() {
        saveTwoCards(-1);
        return dialThroughRow(2);
    }

    @Test
    public void dialScreenCallsThroughTheChosenCard() {
        CallRouterDial dial = dialThroughWorkCard();
        ListView list = dial.getListView();
        assertEquals(DEST, ((TextView) dial.findViewById(R.id.dial_phonenunmber)).getText().toString());
        // There are three rows: Direct Dial with the raw number, then each card's composed dial
        // string with the '+' dropped.
        assertEquals(3, list.getChildCount());
        assertEquals("Direct Dial", line(list, 0, R.id.dialview_line1));
        assertEquals(DEST, line(list, 0, R.id.dialview_line2));
        assertEquals("Home", line(list, 1, R.id.dialview_line1));
        assertEquals("5551000,1234,442071234567", line(list, 1, R.id.dialview_line2));
        assertEquals("5552000,,99#442071234567", line(list, 2, R.id.dialview_line2));

        IntentForResult call = shadowOf(dial).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CALL, call.intent.getAction());
        // The call intent's data decodes back to the Work dial string.
        assertEquals("5552000,,99#442071234567", call.intent.getData().getSchemeSpecificPart());

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock is held while the dial string plays. The 3900 ms and 4100 ms checks bracket
        // 4000 ms, which is two ',' pauses at 2000 ms each.
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(lock.isHeld());

        // A card call starts the call log monitor with the card's access number and the real
        // destination.
        Intent monitor = shadowOf(context()).getNextStartedService();
        assertEquals(CallLogMonitor.class.getName(), monitor.getComponent().getClassName());
        assertEquals("5552000", monitor.getStringExtra(CallLogMonitor.CALL_LOG_MONITOR_CARD_NUMBER));
        assertEquals(DEST, monitor.getStringExtra(CallLogMonitor.CALL_LOG_MONITOR_DEST_NUMBER));

        shadowOf(dial).receiveResult(call.intent, Activity.RESULT_OK, null);
        // Once the call result comes back, the dial screen finishes.
        assertTrue(dial.isFinishing());
    }

    @Test
    public void directDialHoldsTheOverrideTimeAndStartsNoMonitor() {
        saveTwoCards(-1);
        // Sets the override timeout to 30 seconds.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("OverrideTimeout", true).putString("TimerDuration", "30").commit();
        CallRouterDial dial = dialThroughRow(0);

        // Direct dial calls the raw number, with no card involved and so no monitor started.
        assertEquals(DEST, shadowOf(dial).getNextStartedActivityForResult().intent.getData().getSchemeSpecificPart());
        assertNull(shadowOf(context()).getNextStartedService());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The raw number has no pauses, so the lock still being held at 29900 ms comes from the 30
        // second override.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29900));
        assertTrue(lock.isHeld());

        // Menu.FIRST on the dial screen opens dial troubleshooting, and the abort button finishes
        // the screen.
        shadowOf(dial).clickMenuItem(Menu.FIRST);
        assertEquals(string(R.string.dlg_dialtroubleshoot_msg), dialogText(R.string.dlg_dialtroubleshoot_title));
        dial.findViewById(R.id.dial_btnabortcall).performClick();
        assertTrue(dial.isFinishing());
    }

    @Test
    public void oneTouchDialCallsTheDefaultCardOnlyAfterTheAgreement() {
        saveTwoCards(1);
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("OneTouchDial", true).commit();
        // One-touch dialing is on and Work, at index 1, is the default, but no call starts before
        // the agreement is accepted.
        CallRouterDial first = Robolectric.buildActivity(CallRouterDial.class, routeIntent()).setup().get();
        assertNull(shadowOf(first).getNextStartedActivityForResult());
        click(dialog(R.string.eula_title), AlertDialog.BUTTON_POSITIVE);

        // A later launch calls the default card at once, shows the one-touch toast and never sets
        // up the dial layout, so its views are absent.
        CallRouterDial dial = Robolectric.buildActivity(CallRouterDial.class, routeIntent()).setup().get();
        assertEquals("5552000,,99#442071234567",
                shadowOf(dial).getNextStartedActivityForResult().intent.getData().getSchemeSpecificPart());
        assertEquals(string(R.string.dial_onetouchdial), ShadowToast.getTextOfLatestToast());
        assertNull(dial.findViewById(R.id.dial_phonenunmber));
    }

    private static void logCall(String number) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // Lets the monitor react to the insert before the caller reads the log.
        idle();
    }

    private static String loggedNumber(int row) {
        Cursor calls = context().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls.NUMBER}, null, null, null);
        // Rows are read by position in insertion order, as the assertions assume.
        calls.moveToPosition(row);
        String number = calls.getString(0);
        calls.close();
        return number;
    }

    @Test
    public void callLogEntryOfTheCardIsRewrittenToTheDestination() {
        // Registers the call log provider under the "call_log" authority so that inserts and
        // queries reach it.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        dialThroughWorkCard();
        Intent started = shadowOf(context()).getNextStartedService();
        // Starts the monitor with the extras the dial screen sent.
        ServiceController<CallLogMonitor> monitor = Robolectric.buildService(CallLogMonitor.class, started).create().startCommand(0, 1);

        logCall("5559999");
        // An entry with a different number is left alone, and the monitor keeps watching.
        assertEquals("5559999", loggedNumber(0));
        assertFalse(shadowOf(monitor.get()).isStoppedBySelf());
        logCall("5552000");
        // The entry with the card's access number is rewritten to the destination, and the monitor
        // then stops itself.
        assertEquals(DEST, loggedNumber(1));
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
    }

    @Test
    public void callLogMonitorGivesUpAfterTenChangesOrWithoutNumbers() {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Intent numbers = new Intent(context(), CallLogMonitor.class)
                .putExtra(CallLogMonitor.CALL_LOG_MONITOR_CARD_NUMBER, "5552000")
                .putExtra(CallLogMonitor.CALL_LOG_MONITOR_DEST_NUMBER, DEST);
        ServiceController<CallLogMonitor> monitor = Robolectric.buildService(CallLogMonitor.class, numbers).create().startCommand(0, 1);
        // Nine unrelated changes keep the monitor running; the tenth stops it.
        for (int i = 0; i < 9; i++) {
            logCall("5559999");
        }
        assertFalse(shadowOf(monitor.get()).isStoppedBySelf());
        logCall("5559999");
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());

        // A monitor started without card and destination numbers stops on the first change and
        // rewrites nothing.
        ServiceController<CallLogMonitor> bare = Robolectric.buildService(CallLogMonitor.class,
                new Intent(context(), CallLogMonitor.class)).create().startCommand(0, 1);
        logCall("5552000");
        assertTrue(shadowOf(bare.get()).isStoppedBySelf());
        // Index 10 is the eleventh row, after the ten rows added by the first monitor's loop.
        assertEquals("5552000", loggedNumber(10));
    }
}
