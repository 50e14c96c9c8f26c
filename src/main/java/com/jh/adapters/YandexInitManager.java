/*
 * A lazily created singleton that initializes the Yandex SDK on the main thread and reports
 * success through the inherited OnInitSuccess. It first tries aGKTM.bikyf().aGKTM(context) and
 * reports at once; if that throws, it falls back to MobileAds.initialize and reports when that
 * listener completes.
 */
package com.jh.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import t.aGKTM;

import wEq.gmu;

@Keep
public class YandexInitManager extends YeOvC {

    static YandexInitManager instance;

    private YandexInitManager() {
        TAG = "YandexInitManager ";
    }

    public static YandexInitManager getInstance(){
        // Double-checked creation: the lock is taken only while instance is still null.
        if(instance==null){
            synchronized (YandexInitManager.class){
                if(instance==null){
                    instance = new YandexInitManager();
                }
            }
        }
        return instance;
    }

    private void initYandexSDK() {

        Context context = gmu.FcU();

        // With no context, neither success nor failure is reported.
        if(context == null) {
            return;
        }

        try {
            aGKTM.bikyf().aGKTM(context);
            OnInitSuccess("");
        } catch (Exception e) {
            MobileAds.initialize(context, new InitializationListener() {
                @Override
                public void onInitializationCompleted() {
                    OnInitSuccess("");
                }
            });
        }
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        // On the main thread it runs at once; from any other thread it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initYandexSDK();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initYandexSDK();
                }
            });
        }
    }
}
