/*
 * Drives the GDPR provider from ServiceContainer through its dialogs on a real activity, under an
 * en-rDE qualifier so consent dialogs are shown; one test switches to en-rUS. Controls are found
 * by their visible text and clicked. Every delegate report is kept as a pair of caller code and
 * status, so a test can check the last one. setUp blanks GDPR_Control through ConfigSyncState and
 * resets the theme colour, so each test starts from the launcher dialog.
 */
package app.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import app.service.ServiceContainer;
import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.google.gson.JsonObject;
import config.ConfigSyncState;
import consent.GdprStateManager;
import dialog.ConfirmGdprDialog;
import dialog.DetailGdprDialog;
import dialog.GdprTheme;
import dialog.LauncherGdprDialog;
import dialog.SimpleGdprDialog;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import support.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rDE")
public class GdprTest {
    private Activity activity;
    private GDPRProvider provider;
    private final List<int[]> reports = new ArrayList<>();
    /**
     * Keeps only the code and status of each report and drops the message, so the UMP test uses
     * its own delegate to see the message.
     */
    private final NewGDPRDelegate delegate = (code, status, msg) -> reports.add(new int[]{code, status});

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider = ServiceContainer.getInstance().getService(GDPRProvider.class);
        // A GDPR_Control value can replace the theme colour, so it is set back before each test.
        GdprTheme.themeColor = "#4159EB";
        onlineParam("GDPR_Control", "");
    }

    private static void onlineParam(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        // Applies a one-key JSON object, as online params arrive; the third argument is null.
        new ConfigSyncState().applyParams(activity(), json, null);
    }

    private static Context activity() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search for the first TextView whose text equals text. Buttons and Switch labels
     * match too, since they are TextViews. Returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(String text) {
        // Acts on the most recently shown dialog. If the text is not there, find returns null and
        // the click throws, which fails the test.
        find(dialog().getWindow().getDecorView(), text).performClick();
    }

    private static void setSwitch(String text, boolean on) {
        ((Switch) find(dialog().getWindow().getDecorView(), text)).setChecked(on);
    }

    private int[] lastReport() {
        return reports.get(reports.size() - 1);
    }

    @Test
    public void launcherAcceptStoresBothConsents() {
        provider.showGDPRInLauncher(activity, delegate);
        assertTrue(dialog() instanceof LauncherGdprDialog);
        assertTrue(provider.isShowingGDPRDialog());
        click("Accept");
        // Accept grants both consents: status 12 is reported and stored, the dialog closes and
        // full agreement is recorded.
        assertEquals(12, lastReport()[1]);
        assertEquals(12, GdprStateManager.getInstance().getStateCode(activity));
        assertFalse(provider.isShowingGDPRDialog());
        assertTrue(provider.isAlreadyAgreedGDPR());
    }

    private void toCompanyList() {
        // Two Manage options clicks go from the launcher dialog to SimpleGdprDialog and then to
        // DetailGdprDialog, the list with switches.
        provider.showGDPRInLauncher(activity, delegate);
        click("Manage options");
        assertTrue(dialog() instanceof SimpleGdprDialog);
        click("Manage options");
        assertTrue(dialog() instanceof DetailGdprDialog);
    }

    @Test
    public void companyListSwitchesGiveTheFourCodes() {
        boolean[][] choices = {{true, true}, {true, false}, {false, true}, {false, false}};
        // Status for each pair of switches (data collection, personalized ads): both on gives 12,
        // collection only 13, ads only 2, both off 3.
        int[] codes = {12, 13, 2, 3};
        for (int i = 0; i < choices.length; i++) {
            toCompanyList();
            setSwitch("Data collection", choices[i][0]);
            setSwitch("Personalized ads", choices[i][1]);
            click("Save");
            assertEquals(codes[i], lastReport()[1]);
            assertEquals(codes[i], provider.getGDPRStateCode(activity));
            // Consent is wiped in the manager and in the COM_GDPR_STATE preferences between
            // rounds, so each round starts with nothing stored.
            GdprStateManager.getInstance().setAllowCollectData(activity, false);
            activity.getSharedPreferences("COM_GDPR_STATE", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Test
    public void backFromTheCompanyListReturnsToTheSimpleDialog() {
        toCompanyList();
        // Back from the detail list returns one step, to the simple dialog, and reports nothing.
        click("Back");
        assertTrue(dialog() instanceof SimpleGdprDialog);
        assertTrue(reports.isEmpty());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideTheEeaTheDelegateGetsOneAndNoDialog() {
        // A null delegate must be accepted. With a delegate, outside the EEA status 1 comes at
        // once, no dialog opens and collecting data is allowed.
        provider.showGDPRInLauncher(activity, null);
        provider.showGDPRInLauncher(activity, delegate);
        assertEquals(1, lastReport()[1]);
        assertNull(dialog());
        assertTrue(provider.canCollectDataInEEA(activity));
    }

    @Test
    public void withoutANetworkTheDelegateGetsZero() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the delegate gets status 0 and no dialog is shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        provider.showGDPRInLauncher(activity, delegate);
        assertEquals(0, lastReport()[1]);
        assertNull(dialog());
    }

    @Test
    public void companyLinkAndPrivacyPolicyOpenThePage() {
        toCompanyList();
        // Clicking a company name or Privacy policy starts an ACTION_VIEW for that page, and the
        // dialog stays shown.
        click("Google");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://policies.google.com/privacy", link.getDataString());
        click("Privacy policy");
        assertEquals("https://www.example.com/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void inAppFlowIsPrefilledAndReportsWithTheCallersCode() {
        // The detail dialog opens with the stored consent, collection on and ads off, so Save
        // reports 13 with the caller's code 77. Back from a fresh in-app dialog reports 4 with
        // code 78.
        GdprStateManager.getInstance().setAllowCollectData(activity, true);
        GdprStateManager.getInstance().setAllowPersonalizedAds(activity, false);
        provider.showGDPRInApp(activity, 77, "My Game", delegate);
        assertTrue(dialog() instanceof DetailGdprDialog);
        assertTrue(((Switch) find(dialog().getWindow().getDecorView(), "Data collection")).isChecked());
        assertFalse(((Switch) find(dialog().getWindow().getDecorView(), "Personalized ads")).isChecked());
        click("Save");
        assertEquals(77, lastReport()[0]);
        assertEquals(13, lastReport()[1]);
        provider.showGDPRInApp(activity, 78, "My Game", delegate);
        click("Back");
        assertEquals(78, lastReport()[0]);
        assertEquals(4, lastReport()[1]);
    }

    @Test
    public void gdprControlPicksTheDialog() {
        // GDPR_Control fields are split by underscore, and a second field of 2 opens
        // ConfirmGdprDialog. The colour #12345Z has a non-hex letter and does not replace the
        // theme colour.
        onlineParam("GDPR_Control", "1_2_0_#12345Z");
        provider.showGDPRInLauncher(activity, delegate);
        assertTrue(dialog() instanceof ConfirmGdprDialog);
        assertEquals("#4159EB", GdprTheme.themeColor);
        click("Accept");
        assertEquals(12, lastReport()[1]);
    }

    @Test
    public void shortThemeColourOpensTheLauncherDialog() {
        // A second field of 1 opens the launcher dialog, here with a three-digit colour, and
        // Accept still reports 12.
        onlineParam("GDPR_Control", "1_1_0_#fff");
        provider.showGDPRInLauncher(activity, delegate);
        assertTrue(dialog() instanceof LauncherGdprDialog);
        click("Accept");
        assertEquals(12, lastReport()[1]);
    }

    @Test
    public void onADarkGameThemeTheSwitchLabelsReadLikeTheTexts() {
        // On a dark full-screen theme the switch labels must take the same text colour as the
        // other texts, and the dialog has no title bar.
        activity.setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        provider.showGDPRInLauncher(activity, delegate);
        View decor = dialog().getWindow().getDecorView();
        assertEquals(((TextView) find(decor, "Your privacy")).getCurrentTextColor(),
                ((TextView) find(decor, "Data collection")).getCurrentTextColor());
        assertTrue(dialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }

    @Test
    public void gdprControlSwitchZeroShowsNone() {
        // A first field of 0 shows no dialog and reports 0 at once, yet the colour field is still
        // applied.
        onlineParam("GDPR_Control", "0_1_0_#00AA00");
        provider.showGDPRInLauncher(activity, delegate);
        assertNull(dialog());
        assertEquals(0, lastReport()[1]);
        assertEquals("#00AA00", GdprTheme.themeColor);
    }

    @Test
    public void stateQueriesFollowTheStoredConsent() {
        // With nothing stored the state is 0, collecting is refused and engagement counts as met.
        // Collection on with ads off allows collecting only and is not full agreement.
        assertEquals(0, provider.getGDPRStateCode(activity));
        assertFalse(provider.canCollectDataInEEA(activity));
        assertTrue(provider.isSatisfiedGDPREngagement());
        GdprStateManager.getInstance().setAllowCollectData(activity, true);
        GdprStateManager.getInstance().setAllowPersonalizedAds(activity, false);
        assertTrue(provider.canCollectDataInEEA(activity));
        assertFalse(provider.canUsePrivacyDataInEEA(activity));
        assertFalse(provider.isAlreadyAgreedGDPR());
        assertFalse(provider.isAllowShowPersonalAds(activity));
    }

    @Test
    public void withAnAdMobIdCallsGoToUmp() {
        // An ads application id set through Host.setting makes the provider use UMP: the
        // delegate's message is UMP, the state code is -1 and no SDK dialog opens.
        Host.setting("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1234~5678");
        assertTrue(provider.isUseUmp());
        final String[] msg = new String[1];
        provider.showGDPRInLauncher(activity, (code, status, m) -> msg[0] = m);
        assertEquals("UMP", msg[0]);
        assertEquals(-1, provider.getGDPRStateCode(activity));
        assertNull(dialog());
    }
}
