/*
 * Exercises the sensitive-word and share services fetched from ServiceContainer under Robolectric
 * with an English, German-region locale. Each test starts a StandInServer that lists one flagged
 * word, points sensitive-word requests at it and grants both data-collection and personalized-ads
 * consent. check() then sends one request through the provider and waits for the first string
 * answer. The tests pin the routing by type, the answers that come back without any request, and
 * the chooser intent built for sharing.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.channel.ResultCallback;
import app.service.ServiceContainer;
import com.common.route.sensitiveword.SensitiveWordProvider;
import com.common.route.share.ShareProvider;
import consent.GdprStateManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import server.StandInServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rDE")
public class ProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private final List<String> answers = new ArrayList<>();
    /**
     * Every answer the provider delivers lands in answers, which check() clears before each call.
     */
    private final ResultCallback<String> callback = answers::add;

    @Before
    public void serverUp() throws Exception {
        server = StandInServer.start();
        server.sensitiveWords.add("badword");
        Host.setting("VOLLEY_ORIGIN_MAP", "https://sensitive-words.example:8632=" + server.url(""));
        GdprStateManager.getInstance().setAllowCollectData(app, true);
        GdprStateManager.getInstance().setAllowPersonalizedAds(app, true);
    }

    @After
    public void serverDown() {
        server.stop();
    }

    private SensitiveWordProvider checker() {
        return ServiceContainer.getInstance().getService(SensitiveWordProvider.class);
    }

    private String check(int type, String info) {
        answers.clear();
        checker().checkThirdSensitiveInfo(type, info, "chat", callback);
        // The answer arrives asynchronously, so the method blocks until the callback has added at
        // least one string and then reads only the first.
        Host.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void listedWordIsFlaggedAndCleanTextIsNot() {
        String flagged = check(1, "you badword you");
        assertTrue(flagged, flagged.contains("\"levelFlag\":true"));
        assertTrue(flagged.contains("badword"));
        assertTrue(check(1, "hello there").contains("\"levelFlag\":false"));
        // Only the first recorded path is checked; both texts above use type 1, so the text route
        // is expected.
        assertEquals("/sensitive/v1/text/check", server.requests.get(0));
    }

    @Test
    public void imageCheckGoesToTheImageRoute() {
        check(2, "https://cdn.example/avatar.png");
        assertEquals(List.of("/sensitive/v1/image/check"), server.requests);
    }

    @Test
    public void emptyTextAndUnknownTypeAnswerEmptyWithoutARequest() {
        assertEquals("{}", check(1, ""));
        // Type 7 is neither of the routed types 1 and 2, and like empty text it is answered with
        // "{}".
        assertEquals("{}", check(7, "text"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void withoutDataConsentThePassAnswerComesWithoutARequest() {
        GdprStateManager.getInstance().setAllowCollectData(app, false);
        assertTrue(check(1, "badword").contains("\"levelFlag\":false"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void failedRequestAnswersEmpty() {
        // Stopping the server before the call makes the request fail, and the provider is expected
        // to report that as "{}".
        server.stop();
        assertEquals("{}", check(1, "badword"));
    }

    @Test
    public void sharingStartsAChooserWithTheTitle() {
        ServiceContainer.getInstance().getService(ShareProvider.class).shareApp(1, "Play with me", "crc", "chn", new String[0]);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the share title is expected as
        // that intent's text.
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
