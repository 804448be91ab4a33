/*
 * Drives the calling-card editor through Robolectric and checks how its dial template is shown and
 * edited. edit() opens the editor for one saved card and keeps its controller, which the section,
 * row and button helpers read, so each test calls edit() first. Section 2 of the card view shows
 * the whole template with a toggle button. Section 3 holds one row per step once expanded, and
 * each row has a delete button on the left and an insert button on the right whose item dialog
 * insertAfter() drives.
 */
package com.daldavik.callingcard;

import static com.daldavik.callingcard.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallTemplateEditorTest {

    /**
     * Controller of the editor opened by edit(). The helpers call m_controller.get() each time, so
     * after recreate() they follow the new activity.
     */
    private ActivityController<CallRouterCardEditor> m_controller;

    /** The editor as the main screen opens it for a saved card with this template. */
    private CallRouterCardEditor edit(String template) {
        // The save test expects this listPosition of 0 back unchanged in the result intent.
        Intent intent = new Intent(context(), CallRouterCardEditor.class).putExtra("listPosition", 0);
        card("Home", "5551000", "1234", template).putToIntent(intent);
        m_controller = Robolectric.buildActivity(CallRouterCardEditor.class, intent).setup();
        return m_controller.get();
    }

    private ViewGroup section(int index) {
        // Sections are children of R.id.card taken by position, so every helper depends on the
        // layout order of those sections.
        return (ViewGroup) ((ViewGroup) m_controller.get().findViewById(R.id.card)).getChildAt(index);
    }

    private void toggle() {
        section(2).findViewById(R.id.dialscript_btnleft).performClick();
    }

    private ViewGroup rows() {
        return section(3);
    }

    private String rowText(int position) {
        return ((TextView) rows().getChildAt(position).findViewById(R.id.dialscript_txtdescription)).getText().toString();
    }

    private View rowButton(int position, int id) {
        return rows().getChildAt(position).findViewById(id);
    }

    private String template() {
        return ((TextView) section(2).findViewById(R.id.dialscript_txtdescription)).getText().toString();
    }

    /** Presses a row's insert button and picks an entry of the item dialog. */
    private AlertDialog insertAfter(int position, String entry) {
        rowButton(position, R.id.dialscript_btnright).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null entry leaves the dialog open so a test can inspect its list. Otherwise the first
        // item equal to entry is clicked, and a missing entry fails the test.
        if (entry != null) {
            for (int i = 0; i < dialog.getListView().getCount(); i++) {
                if (dialog.getListView().getItemAtPosition(i).equals(entry)) {
                    shadowOf(dialog).clickOnItem(i);
                    return dialog;
                }
            }
            fail("no entry " + entry);
        }
        return dialog;
    }

    @Test
    public void rowsExpandAndCollapse() {
        edit("[access],[pin],[dest]");
        assertEquals(0, rows().getChildCount());
        toggle();
        // Three fields and two commas expand to five rows, each comma becoming a 2 second pause
        // row.
        assertEquals(5, rows().getChildCount());
        assertEquals("1. Dial access number", rowText(0));
        assertEquals("2. Dial 2 seconds pause", rowText(1));
        assertEquals("5. Dial destination number", rowText(4));
        toggle();
        assertEquals(0, rows().getChildCount());
    }

    @Test
    public void insertOffersEachFieldOnceAndMergesDigitsAndPauses() {
        edit("[access],[pin]");
        toggle();
        AlertDialog dialog = insertAfter(2, "Dial 5");
        // The list is written as 16 entries less one for each field the template already holds,
        // here access and pin, which leaves destination at its head.
        assertEquals(16 - 2, dialog.getListView().getCount());
        assertEquals("Dial destination number", dialog.getListView().getItemAtPosition(0));
        assertEquals("[access],[pin]5", template());

        // The new digit 5 is row 3, and adding 6 after it joins the same digit run. The count
        // stays at four rows: access, pause, pin, 56.
        insertAfter(3, "Dial 6");
        assertEquals("[access],[pin]56", template());
        assertEquals(4, rows().getChildCount());
        // A pause inserted after the access row joins the existing one, so ",," shows as a single
        // 4 second pause row.
        insertAfter(0, "Dial 2 seconds pause");
        assertEquals("[access],,[pin]56", template());
        assertEquals("2. Dial 4 seconds pause", rowText(1));

        // A digit stays in the list after it has been used; here Dial 5 sits at position 8.
        dialog = insertAfter(3, null);
        assertEquals("Dial 5", dialog.getListView().getItemAtPosition(8));
    }

    @Test
    public void deleteShortensRunsMergesNeighboursAndKeepsTheFirstTwoRows() {
        // Expands to six rows: access, a 4 second pause, pin, 12, destination, 3.
        edit("[access],,[pin]12[dest]3");
        toggle();
        // Delete on a 4 second pause row drops one comma rather than the whole row.
        rowButton(1, R.id.dialscript_btnleft).performClick();
        assertEquals("[access],[pin]12[dest]3", template());
        // Once the pause is down to one comma, neither the access row nor that pause row offers a
        // delete button.
        assertEquals(View.INVISIBLE, rowButton(0, R.id.dialscript_btnleft).getVisibility());
        assertEquals(View.INVISIBLE, rowButton(1, R.id.dialscript_btnleft).getVisibility());

        // Removing destination leaves 12 and 3 next to each other, and they merge into one 123
        // row, so four rows remain.
        rowButton(4, R.id.dialscript_btnleft).performClick();
        assertEquals("[access],[pin]123", template());
        assertEquals(4, rows().getChildCount());
        // Delete on a digit row removes its last digit, so 123 becomes 12.
        rowButton(3, R.id.dialscript_btnleft).performClick();
        assertEquals("[access],[pin]12", template());
    }

    @Test
    public void missingPauseAfterAccessIsAddedAndReported() {
        edit("[access][pin][dest]");
        // When it opens, the editor adds the missing comma after [access] and shows the validation
        // dialog.
        assertEquals("[access],[pin][dest]", template());
        assertTrue(dialog(R.string.calltemplate_validatedlg_title).isShowing());
    }

    @Test
    public void expandedTemplateSurvivesARecreateAndIsSaved() {
        edit("[access],[pin],[dest]");
        toggle();
        insertAfter(0, "Dial 2 seconds pause");
        // Recreate rebuilds the activity, and the expanded rows and the edited template must come
        // back from saved state.
        m_controller.recreate();
        assertEquals(5, rows().getChildCount());
        assertEquals("[access],,[pin],[dest]", template());

        CallRouterCardEditor editor = m_controller.get();
        // The first menu item saves: the result carries the edited template and the listPosition
        // given in the starting intent.
        shadowOf(editor).clickMenuItem(Menu.FIRST);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("[access],,[pin],[dest]", shadowOf(editor).getResultIntent().getStringExtra("callTemplate"));
        assertEquals(0, shadowOf(editor).getResultIntent().getIntExtra("listPosition", -1));
    }

    @Test
    public void helpFromTheEditorMenu() {
        CallRouterCardEditor editor = edit("[access],[pin],[dest]");
        // The third menu item opens the card help dialog.
        shadowOf(editor).clickMenuItem(Menu.FIRST + 2);
        assertEquals(string(R.string.dlg_cardhelp_msg), dialogText(R.string.dlg_cardhelp_title));
    }
}
