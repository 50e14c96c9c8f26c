/*
 * Answers install-related questions about the running app. It reports whether this launch is the
 * first, when the app was first launched, installed and last updated, and whether a package or a
 * service from a fixed package list is present. First-launch state lives in a preferences tag and
 * is cached in static fields, so the first call in a process fixes the answer for that process.
 * getInstallId records the current signature once and returns the stored value afterwards, which
 * isInstallIdMatched compares against the current signature.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.List;

import app.core.helper.AppHelper;

public class InstallInfo {

    private static final String[] weiboPackages = new String[]{"com.sina.weibo", "com.sina.weibog3"};
    private static Boolean firstLaunch;
    private static Long firstLaunchTime;
    private static InstallInfo instance;

    private InstallInfo() {
    }

    public static InstallInfo getInstance() {
        if (instance == null) {
            instance = new InstallInfo();
        }
        return instance;
    }

    /**
     * True only when a non-empty install id equals the current app signature. A null context gives
     * false.
     */
    public boolean isInstallIdMatched(Context context) {
        String signature = null;
        String installId = null;
        if (null != context) {
            installId = this.getInstallId(context);
            signature = AppHelper.getAppSignature(context);
        }
        return installId != null && installId.length() > 0 && installId.equals(signature);
    }

    public int checkFile(Context context, File file) {
        return 0;
    }

    /**
     * The stored flag defaults to true and is set to false on the first read. Only the first
     * process that ever calls this sees true, and the cached static keeps that answer for the rest
     * of that process. The first-launch time is written at the same moment.
     */
    public boolean isFirstLaunch(Context context) {
        if (firstLaunch == null) {
            firstLaunch = SharedPreferencesUtil.getInstance().getBooleanWithTag("AppLaunchPref", "FirstLaunch", true);
            if (firstLaunch) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag("AppLaunchPref", "FirstLaunch", false);
                SharedPreferencesUtil.getInstance().setLongWithTag("AppLaunchPref", "FirstLaunchTime", System.currentTimeMillis());
            }
        }
        return firstLaunch;
    }

    public long getFirstInstallTime(Context context) {
        try {
            // Any exception returns 0, so callers cannot tell a failed lookup from a missing time.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks each listed package in turn for a service answering the SDK identity action in the
     * default category. The first package with a match returns true.
     */
    public boolean hasWeiboService(Context context) {
        if (context == null) {
            return false;
        }
        for (String weiboPkg : weiboPackages) {
            Intent service = new Intent("com.sina.weibo.action.sdkidentity");
            service.setPackage(weiboPkg);
            service.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(service, 0);
            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public long getFirstLaunchTime(Context context) {
        if (firstLaunchTime == null) {
            // Called first so that, on a first launch, the launch time is stored before it is read
            // on the next line.
            this.isFirstLaunch(context);
            firstLaunchTime = SharedPreferencesUtil.getInstance().getLongWithTag("AppLaunchPref", "FirstLaunchTime", 0L);
            // When no launch time was stored (0), falls back to the package's first install time.
            // That fallback is also 0 if its lookup fails.
            if (firstLaunchTime == 0) {
                firstLaunchTime = this.getFirstInstallTime(context);
            }
        }
        return firstLaunchTime;
    }

    public String getInstallId(Context context) {
        String signature = "";
        if (null != context) {
            // Game apps read the legacy store. Before any first play time is recorded they return
            // the current signature, and afterwards the stored install version. Other app types
            // write the current signature on the first call and return the stored value on later
            // calls. A later change of signature therefore shows up as a mismatch in
            // isInstallIdMatched.
            if (AppType.C_GAME_APP.equals(AppHelper.getAppTypeName())) {
                if (LegacyPrefs.getInstance(context).getInt("user_firstPlayTime", 0) == 0) {
                    signature = AppHelper.getAppSignature(context);
                } else {
                    signature = LegacyPrefs.getInstance(context).getString("user_installVersion", "");
                }
            } else {
                signature = AppHelper.getAppSignature(context);
                String installId = AppHelper.getStringPreference("user_installVersion", "");
                if (TextUtils.isEmpty(installId)) {
                    AppHelper.setStringPreference("user_installVersion", signature);
                } else {
                    signature = installId;
                }
            }
        }
        return signature;
    }

    public long getLastUpdateTime(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
