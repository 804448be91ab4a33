/*
 * An activity that edits one prepaid card and hands the result back to the activity that launched
 * it. onCreate builds the form by inflating sections one after another into the R.id.card
 * LinearLayout, then fills them from the card read out of the launching intent. The list position
 * from that intent, or -1 when it is absent, is sent back with every result. Save returns
 * RESULT_OK with the card rebuilt from the form, while Delete/Cancel returns RESULT_CANCELED with
 * only the position. The call template adapter's expanded state and text survive recreation
 * through the saved instance bundle.
 */
package com.daldavik.callingcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CallRouterCardEditor extends Activity {
	
	/**
	 * Item IDs start at Menu.FIRST; the delete item keeps the same ID whether it is labelled
	 * Cancel or Delete.
	 */
	private final static int MENU_SAVE_ID = Menu.FIRST;
	private final static int MENU_DELETE_ID = Menu.FIRST + 1;
	private final static int MENU_HELP_ID = Menu.FIRST + 2;
	
	/**
	 * Dialog ID passed to SimpleDialog for the help dialog.
	 */
	private final static int DLG_HELP = 1;
	
	private LayoutInflater m_inflater;
	private LinearLayout m_layout;
	
	private EditText m_txtName;
	private EditText m_txtAccessNumber;
	private EditText m_txtAccessPin;
	private CallTemplateViewAdapter m_callTemplateViewAdapter;
	private EditText m_txtIntlPrefix;
	
	/**
	 * -1 when the launching intent has no "listPosition", which marks a new card.
	 */
	private int m_listPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.callingcard);
		
		setTitle(getResources().getString(R.string.app_name) + " v" + CallRouterSettings.getAppVersionName(this));
		
		m_inflater = LayoutInflater.from(this);
		m_layout = (LinearLayout)findViewById(R.id.card);
		
		// add card name view
		View view = m_inflater.inflate(R.layout.card_nameview, null);
		m_txtName = (EditText)view.findViewById(R.id.edit_cardname);
		m_txtAccessNumber = (EditText)view.findViewById(R.id.edit_cardlocalaccessnumber);
		m_txtAccessPin = (EditText)view.findViewById(R.id.edit_cardPIN);
		m_layout.addView(view);
		
		// add call template view
		view = m_inflater.inflate(R.layout.card_separator, null);
		((TextView)view.findViewById(R.id.text)).setText(R.string.card_calltemplate);
		m_layout.addView(view);
		m_callTemplateViewAdapter = new CallTemplateViewAdapter(m_layout);
		
		// add dest number processing view
		view = m_inflater.inflate(R.layout.card_separator, null);
		((TextView)view.findViewById(R.id.text)).setText(R.string.card_destnumberprocessing);
		m_layout.addView(view);
		view = m_inflater.inflate(R.layout.card_destsetupview, null);
		m_txtIntlPrefix = (EditText)view.findViewById(R.id.edit_cardreplaceplusswith);
		// The order of the addView calls fixes the on-screen order: name section, template
		// separator, template, processing separator, processing view.
		m_layout.addView(view);
		
		m_listPosition = getIntent().getIntExtra("listPosition", -1);
		
		CallRouterPrepaidCard card = new CallRouterPrepaidCard();
		// Card fields come from the intent extras, then fillView copies them into the widgets.
		card.getFromIntent(getIntent());
		fillView(card);
	} 
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// save the state for the call template view adapter
		outState.putBoolean("CALL_TEMPLATE_EXPANDED", m_callTemplateViewAdapter.isExpanded());
		// Only the template adapter's state is written by hand; the EditText fields are left to
		// the framework's own view-state saving.
		outState.putString("CALL_TEMPLATE_TEXT", m_callTemplateViewAdapter.getCallTemplate());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// restore the call template view adapter
		m_callTemplateViewAdapter.setExpanded(savedInstanceState.getBoolean("CALL_TEMPLATE_EXPANDED"));
		String text = savedInstanceState.getString("CALL_TEMPLATE_TEXT");
		// A null check keeps the intent-loaded template when no text was saved.
		if (text != null) {
			m_callTemplateViewAdapter.setCallTemplate(text);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
      	boolean result = super.onCreateOptionsMenu(menu);
 
      	menu.add(0, MENU_SAVE_ID, 0, R.string.menu_save).setIcon(android.R.drawable.ic_menu_save);
      	// For a new card (-1) the same item is labelled Cancel, for an existing one Delete.
      	if (m_listPosition == -1) {
      		menu.add(0, MENU_DELETE_ID, 0, R.string.menu_cancel).setIcon(android.R.drawable.ic_menu_delete);
      	} else {
      		menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
      	}
      	menu.add(0, MENU_HELP_ID, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
      	
      	return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
        switch (item.getItemId()) {
        case MENU_SAVE_ID:
        	save();
        	return true;
        case MENU_DELETE_ID:
        	delete();
        	return true;
        case MENU_HELP_ID:
        	showHelp();
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
	}
	
	private void save() 
	{
		// A fresh card is built only from the five form values, not from the card received in the
		// intent.
		CallRouterPrepaidCard card = new CallRouterPrepaidCard();
		
		fillCard(card);
		
		Intent i = new Intent();
		card.putToIntent(i);
		// The position is echoed back so the result can be matched to a list entry.
		i.putExtra("listPosition", m_listPosition);
		
		setResult(RESULT_OK, i);
		finish();
	}
	
	private void delete() 
	{
		Intent i = new Intent();
		i.putExtra("listPosition", m_listPosition);
		
		// Cancel on a new card and Delete on an existing one give the same result code; only the
		// position differs (-1 versus an index). Pressing Back also gives RESULT_CANCELED, but
		// with no Intent data.
		setResult(RESULT_CANCELED, i);
		finish();
	}
	
	private void showHelp()
	{
		SimpleDialog.showHelpDialog(this, 
				getResources().getString(R.string.dlg_cardhelp_title), 
				getResources().getString(R.string.dlg_cardhelp_msg), 
				DLG_HELP);
	}
	
	private void fillView(CallRouterPrepaidCard card)
	{
		m_txtName.setText(card.m_name);
		m_txtAccessNumber.setText(card.m_accessNumber);
		m_txtAccessPin.setText(card.m_accessPin);
		m_callTemplateViewAdapter.setCallTemplate(card.m_callTemplate);
		m_txtIntlPrefix.setText(card.m_intlPrefix);
	}
	
	private void fillCard(CallRouterPrepaidCard card) 
	{
		// The argument order is name, access number, PIN, call template, international prefix.
		card.update(m_txtName.getText().toString(),
				m_txtAccessNumber.getText().toString(),
				m_txtAccessPin.getText().toString(),
				m_callTemplateViewAdapter.getCallTemplate(),
				m_txtIntlPrefix.getText().toString());
	}
}
