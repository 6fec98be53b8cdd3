/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by an int extra. init
 * configures the WebView, then asks the server for the page address. A 200 reply loads
 * ApiConfig.pageUrl plus the returned path, while any other code or a request error loads a
 * bundled asset instead. After each page finishes loading, two JavaScript functions on it are
 * called with the company name and the app name.
 */
package com.seltarix.sound.zsix.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.base.BaseActivity;
import com.seltarix.sound.zsix.entity.ApiConfig;
import com.seltarix.sound.zsix.entity.ChannelIdConfig;
import com.seltarix.sound.zsix.entity.PolicyInfoModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.observers.ResourceObserver;

import rxhttp.wrapper.param.RxHttp;

public class PrivacyActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    /**
     * Values of the "type" extra. showRule passes one of them, and init treats anything other than
     * ShowPolicy as the user agreement.
     */
    public static final int ShowPolicy = 0;
    public static final int ShowUserAgreement = 1;

    public static void showRule(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.privacy_ui;
    }

    @Override
    protected void init() {
        // A missing extra defaults to the privacy policy.
        int type = getIntent().getIntExtra("type", ShowPolicy);

        //打开页面
        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // These calls depend on JavaScript being enabled above and on the loaded page defining
        // setCompany and textModify. Their return values are ignored.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The name is wrapped in single quotes to form a JS string argument, for example
                // setCompany('Name').
                String method = "setCompany('" + getString(R.string.companyname) + "')";
                webView.evaluateJavascript(method, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
                String otherMethod = "textModify('" + getString(R.string.app_name) + "')";
                webView.evaluateJavascript(otherMethod, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });

        if (type == ShowPolicy) {
            topBar.setTitle("隐私政策");
            getPolicyInfo();
        } else {
            topBar.setTitle("用户协议");
            getUserRule();
        }

        topBar.addLeftBackImageButton().setOnClickListener(view -> finish());
    }

    private void getUserRule() {
        showLoading("加载中...");
        // Uses the same endpoint as getPolicyInfo. Only the umengid value and the fallback asset
        // differ, and together they select the agreement instead of the policy.
        RxHttp.postForm("api/getPolicyInfo")
                .add("umengid", "com.npbgso.eaezdsc.hqevyba.UserRule")
                .add("channelId", ChannelIdConfig.getValue())
                .asClass(PolicyInfoModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<PolicyInfoModel>() {
                    // RxLife.toMain delivers these callbacks on the main thread, where the WebView
                    // can be used, and ties the request to this activity's lifecycle.
                    @Override
                    public void onNext(PolicyInfoModel response) {
                        System.out.println("onNext: " + response);
                        if (response.getCode() == 200) {
                            // The page address is the configured base followed by the relative
                            // path in the reply's obj.
                            webView.loadUrl(ApiConfig.pageUrl+response.getObj().getPageUrl());
                        } else {
                            webView.loadUrl("file:///android_asset/user_agreement.html");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream without onComplete, so the loading dialog has
                        // to be hidden here as well.
                        System.out.println("onError: " + e.getMessage());
                        webView.loadUrl("file:///android_asset/user_agreement.html");
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("onComplete");
                        // Hides loading after onNext has already started the page load, so the
                        // page itself may still be rendering.
                        hideLoading();
                    }
                });

    }

    /**
     * Mirrors getUserRule for the privacy policy and falls back to its own bundled asset.
     */
    private void getPolicyInfo() {
        showLoading("加载中...");
        RxHttp.postForm("api/getPolicyInfo")
                .add("umengid", "com.npbgso.eaezdsc.hqevyba")
                .add("channelId", ChannelIdConfig.getValue())
                .asClass(PolicyInfoModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new ResourceObserver<PolicyInfoModel>() {
                    @Override
                    public void onNext(PolicyInfoModel response) {
                        System.out.println("onNext: "+response);
                        if (response.getCode()==200){
                            webView.loadUrl(ApiConfig.pageUrl+response.getObj().getPageUrl());
                        }else {
                            webView.loadUrl("file:///android_asset/privacy_policy.html");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("onError: "+e.getMessage());
                        webView.loadUrl("file:///android_asset/privacy_policy.html");
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("onComplete");
                        hideLoading();
                    }
                });
    }
}
