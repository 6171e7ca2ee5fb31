package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;

public class NewBrowserDialog extends BaseDialog {

    /**
     * init only considers the default page when both of these extras are present. A non-null URL
     * here switches the dialog to the local page even if the boolean extra is false.
     */
    public static final String PARAM_DEFAULT_PAGE_URL = "default_page_url";
    public static final String PARAM_IS_SHOW_DEFAULT_PAGE = "is_show_default";

    /**
     * Extras keys for two ArrayList<String> values that formatUrl pairs by index; surplus entries
     * in the longer list are ignored.
     */
    public static final String PARAM_KEYS = "param_key";
    public static final String PARAM_VALUES = "param_values";

    public static final String SCREEN = "screen";

    /**
     * Read by loadResource into strPageUrl, the URL this dialog loads.
     */
    public static final String HOME_PAGE_URL = "home_page_url";
    public static final String HOME_PAGE_TITLE = "home_page_title";


    public static final int SCORE_PAGE = 1; // 积分榜
    public static final int PRIZE_PAGE = 2; // 奖品列表
    public static final int HISTORY_SCORE_PAGE = 3; // 比赛历史积分

    public static final int RESULT_CODE = 1001;

    /**
     * Static, so its value is shared by every dialog. init sets it to false when a default page
     * URL is supplied, and nothing in this class sets it back to true.
     */
    public static boolean isShowErrorPage = true; // 是否显示错误页面

    /**
     * Holds the most recently constructed dialog; each constructor overwrites it and dismiss sets
     * it back to null.
     */
    public static Dialog instance = null;

    private Context mContext;
    private LTWebView mWebView = null;

    private Intent intent;

    private SDKDrawableUtil util = null;


    private String strPageUrl = null; // 提交内容的链接

    private CookieManager manager = null;

    private boolean isLoadDefaultPage = false;
    private String defaultPage = null;

    private boolean isNeedExitButton = false;

    /**
     * Uses a translucent full-screen theme. mContext and intent are assigned before loadResource
     * because that method reads the Intent.
     */
    public NewBrowserDialog(Context context, Intent intent) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = context;
        this.intent = intent;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadResource();
        setupWidgets();

        instance = this;
        init();
    }


    /**
     * Follows the same construction sequence on a panel theme. isNeedExitButton is stored before
     * setupWidgets so the layout step can see it.
     */
    public NewBrowserDialog(Context context, Intent intent, boolean isNeedExitButton) {
        super(context, android.R.style.Theme_Panel);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = context;
        this.intent = intent;
        this.isNeedExitButton = isNeedExitButton;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadResource();
        setupWidgets();

        instance = this;

        init();
    }

    /**
     * Enables cookies, reads the optional default-page extras and then loads exactly one URL into
     * the web view built by setupWidgets.
     */
    protected void init() {
        util = SDKDrawableUtil.getInstance(mContext);
        CookieSyncManager.createInstance(mContext);
        manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        /**** 先从传递的数据里面处理显示错误页面的处理 ****/
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey(PARAM_IS_SHOW_DEFAULT_PAGE)
                && bundle.containsKey(PARAM_DEFAULT_PAGE_URL)) {
            isLoadDefaultPage = bundle.getBoolean(PARAM_IS_SHOW_DEFAULT_PAGE);
            defaultPage = bundle.getString(PARAM_DEFAULT_PAGE_URL);
            // A missing default URL cancels the default page. Otherwise the default page is forced
            // on, whatever the boolean extra says.
            if (defaultPage == null) {
                isLoadDefaultPage = false;
            } else {
                isShowErrorPage = false;
                isLoadDefaultPage = true;
            }
        }

        // 如果需要加载默认失败页面：
        if (isLoadDefaultPage) {
            // 加载本地内容
            String loadUrl = Utils.getLocalUrl(mContext, "award.zip", "award/shiwu.html", true);
            // 最后拼接targeturl， 标识本地文件已加载
            if (!strPageUrl.contains("?")) {
                // The flag is appended before formatUrl so that it ends up inside the query passed
                // to the local page. For example, h/p becomes h/p?flag=1 and then
                // h/p?flag=1&appid=...; the URL actually loaded is the local one followed by "?"
                // and that whole string.
                strPageUrl = strPageUrl + "?flag=1";
            } else {
                strPageUrl = strPageUrl + "&flag=1";
            }
            loadUrl = loadUrl + "?" + formatUrl(strPageUrl, bundle);
            mWebView.getWebView().loadUrl(loadUrl);
        } else {
            // Without a default page the home URL itself is loaded, with only the formatUrl
            // parameters added.
            mWebView.getWebView().loadUrl(formatUrl(strPageUrl, bundle));
        }

        setFunction();
    }

    /**
     * Builds rlRoot with two full-size children. rlCenter holds the web view inside a margin of
     * getWidth(40) per side when framed, or getWidth(60) when not. rlBg carries the frame image
     * only when Constants.isNeedFrame is true. rlBg is added after rlCenter, so it is drawn above
     * the web content.
     */
    public void setupWidgets() {
        RelativeLayout rlRoot = new RelativeLayout(mContext);
        rlRoot.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams rlRootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlRootParams);

        RelativeLayout rlCenter = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlContentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (Constants.isNeedFrame) {
            rlContentParams.setMargins(getWidth(40), getWidth(40), getWidth(40), getWidth(40));
        } else {
            rlContentParams.setMargins(getWidth(60), getWidth(60), getWidth(60), getWidth(60));
        }
        rlCenter.setLayoutParams(rlContentParams);

        RelativeLayout rlBg = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlBgParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlBg.setLayoutParams(rlBgParams);
        if (Constants.isNeedFrame) {
            rlBg.setBackgroundDrawable(util.getDrawable("assets/adImg/draw_browser_bg.png", scale));
        }

        // Stops any web view left from an earlier call before replacing it, so setupWidgets can
        // run more than once.
        if (mWebView != null) {
            mWebView.getWebView().stopLoading();
            mWebView = null;
        }
        // Closing the page from inside the web view dismisses the dialog, which runs the cleanup
        // in dismiss.
        mWebView = new LTWebView(mContext, new LTWebView.onPageClose() {
            @Override
            public void onClose() {
                NewBrowserDialog.this.dismiss();
            }
        });

        // 自适应高度
        RelativeLayout.LayoutParams mWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mWebView.setLayoutParams(mWebViewParams);
        rlCenter.addView(mWebView);

        if (isNeedExitButton) {

        }
        rlRoot.addView(rlCenter);
        rlRoot.addView(rlBg);
        setContentView(rlRoot);

        Window window = getWindow();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = dm.widthPixels;
        param.height = dm.heightPixels;
    }

    /**
     * Must run before init, which reads strPageUrl.
     */
    public void loadResource() {
        util = SDKDrawableUtil.getInstance(mContext);
        strPageUrl = intent.getStringExtra(HOME_PAGE_URL);
    }

    private void setFunction() {

    }

    /**
     * Adds "?" if the URL has none, then appends key=value pairs through addParam. The caller's
     * PARAM_KEYS/PARAM_VALUES pairs come first, followed by app, locale, channel, version and
     * display fields, the signing certificate serial and an empty token. Values are appended as
     * given, without URL encoding.
     */
    private String formatUrl(String url, Bundle bundle) {
        // 如果不包含？， 说明没有参数， 此时给url添加一个问号
        if (!url.contains("?")) {
            url = url + "?";
        }

        // 解析各类参数
        if (bundle != null && bundle.containsKey(PARAM_KEYS) && bundle.containsKey(PARAM_VALUES)) {
            ArrayList<String> keys = bundle.getStringArrayList(PARAM_KEYS);
            ArrayList<String> values = bundle.getStringArrayList(PARAM_VALUES);
            // Pairs are taken only up to the length of the shorter list, so 3 keys and 2 values
            // yield 2 parameters.
            int count = keys.size() > values.size() ? values.size() : keys.size();
            for (int index = 0; index < count; index++) {
                String key = keys.get(index);
                String value = values.get(index);

                url = addParam(url, key, value);
            }
        }

        // 加入appid
        url = addParam(url, "appid", String.valueOf(GPSDK.getAppId()));
        // 加入app_id
        url = addParam(url, "app_id", String.valueOf(GPSDK.getAppId()));

        // 加入api
        url = addParam(url, "api", String.valueOf(Constants.api));

        // 加入语言
        url = addParam(url, "language", Locale.getDefault().getLanguage());

        // 添加国家
        url = addParam(url, "country", Locale.getDefault().getCountry());

        // 加入渠道号
        url = addParam(url, "channel_id", Utils.getChannelId(mContext));

        // 加入版本号
        url = addParam(url, "version", Utils.getVersion(mContext));

        // 加入版本号编号
        url = addParam(url, "versionCode", String.valueOf(Utils.getVersionCode(mContext)));

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 手机宽度w和高度h,像素密度x：
        if (Constants.isNeedFrame) {
            // Subtracts getWidth(80) or getWidth(120), paired with the per-side margins of
            // getWidth(40) or getWidth(60) in setupWidgets. Both places follow the same
            // isNeedFrame choice.
            url = addParam(url, "width", String.valueOf(dm.widthPixels - getWidth(80)));
            url = addParam(url, "height", String.valueOf(dm.heightPixels - getWidth(80)));
        } else {
            url = addParam(url, "width", String.valueOf(dm.widthPixels - getWidth(120)));
            url = addParam(url, "height", String.valueOf(dm.heightPixels - getWidth(120)));
        }
        url = addParam(url, "densityDpi", String.valueOf(dm.densityDpi));
        url = addParam(url, "density", String.valueOf(dm.density));
        url = addParam(url, "regTime", "" + Global.regTime);

        url = addParam(url, "singing", getSinging());

        // Sent with an empty value, which gives "token=" in the query.
        url = addParam(url, "token", "");

        return url;
    }

    private String getSinging() {
        return getSingInfo(mContext);
    }

    /**
     * Reads only the first signature of this app's package and turns it into the decimal serial
     * number of its X.509 certificate. Any failure is printed and yields "".
     */
    public String getSingInfo(Context act) {
        PackageInfo packageInfo;
        String signNumber = "";
        try {
            packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature sign = packageInfo.signatures[0];
            signNumber = parseSignature(sign.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signNumber;
    }

    /**
     * Returns "" when the bytes do not parse as an X.509 certificate.
     */
    public String parseSignature(byte[] signature) {
        String signNumber = "";
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            signNumber = cert.getSerialNumber().toString();
            System.out.println("signNumber:" + signNumber);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return signNumber;
    }

    /**
     * Adds "&" unless the URL already ends in "?" or "&", so the first parameter follows "?"
     * directly. For example, "u?" plus appid=5 gives "u?appid=5", and then app_id=5 gives
     * "u?appid=5&app_id=5".
     */
    private String addParam(String url, String key, String value) {
        if (!url.endsWith("&") && !url.endsWith("?")) {
            url += "&";
        }

        url += key + "=" + value;

        return url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press is handled here. Every other key, and any back press where no
        // history step applies, falls through to the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            WebBackForwardList list = mWebView.getWebView().copyBackForwardList();
            int cur_index = list.getCurrentIndex();
            if (list != null && list.getSize() != 0 && list.getCurrentItem() != null && list.getCurrentItem().getUrl() != null) {
                try {
                    int step = -1;
                    // On a local page with two or fewer history entries the default handling takes
                    // over. Otherwise findStepShouldBack chooses how far to go back.
                    if (list.getCurrentItem().getUrl().contains("file:///")) {
                        // 如果包含前进页面， 则说明可能已经加载了。 那么此时需要回到上一页
                        if (list.getSize() <= 2) {
                            return super.onKeyDown(keyCode, event);
                        }
                        step = findStepShouldBack();
                    } else {
                        // From a remote page whose previous entry is a local page, going back two
                        // entries skips that local page.
                        if (cur_index >= 1) {
                            if (list.getItemAtIndex(cur_index - 1).getUrl().contains("file:///")) {
                                // 上一页面是本地页面， 跳过它
                                step = -2;
                            }
                        }
                    }

                    if (step < 0) {
                        // If the step reaches past the start of the history, canGoBackOrForward
                        // fails and the key falls through to the default handling.
                        if (mWebView.getWebView().canGoBack() && mWebView.getWebView().canGoBackOrForward(step)) {
                            mWebView.getWebView().goBackOrForward(step);
                            return true;
                        }
                    } else if (mWebView.getWebView().canGoBack()) {
                        mWebView.getWebView().goBack();
                        return true;
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private int findStepShouldBack() {
        int step = 0;
        WebBackForwardList list = mWebView.getWebView().copyBackForwardList();
        int cur_index = list.getCurrentIndex();
        for (int i = cur_index; i >= 0; i -= 2) {
            if (list.getItemAtIndex(i).getUrl().contains("file:///")) {
                step -= 2;
            } else {
                break;
            }
        }

        return step;
    }

    @Override
    public void dismiss() {
        if (mWebView.getWebView() != null) {
            mWebView.getWebView().stopLoading();
        }

        instance = null;
        // Resets the shared flag, so the next dialog uses the framed margins and framed size
        // parameters unless something changes the flag again.
        Constants.isNeedFrame = true;
        super.dismiss();
    }

}
