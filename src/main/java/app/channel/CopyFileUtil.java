/*
 * Copies a file into the device's shared photo storage and reports the outcome through
 * CopyCallback codes. copyToSystemDcim picks the route by API level. Below Q it needs storage
 * permission and then copies with copyFile into DCIM/Camera; if the permission is missing, it asks
 * for it first through a PermissionRequester. From Q on it streams the file through insertImage
 * and writeToUri into a new MediaStore image entry. The requester is kept in a field so that
 * onRequestPermissionsResult, which the hosting Activity must forward its results to, can reach
 * it.
 */
package app.channel;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import permission.PermissionCallback;
import permission.PermissionChecker;
import permission.PermissionRequester;

public class CopyFileUtil {
    private PermissionRequester permissionRequester;
    private static String logTag = "CopyFileUtil";

    public static String getTag() {
        return logTag;
    }

    /**
     * volatile so that a thread in getInstance that skips the lock still sees a fully built
     * instance.
     */
    private static volatile CopyFileUtil instance = null;

    private CopyFileUtil() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null. The second null
     * check stops two threads that both passed the first check from each creating an instance.
     */
    public static CopyFileUtil getInstance() {
        if (instance == null) {
            synchronized (CopyFileUtil.class) {
                if (instance == null) {
                    instance = new CopyFileUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Has effect only after copyToSystemDcim has created a requester; before that, the result is
     * logged and dropped. Results for any request code are passed on, and the requester is left to
     * match its own code.
     */
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.log(logTag, "requestPermissionsResult---requestCode:" + requestCode + ",permissions:" + permissions + ",grantResults:" + grantResults);
        if (getPermissionRequester() != null) {
            getPermissionRequester().handleResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Each of the three source checks ends with result 1 before any target directory is created.
     * The copy goes in 1 KB chunks. Any FileNotFoundException or IOException while opening,
     * reading or writing yields 1, and full success yields 2. Both streams are closed in finally
     * whatever happened.
     */
    public void copyFile(Context appContext, File fromFile, File toFile, Boolean rewrite, CopyCallback callback) {
        if (!fromFile.exists()) {
            LogUtil.log(logTag, "copyfile---!fromFile.exists");
            callback.onResult(1);
            return;
        }

        if (!fromFile.isFile()) {
            LogUtil.log(logTag, "copyfile---!fromFile.isFile");
            callback.onResult(1);
            return;
        }
        if (!fromFile.canRead()) {
            LogUtil.log(logTag, "copyfile---!fromFile.canRead");
            callback.onResult(1);
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(fromFile);
            output = new FileOutputStream(toFile);

            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at end of file, which ends the loop. Exactly count bytes are
            // written, so the last partial chunk is not padded.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count); //将内容写到新文件当中
            }

            LogUtil.log(logTag, "copy file success");
            callback.onResult(2);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onResult(1);

        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(1);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the finally block on success and failure alike. It hands the target path to
        // the media scanner so the copy can show up in gallery apps.
        MediaScannerConnection.scanFile(appContext, new String[]{toFile.getAbsolutePath()}, null, null);
    }

    public PermissionRequester getPermissionRequester() {
        return permissionRequester;
    }

    public void copyToSystemDcim(final Context context, final String copyFile, final CopyCallback callback) {
        LogUtil.log(logTag, "copy2SystemDCIM---copyFile:" + copyFile);
        // Keeps the leading slash, e.g. "/sdcard/x/a.jpg" gives "/a.jpg". That form is appended
        // directly after "/Camera", and the MediaStore path strips the slash with substring(1).
        final String fileName = copyFile.substring(copyFile.lastIndexOf("/"), copyFile.length());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //save to local dcim
            LogUtil.log(logTag, "");
            if (PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LogUtil.log(logTag, "copy2SystemDCIM---hasPermission");
                copyFile(context, new File(copyFile),
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera" + fileName), false, callback);
            } else {
                // The cast requires the context to be an Activity on this path; any other Context
                // throws ClassCastException. onSuccess repeats the same copy as the
                // already-granted branch, and onFail reports 0.
                permissionRequester = new PermissionRequester((Activity) context, new PermissionCallback() {

                    @Override
                    public void onSuccess() {
                        LogUtil.log(getTag(), "requestPermissionsSuccess");
                        copyFile(context, new File(copyFile),
                                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera" + fileName), false, callback);
                    }

                    @Override
                    public String[] getPermissions() {
                        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }

                    @Override
                    public void onFail() {
                        LogUtil.log(getTag(), "requestPermissionsFail");
                        callback.onResult(0);
                    }

                    @Override
                    public int getRequestCode() {
                        return 2333;
                    }
                });
                permissionRequester.request();
            }
        } else {
            LogUtil.log(logTag, "");
            // from Android Q on the file is inserted through MediaStore
            try (InputStream fis = new FileInputStream(copyFile)) {
                insertImage(context, fis, fileName.substring(1), callback);

            } catch (IOException e) {
                e.printStackTrace();
                callback.onResult(1);
            }
        }
    }

    /**
     * Builds a distinct display name so that repeated copies of one file get different names. The
     * millisecond clock plus a random number from 0 to 99 is inserted before the first dot. For
     * "a.jpg" with clock 1000 and random 7, the name becomes "a10007.jpg"; a name without a dot,
     * such as "a", becomes "a10007".
     */
    private void insertImage(Context context, InputStream fis, String fileName, CopyCallback callback) {
        if (fis == null) {
            //fis is null return fail
            callback.onResult(1);
            return;
        }
        ContentValues values = new ContentValues();
        String randName = System.currentTimeMillis() + "";
        randName = randName + new Random().nextInt(100);
        int index = fileName.indexOf(".");
        if (index < 0) index = fileName.length();
        fileName = fileName.substring(0, index) + randName + fileName.substring(index);
        LogUtil.log(logTag, "fileName:" + fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the entry is placed by a relative path under Pictures rather than by
            // an absolute file path.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            values.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + fileName);
        }
        // insert may return null, and writeToUri turns that into result 1.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        //write the stream to the new media entry
        writeToUri(context, uri, fis, callback);
    }


    /**
     * Streams the source into the entry in 1 KB chunks, flushing after each write. Result 2 is
     * reported once the whole stream has been read. Any exception, including a failed
     * openOutputStream, reports 1, and finally closes the output stream again if it was opened.
     */
    private static void writeToUri(Context context, Uri uri, InputStream fis, CopyCallback callback) {
        if (uri == null || fis == null) {
            callback.onResult(1);
            return;
        }
        OutputStream os = null;
        try {
            os = context.getContentResolver().openOutputStream(uri);
            int len = -1;
            byte[] buffer = new byte[1024];

            do {
                len = fis.read(buffer);
                if (len != -1) {
                    os.write(buffer, 0, len);
                    os.flush();
                }
            } while (len != -1);

            callback.onResult(2);
            fis.close();
            os.close();
        } catch (Exception e) {
            callback.onResult(1);
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // result: 2 success, 1 failure, 0 permission denied
    public interface CopyCallback {
        void onResult(int result);
    }
}
