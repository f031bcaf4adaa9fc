/*
 * Holds a flat set of public String constants used as event and screen identifiers. Each one is a
 * compile-time constant, so a class that reads it gets the literal copied into its own bytecode
 * and must be recompiled when a value here changes. Most values are the constant name in lower
 * case, e.g. LOGIN_BUTTON_QQ is "login_button_qq", but only the value travels, so code that
 * compares these strings must match the value, not the name.
 */
package com.dalterio.module.track;

/**
 * Declares only static fields, so callers refer to PageIds.NAME directly and never need an
 * instance.
 */
public class PageIds {

    /**
     * Login button keys come in threes: a base key, a _done key and a _reg_done key for the same
     * button, e.g. login_button_qq, login_button_qq_done and login_button_qq_reg_done; the base
     * key for the oneclick pair is LOGIN_BUTTON_ONECLICK, declared in the login group further
     * down.
     */
    public static final String LOGIN_BUTTON_QQ = "login_button_qq";
    public static final String LOGIN_BUTTON_WEIXIN = "login_button_weixin";
    public static final String LOGIN_BUTTON_ONECLICK_DONE = "login_button_oneclick_done";
    public static final String LOGIN_BUTTON_ONECLICK_REG_DONE = "login_button_oneclick_reg_done";
    public static final String LOGIN_BUTTON_QQ_DONE = "login_button_qq_done";
    public static final String LOGIN_BUTTON_QQ_REG_DONE = "login_button_qq_reg_done";
    public static final String LOGIN_BUTTON_WEIXIN_DONE = "login_button_weixin_done";
    public static final String LOGIN_BUTTON_WEIXIN_REG_DONE = "login_button_weixin_reg_done";
    /**
     * BALL_PHONE_* and BALL_VISITOR_* are parallel groups, each one _index key followed by a
     * button_yes and a button_no key, six strings in all.
     */
    public static final String BALL_PHONE_INDEX = "ball_phone_index";
    public static final String BALL_PHONE_BUTTON_YES = "ball_phone_button_yes";
    public static final String BALL_PHONE_BUTTON_NO = "ball_phone_button_no";
    public static final String BALL_VISITOR_INDEX = "ball_visitor_index";
    public static final String BALL_VISITOR_BUTTON_YES = "ball_visitor_button_yes";
    public static final String BALL_VISITOR_BUTTON_NO = "ball_visitor_button_no";
    /**
     * CHANGE_* has one _index key and two button keys, and the submit button also gets a _done
     * variant that is its own value with "_done" appended.
     */
    public static final String CHANGE_INDEX = "change_index";
    public static final String CHANGE_BUTTON_OTHER = "change_button_other";
    public static final String CHANGE_BUTTON_SUBMIT = "change_button_submit";
    public static final String CHANGE_BUTTON_SUBMIT_DONE = "change_button_submit_done";
    /**
     * REG_PHONE_* has an _index, three button keys and a submit _done key; the matching
     * REG_ACCOUNT_BUTTON_SUBMIT_DONE for the account group is declared further down, so search the
     * whole class before adding a key.
     */
    public static final String REG_PHONE_INDEX = "reg_phone_index";
    public static final String REG_PHONE_BUTTON_MSN = "reg_phone_button_msn";
    public static final String REG_PHONE_BUTTON_SUBMIT = "reg_phone_button_submit";
    public static final String REG_PHONE_BUTTON_ACCOUNT = "reg_phone_button_account";
    public static final String REG_PHONE_BUTTON_SUBMIT_DONE = "reg_phone_button_submit_done";
    public static final String REG_ACCOUNT_INDEX = "reg_account_index";
    public static final String REG_ACCOUNT_BUTTON_SUBMIT = "reg_account_button_submit";
    public static final String REG_ACCOUNT_BUTTON_PHONE = "reg_account_button_phone";
    /**
     * CREATE, like ENTER further down, has no group prefix; its value is the single word "create".
     */
    public static final String CREATE = "create";
    /**
     * The numeric suffix is part of the value too, e.g. QUIT_GAME_BUTTON2 is "quit_game_button2";
     * the group's QUIT_GAME_INDEX key is declared further down.
     */
    public static final String QUIT_GAME_BUTTON1 = "quit_game_button1";
    public static final String QUIT_GAME_BUTTON2 = "quit_game_button2";
    public static final String QUIT_GAME_BUTTON3 = "quit_game_button3";
    public static final String QUIT_GAME_BUTTON_QUIT = "quit_game_button_quit";
    public static final String QUIT_GAME_BUTTON_CONTINUE = "quit_game_button_continue";
    /**
     * NOBALL_* pairs one _index key with a close button and a set button.
     */
    public static final String NOBALL_INDEX = "noball_index";
    public static final String NOBALL_BUTTON_CLOSE = "noball_button_close";
    public static final String NOBALL_BUTTON_SET = "noball_button_set";
    /**
     * BALL_HIDE_* repeats the yes/no button layout of BALL_PHONE_* and BALL_VISITOR_* under its
     * own _index key.
     */
    public static final String BALL_INDEX = "ball_index";
    public static final String BALL_BUTTON = "ball_button";
    public static final String BALL_HIDE_INDEX = "ball_hide_index";
    public static final String BALL_HIDE_BUTTON_YES = "ball_hide_button_yes";
    public static final String BALL_HIDE_BUTTON_NO = "ball_hide_button_no";
    /**
     * BALL_REAL_* has an _index, three buttons and BALL_REAL_DONE, where "_done" follows the group
     * prefix directly rather than a button key.
     */
    public static final String BALL_REAL_INDEX = "ball_real_index";
    public static final String BALL_REAL_BUTTON_SUBMIT = "ball_real_button_submit";
    public static final String BALL_REAL_BUTTON_CLOSE = "ball_real_button_close";
    public static final String BALL_REAL_BUTTON_LOGOUT = "ball_real_button_logout";
    public static final String BALL_REAL_DONE = "ball_real_done";
    /**
     * ACCOUNT_BUTTON_* lists seven button keys next to ACCOUNT_INDEX; an eighth,
     * ACCOUNT_BUTTON_COI, is declared further down.
     */
    public static final String ACCOUNT_INDEX = "account_index";
    public static final String ACCOUNT_BUTTON_BANG = "account_button_bang";
    public static final String ACCOUNT_BUTTON_MARK = "account_button_mark";
    public static final String ACCOUNT_BUTTON_POINTS = "account_button_points";
    public static final String ACCOUNT_BUTTON_VIP = "account_button_vip";
    public static final String ACCOUNT_BUTTON_PROFILE = "account_button_profile";
    public static final String ACCOUNT_BUTTON_PASSWORD = "account_button_password";
    public static final String ACCOUNT_BUTTON_SAFE = "account_button_safe";
    public static final String REG_ACCOUNT_BUTTON_SUBMIT_DONE = "reg_account_button_submit_done";
    /**
     * FORGET_* gives each step its own _index key; FORGET_TYPE offers phone and mail buttons, and
     * the FORGET_PHONE_* and FORGET_MAIL_* steps mirror each other with an msn and a submit key,
     * while FORGET_SORRY_INDEX has no buttons.
     */
    public static final String FORGET_ACCOUNT_INDEX = "forget_account_index";
    public static final String FORGET_ACCOUNT_BUTTON_CONFIRM = "forget_account_button_confirm";
    public static final String FORGET_TYPE_INDEX = "forget_type_index";
    public static final String FORGET_TYPE_BUTTON_PHONE = "forget_type_button_phone";
    public static final String FORGET_TYPE_BUTTON_MAIL = "forget_type_button_mail";
    public static final String FORGET_PHONE_INDEX = "forget_phone_index";
    public static final String FORGET_PHONE_BUTTON_MSN = "forget_phone_button_msn";
    public static final String FORGET_PHONE_BUTTON_SUBMIT = "forget_phone_button_submit";
    public static final String FORGET_MAIL_INDEX = "forget_mail_index";
    public static final String FORGET_MAIL_BUTTON_MSN = "forget_mail_button_msn";
    public static final String FORGET_MAIL_BUTTON_SUBMIT = "forget_mail_button_submit";
    public static final String FORGET_CHANGE_INDEX = "forget_change_index";
    public static final String FORGET_CHANGE_BUTTON_SUBMIT = "forget_change_button_submit";
    public static final String FORGET_CHANGE_BUTTON_SUBMIT_DONE = "forget_change_button_submit_done";
    public static final String FORGET_SORRY_INDEX = "forget_sorry_index";
    /**
     * AUTOLOGIN_* has one _index key and a single button key, written without a button name after
     * it.
     */
    public static final String AUTOLOGIN_INDEX = "autologin_index";
    public static final String AUTOLOGIN_BUTTON = "autologin_button";
    /**
     * QUIT_BUTTON_QUIT1 and QUIT_BUTTON_CONTINUE1 differ from QUIT_GAME_BUTTON_QUIT and
     * QUIT_GAME_BUTTON_CONTINUE in prefix and trailing digit, so the values are different strings.
     */
    public static final String QUIT_IMG_INDEX = "quit_img_index";
    public static final String QUIT_BUTTON_IMG = "quit_button_img";
    public static final String QUIT_BUTTON_GIFT = "quit_button_gift";
    public static final String QUIT_BUTTON_BBS = "quit_button_bbs";
    public static final String QUIT_BUTTON_VIP = "quit_button_vip";
    public static final String QUIT_BUTTON_QUIT1 = "quit_button_quit1";
    public static final String QUIT_BUTTON_CONTINUE1 = "quit_button_continue1";
    public static final String QUIT_GAME_INDEX = "quit_game_index";
    public static final String ENTER = "enter";


    public static final String ACCOUNT_SAFE_OPENLOGIN_QQ_DONE = "account_safe_openlogin_qq_done";
    /**
     * These two values keep the mixed-case "removeDone", while every other value in the class is
     * lower case; String.equals is case-sensitive, so the exact casing must be reproduced wherever
     * the value is compared.
     */
    public static final String ACCOUNT_SAFE_OPENLOGIN_REMOVEDONE_WEIXIN_INDEX = "account_safe_openlogin_removeDone_weixin_index";
    public static final String ACCOUNT_SAFE_OPENLOGIN_REMOVEDONE_QQ_INDEX = "account_safe_openlogin_removeDone_qq_index";
    public static final String ACCOUNT_SAFE_EMAIL_DONE_INDEX = "account_safe_email_done_index";
    public static final String ACCOUNT_SAFE_PHONE_DONE_INDEX = "account_safe_phone_done_index";

    /**
     * ACCOUNT_REAL_* is the smallest full group: one _index, one button and one _done key.
     */
    public static final String ACCOUNT_REAL_INDEX = "account_real_index";
    public static final String ACCOUNT_REAL_BUTTON = "account_real_button";
    public static final String ACCOUNT_REAL_DONE = "account_real_done";

    /**
     * The button and _done keys here drop "bang" from the prefix and move it into the button name,
     * e.g. ACCOUNT_PHONE_BUTTON_BANG is "account_phone_button_bang" and ACCOUNT_PHONE_DONE is
     * "account_phone_done".
     */
    public static final String ACCOUNT_BANG_PHONE_INDEX = "account_bang_phone_index";
    public static final String ACCOUNT_PHONE_BUTTON_BANG = "account_phone_button_bang";
    public static final String ACCOUNT_PHONE_DONE = "account_phone_done";
    public static final String ACCOUNT_BANG_REG_INDEX = "account_bang_reg_index";
    public static final String ACCOUNT_REG_BUTTON_BANG = "account_reg_button_bang";
    public static final String ACCOUNT_REG_DONE = "account_reg_done";

    /**
     * The second phone group adds "2" to its _index key, a button that points to reg, old and new
     * _index keys, and a _done_index key ending in "_done_index".
     */
    public static final String ACCOUNT_BANG_PHONE2_INDEX = "account_bang_phone2_index";
    public static final String ACCOUNT_PHONE_BUTTON_REG = "account_phone_button_reg";
    public static final String ACCOUNT_BANG_OLDPHONE_INDEX = "account_bang_oldphone_index";
    public static final String ACCOUNT_BANG_NEWPHONE_INDEX = "account_bang_newphone_index";
    public static final String ACCOUNT_BANG_PHONE_DONE_INDEX = "account_bang_phone_done_index";

    /**
     * Mirrors the second phone group with reg and phone swapped, e.g. ACCOUNT_REG_BUTTON_PHONE
     * against ACCOUNT_PHONE_BUTTON_REG.
     */
    public static final String ACCOUNT_BANG_REG2_INDEX = "account_bang_reg2_index";
    public static final String ACCOUNT_REG_BUTTON_PHONE = "account_reg_button_phone";
    public static final String ACCOUNT_BANG_OLDREG_INDEX = "account_bang_oldreg_index";
    public static final String ACCOUNT_BANG_NEWREG_INDEX = "account_bang_newreg_index";
    public static final String ACCOUNT_BANG_REG_DONE_INDEX = "account_bang_reg_done_index";

    /**
     * Standalone _index keys with no button or _done keys of their own.
     */
    public static final String GIFT_INDEX = "gift_index";
    public static final String BBS_INDEX = "bbs_index";

    public static final String ACCOUNT_BUTTON_COI = "account_button_coi";

    /**
     * _done keys for three profile fields; the field ending in "home" here is reached through
     * ACCOUNT_PROFILE_BUTTON_AREA below, so the button name and the _done name differ.
     */
    public static final String ACCOUNT_SEX_DONE = "account_sex_done";
    public static final String ACCOUNT_BIRTHDAY_DONE = "account_birthday_done";
    public static final String ACCOUNT_HOME_DONE = "account_home_done";

    /**
     * ACCOUNT_PROFILE_* has an _index and five buttons; avatar and name each get their own _index
     * and _done key, and name also has a save button.
     */
    public static final String ACCOUNT_PROFILE_INDEX = "account_profile_index";
    public static final String ACCOUNT_PROFILE_BUTTON_AVATAR = "account_profile_button_avatar";
    public static final String ACCOUNT_PROFILE_BUTTON_NAME = "account_profile_button_name";
    public static final String ACCOUNT_PROFILE_BUTTON_SEX = "account_profile_button_sex";
    public static final String ACCOUNT_PROFILE_BUTTON_BIRTHDAY = "account_profile_button_birthday";
    public static final String ACCOUNT_PROFILE_BUTTON_AREA = "account_profile_button_area";
    public static final String ACCOUNT_AVATAR_INDEX = "account_avatar_index";
    public static final String ACCOUNT_AVATAR_DONE = "account_avatar_done";
    public static final String ACCOUNT_NAME_INDEX = "account_name_index";
    public static final String ACCOUNT_NAME_BUTTON_SAVE = "account_name_button_save";
    public static final String ACCOUNT_NAME_DONE = "account_name_done";

    /**
     * The password keys span two screens: account_pw_index with a next button, then
     * account_pw_change_index with a save button, then account_pw_done.
     */
    public static final String ACCOUNT_PW_INDEX = "account_pw_index";
    public static final String ACCOUNT_PW_BUTTON_NEXT = "account_pw_button_next";
    public static final String ACCOUNT_PW_CHANGE_INDEX = "account_pw_change_index";
    public static final String ACCOUNT_PW_BUTTON_SAVE = "account_pw_button_save";
    public static final String ACCOUNT_PW_DONE = "account_pw_done";

    /**
     * ACCOUNT_SAFE_* has an _index, three buttons and an openlogin _index; its weixin _done key is
     * here, while the qq _done key is in the ACCOUNT_SAFE_OPENLOGIN group declared earlier.
     */
    public static final String ACCOUNT_SAFE_INDEX = "account_safe_index";
    public static final String ACCOUNT_SAFE_BUTTON_PHONE = "account_safe_button_phone";
    public static final String ACCOUNT_SAFE_BUTTON_MAIL = "account_safe_button_mail";
    public static final String ACCOUNT_SAFE_BUTTON_REAL = "account_safe_button_real";
    public static final String ACCOUNT_SAFE_OPENLOGIN_INDEX = "account_safe_openlogin_index";
    public static final String ACCOUNT_SAFE_OPENLOGIN_WEIXIN_DONE = "account_safe_openlogin_weixin_done";
    public static final String UP_LEVEL = "up_level";

    /**
     * MORE_SET_LOGINOUT_BUTTON puts "button" last, unlike the _button_ middle segment used
     * elsewhere, so its value is "more_set_loginout_button".
     */
    public static final String KEFU_INDEX = "kefu_index";
    public static final String NEWS_INDEX = "news_index";
    public static final String MORE_INDEX = "more_index";
    public static final String MORE_SET_INDEX = "more_set_index";
    public static final String MORE_SET_LOGINOUT_BUTTON = "more_set_loginout_button";

    public static final String GUESS_INDEX = "guess_index";
    public static final String ID_INDEX = "id_index";
    public static final String SETTING_INDEX = "setting_index";
    /**
     * EXT_01_DISPLAY and EXT_02_DISPLAY are the only keys ending in "_display"; the two-digit
     * numbers are part of the values.
     */
    public static final String EXT_01_DISPLAY = "ext_01_display";
    public static final String EXT_02_DISPLAY = "ext_02_display";
    public static final String CLOSE_BUTTON_INDEX = "close_button_index";
    public static final String NETERROR_INDEX = "neterror_index";


    /**
     * Lifecycle keys are bare verbs, and init and login also get a _success variant, e.g. "init"
     * and "init_success".
     */
    public static final String UPDATE = "update";
    public static final String INIT = "init";
    public static final String INIT_SUCCESS = "init_success";
    public static final String LOGIN = "login";
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String PAY = "pay";
    public static final String LOGOUT = "logout";

    /**
     * LOGIN_SHOW_* and REG_SHOW_* put "show" after the group word and the variant last, e.g.
     * "reg_show_phone".
     */
    public static final String LOGIN_SHOW_HOME = "login_show_home";
    public static final String LOGIN_SHOW_SWITCH = "login_show_switch";
    public static final String LOGIN_SHOW = "login_show";
    public static final String REG_SHOW_PHONE = "reg_show_phone";
    public static final String REG_SHOW_NAME = "reg_show_name";

    /**
     * ERROR_* constants share the "error_" prefix; read these through the constants rather than
     * retyping the literals, since a value need not equal the lowercased name.
     */
    public static final String ERROR_INIT = "error_init";
    public static final String ERROR_LOGIN = "error_loin";
    public static final String ERROR_SWITCH = "error_switch";
    public static final String ERROR_PAY = "error_pay";


    /**
     * The main login screen has one _index key, five button keys and a _done variant of the submit
     * button.
     */
    public static final String LOGIN_INDEX = "login_index";
    public static final String LOGIN_BUTTON_SUBMIT = "login_button_submit";
    public static final String LOGIN_BUTTON_ONECLICK = "login_button_oneclick";
    public static final String LOGIN_BUTTON_FORGET = "login_button_forget";
    public static final String LOGIN_BUTTON_REG = "login_button_reg";
    public static final String LOGIN_BUTTON_NEWS = "login_button_news";
    public static final String LOGIN_BUTTON_SUBMIT_DONE = "login_button_submit_done";

}
