/*
 * Holds one app-wide WebView built on the application context. The holder itself is a singleton
 * kept in a private object, which the JVM sets up the first time instance is read.
 * createConfiguredWebView creates and configures the view on its first call and returns that same
 * view on every later call. Any setting changed on it elsewhere therefore carries over to all
 * users.
 */
package app.util

import android.annotation.SuppressLint
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.ellevan.saver.InSaver

class WebViewHolder{
    companion object{
        val instance = SingletonHolder.holder
    }

    private object SingletonHolder{
        val holder = WebViewHolder()
    }

    /**
     * Reading this before the first createConfiguredWebView call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webView : WebView
    @SuppressLint("SetJavaScriptEnabled")
    fun createConfiguredWebView(): WebView{
        // The settings are applied only when the view is created. A changed setting here only
        // reaches a fresh process, not an existing view.
        if (!::webView.isInitialized){
            val newWebView = WebView(InSaver.appContext)
            webView = newWebView
            newWebView.settings.javaScriptEnabled = true
            newWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            newWebView.settings.loadsImagesAutomatically = true;
            newWebView.settings.javaScriptCanOpenWindowsAutomatically = true
            newWebView.settings.builtInZoomControls = true
            newWebView.settings.javaScriptEnabled = true
            newWebView.settings.domStorageEnabled = true
            // LOAD_NO_CACHE skips the HTTP cache, so every load goes to the network.
            newWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            newWebView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            newWebView.settings.loadWithOverviewMode = true
            newWebView.settings.useWideViewPort = true
            newWebView.settings.pluginState = WebSettings.PluginState.ON
            newWebView.settings.setSupportMultipleWindows(true)
            newWebView.settings.setSupportZoom(true)
            // Pages served over HTTPS cannot load HTTP subresources in this view.
            newWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            val cookieManager = CookieManager.getInstance()

            // 启用第三方Cookie
            cookieManager.setAcceptThirdPartyCookies(newWebView, true)
        }
        return webView
    }
}
