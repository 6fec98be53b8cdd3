/*
 * Runs the launch screen. It fetches the remote ad configuration, then the per-slot ad switches,
 * then starts analytics and the ad SDK, and either shows a splash ad or opens MainActivity. init
 * picks one of two config requests: queryAdMethod with a fixed key, or initAdConfig with the saved
 * ad app id. Both write static fields on AdConfig and AdActivity and then call showMain. showMain
 * calls initAdSdk, which waits 500 ms before starting the SDK and, when isShowSplashAd is set,
 * calls loadSplashAd. The three requests share the loadCount retry counter, and the failure, skip
 * and close paths lead to goToMainActivity, which opens MainActivity and finishes this screen.
 */
package com.seltarix.sound.zsix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.seltarix.sound.zsix.App;
import com.seltarix.sound.zsix.MainActivity;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.ad.AdActivity;
import com.seltarix.sound.zsix.ad.AdConfig;
import com.seltarix.sound.zsix.ad.TTAdManagerHolder;
import com.seltarix.sound.zsix.ad.UIUtils;
import com.seltarix.sound.zsix.base.BaseActivity;
import com.seltarix.sound.zsix.entity.AdConfigModel;
import com.seltarix.sound.zsix.entity.CancelModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.ResourceObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;

/**
 * 开屏页：拉取广告配置并展示开屏广告。
 */
public class LauncherActivity extends BaseActivity {
    /**
     * Bound by LauncherActivity_ViewBinding. loadSplashAd renders the splash into it, and
     * goToMainActivity empties it.
     */
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer; //开屏广告容器
    /**
     * Load timeout in milliseconds handed to the SDK's loadSplashAd, here 3.5 seconds.
     */
    private static final int AD_TIME_OUT = 3500;
    /**
     * Attempt counter shared by queryAdMethod, initAdConfig and showMain. It starts at 1, and a
     * failed request is retried while the count is 2 or less, incrementing first. So the config
     * request gets at most three tries, and since the count is never reset, showMain only retries
     * with whatever tries remain.
     */
    private int loadCount = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so the no-title and
        // fullscreen settings are applied ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // When the launcher intent only brought an existing task to the front, this instance
        // closes at once, and no config is fetched and no ad is shown again.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Resets these static AdActivity fields on each fresh launch, before any config request
        // runs.
        AdActivity.lastWatchVideo = 0;
        AdActivity.lastShowDialog = 0;
        AdActivity.onlyOneVideo = true;
        // With a saved ad app id other than "1" and a non-empty saved splash code id, the config
        // is looked up by that saved id. Otherwise it is fetched with the fixed key in
        // queryAdMethod. Either way showMain runs next.
        if (!"1".equals(AdConfig.getAdAppId()) && !TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            initAdConfig();
        } else {
            queryAdMethod();
        }
    }

    private void initUmeng() {
        // Initialises analytics with the AdConfig.UmengId app key, the channel string resource,
        // the phone device type and an empty push secret. initAdSdk calls this only when ads are
        // not disabled.
        UMConfigure.init(this, AdConfig.UmengId, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        // 选用AUTO页面采集模式，就不用自己初始化再调用页面统计方法
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_launcher;
    }

    /**
     *  关闭时不使用切换动画
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    /**
     * 显示主页面
     */
    private void showMain() {
        // Reads the per-slot switches. Names "1" to "5" set the splash, video, dialog, banner and
        // feed flags, and any other name is ignored. A non-200 code turns all ads off. Every
        // successful response moves on to initAdSdk.
        RxHttp.get("api/vip/queryCloseSwitch")
                .add("channel", App.getContext().getString(R.string.channel))
                .asClass(CancelModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<CancelModel>() {
                    @Override
                    public void onNext(CancelModel response) {
                        // Only code 200 reads the switch list; slots absent from the list keep
                        // their current AdConfig values.
                        if (response.getCode() == 200) {
                            for (CancelModel.ObjDTO objDTO : response.getObj()) {
                                String sName = objDTO.getSName();
                                switch (sName) {
                                    case "1":
                                        // A slot counts as open only when isOpen is exactly "1";
                                        // "0" or any other text turns it off.
                                        AdConfig.isShowSplashAd = objDTO.getIsOpen().equals("1");
                                        break;
                                    case "2":
                                        AdConfig.Videoshow = objDTO.getIsOpen().equals("1");
                                        break;
                                    case "3":
                                        AdConfig.Dialogshow = objDTO.getIsOpen().equals("1");
                                        break;
                                    case "4":
                                        AdConfig.Bannershow = objDTO.getIsOpen().equals("1");
                                        break;
                                    case "5":
                                        AdConfig.Feedshow = objDTO.getIsOpen().equals("1");
                                        break;
                                }
                            }
                        } else {
                            AdConfig.adDisable = true;
                        }
                        initAdSdk();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Retries this request while the shared loadCount is 2 or less. Once the
                        // count exceeds 2, the switches are left as they are and initAdSdk runs
                        // anyway.
                        if (loadCount > 2) {
                            initAdSdk();
                        } else {
                            loadCount++;
                            showMain();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initAdSdk() {
        // A missing splash code id disables every ad type, not just the splash, whatever the
        // switches said.
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adDisable = true;
        }
        // The Handler uses the current thread's looper. Since the observers deliver on the main
        // thread, the block runs there 500 ms later.
        new Handler().postDelayed(() -> {
            if (!AdConfig.adDisable) {
                //广告以及统计部分初始化
                initUmeng();
                Log.i("广告TAG", "开始初始化");
                // Analytics is started only on this branch, just before the ad SDK. The callback
                // then chooses between loading the splash and going straight on.
                TTAdManagerHolder.init(new TTAdSdk.Callback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        //判断是否应该加载开屏广告
                        if (AdConfig.isShowSplashAd) {
                            loadSplashAd();
                        } else {
                            // Navigation is posted with runOnUiThread, so it runs on the main
                            // thread whichever thread delivers the SDK callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    goToMainActivity();
                                }
                            });
                        }
                    }

                    @Override
                    public void fail(int i, String s) {
                        Log.i("广告TAG", "初始化失败");
                        //初始化失败则关闭广告
                        AdConfig.adDisable = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToMainActivity();
                            }
                        });
                    }
                });
            } else {
                goToMainActivity();
            }
        }, 500);
    }

    /**
     * 请求广告配置
     */
    private void queryAdMethod() {
        // Posts a form with a fixed config key. This path is used when no usable ad app id and
        // splash code id were saved.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key", "com.npbgso.eaezdsc.hqevyba")
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel response) {
                        if (response.getCode() == 200) {
                            Map<String, String> obj = response.getObj();
                            if (obj == null) {
                                // Here and in the non-200 branch, adDisable is assigned outright,
                                // so a closeAd other than 1 also clears it; the map branch below
                                // can only set it.
                                AdConfig.adDisable = response.getCloseAd() == 1;
                            } else {
                                // Map entries are read under their key names as they stand:
                                // appName gives the ad app id, huawei the splash code, vivo the
                                // video code, xiaomi the dialog code, oppo the banner code and
                                // three the feed code. A missing key passes null to its setter.
                                AdConfig.setAdAppId(obj.get("appName"));
                                AdConfig.setSplashCodeId(obj.get("huawei"));
                                AdConfig.setVideoCodeId(obj.get("vivo"));
                                AdConfig.setDialogCodeId(obj.get("xiaomi"));
                                AdConfig.setBannerCodeId(obj.get("oppo"));
                                AdConfig.setFeedCodeId(obj.get("three"));
                                if (response.getCloseAd() == 1) {
                                    AdConfig.adDisable = true;
                                }
                                // The vacation value is the default mode. An adMode entry of "1"
                                // to "5" replaces it, and anything else keeps it: "4" gives mode
                                // 4, while "7" or no entry leaves the vacation value.
                                AdConfig.adMode = response.getVacation();
                                String adMode = obj.get("adMode");
                                if ("1".equals(adMode)) {
                                    AdConfig.adMode = 1;
                                } else if ("2".equals(adMode)) {
                                    AdConfig.adMode = 2;
                                } else if ("3".equals(adMode)) {
                                    AdConfig.adMode = 3;
                                } else if ("4".equals(adMode)) {
                                    AdConfig.adMode = 4;
                                } else if ("5".equals(adMode)) {
                                    AdConfig.adMode = 5;
                                }
                                String adDelay = obj.get("adDelay");
                                if (!TextUtils.isEmpty(adDelay)) {
                                    try {
                                        // adDelay arrives in minutes and is stored in
                                        // milliseconds, so "2" becomes 2 * 60 * 1000 = 120000.
                                        // Text that is not an integer is logged and leaves AdDelay
                                        // unchanged.
                                        AdActivity.AdDelay = Integer.parseInt(adDelay) * 60 * 1000;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The splash is always shown when "zol" is empty and the ad mode is
                                // not 3. Otherwise it is hidden only on Huawei devices.
                                if (TextUtils.isEmpty(obj.get("zol")) && AdConfig.adMode != 3) {
                                    AdConfig.isShowSplashAd = true;
                                } else {
                                    if (AdConfig.isHuawei()) {
                                        AdConfig.isShowSplashAd = false;
                                    } else {
                                        AdConfig.isShowSplashAd = true;
                                    }
                                }
                            }
                        } else {
                            AdConfig.adDisable = response.getCloseAd() == 1;
                        }
                        // Runs after every successful response, whatever its code, so the switch
                        // request always follows.
                        showMain();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadCount > 2) {
                            showMain();
                        } else {
                            loadCount++;
                            queryAdMethod();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 按已保存的广告应用id请求广告配置
     */
    private void initAdConfig() {
        // Looks up the config under the ad app id saved earlier. Unlike queryAdMethod, it does not
        // overwrite the stored code ids.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key", AdConfig.getAdAppId())
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel response) {
                        if (response.getCode() == 200) {
                            Map<String, String> obj = response.getObj();
                            if (obj == null) {
                                AdConfig.adDisable = response.getCloseAd() == 1;
                            } else {
                                // Ads are turned off when status is "0" and the entry keyed by
                                // this build's channel string is "1.4", compared without case. If
                                // either entry is missing, adDisable is left as it is.
                                if ("0".equals(obj.get("status")) && "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                                    AdConfig.adDisable = true;
                                }
                                if (response.getCloseAd() == 1) {
                                    AdConfig.adDisable = true;
                                }
                                // Mode and delay are handled as in queryAdMethod: the vacation
                                // value unless adMode is "1" to "5", and adDelay in minutes times
                                // 60000.
                                AdConfig.adMode = response.getVacation();
                                String adMode = obj.get("adMode");
                                if ("1".equals(adMode)) {
                                    AdConfig.adMode = 1;
                                } else if ("2".equals(adMode)) {
                                    AdConfig.adMode = 2;
                                } else if ("3".equals(adMode)) {
                                    AdConfig.adMode = 3;
                                } else if ("4".equals(adMode)) {
                                    AdConfig.adMode = 4;
                                } else if ("5".equals(adMode)) {
                                    AdConfig.adMode = 5;
                                }
                                String adDelay = obj.get("adDelay");
                                if (!TextUtils.isEmpty(adDelay)) {
                                    try {
                                        AdActivity.AdDelay = Integer.parseInt(adDelay) * 60 * 1000;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // This is the same rule as in queryAdMethod. For instance, with
                                // zol set on a device where AdConfig.isHuawei() is false, the
                                // splash is still shown.
                                if (TextUtils.isEmpty(obj.get("zol")) && AdConfig.adMode != 3) {
                                    AdConfig.isShowSplashAd = true;
                                } else {
                                    if (AdConfig.isHuawei()) {
                                        AdConfig.isShowSplashAd = false;
                                    } else {
                                        AdConfig.isShowSplashAd = true;
                                    }
                                }
                            }
                        } else {
                            AdConfig.adDisable = response.getCloseAd() == 1;
                        }

                        showMain();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shares loadCount with showMain, so every retry spent here leaves fewer
                        // for the switch request.
                        if (loadCount > 2) {
                            showMain();
                        } else {
                            loadCount++;
                            initAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 加载开屏广告
     */
    final void loadSplashAd() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // Sizes the slot to the screen: pixel width and height for image ads, and the same area in
        // dp for express ads, with the height converted from pixels by px2dip.
        int width = UIUtils.getScreenWidthInPx(this);
        int height = UIUtils.getScreenHeight(this);
        float expressViewWidth = UIUtils.getScreenWidthDp(this);
        float expressViewHeight = UIUtils.px2dip(this, height);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(width, height)
                .build();
        // The load-success callback does nothing and waits for rendering. A load or render
        // failure, or closing the shown ad, leads to goToMainActivity.
        TTAdManagerHolder.get().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                goToMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                // Returns early when the SDK hands over no ad.
                if (csjSplashAd == null) {
                    return;
                }
                //显示开屏广告
                mSplashContainer.setVisibility(View.VISIBLE);
                // The container is made visible first, and then the ad view is placed in it. The
                // listener set afterwards only logs shows and clicks, and reacts to close.
                csjSplashAd.showSplashView(mSplashContainer);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // Every close type moves on to MainActivity.
                        goToMainActivity();
                    }
                });

            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                goToMainActivity();
            }
        }, AD_TIME_OUT);
    }


    /**
     * 跳转到主页面
     */
    final void goToMainActivity() {
        // Opens MainActivity, empties the splash container when it is still bound, then finishes
        // this screen through the override that turns off the exit transition.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        finish();

    }

}
