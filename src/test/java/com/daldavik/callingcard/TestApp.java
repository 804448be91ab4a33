package com.daldavik.callingcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the phone's own number, the stored cards, and the shown dialogs. */
final class TestApp {

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static String string(int id) {
        return context().getString(id);
    }

    static void setPhoneNumber(String number) {
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    /** The settings as the app reads them now. */
    static CallRouterSettings stored() {
        CallRouterSettings settings = new CallRouterSettings(context());
        settings.readSettings();
        return settings;
    }

    /** Stores the cards through the app's own settings, the one at defaultIndex as default. */
    static void saveCards(int defaultIndex, CallRouterPrepaidCard... cards) {
        CallRouterSettings settings = stored();
        for (CallRouterPrepaidCard card : cards) {
            settings.callingCards().add(card);
        }
        settings.setDefaultCard(defaultIndex);
        settings.saveSettings();
    }

    static CallRouterPrepaidCard card(String name, String access, String pin, String template) {
        return new CallRouterPrepaidCard(name, access, pin, template, "011");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last shown dialog with this title, or null. */
    static AlertDialog dialog(int titleId) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog
                    && string(titleId).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** The text of a SimpleDialog. */
    static String dialogText(int titleId) {
        return ((TextView) dialog(titleId).findViewById(R.id.dlg_text1)).getText().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Starts an activity, and on the agreement's dialog presses Accept as a user does. */
    static <T extends Activity> T acceptingEula(ActivityController<T> controller) {
        controller.setup();
        AlertDialog eula = dialog(R.string.eula_title);
        if (eula != null && eula.isShowing()) {
            click(eula, AlertDialog.BUTTON_POSITIVE);
        }
        return controller.get();
    }
}
