/*
 * Checks that each intent and fragment the page controller builds reaches the screen meant for it,
 * with its extras intact. The resolve helper asks the package manager which activity the manifest
 * maps an intent to, following an alias to its target, and asserts the class. It then writes the
 * intent into a Parcel and reads it back, so every extra must survive parceling before a test
 * reads it. Both tests use the controller taken from the application singleton.
 */
package com.evsanor.pressreader.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcel;

import com.evsanor.pressreader.android.PageController.PaymentConfirmationParams;
import com.evsanor.pressreader.android.PageController.RadioParams;
import com.evsanor.pressreader.android.PageController.RegistrationParams;
import com.evsanor.pressreader.android.core.GetIssuesResponse;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.registration.RegistrationViewAnalyser.BillingInfoUiData;
import com.evsanor.pressreader.android.registration.SubscriptionPlan;
import com.evsanor.pressreader.android.smartflow.ArticleHtmlController;
import com.evsanor.pressreader.android.view.DrawerLayoutEx;
import com.evsanor.pressreader.android.view.RegistrationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageControllerTest {

    /**
     * JUnit builds a new test instance for each test method, so this lookup runs once per test.
     */
    private final PageController mController = GApp.sInstance.getPageController();

    /**
     * Checks the activity that the manifest resolves the intent to; gives back its extras after a
     * trip through a parcel.
     */
    private static Bundle resolve(Intent intent, Class<?> expected) {
        // Resolution goes through the manifest with no flags, so an intent whose component or
        // action is not declared ends the test here with an exception, since a null result has no
        // activityInfo.
        ActivityInfo info = GApp.sInstance.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // An activity-alias entry carries targetActivity, so the real class is compared; a plain
        // entry has targetActivity null and its own name is used.
        assertEquals(expected.getName(), info.targetActivity != null ? info.targetActivity : info.name);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading has to start from the beginning of the buffer; without the rewind the read would
        // begin after the data just written.
        parcel.setDataPosition(0);
        // getExtras gives null when the intent carries no extras at all.
        Bundle extras = Intent.CREATOR.createFromParcel(parcel).getExtras();
        // The empty Bundle lets callers use get or containsKey without checking for null.
        return extras == null ? new Bundle() : extras;
    }

    @Test
    public void everyIntentResolvesWithItsExtras() {
        // This first group checks only the destinations; none of their extras are read.
        resolve(mController.getSettings(), Settings.class);
        resolve(mController.getMain(), Main.class);
        resolve(mController.getAccounts(), Accounts.class);
        resolve(mController.getMyLibrary(NewspaperFilter.Mode.Downloaded), MyLibrary.class);
        resolve(mController.getRegistrationActivity(), CreateAccount.class);
        resolve(mController.getSubscriptionPlans(), SubscriptionPlans.class);
        resolve(mController.getBillingInfo(), BillingInfo.class);
        resolve(mController.getHotSpotMap(), HotSpotMapActivity.class);
        resolve(mController.getOpinionTrendsMap(), OpinionTrendsActivity.class);
        resolve(mController.getArticleImageGallery(), ArticleImageGallery.class);

        assertEquals("a1", resolve(mController.getArticleView("a1"), ArticleView.class).get("com.evsanor.pressreader.android.ArticleId"));
        // This overload takes a flag for the local store and an issues response; both must come
        // back out of the parcel.
        Bundle authorization = resolve(mController.getAuthorization(true, new GetIssuesResponse()), Authorization.class);
        assertEquals(true, authorization.get(PageController.PARAM_TO_LOCAL_STORE));
        // instanceof after the round trip shows that the response is rebuilt from the parcel as
        // its own type.
        assertTrue(authorization.get(RegistrationParams.EXTRA_GET_ISSUES_RESULT) instanceof GetIssuesResponse);
        // The overload without arguments still writes the response key, so containsKey holds even
        // when the value may be empty.
        assertTrue(resolve(mController.getAuthorization(), Authorization.class).containsKey(RegistrationParams.EXTRA_GET_ISSUES_RESULT));
        assertEquals("c1", resolve(mController.getNewOrder("c1"), NewOrder.class).get(PageController.NewOrderParams.EXTRA_CID));
        assertEquals("home", resolve(mController.getNewspaperView("home"), NewspaperView.class)
                .get(PageController.NewspaperViewParams.PREVIOUS_ACTIVITY_MARKER));
        Bundle radio = resolve(mController.getRadio("Title", "c1", "2026-12-17", "svc", true), Radio.class);
        // The five radio extras are joined into one string so that a single assertion shows them
        // all; the boolean turns into "true".
        assertEquals("Title c1 2026-12-17 svc true", radio.get(RadioParams.EXTRA_ISSUE_TITLE) + " " + radio.get(RadioParams.EXTRA_ISSUE_CID)
                + " " + radio.get(RadioParams.EXTRA_ISSUE_DATE) + " " + radio.get(RadioParams.EXTRA_ISSUE_SERVICE) + " "
                + radio.get(RadioParams.EXTRA_ISSUE_BACK_PAGEVIEW));

        // One response object feeds three builders, each of which must carry it under the same
        // key.
        GetIssuesResponse response = new GetIssuesResponse();
        Bundle intermediate = resolve(mController.getIntermediateRegistration(response), CreateAccount.class);
        // Intermediate registration opens the same screen as getRegistration but also sets the
        // return-to-payment flag to true.
        assertEquals(true, intermediate.get(RegistrationParams.EXTRA_RETURN_TO_PAYMENT));
        assertTrue(intermediate.get(RegistrationParams.EXTRA_GET_ISSUES_RESULT) instanceof GetIssuesResponse);
        assertTrue(resolve(mController.getRegistration(response), CreateAccount.class).get(RegistrationParams.EXTRA_GET_ISSUES_RESULT) != null);
        assertTrue(resolve(mController.getPaymentOptions(response), PaymentOptions.class).get(RegistrationParams.EXTRA_GET_ISSUES_RESULT) != null);

        // The plan list is wrapped in an ArrayList holding exactly one plan; after the round trip
        // the selected id and that single entry must both remain.
        Bundle plans = resolve(mController.getSubscriptionPlans(new ArrayList<>(Collections.singletonList(new SubscriptionPlan())), "p1"),
                SubscriptionPlans.class);
        assertEquals("p1", plans.get(PageController.SubscriptionListParams.EXTRA_SELECTED_SUBSCRIPTION));
        ArrayList<SubscriptionPlan> planList = plans.getParcelableArrayList(PageController.SubscriptionListParams.EXTRA_SUBSCRIPTION_LIST);
        assertEquals(1, planList.size());

        BillingInfoUiData billing = new BillingInfoUiData();
        assertTrue(resolve(mController.getBillingInfo(billing), BillingInfo.class).get(PaymentConfirmationParams.EXTRA_BILLING_INFO) != null);
        // The service is built with the id "svc", which is read back from the payment confirmation
        // after parceling.
        Service service = new Service("svc", "http://localhost/", true);
        // This overload of getPaymentConfirmation takes a subscription plan, billing data and a
        // service.
        Bundle plan = resolve(mController.getPaymentConfirmation(new SubscriptionPlan(), billing, service), PaymentConfirmation.class);
        assertTrue(plan.getParcelable(PaymentConfirmationParams.EXTRA_SELECTED_SUBSCRIPTION) instanceof SubscriptionPlan);
        assertEquals("svc", ((Service) plan.get(PaymentConfirmationParams.EXTRA_SERVICE)).getId());
        // This second overload takes one issue's cid, title, date and price string with the
        // service and billing data; the price stays a string, "1.99".
        Bundle issue = resolve(mController.getPaymentConfirmation("c1", "Title", "2026-12-17", "1.99", service, billing), PaymentConfirmation.class);
        assertEquals("1.99", issue.get(PaymentConfirmationParams.EXTRA_SELECTED_ISSUE_PRICE));
        assertTrue(issue.get(PaymentConfirmationParams.EXTRA_BILLING_INFO) instanceof BillingInfoUiData);
        // The newsfeed mode is stored as the enum constant's name, so Profile comes back as the
        // string "Profile".
        assertEquals("Profile", resolve(mController.getNewsfeed(ArticleHtmlController.Mode.Profile), Newsfeed.class)
                .get(PageController.NewsfeedParams.EXTRA_MODE));
    }

    @Test
    public void webPagesAndFragments() {
        // The about page opens in the web viewer with the URL read from the configuration.
        assertEquals("http://localhost:8080/about.html", resolve(mController.getAboutUs(), WebViewer.class).get(WebViewer.EXTRA_URL));
        // getBlog gives no intent under the test configuration, so there is nothing to resolve.
        assertNull(mController.getBlog());
        // The help topic is put into the URL path with its space encoded as %20.
        assertEquals("http://localhost:8080/help/reading%20tips", resolve(mController.getHelpCenter("reading tips"), WebViewer.class)
                .get(WebViewer.EXTRA_URL));

        // The fragment is built twice, once for its arguments and once for its type check, so the
        // two are separate instances.
        Bundle arguments = mController.getUpdateAccountFragment("plan1").getArguments();
        assertTrue(mController.getUpdateAccountFragment("plan1") instanceof RegistrationFragment);
        // With only a plan id the arguments hold update mode true, that plan id and mode 0, joined
        // into one string for a single comparison.
        assertEquals("true plan1 0", arguments.get(RegistrationParams.EXTRA_UPDATE_MODE) + " "
                + arguments.get(RegistrationParams.EXTRA_SUBSCRIPTION_PLAN_ID) + " " + arguments.get(RegistrationParams.EXTRA_MODE));
        // The two-argument overload takes the mode first and a plan id, here null; the mode must
        // be stored as an int.
        assertEquals(RegistrationParams.EXTRA_ARG_MODE_BILLING, mController.getUpdateAccountFragment(
                RegistrationParams.EXTRA_ARG_MODE_BILLING, null).getArguments().getInt(RegistrationParams.EXTRA_MODE));
        // A drawer layout is built from the application context with a null second argument and
        // must be a DrawerLayoutEx.
        assertTrue(mController.getDrawerLayout(GApp.sInstance, null) instanceof DrawerLayoutEx);
    }
}
