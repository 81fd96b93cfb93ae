/*
 * Shows a WebView on ApiEndpoints.loginUrl and, after every finished page, reads that page's
 * cookies through the process-wide CookieManager. saveLoginCookies turns them into an Account only
 * when both required cookies are non-empty and the session differs from InSaver's current account;
 * it then stores, switches and announces the account in a fixed order. A WebChromeClient lays
 * full-screen web content over the activity's decor view and posts Show/HideCustomViewEvent around
 * it. canGoBack and goBack let the host send Back into the page history.
 */
package com.ellevan.saver.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.strings.ApiEndpoints
import app.strings.StringDecoder
import app.util.AccountStore
import app.util.AccountSwitcher
import com.ellevan.saver.InSaver
import com.ellevan.saver.base.BaseFragment
import com.ellevan.saver.db.InSaverDataBase
import com.ellevan.saver.db.entity.Account
import com.just.agentweb.LollipopFixedWebView
import event.HideCustomViewEvent
import event.ShowCustomViewEvent
import event.ShowHomeEvent
import event.LoginSuccessEvent
import insta.mate.saver.story.R
import org.greenrobot.eventbus.EventBus

/**
 * The Browser tab: the site's page, where the user logs in. Once the login cookies are there,
 * they become the current account.
 */
class BrowserFragment : BaseFragment() {
    /**
     * Set in initView; until then canGoBack returns false and goBack does nothing.
     */
    private var webView: LollipopFixedWebView? = null
    /**
     * Non-null while full-screen web content sits on the decor view; it and customViewCallback are
     * set in onShowCustomView and cleared together in onHideCustomView.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_browser
    }

    override fun initEventBus(): Boolean {
        return false
    }

    override fun autoInitStatusBar(): Boolean {
        return false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        val webView: LollipopFixedWebView = view.findViewById(R.id.webView)
        this.webView = webView
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // 启用第三方Cookie
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every page, not only the login page; saveLoginCookies drops a null or
                // empty cookie string and returns early when the session hasn't changed.
                saveLoginCookies(CookieManager.getInstance().getCookie(url))
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                // One full-screen view at a time: a second request is declined at once through its
                // own callback.
                if (customView != null) {
                    callback?.onCustomViewHidden()
                    return
                }
                // Without an activity or a FrameLayout decor, nothing is stored or shown.
                val decorView = activity?.window?.decorView as? FrameLayout ?: return
                customView = view
                customViewCallback = callback
                decorView.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                EventBus.getDefault().post(ShowCustomViewEvent())
            }

            override fun onHideCustomView() {
                // A hide with nothing shown is ignored.
                val view = customView ?: return
                (activity?.window?.decorView as? FrameLayout)?.removeView(view)
                customView = null
                // customView is cleared before the WebView is told, so a show request that follows
                // isn't declined.
                customViewCallback?.onCustomViewHidden()
                customViewCallback = null
                EventBus.getDefault().post(HideCustomViewEvent())
            }
        }
        webView.loadUrl(ApiEndpoints.loginUrl)
    }

    fun canGoBack(): Boolean {
        // A null view (before initView) compares as false.
        return webView?.canGoBack() == true
    }

    fun goBack() {
        webView?.goBack()
    }

    private fun saveLoginCookies(cookie: String?) {
        if (cookie == null || TextUtils.isEmpty(cookie)) {
            return
        }
        val cookies = HashMap<String, String>()
        // A header like "a=1; b=x=y; c" gives a→1 and b→x=y: pieces are trimmed and split at the
        // first '=' only, pieces without '=' are dropped, and a repeated name keeps its last
        // value.
        for (pair in cookie.split(";")) {
            val nameValue = pair.trim().split("=", limit = 2)
            if (nameValue.size == 2) {
                cookies[nameValue[0]] = nameValue[1]
            }
        }
        val sessionid = cookies[StringDecoder.decode("", "")]
        val dsUserId = cookies[StringDecoder.decode("", "")]
        // Both cookies must be present and non-empty; otherwise no account is made.
        if (sessionid == null || dsUserId == null || TextUtils.isEmpty(sessionid) || TextUtils.isEmpty(dsUserId)) {
            return
        }
        // The same session is already the current account
        if (InSaver.instance.account?.sessionid == sessionid) {
            return
        }
        val account = Account()
        account.username = dsUserId
        // A non-numeric id gives uid 0: "42" → 42, "x42" → 0.
        account.uid = dsUserId.toLongOrNull() ?: 0
        account.ds_user_id = dsUserId
        account.sessionid = sessionid
        // The remaining cookies are optional and stay null when absent.
        account.csrftoken = cookies[StringDecoder.decode("", "")]
        account.mcd = cookies[StringDecoder.decode("", "")]
        account.mid = cookies[StringDecoder.decode("", "")]
        account.rur = cookies[StringDecoder.decode("", "")]
        account.urlgen = cookies[StringDecoder.decode("", "")]
        account.shbid = cookies[StringDecoder.decode("", "")]
        account.shbts = cookies[StringDecoder.decode("", "")]
        account.cookie = cookie
        // First stored, then made current in AccountSwitcher and InSaver (whose sessionid the
        // check above reads on the next page), then listeners are notified and the two events
        // posted.
        InSaverDataBase.getDatabase().accountDao().save(account)
        AccountSwitcher.setCurrentAccount(account)
        InSaver.instance.account = account
        AccountStore.getInstance().notifyAccountChanged()
        EventBus.getDefault().post(LoginSuccessEvent())
        EventBus.getDefault().post(ShowHomeEvent())
    }
}
