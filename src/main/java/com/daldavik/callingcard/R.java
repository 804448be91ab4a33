package com.daldavik.callingcard;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int dialbutton=0x7f050002;
        public static final int gray=0x7f050003;
        public static final int green=0x7f050001;
        public static final int lightgreen=0x7f050000;
        public static final int white=0x7f050004;
    }
    public static final class drawable {
        public static final int expander_ic_maximized=0x7f020000;
        public static final int expander_ic_minimized=0x7f020001;
        public static final int ic_delete=0x7f020002;
        public static final int ic_input_add=0x7f020003;
        public static final int icon=0x7f020004;
    }
    public static final class id {
        public static final int card=0x7f070000;
        public static final int cardview_default=0x7f07000b;
        public static final int cardview_line1=0x7f070009;
        public static final int cardview_line2=0x7f07000a;
        public static final int dial_btnabortcall=0x7f07000e;
        public static final int dial_expired=0x7f07000d;
        public static final int dial_phonenunmber=0x7f07000c;
        public static final int dialscript_btnleft=0x7f070002;
        public static final int dialscript_btnright=0x7f070008;
        public static final int dialscript_txtdescription=0x7f070001;
        public static final int dialview_line1=0x7f070010;
        public static final int dialview_line2=0x7f070011;
        public static final int dlg_text1=0x7f07000f;
        public static final int edit_cardPIN=0x7f070006;
        public static final int edit_cardlocalaccessnumber=0x7f070005;
        public static final int edit_cardname=0x7f070004;
        public static final int edit_cardreplaceplusswith=0x7f070003;
        public static final int main_btnnewcard=0x7f070012;
        public static final int main_btnsave=0x7f070013;
        public static final int text=0x7f070007;
    }
    public static final class layout {
        public static final int callingcard=0x7f030000;
        public static final int card_calltemplateroot=0x7f030001;
        public static final int card_destsetupview=0x7f030002;
        public static final int card_nameview=0x7f030003;
        public static final int card_separator=0x7f030004;
        public static final int card_templateentry=0x7f030005;
        public static final int cardview2=0x7f030006;
        public static final int dial=0x7f030007;
        public static final int dialog_simple=0x7f030008;
        public static final int dialview=0x7f030009;
        public static final int main=0x7f03000a;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int button_cancel=0x7f060038;
        public static final int button_delete=0x7f060037;
        public static final int button_save=0x7f060036;
        public static final int calltemplate_access=0x7f06002a;
        public static final int calltemplate_after=0x7f06002e;
        public static final int calltemplate_destination=0x7f06002c;
        public static final int calltemplate_dialtokenprefix=0x7f060029;
        public static final int calltemplate_dlgbtncancel=0x7f060032;
        public static final int calltemplate_pause=0x7f06002d;
        public static final int calltemplate_pin=0x7f06002b;
        public static final int calltemplate_validate_pauseafteraccess=0x7f060031;
        public static final int calltemplate_validatedlg_btnfix=0x7f060030;
        public static final int calltemplate_validatedlg_title=0x7f06002f;
        public static final int card_calltemplate=0x7f060028;
        public static final int card_destnumberprocessing=0x7f060033;
        public static final int card_localaccessnumber=0x7f060023;
        public static final int card_name=0x7f060022;
        public static final int card_pin=0x7f060024;
        public static final int card_pressmenutosave=0x7f060027;
        public static final int card_replacepluswith=0x7f060026;
        public static final int card_setupdescription=0x7f060025;
        public static final int context_menu_cleardefault=0x7f060021;
        public static final int context_menu_delete=0x7f06001e;
        public static final int context_menu_duplicate=0x7f06001f;
        public static final int context_menu_edit=0x7f06001d;
        public static final int context_menu_setdefault=0x7f060020;
        public static final int dial_btnabort=0x7f06003c;
        public static final int dial_onetouchdial=0x7f06003d;
        public static final int dial_txtcalling=0x7f060039;
        public static final int dial_txtphonenumber=0x7f06003a;
        public static final int dial_txtselectcard=0x7f06003b;
        public static final int dlg_action_closebtn=0x7f06000b;
        public static final int dlg_cardhelp_msg=0x7f060035;
        public static final int dlg_cardhelp_title=0x7f060034;
        public static final int dlg_dialtroubleshoot_msg=0x7f06003f;
        public static final int dlg_dialtroubleshoot_title=0x7f06003e;
        public static final int dlg_help_btn=0x7f06000a;
        public static final int dlg_howtomakeacall_btncall=0x7f06000d;
        public static final int dlg_howtomakeacall_msg=0x7f06000e;
        public static final int dlg_howtomakeacall_title=0x7f06000c;
        public static final int dlg_info_btn=0x7f060009;
        public static final int dlg_invalidcountrycode_btnclose=0x7f06005d;
        public static final int dlg_invalidcountrycode_msg=0x7f06005c;
        public static final int dlg_invalidcountrycode_msgreverted=0x7f06005e;
        public static final int dlg_invalidcountrycode_title=0x7f06005b;
        public static final int dlg_mainhelp_msg=0x7f060016;
        public static final int dlg_mainhelp_title=0x7f060015;
        public static final int dlg_timerbadvalue_msg=0x7f06005a;
        public static final int dlg_timerbadvalue_title=0x7f060059;
        public static final int dlg_troubleshoot_countrycode=0x7f060012;
        public static final int dlg_troubleshoot_msgbadapps=0x7f060013;
        public static final int dlg_troubleshoot_msgbadapps2=0x7f060014;
        public static final int dlg_troubleshoot_msgok=0x7f060010;
        public static final int dlg_troubleshoot_phonenum=0x7f060011;
        public static final int dlg_troubleshoot_title=0x7f06000f;
        public static final int eula_accept=0x7f060041;
        public static final int eula_refuse=0x7f060042;
        public static final int eula_title=0x7f060040;
        public static final int main_btnaddnew=0x7f060006;
        public static final int main_btnmakecall=0x7f060007;
        public static final int main_callingcards=0x7f060001;
        public static final int main_disabled=0x7f060003;
        public static final int main_enabled=0x7f060002;
        public static final int main_expired=0x7f060004;
        public static final int main_nocallingcards=0x7f060005;
        public static final int main_toastduplicate=0x7f060008;
        public static final int menu_cancel=0x7f060018;
        public static final int menu_delete=0x7f060019;
        public static final int menu_help=0x7f06001a;
        public static final int menu_save=0x7f060017;
        public static final int menu_settings=0x7f06001c;
        public static final int menu_troubleshoot=0x7f06001b;
        public static final int settings_countrycode=0x7f060055;
        public static final int settings_countrycode_dlgmsg=0x7f060057;
        public static final int settings_countrycode_dlgtitle=0x7f060056;
        public static final int settings_countrycode_summary=0x7f060058;
        public static final int settings_enabled_off=0x7f060046;
        public static final int settings_enabled_on=0x7f060045;
        public static final int settings_enabled_title=0x7f060044;
        public static final int settings_main_category=0x7f060043;
        public static final int settings_onetouchdial_off=0x7f060049;
        public static final int settings_onetouchdial_on=0x7f060048;
        public static final int settings_onetouchdial_title=0x7f060047;
        public static final int settings_timeout_category=0x7f06004d;
        public static final int settings_timeout_dlgmsg=0x7f060054;
        public static final int settings_timeout_dlgtitle=0x7f060053;
        public static final int settings_timeout_duration=0x7f060051;
        public static final int settings_timeout_duration_summary=0x7f060052;
        public static final int settings_timeout_off=0x7f060050;
        public static final int settings_timeout_on=0x7f06004f;
        public static final int settings_timeout_title=0x7f06004e;
        public static final int settings_updatecalllog_off=0x7f06004c;
        public static final int settings_updatecalllog_on=0x7f06004b;
        public static final int settings_updatecalllog_title=0x7f06004a;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
