/*
 * Shows the saved calling cards as a list and lets the user add, edit, duplicate, delete and mark
 * a card as default, and opens help, troubleshooting, settings and a dialer. The card list is held
 * by m_settings; the inner adapter reads and changes that list directly, so a list position is
 * also an index into m_settings.callingCards(). Edits go through the card editor activity:
 * startCardEditor puts the card and its list position into an intent, and onActivityResult reads
 * them back, with -1 meaning a new card. Every change to the list ends with notifyDataSetChanged
 * and saveSettings, so the screen and stored settings stay in step.
 */
package com.daldavik.callingcard;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class CallRouterMain extends ListActivity implements SimpleDialog.SimpleDialogInterface 
{
	/**
	 * Adapter over m_settings' card list; created in onCreate after settings are read, so getCount
	 * works from the first layout.
	 */
	private CallingCardAdapter m_cardAdapter;
	private CallRouterSettings m_settings;
	private Button m_btnMakeCall;
	private Button m_btnAddNew;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * card edit from a settings visit.
	 */
	private static final int ACTIVITY_CARD_EDIT = 1;
	private static final int ACTIVITY_SETTINGS = 2;
		
	/**
	 * Context menu item ids, matched in onContextItemSelected; CONTEXT_MENU_SETDEFAULT serves both
	 * the set and the clear label.
	 */
	private static final int CONTEXT_MENU_EDIT = 4;
	private static final int CONTEXT_MENU_DELETE = 5;
	private static final int CONTEXT_MENU_DUPLICATE = 6;
	private static final int CONTEXT_MENU_SETDEFAULT = 7;

	private static final int MENU_HELP_ID     	= Menu.FIRST;
	private static final int MENU_SETTINGS_ID  	= Menu.FIRST + 1;
	private static final int MENU_TROUBLESHOOT_ID = Menu.FIRST + 2;
	
	/**
	 * Dialog ids handed to SimpleDialog and returned in onClickDialogButton, which acts only on
	 * DLG_HOWTOMAKECALL and DLG_UPGRADETRIAL.
	 */
	private static final int DLG_HELP 			= 1;
	private static final int DLG_TROUBLESHOOT	= 2;
	private static final int DLG_HOWTOMAKECALL = 3;
	private static final int DLG_UPGRADETRIAL = 4;
	private static final int DLG_NEWUSERTRIAL = 5;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        CallRouterEula.show(this);
        m_settings = new CallRouterSettings(this);
        // Settings must be read before the title, adapter and first-run check, since all three
        // read from m_settings.
        m_settings.readSettings();
        setContentView(R.layout.main);
        //
        // Set the title and version
        //
        setTitle(getResources().getString(R.string.app_name) + " v" + m_settings.getCachedAppVersionName());
        //
        // Events
        //
        m_btnMakeCall = (Button)findViewById(R.id.main_btnsave);
        m_btnAddNew = (Button)findViewById(R.id.main_btnnewcard);
        m_btnMakeCall.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				showHowToMakeACall();
			}});
        
        m_btnAddNew.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				addNewCard();
			}});
        //
        // Init 
        //
        m_cardAdapter = new CallingCardAdapter(this);
        setListAdapter(m_cardAdapter);
        getListView().setTextFilterEnabled(true);
        // Long-pressing a row now calls onCreateContextMenu with AdapterContextMenuInfo for that
        // row.
        registerForContextMenu(getListView());
        //
        // First Run
        //
        if (m_settings.isFirstRun())
        {
        	doFirstRun();
        }
    }
    
    //
    // Options menu
    //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	super.onCreateOptionsMenu(menu);
    	menu.add(0, MENU_SETTINGS_ID, 0, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
    	menu.add(0, MENU_TROUBLESHOOT_ID, 0, R.string.menu_troubleshoot).setIcon(android.R.drawable.ic_menu_manage);
        menu.add(0, MENU_HELP_ID, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
        return true;
    }
    
    //
    // onCreateContextMenu
    //
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	AdapterView.AdapterContextMenuInfo info;
    	try {
    		// The cast guards against menu info from a view other than the list; without row info
    		// there is no card to build a menu for.
    		info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	} catch (ClassCastException e) {
    		return;
    	}
    	//
    	// Get the card from the CallingCardAdapter
    	//
    	CallRouterPrepaidCard card = (CallRouterPrepaidCard)m_cardAdapter.getItem(info.position);
    	//
    	// Setup the menu
    	//
    	menu.setHeaderTitle(card.m_name);
        menu.add(0, CONTEXT_MENU_EDIT, 0, R.string.context_menu_edit);
        menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.context_menu_delete);
        menu.add(0, CONTEXT_MENU_DUPLICATE, 0, R.string.context_menu_duplicate);
        // The same item id gets a "set" or "clear" label depending on the card's current default
        // flag; toggleDefaultCard reads the flag again to decide.
        if (!card.isDefault())
        	menu.add(0, CONTEXT_MENU_SETDEFAULT, 0, R.string.context_menu_setdefault);
        else
        	menu.add(0, CONTEXT_MENU_SETDEFAULT, 0, R.string.context_menu_cleardefault);
    }
    
    //
    // First time running
    //
    private void doFirstRun()
    {
    	showTroubleshoot(true);
    	// Called after the troubleshooter, whether or not it showed anything.
    	m_settings.setFirstRun();
    }
    
    //
    // showHowToMakeACall
    //
    private void showHowToMakeACall()
    {
    	String title = getResources().getString(R.string.dlg_howtomakeacall_title);
    	String buttonText = getResources().getString(R.string.dlg_howtomakeacall_btncall);
    	String msg = getResources().getString(R.string.dlg_howtomakeacall_msg);
    	SimpleDialog.showActionDialog(this, title, msg, buttonText, DLG_HOWTOMAKECALL);
    }
    
    //
    // showHelp()
    // 
    private void showHelp()
    {
    	SimpleDialog.showHelpDialog(this,
                getResources().getString(R.string.dlg_mainhelp_title),
                getResources().getString(R.string.dlg_mainhelp_msg), DLG_HELP);
    }
    
    //
    // Show Troubleshooter
    //
    private void showTroubleshoot(boolean bDontShowIfOk) 
    {
    	String msg;
    	//
    	// List the incompatible apps
    	//
    	List<String> packages = CallRouterPhoneUtils.queryIncompatibleApps(this);
    	// Quiet mode: with no incompatible apps and bDontShowIfOk set, no dialog is shown at all.
    	if (packages.size() == 0 && bDontShowIfOk) return;
    	//
    	// Build a numbered list of the incompatible apps
    	//
    	String strPackages = "";
    	for (int i=0; i<packages.size(); i++)
    	{
    		// Numbers the entries from 1; for packages a and b the text is "  1. a\n  2. b\n".
    		strPackages = strPackages + "  " + (i + 1) + ". " + packages.get(i) + "\n";
    	}
    	//
    	// Construct the dialog
    	//
    	if (packages.size() > 0)
    	{
    		msg = getResources().getString(R.string.dlg_troubleshoot_msgbadapps) + "\n" + strPackages + "\n" +
    			  getResources().getString(R.string.dlg_troubleshoot_msgbadapps2);
    	}
    	//
    	// No incompatible apps found
    	//
    	else
    	{
    		msg = getResources().getString(R.string.dlg_troubleshoot_msgok);
    	}
    	// Both branches end with the local country code from settings and the country code
    	// CallRouterPhoneUtils derives from it, useful when checking setup.
    	msg += "\n\n" + getResources().getString(R.string.dlg_troubleshoot_phonenum);
    	msg += m_settings.getLocalCountryCode() + "\n";
    	msg += getResources().getString(R.string.dlg_troubleshoot_countrycode);
    	msg += CallRouterPhoneUtils.getCountryCode(m_settings.getLocalCountryCode()) + "\n";
    	msg += "\n\n";
    	SimpleDialog.showInfoDialog(this, getResources().getString(R.string.dlg_troubleshoot_title), msg, DLG_TROUBLESHOOT);
    }
    
	//
	// Show Settings
	//
    public void showSettings()
    {
    	Intent intent = new Intent(this, CallRouterPreferences.class);
    	startActivityForResult(intent, ACTIVITY_SETTINGS);
    }
    
    //
    // onMenuItemSelected
    //
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) 
    {
    	switch (item.getItemId())
    	{
    	case MENU_HELP_ID:
    		showHelp();
    		return true;
    	case MENU_SETTINGS_ID:
    		showSettings();
    		return true;
    	case MENU_TROUBLESHOOT_ID:
    		showTroubleshoot(false);
    		return true;
    	}
    	// Ids this activity did not add are passed to the base class.
    	return super.onMenuItemSelected(featureId, item);
    }
    
    //
    // Handle context menu
    //
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	AdapterView.AdapterContextMenuInfo info;
    	try {
    		// Same guard as in onCreateContextMenu; without row info no position is available, so
    		// false is returned.
    		info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	} catch (ClassCastException e) {
    		return false;
    	}
    	switch (item.getItemId())
    	{
    	case CONTEXT_MENU_EDIT:
    		editCard(info.position);
    		break;
    	case CONTEXT_MENU_DELETE:
    		deleteCard(info.position);
    		break;
    	case CONTEXT_MENU_DUPLICATE:
    		duplicateCard(info.position);
    		break;
    	case CONTEXT_MENU_SETDEFAULT:
    		toggleDefaultCard(info.position);
    		break;
    	}
    	// Every branch breaks to here, so the base class result is returned even for handled
    	// items.
    	return super.onContextItemSelected(item);
    }
    
    //
    // Handle Activity results
    //
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
    	switch (requestCode)
    	{
    	case ACTIVITY_CARD_EDIT:
    		// When the editor returns no intent, neither a save nor a delete is applied and
    		// nothing is written.
    		if (intent != null)
    		{
    			// -1 marks a card that is not yet in the list, as sent by addNewCard and
    			// duplicateCard.
    			int listPosition = intent.getIntExtra("listPosition", -1);
    			//
    			// Return from a saved card
    			//
    			if (resultCode == RESULT_OK)
    			{
    				//
    				// Read the returned values and add the card
    				//
    				CallRouterPrepaidCard card = new CallRouterPrepaidCard();
    	    		card.getFromIntent(intent);
    	    		// A new card is appended at the end; an existing one is updated in place with
    	    		// updateFrom, which copies name, numbers, pin, template and prefix but leaves
    	    		// the default flag as it was.
    	    		if (listPosition == -1)
    	    		{
    	    			m_cardAdapter.add(card);
    	    		}
    	    		//
    	    		// Update an existing card
    	    		//
    	    		else
    	    		{
    	    			CallRouterPrepaidCard cardold = (CallRouterPrepaidCard)m_cardAdapter.getItem(listPosition);
    	    			cardold.updateFrom(card);
    	    		}
    			}
    			//
    			// Return from a deleted card
    			//
    			else if (resultCode == RESULT_CANCELED)
    			{
    				// Cancel with a real position means the editor deleted the card; cancel for a
    				// new card (-1) simply discards it.
    				if (listPosition != -1)
    					deleteCard(listPosition);
    			}
    			// Runs after add, update or delete so the list redraws and the changed card list
    			// is persisted.
    			m_cardAdapter.notifyDataSetChanged();
        		m_settings.saveSettings();
    		}
    		break;
    	//
    	// Return from the preferences
    	//
    	case ACTIVITY_SETTINGS:
    		// Reloads settings so values changed on the preferences screen are seen here, then
    		// writes them back.
    		m_settings.readSettings();
    		m_settings.saveSettings();
    		break;
    	}	
    }
    
    //
    // onListItemClick
    //
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
    	// A plain tap opens the editor for that row, the same path as the Edit context item.
    	super.onListItemClick(l, v, position, id);
    	//
    	// Edit the selected calling card
    	//
    	editCard(position);
    }
    
    //
    // Plus button
    //
    private void addNewCard()
    {
    	//
    	// Start the card editor with a blank card
    	//
    	CallRouterPrepaidCard card = new CallRouterPrepaidCard();
    	// Position -1 makes onActivityResult append the saved card rather than overwrite one.
    	startCardEditor(card, -1);
    }
    
    //
    // Edit a card from the list
    //
    private void editCard(int position)
    {
    	//
    	// Get the card
    	//
    	CallRouterPrepaidCard card = (CallRouterPrepaidCard)m_cardAdapter.getItem(position);
    	//
    	// Start the card editor
    	//
    	startCardEditor(card, position);
    }
    
    //
    // delete card
    //
    private void deleteCard(int position)
    {
    	// Bounds check keeps remove from being called with a stale or out-of-range position, such
    	// as one returned by the editor after the list changed.
    	if (position >= 0 && position < m_cardAdapter.getCount())
    	{
    		m_cardAdapter.remove(position);
    		m_cardAdapter.notifyDataSetChanged();
    		m_settings.saveSettings();
        }
    }
    
    //
    // Toggle default
    //
    private void toggleDefaultCard(int position)
    {
    	CallRouterPrepaidCard card = (CallRouterPrepaidCard)m_cardAdapter.getItem(position);
    	if (!card.isDefault())
    	{
    		// Passing the row's position makes it the default; passing -1 when the card already is
    		// default clears it.
    		m_settings.setDefaultCard(position);
    	}
    	else
    	{
    		m_settings.setDefaultCard(-1);
    	}
    	m_settings.saveSettings();
    	m_cardAdapter.notifyDataSetChanged();
    }
    
    //
    // Duplicate an existing card
    //
    private void duplicateCard(int position)
    {
		CallRouterPrepaidCard card = (CallRouterPrepaidCard)m_cardAdapter.getItem(position);
		//
		// Make a copy of the card
		//
		CallRouterPrepaidCard card2 = new CallRouterPrepaidCard(card);
		//
		// Indicate we've created a new card
		//
		String strMsg = getResources().getString(R.string.main_toastduplicate);
		// The toast names the original card, read before card2 is renamed.
		strMsg += " " + card.m_name;
		//
		// Clear the access pin and rename the copy
		// 
		card2.m_accessPin = "";
		// For a card named "Home" the copy is named "Home2"; its pin is blanked so the user fills
		// it in the editor.
		card2.m_name = card.m_name + "2"; 
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
		//
		// Let the user edit the new card
		//
		startCardEditor(card2, -1);
    }
    
    //
    // Start the card editor
    //
	private void startCardEditor(CallRouterPrepaidCard card, int listPosition)
	{
		Intent intent = new Intent(CallRouterMain.this, CallRouterCardEditor.class);
		// The position travels with the intent so onActivityResult can tell which row the result
		// belongs to.
		intent.putExtra("listPosition", listPosition);
		card.putToIntent(intent);
		startActivityForResult(intent, ACTIVITY_CARD_EDIT);
	}
    
    //
    // onClickDialogButton
    //
	@Override
	public void onClickDialogButton(int dialogId, int buttonId)
	{
		switch (dialogId)
		{
		case DLG_HOWTOMAKECALL:
			// Only the action button acts; any other button just closes the dialog.
			if (buttonId == SimpleDialog.BUTTON_ACTION)
			{
	        	Intent call = new Intent (Intent.ACTION_DIAL);
	        	// ACTION_DIAL only opens the dialer with "+" filled in; the user still places the
	        	// call.
	        	call.setData(Uri.parse("tel:+"));
				startActivity(call);
			}
			break;
		case DLG_UPGRADETRIAL:
			// Only the button with id 2 opens the store listing; other buttons just close the
			// dialog.
			if (buttonId == 2)
			{
				//
				// Launch the market for a direct link to Calling Card Pro
				//
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pname:com.daldavik.callingcardpro"));
				startActivity(intent);
			}
			break;
		}
	}

	//
	// ---------------------------------------------------------------------------------------------
	// Calling Card list adapter
	// ---------------------------------------------------------------------------------------------
	//
    private class CallingCardAdapter extends BaseAdapter 
    {
    	private Context m_context;
    	public CallingCardAdapter(Context context)
    	{
    		super();
    		m_context = context;
    	}
    	
		@Override
		public int getCount() 
		{
			// Reads the live list each time, so cards added or removed through m_settings show up
			// after notifyDataSetChanged.
			return m_settings.callingCards().size();
		}

		@Override
		public Object getItem(int position) 
		{
			return m_settings.callingCards().get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Ids are positions, so a row's id changes when an earlier card is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			CallRouterPrepaidCard card = m_settings.callingCards().get(position);
			CallingCardView cardview;
			// Recycled row views are reused as CallingCardView; only this adapter creates them, so
			// the cast matches.
			if (convertView == null)
			{
				cardview = new CallingCardView(m_context);
			}
			else
			{
				cardview = (CallingCardView)convertView;
			}
			cardview.updateFrom(card);
			return cardview;
		}
		
		//
		// Add a card to the list
		//
		public void add(CallRouterPrepaidCard card)
		{
			m_settings.callingCards().add(card);
		}
		
		//
		// Remove a card in the list
		//
		public void remove(int position)
		{
			// Removes by index; callers check the range first, as deleteCard does.
			m_settings.callingCards().remove(position);
		}
    	
    }

	//
	// ---------------------------------------------------------------------------------------------
	// callingcard row view
	// Constructed from layout/cardview2.xml
	// ---------------------------------------------------------------------------------------------
	//
    private class CallingCardView extends LinearLayout
    {
    	private TextView m_txtLine1;
    	private TextView m_txtLine2;
    	private Button m_button;
    	
    	public CallingCardView(Context context) 
    	{
    		super(context);
    		// Inflates the row layout into this LinearLayout, so the find calls below search the
    		// inflated children.
    		LayoutInflater.from(context).inflate(R.layout.cardview2, this);
    	    m_txtLine1 = (TextView)findViewById(R.id.cardview_line1);
    	    m_txtLine2 = (TextView)findViewById(R.id.cardview_line2);
    	    m_button = (Button)findViewById(R.id.cardview_default);
    	    //
    	    // Need these so it doesn't block onClicks in listview parent
    	    //
    	    m_button.setFocusable(false);
    	    m_button.setClickable(false);
    	}

    	public void updateFrom(CallRouterPrepaidCard card)
    	{
    		m_txtLine1.setText(card.m_name);
    		m_txtLine2.setText("Tel: " + card.m_accessNumber + " - Pin: " + card.m_accessPin);
    		// Reused views are reset each time: non-default rows hide the star so a view recycled
    		// from the default row does not keep showing it.
    		if (card.isDefault())
        	{
        		m_button.setBackgroundResource(android.R.drawable.btn_star_big_on);
        		m_button.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		m_button.setVisibility(View.INVISIBLE);
        	}
    	}
    }
}
