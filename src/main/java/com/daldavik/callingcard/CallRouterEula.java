package com.daldavik.callingcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the license agreement until the user accepts it for this version. Refusing it, or
 * cancelling the dialog, closes the activity.
 */
class CallRouterEula
{
	private static final String ASSET_EULA = "eula.txt";

	public static void show(final Activity activity)
	{
		final CallRouterSettings settings = new CallRouterSettings(activity);
		if (settings.hasUserAcceptedEula())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				settings.acceptEula();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		builder.setMessage(readEula(activity));
		builder.create().show();
	}

	private static String readEula(Activity activity)
	{
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				text.append(line).append('\n');
			}
			in.close();
		} catch (IOException e) {
			// the agreement ships with the app, so this only happens to a broken install
		}
		return text.toString();
	}
}
