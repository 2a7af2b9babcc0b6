/*
 * Central navigation factory. Each method builds an explicit Intent for one screen, or a Fragment
 * with arguments, and fills in the extras that screen reads. The nested Params classes hold the
 * key names that sender and receiver share. Every Intent is created on GApp.sInstance rather than
 * on a caller's context. Many overloads are final wrappers around a non-final base method, so a
 * subclass that overrides the base method changes every wrapper too. createUpdateAccountFragment
 * is the hook for swapping the fragment type, and the class keeps no state of its own.
 */
package com.evsanor.pressreader.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evsanor.pressreader.android.core.GetIssuesResponse;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.ServiceManager;
import com.evsanor.pressreader.android.core.catalog.Newspaper;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.core.resources.ResourceUrl;
import com.evsanor.pressreader.android.registration.RegistrationViewAnalyser;
import com.evsanor.pressreader.android.registration.SubscriptionPlan;
import com.evsanor.pressreader.android.smartflow.ArticleHtmlController;
import com.evsanor.pressreader.android.view.DrawerLayoutEx;
import com.evsanor.pressreader.android.view.RegistrationFragment;

import java.util.ArrayList;

public class PageController {

    public static final String PARAM_RELOAD_CATALOG = "reloadCatalog";
    /**
     * Key under which getAuthorization stores its toLocalStore flag.
     */
    public static final String PARAM_TO_LOCAL_STORE = "toLocalStore";

    public Intent getArticleView(String articleId) {
        // The extra key is a literal string here rather than a Params constant, so the receiving
        // screen must read the same literal.
        return new Intent(GApp.sInstance, ArticleView.class).putExtra("com.evsanor.pressreader.android.ArticleId", articleId);
    }

    public Intent getLocalStore() {
        // setFlags replaces any earlier flags. CLEAR_TOP brings an existing LocalStore in the task
        // forward and finishes the activities above it, instead of stacking a second copy.
        return new Intent(GApp.sInstance, LocalStore.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public Intent getSettings() {
        return new Intent(GApp.sInstance, Settings.class);
    }

    public Intent getMain() {
        return new Intent(GApp.sInstance, Main.class);
    }

    public Intent getAccounts() {
        return new Intent(GApp.sInstance, Accounts.class);
    }

    /**
     * Both values are resource ids. WebViewer loads the resource only when the Intent has neither
     * a URL nor content, and it reads the title id separately.
     */
    public Intent getWebViewer(int resourceId, int titleId) {
        Intent it = new Intent(GApp.sInstance, WebViewer.class);
        it.putExtra(WebViewer.EXTRA_RESOURCE_ID, resourceId);
        it.putExtra(WebViewer.EXTRA_TITLE_ID, titleId);
        return it;
    }

    public Intent getAuthorization(boolean toLocalStore) {
        return getAuthorization(toLocalStore, null);
    }

    /**
     * Base of the four getAuthorization overloads; the others pass false and/or null into it, so
     * overriding this one method changes them all.
     */
    public Intent getAuthorization(boolean toLocalStore, GetIssuesResponse getIssuesResponse) {
        Intent it = new Intent(GApp.sInstance, Authorization.class);
        it.putExtra(PARAM_TO_LOCAL_STORE, toLocalStore);
        it.putExtra(RegistrationParams.EXTRA_GET_ISSUES_RESULT, getIssuesResponse);
        return it;
    }

    public final Intent getAuthorization(GetIssuesResponse getIssuesResponse) {
        return getAuthorization(false, getIssuesResponse);
    }

    public final Intent getAuthorization() {
        return getAuthorization(false, null);
    }

    /**
     * NEW_TASK together with CLEAR_TOP lets this start from a non-Activity context and brings an
     * existing MyLibrary to the top, finishing any activities above it.
     */
    public Intent getMyLibrary() {
        return new Intent(GApp.sInstance, MyLibrary.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
    }

    public Intent getMyLibrary(NewspaperFilter.Mode mode) {
        // The mode is ignored.
        return getMyLibrary();
    }

    /**
     * Base for the final getNewOrder overloads, which add extras to whatever this returns.
     */
    public Intent getNewOrder() {
        return new Intent(GApp.sInstance, NewOrder.class);
    }

    public final Intent getNewOrder(String cid) {
        return getNewOrder().putExtra(NewOrderParams.EXTRA_CID, cid);
    }

    /**
     * Copies the cid, title and favorite state out of newspaper, which must be non-null. The
     * values are fixed when this is called.
     */
    public final Intent getNewOrder(Newspaper newspaper, String serviceName) {
        return getNewOrder()
                .putExtra(NewOrderParams.EXTRA_CID, newspaper.getCid())
                .putExtra(NewOrderParams.EXTRA_SERVICE_NAME, serviceName)
                .putExtra(NewOrderParams.EXTRA_TITLE, newspaper.getTitle())
                .putExtra(NewOrderParams.EXTRA_FAVORITES, newspaper.isFavorite());
    }

    public Intent getNewspaperView() {
        return new Intent(GApp.sInstance, NewspaperView.class);
    }

    public final Intent getNewspaperView(String previousActivityString) {
        return getNewspaperView().putExtra(NewspaperViewParams.PREVIOUS_ACTIVITY_MARKER, previousActivityString);
    }

    /**
     * All five values are stored as given; backToPageView travels as a boolean under
     * EXTRA_ISSUE_BACK_PAGEVIEW.
     */
    public Intent getRadio(String title, String cid, String date, String service, boolean backToPageView) {
        Intent it = new Intent(GApp.sInstance, Radio.class);
        it.putExtra(RadioParams.EXTRA_ISSUE_TITLE, title);
        it.putExtra(RadioParams.EXTRA_ISSUE_CID, cid);
        it.putExtra(RadioParams.EXTRA_ISSUE_DATE, date);
        it.putExtra(RadioParams.EXTRA_ISSUE_SERVICE, service);
        it.putExtra(RadioParams.EXTRA_ISSUE_BACK_PAGEVIEW, backToPageView);
        return it;
    }

    /**
     * Alias of getRegistration; returns the same CreateAccount Intent with no extras.
     */
    public Intent getRegistrationActivity() {
        return getRegistration();
    }

    public Intent getRegistration() {
        return new Intent(GApp.sInstance, CreateAccount.class);
    }

    public Intent getIntermediateRegistration(GetIssuesResponse getIssuesResponse) {
        // Same as getRegistration(GetIssuesResponse) plus EXTRA_RETURN_TO_PAYMENT set to true,
        // which is the only difference between the two Intents.
        return new Intent(GApp.sInstance, CreateAccount.class).putExtra(RegistrationParams.EXTRA_RETURN_TO_PAYMENT, true).putExtra(RegistrationParams.EXTRA_GET_ISSUES_RESULT, getIssuesResponse);
    }

    public Intent getRegistration(GetIssuesResponse getIssuesResponse) {
        return new Intent(GApp.sInstance, CreateAccount.class).putExtra(RegistrationParams.EXTRA_GET_ISSUES_RESULT, getIssuesResponse);
    }

    public Intent getPaymentOptions(GetIssuesResponse getIssuesResponse) {
        return new Intent(GApp.sInstance, PaymentOptions.class).putExtra(RegistrationParams.EXTRA_GET_ISSUES_RESULT, getIssuesResponse);
    }

    public Intent getSubscriptionPlans() {
        return new Intent(GApp.sInstance, SubscriptionPlans.class);
    }

    /**
     * The plans go in as a parcelable array list, so SubscriptionPlan must implement Parcelable
     * for this call to compile.
     */
    public Intent getSubscriptionPlans(ArrayList<SubscriptionPlan> subscriptionPlansList, String selectedSubscriptionID) {
        return new Intent(GApp.sInstance, SubscriptionPlans.class)
                .putExtra(SubscriptionListParams.EXTRA_SELECTED_SUBSCRIPTION, selectedSubscriptionID)
                .putParcelableArrayListExtra(SubscriptionListParams.EXTRA_SUBSCRIPTION_LIST, subscriptionPlansList);
    }

    public Intent getBillingInfo() {
        return new Intent(GApp.sInstance, BillingInfo.class);
    }

    public Intent getBillingInfo(RegistrationViewAnalyser.BillingInfoUiData billingInfoData) {
        return new Intent(GApp.sInstance, BillingInfo.class).putExtra(PaymentConfirmationParams.EXTRA_BILLING_INFO, billingInfoData);
    }

    /**
     * WebViewer checks EXTRA_URL before EXTRA_WEB_CONTENT, so this content is shown because no URL
     * is set on this Intent.
     */
    public Intent getContentWebViewer(String content) {
        Intent it = new Intent(GApp.sInstance, WebViewer.class);
        it.putExtra(WebViewer.EXTRA_WEB_CONTENT, content);
        return it;
    }

    public Intent getWebViewer(String url) {
        Intent it = new Intent(GApp.sInstance, WebViewer.class);
        it.putExtra(WebViewer.EXTRA_URL, url);
        return it;
    }

    public Intent getNewsfeed(ArticleHtmlController.Mode mode) {
        // The mode is sent by enum name; for example, Mode.Profile arrives as the string
        // "Profile", so renaming a constant changes what the receiver gets. addFlags keeps
        // existing flags and adds CLEAR_TOP.
        return new Intent(GApp.sInstance, Newsfeed.class).putExtra(NewsfeedParams.EXTRA_MODE, mode.name()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public Intent getHelpCenter(String category) {
        // Builds the help centre URL for the category and opens it through the plain URL viewer.
        return getWebViewer(ResourceUrl.HELP_CENTER.getHelpCenterUrl(category));
    }

    /**
     * Subscription-purchase form: it stores the plan. The issue overload below stores the four
     * selected-issue keys instead, and both store the service and billing info under the same
     * keys.
     */
    public Intent getPaymentConfirmation(SubscriptionPlan plan,
                                         RegistrationViewAnalyser.BillingInfoUiData billingInfoData,
                                         Service selectedService) {
        return new Intent(GApp.sInstance, PaymentConfirmation.class)
                .putExtra(PaymentConfirmationParams.EXTRA_SELECTED_SUBSCRIPTION, plan)
                .putExtra(PaymentConfirmationParams.EXTRA_SERVICE, selectedService)
                .putExtra(PaymentConfirmationParams.EXTRA_BILLING_INFO, billingInfoData);
    }

    public Intent getPaymentConfirmation(String issueCid,
                                         String issueTitle,
                                         String issueDate,
                                         String issuePrice,
                                         Service selectedService,
                                         RegistrationViewAnalyser.BillingInfoUiData billingInfoData) {
        return new Intent(GApp.sInstance, PaymentConfirmation.class)
                .putExtra(PaymentConfirmationParams.EXTRA_SELECTED_ISSUE, issueCid)
                .putExtra(PaymentConfirmationParams.EXTRA_SELECTED_ISSUE_TITLE, issueTitle)
                .putExtra(PaymentConfirmationParams.EXTRA_SELECTED_ISSUE_DATE, issueDate)
                .putExtra(PaymentConfirmationParams.EXTRA_SELECTED_ISSUE_PRICE, issuePrice)
                .putExtra(PaymentConfirmationParams.EXTRA_SERVICE, selectedService)
                .putExtra(PaymentConfirmationParams.EXTRA_BILLING_INFO, billingInfoData);
    }

    public Intent getAboutUs() {
        String url = GApp.sInstance.getString(R.string.url_about);
        // Returns null when the string resource is empty, so callers must check before starting
        // it; getBlog behaves the same way.
        return TextUtils.isEmpty(url) ? null : getWebViewer(url);
    }

    public Intent getBlog() {
        String url = GApp.sInstance.getString(R.string.url_blog);
        return TextUtils.isEmpty(url) ? null : getWebViewer(url);
    }

    public Fragment getUpdateAccountFragment(String subscriptions) {
        // Defaults the mode to EXTRA_ARG_MODE_ALL, which is 0.
        return getUpdateAccountFragment(RegistrationParams.EXTRA_ARG_MODE_ALL, subscriptions);
    }

    public Fragment getUpdateAccountFragment(int mode, String subscriptions) {
        Fragment fragment = createUpdateAccountFragment();
        Bundle bundle = new Bundle();
        // Always true, so every fragment built by these methods opens in update mode.
        bundle.putBoolean(RegistrationParams.EXTRA_UPDATE_MODE, true);
        bundle.putString(RegistrationParams.EXTRA_SUBSCRIPTION_PLAN_ID, subscriptions);
        bundle.putInt(RegistrationParams.EXTRA_MODE, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overridable factory. getUpdateAccountFragment fills in the arguments of whatever this
     * returns, so a subclass only changes the type.
     */
    protected Fragment createUpdateAccountFragment() {
        return new RegistrationFragment();
    }

    public Intent getHotSpotMap() {
        return new Intent(GApp.sInstance, HotSpotMapActivity.class);
    }

    public Intent getOpinionTrendsMap() {
        return new Intent(GApp.sInstance, OpinionTrendsActivity.class);
    }

    public final Intent getProfileIntent() {
        // A registered primary user goes to the smart-flow profile when smart flow is on and the
        // app is not a smart edition, and to Accounts otherwise. Example: registered, smart flow
        // on, smart edition on gives Accounts. No primary service, or an unregistered user, gives
        // a plain Authorization Intent with toLocalStore false and no issues response.
        Service primaryService = ServiceManager.getPrimaryService();
        if (primaryService != null && primaryService.isRegisteredUser()) {
            if (GApp.sInstance.getAppConfiguration().isSmartFlowEnabled() &&
                    !GApp.sInstance.getAppConfiguration().isSmartEdition()) {
                // open the profile page in the smart flow
                return getNewsfeed(ArticleHtmlController.Mode.Profile);
            } else {
                // open the profile details activity
                return getAccounts();
            }
        } else {
            return getAuthorization();
        }
    }

    public DrawerLayoutEx getDrawerLayout(Context context, AttributeSet attrs) {
        // Delegates entirely to DrawerLayoutEx.initWithSystemState; being non-final, it can be
        // overridden to supply a different drawer.
        return DrawerLayoutEx.initWithSystemState(context, attrs);
    }

    public Intent getArticleImageGallery() {
        // Carries no extras, so the caller must add a string list under
        // ArticleMediaParams.EXTRA_RESOURCE_IDS; the gallery reads that list during setup.
        return new Intent(GApp.sInstance, ArticleImageGallery.class);
    }

    /**
     * Extra key names, grouped by target screen. A key only needs to be unique within one Intent
     * or Bundle, so some strings repeat across groups, such as "mode" and "selected_subscription".
     */
    public static class ArticleMediaParams {
        public final static String EXTRA_RESOURCE_IDS = "resource_ids";
    }

    public static class PaymentConfirmationParams {
        public final static String EXTRA_SERVICE = "extra_service";
        /**
         * Same string as SubscriptionListParams.EXTRA_SELECTED_SUBSCRIPTION; the payment Intent
         * stores a SubscriptionPlan under it, while the plans Intent stores a String id.
         */
        public final static String EXTRA_SELECTED_SUBSCRIPTION = "selected_subscription";
        public final static String EXTRA_SELECTED_ISSUE = "selected_cid";
        public final static String EXTRA_SELECTED_ISSUE_TITLE = "selected_title";
        public final static String EXTRA_SELECTED_ISSUE_DATE = "selected_date";
        public final static String EXTRA_SELECTED_ISSUE_PRICE = "selected_price";
        public final static String EXTRA_BILLING_INFO = "billing_info";
    }

    public static class SubscriptionListParams {
        public final static String EXTRA_SELECTED_SUBSCRIPTION = "selected_subscription";
        public final static String EXTRA_SUBSCRIPTION_LIST = "subscription_list";
    }

    public static class AccountsParams {
        public final static String EXTRA_OPEN_UPDATE_MODE = "extra_open_update_mode";
    }

    public static class AuthorizationParams {
        public final static String EXTRA_SERVER_URL = "SERVER_URL";
        public final static String EXTRA_USERNAME = "username";
        public final static String EXTRA_PASSWORD = "password";
    }

    public static class NewsfeedParams {
        public final static String EXTRA_MODE = "mode";
        public final static String EXTRA_PROFILE_ID = "profileId";
        public final static String EXTRA_SPLASH = "splash";
    }

    public static class RegistrationParams {
        public final static String EXTRA_UPDATE_MODE = "update_mode";
        public final static String EXTRA_SKIP_TO_BILLING_INFO = "skip_to_billing_info";
        public final static String EXTRA_USER_AUTHORIZED = "user_authorized";
        public final static String EXTRA_SUBSCRIPTION_PLAN_ID = "subscription_plan_id";
        public final static String EXTRA_AUTHORIZED_ON_OTHER_HOST = "authorized_on_other_host";
        public final static String EXTRA_APPLY_DISCOUNT_PROMOCODE = "apply_discount_promocode";
        public final static String EXTRA_PREFERRED_SERVICE = "preferred_service";
        public final static String EXTRA_RETURN_TO_PAYMENT = "return_to_payment";
        public final static String EXTRA_GET_ISSUES_RESULT = "get_issues_result";

        /**
         * getUpdateAccountFragment stores one of the three int values below under this key.
         */
        public final static String EXTRA_MODE = "mode";
        /**
         * Mode values 0, 1 and 2; getUpdateAccountFragment(String) uses 0.
         */
        public final static int EXTRA_ARG_MODE_ALL = 0;
        public final static int EXTRA_ARG_MODE_BILLING = 1;
        public final static int EXTRA_ARG_MODE_SUBSCRIPTION = 2;
    }

    public static class MyLibraryParams {
        public final static String EXTRA_MODE = "mode";
        public static final String EXTRA_OPEN_ISSUE = "issue_id";
    }

    public static class NewspaperViewParams {
        /**
         * Still written by getNewspaperView(String) despite the deprecation marker.
         */
        @Deprecated
        public final static String PREVIOUS_ACTIVITY_MARKER = "previous_activity_string";
        public final static String MY_LIBRARY = "my_library_text";
    }

    public static class LocalStoreParams {
        public final static String EXTRA_COUNTRY = "countrycode";
        public final static String EXTRA_CATEGORY = "category";
        public final static String EXTRA_LANGUAGE_ISO_CODE = "language_iso_code";
        public final static String EXTRA_REGION = "region";
        public final static String EXTRA_FILTER = "filter";
        public final static String EXTRA_FILTER_SEQUENCE = "sequence";
        public static final String EXTRA_RESTORE_STATE = "restore_state";
        public static final String EXTRA_HIDE_SEARCH = "hide_search";
        public final static String EXTRA_PUBLICATION_TYPE = "publication_type";
        public final static String EXTRA_SEARCH_TEXT = "search_text";
        /**
         * Same string as RadioParams.EXTRA_ISSUE_CID.
         */
        public final static String EXTRA_ISSUE_CID = "issue_cid";
        public final static String EXTRA_SKIP_HUB_PAGE = "skip_hub_page";
    }

    public static class RadioParams {
        public final static String EXTRA_ISSUE_ARTICLE = "issue_article_id";
        public final static String EXTRA_ISSUE_PAGE = "issue_page";
        public final static String EXTRA_ISSUE_TITLE = "issue_title";
        public final static String EXTRA_ISSUE_CID = "issue_cid";
        public final static String EXTRA_ISSUE_DATE = "issue_date";
        public final static String EXTRA_ISSUE_SERVICE = "issue_service_name";
        public final static String EXTRA_ISSUE_BACK_PAGEVIEW = "issue_back_pageview";
    }

    public static class NewOrderParams {
        /**
         * Set by both getNewOrder(String) and getNewOrder(Newspaper, String).
         */
        public final static String EXTRA_CID = "new_order_cid";
        public final static String EXTRA_DATE = "new_order_date";
        public final static String EXTRA_FORCE_DOWNLOAD = "forceDownload";
        public final static String EXTRA_SERVICE_NAME = "service_name";
        public final static String EXTRA_TITLE = "title";
        public final static String EXTRA_CALENDAR_ENABLED = "calendar_enabled";
        public final static String EXTRA_FAVORITES = "favorites";
    }

    public static class MainParams {
        public final static String EXTRA_NEXT_ACTIVITY_CLASS_NAME = "next_activity_class_name";
    }
}
