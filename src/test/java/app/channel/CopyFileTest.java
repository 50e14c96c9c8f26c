/*
 * Robolectric tests of CopyFileUtil.copyToSystemDcim, which copies a file into the public camera
 * folder and reports a result code to a callback. Below Android Q it writes DCIM/Camera directly
 * and needs WRITE_EXTERNAL_STORAGE. Without that permission it asks with request code 2333 and
 * finishes in onRequestPermissionsResult. From Q on it inserts through the MediaStore. The codes
 * the tests expect are 2 when the copy is made, 0 when a permission is refused and 1 when the
 * source is missing.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CopyFileTest {
    private Activity activity;
    private File picture;
    private final List<Integer> results = new ArrayList<>();
    /**
     * Tests change SDK_INT through reflection, so the real value is kept here and put back after
     * each test.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        picture = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Three known bytes let the copy's length be checked.
            out.write(new byte[]{1, 2, 3});
        }
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private File cameraCopy() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/shot.png");
    }

    private void belowQ() {
        // P is the last level before Q, so this selects the direct-file path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
    }

    @Test
    public void belowQWithPermissionCopiesToTheCameraFolder() throws Exception {
        belowQ();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CopyFileUtil.getInstance().copyToSystemDcim(activity, picture.getPath(), results::add);
        assertEquals(List.of(2), results);
        assertTrue(cameraCopy().exists());
        assertEquals(3, Files.readAllBytes(cameraCopy().toPath()).length);
    }

    @Test
    public void belowQWithoutPermissionAsksAndFollowsTheAnswer() {
        belowQ();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CopyFileUtil.getInstance().copyToSystemDcim(activity, picture.getPath(), results::add);
        // Without the permission the call only asks for it. The request's code and permissions are
        // read back so the test can answer it.
        assertEquals(2333, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // One denied result among the answers is enough for the callback to get 0.
        CopyFileUtil.getInstance().onRequestPermissionsResult(2333, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(0), results);

        CopyFileUtil.getInstance().copyToSystemDcim(activity, picture.getPath(), results::add);
        // A second call, answered with every permission granted, completes the copy, so 2 follows
        // the earlier 0 and the file appears.
        CopyFileUtil.getInstance().onRequestPermissionsResult(2333, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(0, 2), results);
        assertTrue(cameraCopy().exists());
    }

    @Test
    public void fromQOnItGoesThroughMediaStore() {
        // Without belowQ the test's own SDK level applies, which takes the MediaStore path:
        // exactly one insert is made and 2 is reported.
        CopyFileUtil.getInstance().copyToSystemDcim(activity, picture.getPath(), results::add);
        assertEquals(List.of(2), results);
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void missingSourceAnswersOne() {
        // The first call runs at the default SDK level and the second on the below-Q path with
        // permission granted; a missing source reports 1 on both.
        CopyFileUtil.getInstance().copyToSystemDcim(activity, new File(activity.getCacheDir(), "none.png").getPath(), results::add);
        belowQ();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CopyFileUtil.getInstance().copyToSystemDcim(activity, new File(activity.getCacheDir(), "none.png").getPath(), results::add);
        assertEquals(List.of(1, 1), results);
    }
}
