/*
 * Robolectric tests that drive the card list screen as a user would: launching from the launcher
 * intent, answering the agreement dialog, adding, editing, deleting, duplicating and starring
 * cards, and opening the call, help and troubleshoot dialogs. Rows are read back from the list's
 * child views after idling the main looper, and each change is also checked against the stored
 * settings. The card editor is built as a separate Robolectric activity. openEditor captures the
 * main screen's start request, and closeEditor sends the editor's result back through it, so in
 * each test openEditor must come before closeEditor.
 */
package com.daldavik.callingcard;

import static com.daldavik.callingcard.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallRouterMainTest {

    /**
     * Dial template shared by every saved card here. A new card's editor also opens with exactly
     * this text, as one test asserts.
     */
    private static final String TEMPLATE = "[access],[pin],[dest]";
    /**
     * Editor options-menu ids: Save is Menu.FIRST and Delete is the next id. They must stay in
     * step with the ids the editor gives its menu items.
     */
    private static final int MENU_SAVE = Menu.FIRST;
    private static final int MENU_DELETE = Menu.FIRST + 1;

    /**
     * Start request taken by the latest openEditor. closeEditor reuses its intent to address the
     * result, so this field is stale until openEditor has run.
     */
    private IntentForResult m_editorStart;

    private static Intent launcherIntent() {
        // Resolves whichever activity the manifest marks as the launcher, so a test using it fails
        // if the launcher entry points elsewhere.
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** The main screen as launched with cards Home and Work already saved. */
    private static CallRouterMain launchWithCards(int defaultIndex) {
        // International NANP form, so the phone's own country/area code resolves to "1613": the
        // digits are "16135551234", the country code is "1", and the first four digits are kept.
        setPhoneNumber("+16135551234");
        // defaultIndex picks the starred card; the tests pass -1 to start with no card starred.
        saveCards(defaultIndex, card("Home", "5551000", "1234", TEMPLATE), card("Work", "5552000", "99", TEMPLATE));
        CallRouterMain main = acceptingEula(Robolectric.buildActivity(CallRouterMain.class, launcherIntent()));
        // Lets the list lay out its rows before callers read them.
        idle();
        return main;
    }

    private static View row(CallRouterMain main, int position) {
        // Idles first so any list change made by the last action is laid out. The position is a
        // visible child index, which matches the adapter position while the list sits at the top.
        idle();
        return main.getListView().getChildAt(position);
    }

    private static String line(CallRouterMain main, int position, int id) {
        return ((TextView) row(main, position).findViewById(id)).getText().toString();
    }

    /**
     * A card counts as starred only when its default marker view is VISIBLE; gone and invisible
     * both read as not starred.
     */
    private static boolean starred(CallRouterMain main, int position) {
        return row(main, position).findViewById(R.id.cardview_default).getVisibility() == View.VISIBLE;
    }

    /** Long-presses a row and picks an item of its context menu: Edit, Delete, Duplicate, (Clear) default. */
    private static void contextMenu(CallRouterMain main, int position, int item) {
        row(main, position).performLongClick();
        // The long press builds the context menu as an AlertDialog, which is then the latest
        // dialog shown.
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CallRouterCardEditor openEditor(CallRouterMain main) {
        // Consumes the recorded start. Calling it again returns the next recorded start, or null
        // when there is none.
        m_editorStart = shadowOf(main).getNextStartedActivityForResult();
        // Built from the same intent, so the editor sees the card extras that the main screen
        // packed into it.
        return Robolectric.buildActivity(CallRouterCardEditor.class, m_editorStart.intent).setup().get();
    }

    /** Picks an editor menu item and hands its result back to the main screen, as Android does. */
    private void closeEditor(CallRouterMain main, CallRouterCardEditor editor, int menuItem) {
        shadowOf(editor).clickMenuItem(menuItem);
        // The editor's result code and data are read after the menu click, since picking Save or
        // Delete is what sets them.
        shadowOf(main).receiveResult(m_editorStart.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void launcherShowsTheAgreementFirstThenTheSavedCards() throws Exception {
        setPhoneNumber("+16135551234");
        saveCards(1, card("Home", "5551000", "1234", TEMPLATE), card("Work", "5552000", "99", TEMPLATE));
        Intent launch = launcherIntent();
        assertEquals(CallRouterMain.class.getName(), launch.getComponent().getClassName());
        ActivityController<CallRouterMain> controller = Robolectric.buildActivity(CallRouterMain.class, launch).setup();
        // No acceptance is stored yet in this test, so the agreement dialog comes up over the
        // list.
        AlertDialog eula = dialog(R.string.eula_title);
        assertTrue(eula.isShowing());
        // The message is the text read from the bundled eula.txt asset, with each source line
        // followed by a newline.
        assertTrue(shadowOf(eula).getMessage().toString().contains("Accept"));
        // Accepting stores the acceptance, which keeps the dialog away on the relaunch at the end
        // of this test.
        click(eula, AlertDialog.BUTTON_POSITIVE);

        CallRouterMain main = controller.get();
        PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        // The title is the app name, then " v", then the installed package's versionName.
        assertEquals(string(R.string.app_name) + " v" + info.versionName, main.getTitle().toString());
        assertEquals(string(R.string.main_btnaddnew), text(main, R.id.main_btnnewcard));
        assertEquals(string(R.string.main_btnmakecall), text(main, R.id.main_btnsave));
        assertEquals("Home", line(main, 0, R.id.cardview_line1));
        // The second line of a row reads "Tel: <access number> - Pin: <pin>", here taken from the
        // Work card.
        assertEquals("Tel: 5552000 - Pin: 99", line(main, 1, R.id.cardview_line2));
        assertFalse(starred(main, 0));
        // Index 1 was saved as the default, so only the second row shows the star.
        assertTrue(starred(main, 1));
        // No other app receives outgoing calls here, so the troubleshoot dialog does not open on
        // first run.
        assertNull(dialog(R.string.dlg_troubleshoot_title));

        // Counts the dialogs shown so far. A second launch must add none, which shows that the
        // accepted agreement is remembered.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(CallRouterMain.class, launch).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        CallRouterMain main = Robolectric.buildActivity(CallRouterMain.class, launcherIntent()).setup().get();
        click(dialog(R.string.eula_title), AlertDialog.BUTTON_NEGATIVE);
        // The refuse button finishes the activity, so the app closes without showing any cards.
        assertTrue(main.isFinishing());
    }

    @Test
    public void newCardIsAppendedAndSaved() {
        setPhoneNumber("+16135551234");
        CallRouterMain main = acceptingEula(Robolectric.buildActivity(CallRouterMain.class, launcherIntent()));
        main.findViewById(R.id.main_btnnewcard).performClick();
        CallRouterCardEditor editor = openEditor(main);
        // The editor of a new card opens with an empty name, the default template and the "011"
        // prefix for the local code 1613.
        assertEquals("", text(editor, R.id.edit_cardname));
        assertEquals(TEMPLATE, text(editor, R.id.dialscript_txtdescription));
        assertEquals("011", text(editor, R.id.edit_cardreplaceplusswith));
        ((EditText) editor.findViewById(R.id.edit_cardname)).setText("Home");
        ((EditText) editor.findViewById(R.id.edit_cardlocalaccessnumber)).setText("5551000");
        // With an empty list, the saved card lands at row 0 and storage index 0.
        closeEditor(main, editor, MENU_SAVE);

        assertEquals("Home", line(main, 0, R.id.cardview_line1));
        CallRouterPrepaidCard saved = stored().callingCards().get(0);
        assertEquals("5551000", saved.m_accessNumber);
        assertEquals(TEMPLATE, saved.m_callTemplate);
    }

    @Test
    public void tappedCardIsEditedInPlaceAndKeepsItsDefault() {
        // Home is saved as the default before the edit.
        CallRouterMain main = launchWithCards(0);
        ListView list = main.getListView();
        // A plain tap on a row opens the editor for that card.
        list.performItemClick(row(main, 0), 0, 0);
        CallRouterCardEditor editor = openEditor(main);
        assertEquals("1234", text(editor, R.id.edit_cardPIN));
        ((EditText) editor.findViewById(R.id.edit_cardname)).setText("Cottage");
        closeEditor(main, editor, MENU_SAVE);

        assertEquals("Cottage", line(main, 0, R.id.cardview_line1));
        // Saving over the tapped card keeps its default star and does not add a second card.
        assertTrue(starred(main, 0));
        CallRouterSettings settings = stored();
        assertEquals(2, settings.callingCards().size());
        assertEquals("Cottage", settings.getDefaultCard().m_name);

        // Context menu item 0 is Edit; here it opens the editor on Work, the card at row 1.
        contextMenu(main, 1, 0);
        assertEquals("Work", text(openEditor(main), R.id.edit_cardname));
    }

    @Test
    public void cardsAreDeletedFromTheMenuOrEditorAndACancelledNewCardIsNotAdded() {
        CallRouterMain main = launchWithCards(-1);
        // Item 1 deletes Home, so Work moves up to row 0 and one card stays stored.
        contextMenu(main, 0, 1);
        assertEquals("Work", line(main, 0, R.id.cardview_line1));
        assertEquals(1, stored().callingCards().size());

        main.getListView().performItemClick(row(main, 0), 0, 0);
        // Delete in the editor of an existing card also removes it from storage.
        closeEditor(main, openEditor(main), MENU_DELETE);
        assertEquals(0, stored().callingCards().size());

        main.findViewById(R.id.main_btnnewcard).performClick();
        // Delete in the editor of a card that was never saved leaves both the list and storage
        // empty.
        closeEditor(main, openEditor(main), MENU_DELETE);
        assertEquals(0, main.getListAdapter().getCount());
        assertEquals(0, stored().callingCards().size());
    }

    @Test
    public void duplicateOpensTheEditorOnACopyWithoutPin() {
        CallRouterMain main = launchWithCards(0);
        // Item 2 duplicates Home, shows a toast naming it and opens the editor on the copy.
        contextMenu(main, 0, 2);
        assertEquals(string(R.string.main_toastduplicate) + " Home", ShadowToast.getTextOfLatestToast());
        CallRouterCardEditor editor = openEditor(main);
        // The copy's name gets a "2" appended, and its PIN is left blank.
        assertEquals("Home2", text(editor, R.id.edit_cardname));
        assertEquals("", text(editor, R.id.edit_cardPIN));
        closeEditor(main, editor, MENU_SAVE);

        // The saved copy is appended after the two originals at index 2, and the default stays on
        // Home.
        CallRouterPrepaidCard copy = stored().callingCards().get(2);
        assertEquals("Home2", copy.m_name);
        assertEquals("5551000", copy.m_accessNumber);
        assertFalse(copy.isDefault());
    }

    @Test
    public void atMostOneCardIsDefault() {
        CallRouterMain main = launchWithCards(-1);
        // Item 3 toggles the default. Starring row 1 first and then row 0 moves the star off row
        // 1, and a third toggle on row 0 leaves no default at all.
        contextMenu(main, 1, 3);
        assertTrue(starred(main, 1));
        assertTrue(stored().callingCards().get(1).isDefault());

        contextMenu(main, 0, 3);
        assertTrue(starred(main, 0));
        assertFalse(starred(main, 1));
        assertFalse(stored().callingCards().get(1).isDefault());

        contextMenu(main, 0, 3);
        assertFalse(starred(main, 0));
        assertNull(stored().getDefaultCard());
    }

    @Test
    public void makeACallOpensTheDialerOnPlus() {
        CallRouterMain main = launchWithCards(-1);
        main.findViewById(R.id.main_btnsave).performClick();
        // Cancelling the how-to dialog starts nothing.
        click(dialog(R.string.dlg_howtomakeacall_title), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.main_btnsave).performClick();
        click(dialog(R.string.dlg_howtomakeacall_title), AlertDialog.BUTTON_POSITIVE);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Accepting opens the dialer rather than placing a call, prefilled with "+" only.
        assertEquals("tel:+", dial.getDataString());
    }

    @Test
    public void firstRunTroubleshootListsOtherAppsTakingOutgoingCalls() {
        setPhoneNumber("+16135551234");
        // Registers another package's receiver for outgoing calls, so it appears among the apps
        // that also receive them.
        ComponentName other = new ComponentName("com.example.dialer", "com.example.dialer.CallReceiver");
        shadowOf(context().getPackageManager()).addReceiverIfNotPresent(other);
        shadowOf(context().getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        acceptingEula(Robolectric.buildActivity(CallRouterMain.class, launcherIntent()));

        String msg = dialogText(R.string.dlg_troubleshoot_title);
        // The message opens with the bad-apps text, then each other package on its own numbered,
        // indented line. The app's own package is left out.
        assertTrue(msg.startsWith(string(R.string.dlg_troubleshoot_msgbadapps) + "\n  1. com.example.dialer\n"));
        assertFalse(msg.contains(context().getPackageName()));
    }

    @Test
    public void troubleshootAndHelpFromTheOptionsMenu() {
        CallRouterMain main = launchWithCards(-1);
        // Options item Menu.FIRST + 2 opens troubleshooting; Menu.FIRST opens help.
        shadowOf(main).clickMenuItem(Menu.FIRST + 2);
        // With no other receivers, the report is the OK text followed by the phone's country/area
        // code "1613" and country code "1", both taken from +16135551234.
        assertEquals(string(R.string.dlg_troubleshoot_msgok) + "\n\n" + string(R.string.dlg_troubleshoot_phonenum) + "1613\n"
                + string(R.string.dlg_troubleshoot_countrycode) + "1\n\n\n", dialogText(R.string.dlg_troubleshoot_title));

        shadowOf(main).clickMenuItem(Menu.FIRST);
        assertEquals(string(R.string.dlg_mainhelp_msg), dialogText(R.string.dlg_mainhelp_title));
    }

    @Test
    public void versionOneCardsComeBackAsTemplateCards() {
        setPhoneNumber("+16135551234");
        // Writes a card in the version-one layout, which stores separate pause counts after the
        // access number and after the PIN instead of a template.
        context().getSharedPreferences("CallRouterPreferences", 0).edit().putInt("NumberOfCallingCards", 1)
                .putString("CardName0", "Old").putString("CardAccessNumber0", "5553000").putString("CardPin0", "77")
                .putInt("CardPausesAfterAccess0", 2).putInt("CardPausesAfterPin0", 1).putString("CardIntlPrefix0", "00")
                .commit();
        CallRouterMain main = acceptingEula(Robolectric.buildActivity(CallRouterMain.class, launcherIntent()));

        assertEquals("Tel: 5553000 - Pin: 77", line(main, 0, R.id.cardview_line2));
        // Opening the screen migrates the old data and records database version 2.
        assertEquals(2, context().getSharedPreferences("CallRouterPreferences", 0).getInt("DBVersion", 0));
        // Two pauses after the access number give ",,", one pause after the PIN gives ",", and the
        // card moves to the "CallRouterCards" file.
        assertEquals("[access],,[pin],[dest]",
                context().getSharedPreferences("CallRouterCards", 0).getString("CardCallTemplate0", null));
        // The international prefix "00" is carried over unchanged.
        assertEquals("00", stored().callingCards().get(0).m_intlPrefix);
    }
}
