/*
 * Edits a calling-card dial template inside a parent LinearLayout. A template is a string built
 * from the fields [access], [pin] and [dest], runs of commas (pauses) and runs of the characters
 * #*0-9. The constructor adds a header row, whose text field shows the template and whose button
 * toggles expansion, and below it a vertical list with one row per token. setCallTemplate parses
 * the string into a token list; the row buttons insert or delete tokens, and each change rebuilds
 * the rows when expanded and writes the reserialized template back into the header. The inner
 * classes read the outer's label strings and token adapter, so the outer constructor sets these up
 * before any row is built.
 */
package com.daldavik.callingcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Callers use setCallTemplate, getCallTemplate and setExpanded; the header view, the token list
 * view and the tokens adapter are owned here and reached by the inner classes through the outer
 * instance.
 */
class CallTemplateViewAdapter {

    /**
     * NONE marks an empty input or a type not chosen yet, and INVALID marks a character outside
     * the template grammar; either one stops parsing in setCallTemplate.
     */
    private enum DialItemType {
        DIALITEM_ACCESS,
        DIALITEM_PIN,
        DIALITEM_DEST,
        DIALITEM_PAUSE,
        DIALITEM_DIALABLE,
        DIALITEM_NONE,
        DIALITEM_INVALID
    }

    /**
     * value holds the exact template text the token stands for, such as "[pin]" or ",,", because
     * getCallTemplate rebuilds the template by concatenating values.
     */
    private class DialItemToken {
        public DialItemType type;
        public String value;

        public DialItemToken()
        {
            type = DialItemType.DIALITEM_NONE;
            value = "";
        }

        public DialItemToken(DialItemType ptype, String pvalue)
        {
            type = ptype;
            value = pvalue;
        }

        /**
         * Builds the row label from the prefix, a space, and then the localized field name, the
         * pause length or the digits themselves; NONE and INVALID get only the prefix.
         */
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(m_strDialItemPrefix);
            sb.append(" ");

            switch (type) {
                case DIALITEM_ACCESS:
                    sb.append(m_strDialItemAccess);
                    break;

                case DIALITEM_DEST:
                    sb.append(m_strDialItemDest);
                    break;

                case DIALITEM_PAUSE:
                    // Each comma counts as two units in the label, so a token ",,," shows 6 before
                    // the pause label.
                    sb.append(value.length() * 2);
                    sb.append(" ");
                    sb.append(m_strDialItemPause);
                    break;

                case DIALITEM_PIN:
                    sb.append(m_strDialItemPin);
                    break;

                case DIALITEM_DIALABLE:
                    sb.append(value);
                    break;
                default:
                    break;
            }

            return sb.toString();
        }
    }

    /**
     * m_position is the index of the token this row currently shows; it is set on every bind, so a
     * reused row acts on the right token.
     */
    public class CallTokenView extends LinearLayout
    {
        private TextView m_txtDialItem;
        private Button m_btnInsert;
        private Button m_btnDelete;
        private int m_position;

        public CallTokenView(Context context)
        {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.card_templateentry, this);

            m_txtDialItem = (TextView)findViewById(R.id.dialscript_txtdescription);
            m_btnInsert = (Button)findViewById(R.id.dialscript_btnright);
            m_btnDelete = (Button)findViewById(R.id.dialscript_btnleft);

            // Both buttons stay hidden until setDialItem decides which ones apply to the token.
            m_btnInsert.setVisibility(View.INVISIBLE);
            m_btnDelete.setVisibility(View.INVISIBLE);

            // The click reads m_position when it happens and goes through the outer
            // m_tokensAdapter, so the handler follows whatever token was last bound to this row.
            m_btnInsert.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    m_tokensAdapter.showGetDialTokenDialog(CallTokenView.this.m_position);
                }
            });

            m_btnDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    m_tokensAdapter.deleteDialToken(CallTokenView.this.m_position);
                }
            });
        }

        public void setDialItem(int position, DialItemToken itemtoken)
        {

            int btnLeftVisibility = View.VISIBLE;
            int btnRightVisibility = View.VISIBLE;

            // An access row offers neither button; inserting after it would put a token right
            // behind access, where validation expects the pause.
            if (itemtoken.type == DialItemType.DIALITEM_ACCESS) {
                btnLeftVisibility = View.INVISIBLE;
                btnRightVisibility = View.INVISIBLE;
            }

            // Index 1 should hold the pause after the access code; with a single comma, delete is
            // hidden, matching deleteDialToken, which never removes index 1. With two or more
            // commas, delete only shortens the run.
            if (position == 1) {
                assert itemtoken.type == DialItemType.DIALITEM_PAUSE;  //must be pause after access code entry, or else it makes no sense

                if (itemtoken.value.length() == 1) //only a single comma. We have to have at least one to follow the access code
                {
                    btnLeftVisibility = View.INVISIBLE; //hide delete button for this one specifically
                }
            }

            // Fields and digits are drawn white, and pauses light grey.
            if (itemtoken.type == DialItemType.DIALITEM_ACCESS ||
                    itemtoken.type == DialItemType.DIALITEM_DEST ||
                    itemtoken.type == DialItemType.DIALITEM_PIN ||
                    itemtoken.type == DialItemType.DIALITEM_DIALABLE) {
                m_txtDialItem.setTextColor(Color.WHITE);
            } else {
                m_txtDialItem.setTextColor(0xffbfbfbf);
            }

            m_position = position;
            // The number shown is 1-based, so the token at index 2 is labelled "3. ".
            m_txtDialItem.setText(String.valueOf(position + 1) + ". " + itemtoken.toString());
            m_btnInsert.setVisibility(btnRightVisibility);
            m_btnDelete.setVisibility(btnLeftVisibility);
            // The buttons are made clickable and focusable again on every bind, whatever token the
            // row showed before.
            m_btnInsert.setClickable(true);
            m_btnInsert.setFocusable(true);
            m_btnDelete.setClickable(true);
            m_btnDelete.setFocusable(true);
        }
    }

    /**
     * Owns the token list, parses and serializes it, applies inserts and deletes, and keeps the
     * rows in m_layout in step with it. m_dialogTokens is the fixed menu of insertable tokens.
     * m_viewCache keeps every row created, by index, so rows dropped on collapse or shrink can be
     * attached again instead of rebuilt.
     */
    private class CallTemplateTokensAdapter {

        private List<DialItemToken> m_dialTokens;
        private Context m_context;
        private CallTemplateViewAdapter m_parent;
        private ViewGroup m_layout;
        private List<DialItemToken> m_dialogTokens;
        private boolean m_bExpanded;
        private List<CallTokenView> m_viewCache;

        public CallTemplateTokensAdapter(CallTemplateViewAdapter parent)
        {
            // Reads the outer's parent view and token container, so the outer constructor must
            // create both before this adapter.
            m_context = parent.getParentView().getContext();
            m_parent = parent;
            m_layout = m_parent.getTokensViewGroup();
            m_dialTokens = new ArrayList<DialItemToken>();
            m_bExpanded = false;

            m_viewCache = new ArrayList<CallTokenView>();

            // Menu order: the three fields, a single-comma pause, then one entry per character of
            // m_strDialableChars in that string's order.
            m_dialogTokens = new ArrayList<DialItemToken>();
            m_dialogTokens.add(new DialItemToken(DialItemType.DIALITEM_ACCESS, "[access]"));
            m_dialogTokens.add(new DialItemToken(DialItemType.DIALITEM_PIN, "[pin]"));
            m_dialogTokens.add(new DialItemToken(DialItemType.DIALITEM_DEST, "[dest]"));
            m_dialogTokens.add(new DialItemToken(DialItemType.DIALITEM_PAUSE, ","));
            for (int itoken = 0; itoken < m_strDialableChars.length(); ++itoken) {
                m_dialogTokens.add(new DialItemToken(DialItemType.DIALITEM_DIALABLE, m_strDialableChars.substring(itoken, itoken + 1)));
            }
        }

        public void notifyExpandUpdate(boolean bExpanded)
        {
            m_bExpanded = bExpanded;
            notifyUpdate();
        }

        /**
         * When expanded, each existing child is rebound to the token at its index, rows past the
         * child count are added from the cache or created, and surplus children are removed. When
         * collapsed, all rows are detached but the cache keeps them. In both cases the header is
         * then given the serialized template, so it shows normalizations such as merged runs or an
         * inserted pause.
         */
        private void notifyUpdate()
        {
            if (m_bExpanded) {
                CallTokenView view;
                int numTokens = getTokenCount();
                for (int itoken = 0; itoken < numTokens; ++itoken) {
                    if (itoken < m_layout.getChildCount()) {
                        // The child is passed on as a CallTokenView, which holds because this
                        // method only ever adds CallTokenView rows to m_layout.
                        getTokenView(itoken, m_layout.getChildAt(itoken)); //reuse existing view
                    } else {
                        if (itoken < m_viewCache.size()) {
                            view = (CallTokenView) getTokenView(itoken, m_viewCache.get(itoken));
                        } else {
                            view = (CallTokenView) getTokenView(itoken, null);
                            m_viewCache.add(view);
                        }
                        m_layout.addView(view);
                    }
                }

                //remove extra views
                if (getTokenCount() < m_layout.getChildCount()) {
                    m_layout.removeViews(getTokenCount(), m_layout.getChildCount() - getTokenCount());
                }

            } else {
                m_layout.removeAllViews();
            }
            m_parent.notifyCallTemplateUpdate();
        }

        /**
         * Takes the leading token and cuts its text off, repeatedly. For example,
         * "[access],,123[pin]" gives [access] (8 chars), ",,", "123", and then [pin], whose length
         * equals the remainder, so the loop ends. An empty string or an unknown character stops
         * parsing, so "[access]x1" keeps only [access].
         */
        public void setCallTemplate(String callTemplate)
        {
            m_dialTokens = new ArrayList<DialItemToken>();

            String strCallTemplate = callTemplate;

            DialItemToken token = getNextDialItemToken(strCallTemplate);
            while (token != null) {
                if (token.type == DialItemType.DIALITEM_NONE || token.type == DialItemType.DIALITEM_INVALID) {
                    break; //illegal chars in template?
                }
                m_dialTokens.add(token);
                if (strCallTemplate.length() == token.value.length()) {
                    break; //end of calltemplate
                }
                // The token value holds exactly the characters consumed, so its length is the
                // amount to cut.
                strCallTemplate = strCallTemplate.substring(token.value.length(), strCallTemplate.length());

                token = getNextDialItemToken(strCallTemplate);
            }

            // Validation runs before the views are built; a fix it makes goes through
            // insertDialToken, which also updates the rows.
            validateAndFixCallTemplate();

            //now that we have everything, create views
            notifyUpdate();
        }

        /**
         * The first character fixes the token type, and the loop goes on only while each further
         * character is of that same kind. Field types end the loop after one step, with the whole
         * field name already appended. For example, "12,3" gives DIALABLE "12": at i=2 the comma
         * sets PAUSE, is not appended, and the loop condition fails. An empty input returns NONE
         * with "", and a bad first character returns INVALID with "".
         */
        private DialItemToken getNextDialItemToken(String strCallTemplate)
        {
            StringBuilder token = new StringBuilder();
            DialItemType tokentype = DialItemType.DIALITEM_NONE;
            DialItemType itemtype = DialItemType.DIALITEM_NONE;

            char c;

            for (int i = 0; i < strCallTemplate.length() && tokentype == itemtype  && itemtype != DialItemType.DIALITEM_INVALID &&
                        itemtype != DialItemType.DIALITEM_ACCESS && itemtype != DialItemType.DIALITEM_PIN && itemtype != DialItemType.DIALITEM_DEST; ++i) {
                c = strCallTemplate.charAt(i);

                switch(c) {
                    case '#':
                    case '*':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    case '0':
                        itemtype = DialItemType.DIALITEM_DIALABLE;
                        break;
                    case ',':
                        itemtype = DialItemType.DIALITEM_PAUSE;
                        break;
                    case '[':
                        // startsWith tests the whole remaining template, so a field is recognised
                        // only at its start; a '[' met later in a digit or comma run yields
                        // INVALID there, which simply ends that run.
                        if (strCallTemplate.startsWith("[access]")) {
                            itemtype = DialItemType.DIALITEM_ACCESS;
                            token.append("[access]");
                        } else if (strCallTemplate.startsWith("[pin]")) {
                            itemtype = DialItemType.DIALITEM_PIN;
                            token.append("[pin]");
                        } else if (strCallTemplate.startsWith("[dest]")) {
                            itemtype = DialItemType.DIALITEM_DEST;
                            token.append("[dest]");
                        } else {
                            itemtype = DialItemType.DIALITEM_INVALID;
                        }

                        break;
                    default:
                        itemtype = DialItemType.DIALITEM_INVALID;
                        break;
                }

                if (tokentype == DialItemType.DIALITEM_NONE) {
                    tokentype = itemtype; //first occurring character in script. from now on we should stick to this type and take only these chars in
                }

                // Field names were appended whole in the switch, so only single pause or digit
                // characters are appended here.
                if (tokentype == itemtype && (tokentype == DialItemType.DIALITEM_PAUSE || tokentype == DialItemType.DIALITEM_DIALABLE)) {
                    token.append(c); //digits or commas. leave other tokens intact
                }
            }

            return new DialItemToken(tokentype, token.toString());
        }

        /**
         * Inverse of setCallTemplate's parsing: the values joined in list order.
         */
        public String getCallTemplate()
        {
            StringBuilder sb = new StringBuilder();
            Iterator<DialItemToken> iTokens = m_dialTokens.iterator();
            while (iTokens.hasNext()) {
                sb.append(iTokens.next().value);
            }

            return sb.toString();
        }

        /**
         * Inserts after position. A pause or digit token first merges into a token of the same
         * type at position (appended) or at position+1 (prepended), so two runs of one type never
         * sit side by side. For example, with [access], ",", "12", inserting "3" after index 1
         * turns "12" into "312", while inserting "," there gives ",,".
         */
        public void insertDialToken(int position, DialItemToken itemtoken)
        {
            if (itemtoken.type == DialItemType.DIALITEM_PAUSE || itemtoken.type == DialItemType.DIALITEM_DIALABLE) {
                if (m_dialTokens.get(position).type == itemtoken.type) {
                    DialItemToken token = m_dialTokens.get(position);
                    token.value += itemtoken.value; //appending immediately
                } else if (position + 1 < m_dialTokens.size() && m_dialTokens.get(position + 1).type == itemtoken.type) {
                    m_dialTokens.get(position + 1).value = itemtoken.value + m_dialTokens.get(position + 1).value; //prepending
                } else {
                    m_dialTokens.add(position + 1, itemtoken);
                }
            } else {
                // Fields always become new entries; the dialog's filter keeps each field from
                // appearing twice.
                m_dialTokens.add(position + 1, itemtoken);
            }
            notifyUpdate();
        }

        /**
         * A pause or digit run longer than one character loses its last character. Otherwise the
         * token is removed, but only past index 1, so access and its pause stay. For example,
         * deleting [pin] from [access], ",", "12", [pin], "34" leaves "12" and "34" adjacent, and
         * they merge into "1234".
         */
        public void deleteDialToken(int position)
        {
            DialItemToken itemtoken = m_dialTokens.get(position);
            if ((itemtoken.type == DialItemType.DIALITEM_PAUSE || itemtoken.type == DialItemType.DIALITEM_DIALABLE) && itemtoken.value.length() > 1) {
                //truncate token length
                itemtoken.value = itemtoken.value.substring(0, itemtoken.value.length() - 1);
            } else {
                if (position > 1) {
                    m_dialTokens.remove(position); //shouldn't remove first element    //0 would be access, so we don't remove either of these ones
                    // The token that followed the removed one now sits at position; if it is a
                    // pause or digit run of the same type as the one before it, its value is
                    // appended there and the extra entry removed.
                    if (m_dialTokens.size() > position && position > 0) {
                        DialItemToken prevToken = m_dialTokens.get(position - 1);
                        itemtoken = m_dialTokens.get(position);   //check if this is the same as our token->combine
                        if ((itemtoken.type == DialItemType.DIALITEM_PAUSE || itemtoken.type == DialItemType.DIALITEM_DIALABLE) && itemtoken.type == prevToken.type) {
                            prevToken.value += itemtoken.value; //merge with previous item. i.e. append value of this one to previous item value
                            m_dialTokens.remove(position);
                        }
                    }
                }
            }
            notifyUpdate();
        }

        /**
         * With more than two tokens, index 1 must be a pause. If it isn't, a single comma is
         * inserted after index 0, a dialog reports it, and false is returned. For example,
         * [access], "123", [pin] becomes [access], ",", "123", [pin]: index 1 is not a pause, so
         * insertDialToken adds a new token there.
         */
        public boolean validateAndFixCallTemplate()
        {
            boolean bValid = true;

            if (m_dialTokens.size() > 2 && m_dialTokens.get(1).type != DialItemType.DIALITEM_PAUSE) {
                assert m_dialTokens.get(0).type == DialItemType.DIALITEM_ACCESS;

                insertDialToken(0, new DialItemToken(DialItemType.DIALITEM_PAUSE, ","));
                showValidationError(R.string.calltemplate_validate_pauseafteraccess);
                bValid = false;
            }

            return bValid;
        }

        /**
         * The dialog can't be cancelled, and its one button has an empty handler, so pressing it
         * only closes the dialog; the fix is already applied by then.
         */
        public void showValidationError(int resid)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            builder.setTitle(R.string.calltemplate_validatedlg_title);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.calltemplate_validatedlg_btnfix, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setMessage(resid);

            AlertDialog dlg = builder.create();
            dlg.show();
        }

        /**
         * Compares whole values exactly; used to leave fields that are already in the template out
         * of the insert menu.
         */
        public boolean containsTemplateField(String strTemplate)
        {
            Iterator<DialItemToken> iTokens = m_dialTokens.iterator();
            while (iTokens.hasNext()) {
                if (iTokens.next().value.compareTo(strTemplate) == 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The title reads "after" plus the current token's label. Pauses and digits are always
         * offered, but fields only while absent from the template. which indexes the filtered
         * list, so the callback looks the choice up in that same captured list.
         */
        public void showGetDialTokenDialog(final int position)
        {
            final DialItemToken currentToken = m_dialTokens.get(position);
            String dlgTitle = m_context.getResources().getString(R.string.calltemplate_after) + " " + currentToken.toString();

            int i = 0;
            final List<DialItemToken> tokens = new ArrayList<DialItemToken>();
            for (i = 0; i < m_dialogTokens.size(); ++i) {
                DialItemToken token = m_dialogTokens.get(i);
                if (token.type == DialItemType.DIALITEM_DIALABLE || token.type == DialItemType.DIALITEM_PAUSE || containsTemplateField(token.value) == false) {
                    tokens.add(token);
                }
            }

            String[] items = new String[tokens.size()];
            for (i = 0; i < tokens.size(); ++i) {
                items[i] = tokens.get(i).toString();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            builder.setTitle(dlgTitle);
            builder.setCancelable(true);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A copy is inserted, since merging into it must not change the dialog's entry.
                    DialItemToken token = tokens.get(which);
                    m_tokensAdapter.insertDialToken(position, new DialItemToken(token.type, token.value));
                }
            });
            builder.setNegativeButton(R.string.calltemplate_dlgbtncancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dlg = builder.create();
            dlg.show();
        }

        /**
         * A non-null convertView must be a CallTokenView; either way the row is bound to the token
         * at position.
         */
        public View getTokenView(int position, View convertView)
        {
            CallTokenView view;

            DialItemToken itemtoken = m_dialTokens.get(position);
            if (convertView != null) {
                view = (CallTokenView)convertView;
            } else {
                view = new CallTokenView(m_context);
            }

            view.setDialItem(position, itemtoken);

            return view;
        }

        public int getTokenCount() { return m_dialTokens.size(); }
    };

    /**
     * Header row: an EditText showing the template, and a button toggling expansion. m_bExpanded
     * here holds the expansion state, and the tokens adapter gets a copy of it through
     * notifyExpandUpdate.
     */
    public class CallTemplateRootView extends LinearLayout {

        private Button m_btnExpand;
        private EditText m_txtCallTemplate;
        private boolean m_bExpanded;

        private CallTemplateViewAdapter m_parent;

        public CallTemplateRootView(CallTemplateViewAdapter parent)
        {
            super(parent.getParentView().getContext());

            Context context = parent.getParentView().getContext();
            m_parent = parent;

            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.card_calltemplateroot, this);

            m_txtCallTemplate = (EditText)this.findViewById(R.id.dialscript_txtdescription);
            m_btnExpand = (Button)this.findViewById(R.id.dialscript_btnleft);

            m_bExpanded = false;
            // Only the drawable is updated: notifying here would reach the outer m_tokensAdapter,
            // which is still unset while this view is built in the outer constructor.
            updateExpandedDrawable();

            m_btnExpand.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    m_bExpanded = !m_bExpanded; //toggle

                    updateExpandedDrawable();
                    m_parent.notifyExpandUpdate(m_bExpanded);
                }
            });
        }

        public boolean isExpanded() { return m_bExpanded; }

        /**
         * Unlike the button click, this sets the state directly rather than toggling, then updates
         * the tokens list just the same.
         */
        public void setExpanded(boolean bExpanded)
        {
            m_bExpanded = bExpanded;
            updateExpandedDrawable();
            m_parent.notifyExpandUpdate(m_bExpanded);
        }

        /**
         * Display only: getCallTemplate reads the token list, not this text field.
         */
        public void setCallTemplate(String callTemplate)
        {
            m_txtCallTemplate.setText(callTemplate);
        }

        private void updateExpandedDrawable()
        {
            if (m_bExpanded) {
                m_btnExpand.setBackgroundResource(R.drawable.expander_ic_maximized);
            } else {
                m_btnExpand.setBackgroundResource(R.drawable.expander_ic_minimized);
            }
        }
    };

    private ViewGroup getTokensViewGroup() { return m_tokensview; }

    private CallTemplateRootView m_rootview;
    private LinearLayout m_tokensview;
    private CallTemplateTokensAdapter m_tokensAdapter;

    private Context m_context;
    private ViewGroup m_parent;

    /**
     * The order of these characters sets their order in the insert menu.
     */
    private final String m_strDialableChars = "#*1234567890";

    private final String m_strDialItemPrefix;
    private final String m_strDialItemAccess;
    private final String m_strDialItemPin;
    private final String m_strDialItemDest;
    private final String m_strDialItemPause;

    /**
     * Loads the label strings, adds the header and then the token list below it, and creates the
     * tokens adapter last, since its constructor reads both views. The editor starts collapsed
     * with no tokens.
     */
    public CallTemplateViewAdapter(LinearLayout parent)
    {
        m_context = parent.getContext();
        m_parent = parent;

        m_strDialItemPrefix = m_context.getResources().getString(R.string.calltemplate_dialtokenprefix);
        m_strDialItemAccess = m_context.getResources().getString(R.string.calltemplate_access);
        m_strDialItemPin = m_context.getResources().getString(R.string.calltemplate_pin);
        m_strDialItemDest = m_context.getResources().getString(R.string.calltemplate_destination);
        m_strDialItemPause = m_context.getResources().getString(R.string.calltemplate_pause);

        m_rootview = new CallTemplateRootView(this);
        m_parent.addView(m_rootview);

        ViewGroup.LayoutParams layoutattr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_tokensview = new LinearLayout(m_context);
        m_tokensview.setLayoutParams(layoutattr);
        m_tokensview.setOrientation(LinearLayout.VERTICAL);
        m_parent.addView(m_tokensview);

        m_tokensAdapter = new CallTemplateTokensAdapter(this);
    }

    public View getParentView() { return m_parent; }

    public boolean isExpanded() { return m_rootview.isExpanded(); }

    public void setExpanded(boolean bExpanded) { m_rootview.setExpanded(bExpanded); }

    /**
     * Returns the token list's serialization, so it reflects parsing and validation rather than
     * the raw string; setting "[access],,12x" reads back as "[access],,12".
     */
    public String getCallTemplate()
    {
        return (m_tokensAdapter != null) ? m_tokensAdapter.getCallTemplate() : "";
    }

    /**
     * The header first shows the raw string, then the adapter's update overwrites it with the
     * normalized template.
     */
    public void setCallTemplate(String callTemplate)
    {
        m_rootview.setCallTemplate(callTemplate);
        m_tokensAdapter.setCallTemplate(callTemplate);
    }

    /**
     * Called by the tokens adapter after each update, to keep the header text equal to the token
     * list.
     */
    private void notifyCallTemplateUpdate()
    {
        m_rootview.setCallTemplate(m_tokensAdapter.getCallTemplate());
    }

    private void notifyExpandUpdate(boolean bExpanded)
    {
        m_tokensAdapter.notifyExpandUpdate(bExpanded);
    }

};
