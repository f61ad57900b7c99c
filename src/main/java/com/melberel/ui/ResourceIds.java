/*
 * Holds the names of Android resources as string constants, grouped into nested classes by
 * resource type: animations, colors, drawables, styles, layouts, view ids and strings. Nothing
 * here resolves a resource. Callers such as BaseActivity pass a constant to the ResourceUtil
 * lookup that matches its group, for example getDrawableId for a DrawableIds value or getViewId,
 * which asks for type "id", for a ViewIds value. The group a constant sits in therefore decides
 * which resource type is searched. Every value carries the "ig_" prefix and must equal the name of
 * a resource packaged with the app, since nothing here checks that such a resource exists.
 */
package com.melberel.ui;

/**
 * 资源id
 */
public class ResourceIds {

    /**
     * Names passed to getAnimId by screens built on BaseActivity, which looks them up as anim
     * resources.
     */
    public static final class AnimIds {
        public static final String webFakeProgress = "ig_anim_web_fake_progress";
        public static final String webRealProgress = "ig_anim_web_real_progress";
    }

    /**
     * Color resource names, resolved through getColorId. The hex digits in each constant name
     * repeat the tail of its value, so renaming the underlying resource means changing both the
     * constant and its value.
     */
    public static final class ColorIds {
        public static final String blue3ea4fd = "ig_blue_3ea4fd";
        public static final String blue859dd9 = "ig_blue_859dd9";
    }

    /**
     * Drawable resource names. BaseActivity resolves the first two once in initResources and uses
     * them as the enabled and disabled backgrounds in setViewBackground, so changing either value
     * changes every view that method styles.
     */
    public static final class DrawableIds {
        public static final String selectorLongRoundBtnEffects = "ig_selector_long_round_btn_effects";
        public static final String shapeLongRoundBtnForbidden = "ig_shape_long_round_btn_forbidden";

        public static final String titleClose = "ig_title_close";

        /**
         * The two names below are separate resources and each is looked up on its own, so both
         * must exist under exactly these values.
         */
        public static final String showPswIv = "ig_show_psw_iv";
        public static final String hidePswIv = "ig_hide_psw_iv";

        public static final String uaChecked = "ig_ua_checked";
        public static final String uaUncheck = "ig_ua_uncheck";
    }

    /**
     * Style names, resolved through getStyleId. StyleIds.dialog ("ig_style_dialog") and
     * LayoutIds.dialog ("ig_dialog") are different values, so a style and a layout with similar
     * names can sit side by side.
     */
    public static final class StyleIds {
        public static final String dialog = "ig_style_dialog";
        public static final String loading = "ig_style_loading";
    }

    /**
     * Layout resource names, passed to getLayoutId or inflateLayout. BaseFragmentActivity
     * subclasses return one of these from getLayoutResName, and AccountListAdapter inflates
     * accountListItem for each row.
     */
    public static final class LayoutIds {
        /**
         * This value is the same as ViewIds.titleBar. That works because layout and id resources
         * live in separate namespaces, and the lookup method used picks which one is found.
         */
        public static final String titleBar = "ig_title_bar";
        public static final String fragmentAccountLogin = "ig_fragment_account_login";
        public static final String fragmentAccountRegister = "ig_fragment_account_register";
        public static final String activityProcessLogin = "ig_activity_process_login";
        public static final String activityFindPsw = "ig_activity_find_psw";
        public static final String fragmentFindPsw = "ig_fragment_find_psw";
        public static final String fragmentCustomService = "ig_fragment_custom_service";
        public static final String activityBindEmail = "ig_activity_bind_email";
        public static final String activityUpdate = "ig_activity_update";
        public static final String activityNotice = "ig_activity_notice";
        public static final String activityUserCenter = "ig_activity_user_center";
        public static final String dialog = "ig_dialog";
        public static final String loading = "ig_loading";
        public static final String inputErrorAlert = "ig_input_error_alert";
        public static final String accountList = "ig_account_list";
        public static final String accountListItem = "ig_account_list_item";
        public static final String fragmentCommonWebview = "ig_fragment_common_webview";
        public static final String fragmentCommonWebWithTitleBar = "ig_fragment_common_webviig_with_title_bar";
        public static final String activityCommonWeb = "ig_activity_common_web";
        public static final String activityLogin = "ig_activity_login";
        public static final String fragmentMainLogin = "ig_fragment_main_login";
    }

    /**
     * View id names, resolved with type "id" by getViewId or found directly through
     * findViewByName. Each must match an android:id declared in one of the layouts above.
     * CommonWebActivity uses container as its fragment host, and AccountListAdapter looks up
     * accountListTv and accountListDeleteIv inside each row.
     */
    public static final class ViewIds {

        public static final String closeBtn = "ig_close_btn";
        public static final String backBtn = "ig_back_btn";
        public static final String toLoginBtn = "ig_to_login_btn";

        public static final String webView = "ig_web_view";
        public static final String container = "ig_container";
        public static final String progressBar = "ig_progress_bar";

        public static final String accountTv = "ig_account_tv";
        public static final String accountEt = "ig_account_et";
        public static final String deleteAccountBtn = "ig_delete_account_btn";
        public static final String accountLogo = "ig_account_logo";
        public static final String accountListIv = "ig_account_list_iv";
        public static final String pswEt = "ig_psw_et";
        public static final String submitBtn = "ig_submit_btn";
        public static final String dialogTitle = "ig_dialog_title";

        public static final String accountBar = "ig_account_bar";
        public static final String pswBar = "ig_psw_bar";
        public static final String deletePswBtn = "ig_delete_psw_btn";
        public static final String showPswCb = "ig_show_psw_cb";
        public static final String forgetPswBtn = "ig_forget_psw_btn";
        /**
         * This value is shared with StringIds.findPswTip. As an id it names a view and as a string
         * it names text; the type asked for at lookup keeps the two apart.
         */
        public static final String findPswTip = "ig_find_psw_tip";
        public static final String uaCb = "ig_ua_cb";
        public static final String uaTv = "ig_ua_tv";
        public static final String guestLoginBtn = "ig_guest_login_btn";
        public static final String otherLoginBtn = "ig_other_login_btn";
        public static final String toRegisterBtn = "ig_to_register_btn";

        //alert
        public static final String dialogMessage = "ig_dialog_message";
        public static final String dialogLeftBtn = "ig_dialog_left_btn";
        public static final String dialogRightBtn = "ig_dialog_right_btn";

        //account list
        public static final String accountListLv = "ig_account_list_lv";
        public static final String accountListTv = "ig_account_list_tv";
        public static final String accountListDeleteIv = "ig_account_list_delete_iv";

        //TitleBar
        public static final String titleBar = "ig_title_bar";
        public static final String titleBarLeftIv = "ig_title_bar_left_iv";
        public static final String titleBarCenterTv = "ig_title_bar_center_tv";
        public static final String titleBarRightIv = "ig_title_bar_right_iv";

        public static final String emailCustomServiceBtn = "ig_email_custom_service_btn";
        public static final String emailCs = "ig_email_cs";
        public static final String emailCopyBtn = "ig_email_copy_btn";
        public static final String inputErrorTv = "ig_input_error_tv";

        public static final String facebookCustomServiceBtn = "ig_facebook_custom_service_btn";
        public static final String facebookCs = "ig_facebook_cs";
        public static final String facebookCopyBtn = "ig_facebook_copy_btn";

        public static final String emailEt = "ig_email_et";

        public static final String facebookLoginBtn = "ig_facebook_login_btn";

        public static final String loadingProgressBar = "ig_loading_progress_bar";
        public static final String loadingTipTv = "ig_loading_tip_tv";
        public static final String tipTv = "ig_tip_tv";
        public static final String updateTv = "ig_update_tv";
    }

    /**
     * String resource names. Some screens pass the raw value instead of the constant, for example
     * getString("ig_sure") in BaseActivity and "ig_input_error_email_empty" in BindEmailActivity.
     * Changing a value here therefore does not change those calls, so search for the literal as
     * well.
     */
    public static final class StringIds {
        public static final String errorUnknown = "ig_string_error_unknown";
        public static final String errorJsonParse = "ig_string_error_json_parse";
        public static final String errorReceiveNullData = "ig_string_error_receive_null_data";
        public static final String errorNetworkDisconnected = "ig_string_error_network_disconnected";
        public static final String errorRequestFail = "ig_string_error_request_fail";
        public static final String errorRequestParam = "ig_string_error_request_param";
        public static final String errorOrdernumRepeat = "ig_string_error_ordernum_repeat";

        public static final String tipNoSimCard = "ig_tip_no_sim_card";

        public static final String jumpToGooglePlayFail = "ig_jump_2_google_play_fail";
        public static final String errorNotInit = "ig_error_not_init";
        public static final String errorNotLogin = "ig_error_not_login";
        public static final String errorParamWrong = "ig_error_param_wrong";
        public static final String goOnPay = "ig_go_on_pay";
        public static final String cancelPay = "ig_cancel_pay";
        public static final String tipExitPay = "ig_tip_exit_pay";
        public static final String userAgreement = "ig_user_agreement";
        public static final String userAgreementTitle =  "ig_user_agreement_title";
        public static final String userAgreementTip = "ig_user_agreement_tip";

        public static final String cancelSelectImage = "ig_cancel_select_image";
        public static final String selectImage = "ig_select_image";

        public static final String copySuccess = "ig_copy_success";


        public static final String serverIdNull = "ig_server_id_null";
        /**
         * Looked up by its literal value "ig_sure" for the single button of BaseActivity's sure
         * and message dialogs and for the positive button of its confirm dialog.
         */
        public static final String sure = "ig_sure";
        /**
         * Looked up by its literal value "ig_cancel" for the negative button of the two-listener
         * showConfirmDialog.
         */
        public static final String cancel = "ig_cancel";
        public static final String downloadByMobileNetwork = "ig_download_by_mobile_network";
        public static final String getPayListError = "ig_get_pay_list_error";
        public static final String sdcardUnavailable = "ig_sdcard_unavailable";
        public static final String errorLoginCancel = "ig_error_login_cancel";
        public static final String errorLoginFail = "ig_error_login_fail";

        public static final String errorGooglePayInitFail = "ig_error_google_pay_init_fail";
        public static final String errorGooglePayError = "ig_error_google_pay_error";
        public static final String errorGooglePayQueryFail = "ig_error_google_pay_query_fail";
        public static final String errorGooglePayConsumeFail = "ig_error_google_pay_consume_fail";
        public static final String errorGooglePayPurchaseFail = "ig_error_google_pay_purchase_fail";
        public static final String errorGooglePayItemAlreadyOwned = "ig_error_google_pay_item_already_owned";
        public static final String errorGooglePayValidateFail = "ig_error_google_pay_validate_fail";
        public static final String errorGoogleProductListInvalid = "ig_error_google_product_list_invalid";

        public static final String findPswTip = "ig_find_psw_tip";
        public static final String findPswTip2 = "ig_find_psw_tip2";

        public static final String usernameFb = "ig_username_fb";
        public static final String usernameGuest = "ig_username_guest";
        public static final String processingLogin = "ig_processing_login";
        public static final String processLoginTip = "ig_process_login_tip";
        public static final String findPswSuccess = "ig_find_psw_success";
        public static final String processingLoginTip2 = "ig_processing_login_tip_2";
        /**
         * BindEmailActivity shows this as a toast after a successful bind, referring to it by its
         * literal value.
         */
        public static final String bindEmailSuccess = "ig_bind_email_success";

        public static final String close = "ig_close";
        public static final String retry = "ig_retry";
        public static final String exitTip = "ig_exit_tip";

        public static final String inputErrorAccountEmpty = "ig_input_error_account_empty";
        public static final String inputErrorPasswordEmpty = "ig_input_error_password_empty";
        public static final String inputErrorAccountLengthWrong = "ig_input_error_account_length_wrong";
        public static final String inputErrorPasswordLengthWrong = "ig_input_error_password_length_wrong";
        public static final String inputErrorPasswordFormatWrong = "ig_input_error_password_format_wrong";
        public static final String inputErrorAccountFormatTip = "ig_input_error_account_format_tip";
        public static final String inputErrorAccountForbiddenCharacters = "ig_input_error_account_forbidden_characters";
        public static final String imageFormatUnsupported = "ig_image_format_unsupported";
        public static final String getImageFailed = "ig_get_image_failed";
        public static final String compressing = "ig_compressing";
        public static final String errorUserAgreementTip = "ig_error_user_agreement_tip";
        /**
         * BindEmailActivity's validateEmail shows this tip for empty input and the next one for
         * input that fails ValidateUtil.isEmail, both by literal value.
         */
        public static final String inputErrorEmailEmpty = "ig_input_error_email_empty";
        public static final String inputErrorEmailFormatWrong = "ig_input_error_email_format_wrong";


        public static final String deleteAccountTip = "ig_delete_account_tip";


        public static final String tips = "ig_tips";
    }

}
