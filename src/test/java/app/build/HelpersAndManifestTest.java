/*
 * Robolectric tests of small helpers: a read-only list copy, a runnable wrapper that passes its
 * throw on, a click listener that forwards to its target, a device check, and the packaged
 * manifest's meta-data. Each test calls the helper directly and checks only what it returns or
 * changes.
 */
package app.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import app.channel.DeviceChecks;
import app.listener.ClickListener;
import com.tp.adx.sdk.ui.views.zpv;
import io.bidmachine.rendering.utils.SafeRunnable;
import io.bidmachine.rendering.utils.bikyf_2;
import java.util.List;
import net.pubnative.lite.sdk.vpaid.UnmodifiableListUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HelpersAndManifestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unmodifiableListIsAReadOnlyCopyAndRejectsNull() {
        String[] source = {"a", "b"};
        List list = UnmodifiableListUtils.toUnmodifiableList(source);
        // Changing the source after the call must not show in the list, so the list keeps its own
        // copy and is not a view of the array.
        source[0] = "changed";
        assertEquals("a", list.get(0));
        try {
            list.add("c");
            fail("list must be read-only");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // A null element makes the whole conversion fail with NullPointerException; it is not
            // stored as null.
            UnmodifiableListUtils.toUnmodifiableList(new Object[] {"a", null});
            fail("null must be rejected");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void safeRunnableRunsAndHandsOnItsThrow() {
        final StringBuilder seen = new StringBuilder();
        final RuntimeException boom = new RuntimeException("boom");
        final Throwable[] caught = new Throwable[1];
        bikyf_2.zpv(new SafeRunnable() {
            @Override
            public void onRun() {
                seen.append("ran");
                throw boom;
            }

            @Override
            public void onThrows(Throwable throwable) {
                caught[0] = throwable;
                // The handler throws too. Because the test still reaches its assertions, that
                // throw must not leave bikyf_2.zpv.
                throw new IllegalStateException("ignored");
            }
        });
        assertEquals("ran", seen.toString());
        assertSame(boom, caught[0]);
    }

    @Test
    public void clickReachesTheTargetsHandler() {
        zpv target = new zpv();
        View view = new View(context);
        view.setOnClickListener(new ClickListener(target));
        // performClick runs the ClickListener, which must pass the click to target, so after one
        // click its handler's count is 1.
        view.performClick();
        assertEquals(1, target.bikyf.clicks);
    }

    @Test
    public void deviceChecksFlagTheAospArmEmulatorOnly() {
        // Only the emulator-like brand and model pair is flagged; a regular brand and model on the
        // same context is not.
        ShadowBuild.setBrand("Android");
        ShadowBuild.setModel("AOSP on ARM arm64 Emulator");
        assertTrue(DeviceChecks.isSuspiciousDevice(context));
        ShadowBuild.setBrand("google");
        ShadowBuild.setModel("Pixel 8");
        assertFalse(DeviceChecks.isSuspiciousDevice(context));
    }

    @Test
    public void packagedManifestMetaDataIsReadable() throws Exception {
        // Reads the channel meta-data from the packaged manifest, so this test needs the test
        // manifest to carry the value google.
        String channel = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("UMENG_CHANNEL");
        assertEquals("google", channel);
    }
}
