/*
 * Shows a modal alert with a single message, built from the dialog_simple layout and a
 * caller-supplied title and text. Each of the three static methods inflates the layout, writes the
 * message into its text view, adds buttons and shows the dialog straight away, without blocking. A
 * button press is reported back only when the owning activity implements SimpleDialogInterface; it
 * receives the caller's dialogId and one of the button constants. Nothing is kept between calls,
 * so each call builds a new dialog.
 */
package com.daldavik.callingcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Inflates R.layout.dialog_simple and shows it as an Alert Dialog Box
 * Does not use and shared data structure 
 *
 */
class SimpleDialog {

    /**
     * Predefined button IDs
     */
    public static final int BUTTON_CLOSE = 1;
    /**
     * These are the only values passed as buttonId; the listeners ignore the platform's
     * which-button argument and report these instead.
     */
    public static final int BUTTON_ACTION = 2;

    /**
     * Called when any of the buttons in the dialog are clicked
     */
    interface SimpleDialogInterface {
        /**
         * dialogId is echoed unchanged from the show call, so one activity can tell apart several
         * dialogs it opened.
         */
        void onClickDialogButton(int dialogId, int buttonId);
    }

    /**
     * Display an info dialog box
     *
     * @param activity
     * @param title
     * @param msg
     * @param dialogId
     */
    public static void showInfoDialog(final Activity activity, String title, String msg, final int dialogId) {
        // The activity is both the inflater context and the builder context, so the dialog follows
        // its theme and lifetime.
        LayoutInflater factory = LayoutInflater.from(activity);
        final View dialogView = factory.inflate(R.layout.dialog_simple, null);                                                       
        final String closebtn = activity.getResources().getString(R.string.dlg_info_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        builder.setPositiveButton(closebtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                // An activity that does not implement the interface still gets a working button
                // that only dismisses the dialog, with no callback.
                if (activity instanceof SimpleDialogInterface) {
                    ((SimpleDialogInterface)activity).onClickDialogButton(dialogId, BUTTON_CLOSE);
                }
            }
        });   
        // The layout must contain a TextView with id dlg_text1, or the cast or setText fails here.
        TextView txt = (TextView)dialogView.findViewById(R.id.dlg_text1);
        txt.setText(msg);
        builder.setView(dialogView);                                     
        // show() returns at once; any reaction to the user happens later in onClickDialogButton.
        builder.create().show();
    }

    /**
     * Display a help dialog box
     *
     * @param activity
     * @param title
     * @param msg
     * @param dialogId
     */
    public static void showHelpDialog(final Activity activity, String title, String msg, final int dialogId) {
        LayoutInflater factory = LayoutInflater.from(activity);
        final View dialogView = factory.inflate(R.layout.dialog_simple, null);                                                       
        final String closebtn = activity.getResources().getString(R.string.dlg_info_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // Apart from this icon and the larger text size, the help dialog behaves the same as the
        // info dialog, including the BUTTON_CLOSE report.
        builder.setIcon(android.R.drawable.ic_menu_help);
        builder.setPositiveButton(closebtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                if (activity instanceof SimpleDialogInterface) {
                    ((SimpleDialogInterface)activity).onClickDialogButton(dialogId, BUTTON_CLOSE);
                }
            }
        });   
        TextView txt = (TextView)dialogView.findViewById(R.id.dlg_text1);
        // Set the font for help messages
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        txt.setText(msg);
        builder.setView(dialogView);                                     
        builder.create().show();
    }

    /**
     * Display an action dialog box
     *
     * @param activity
     * @param title
     * @param msg
     * @param actionBtn
     * @param dialogId
     */
    public static void showActionDialog(final Activity activity, String title, String msg, String actionBtn, final int dialogId) {
        LayoutInflater factory = LayoutInflater.from(activity);
        final View dialogView = factory.inflate(R.layout.dialog_simple, null);                                                       
        // The dismiss label comes from a different string than in the info and help dialogs, so
        // the two can be worded differently.
        final String closebtn = activity.getResources().getString(R.string.dlg_action_closebtn);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        // Dismissing is placed on the negative button so that the caller's action label takes the
        // positive position.
        builder.setNegativeButton(closebtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                if (activity instanceof SimpleDialogInterface) {
                    ((SimpleDialogInterface)activity).onClickDialogButton(dialogId, BUTTON_CLOSE);
                }
            }
        });   
        
        // Only this button reports BUTTON_ACTION; actionBtn is shown as given.
        builder.setPositiveButton(actionBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                if (activity instanceof SimpleDialogInterface) {
                    ((SimpleDialogInterface)activity).onClickDialogButton(dialogId, BUTTON_ACTION);
                }
            }
        });   
        TextView txt = (TextView)dialogView.findViewById(R.id.dlg_text1);
        txt.setText(msg);
        builder.setView(dialogView);                                     
        builder.create().show();
    }
}
