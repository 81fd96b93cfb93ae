/*
 * Extends WebView so that the search item in a text-selection action mode runs page JavaScript,
 * and tracks the scroll direction of touch gestures. Each startActionMode override turns on
 * JavaScript and injects a selectText function. It then starts the mode and passes it to
 * hookSearchMenu, which replaces the click handler of search-titled items. Clicking such an item
 * calls selectText with the item's title, which sends the current selection and that title to
 * window.java_obj.onMenuClick, and then finishes the stored mode. Separately, onTouchEvent records
 * scroll offsets across down, move and up events and reports the last direction to an optional
 * ScrollListener, which also receives every scroll change.
 */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;

import listener.ActionSelectListener;
import listener.ScrollListener;

public class LollipopFixedWebView extends WebView {

    public List<String> actionList;
    public ActionMode actionMode;

    public LollipopFixedWebView(Context context) {
        // fixContext has to be static because it runs before the super constructor, when no
        // instance exists yet.
        super(fixContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(fixContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(fixContext(context), attrs, defStyleAttr);
    }

    /**
     * On API 21 and 22 the WebView is built from a context with a default configuration.
     */
    public static Context fixContext(Context context) {
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }


    /**
     * Stores the mode so finishActionMode can close it later, and returns the same mode, which may
     * be null, to the caller of startActionMode.
     */
    public final ActionMode hookSearchMenu(ActionMode actionMode) {
        if (actionMode != null) {
            final Menu menu = actionMode.getMenu();
            this.actionMode = actionMode;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Lower-casing lets titles such as Search or SEARCH match the keyword check.
                String title = item.getTitle().toString().toLowerCase();
                if (title.contains("搜索") || title.contains("search")) {

                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            invokeSelectTextOf(LollipopFixedWebView.this, menuItem.getTitle().toString());
                            // Returning true after finishing the mode marks the click as handled,
                            // so the menu item's default action does not also run.
                            finishActionModeOf(LollipopFixedWebView.this);
                            return true;
                        }
                    });
                }
            }
        }
        this.actionMode = actionMode;
        return actionMode;
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void enableJavaScript() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The script is injected again on every call, so selectText is redefined each time an
        // action mode starts.
        injectSelectTextScript();
    }

    public final void injectSelectTextScript() {
        String func = "javascript: "
                + "function selectText(title){"
                + "var txt; "
                + "if(window.getSelection){"
                + "txt=window.getSelection().toString();"
                + "}else if(window.document.getSelection){"
                + "txt=window.document.getSelection().toString();"
                + "}else if(window.document.selection){"
                + "txt=window.document.selection.createRange().text;"
                + "};"
                + " window.java_obj.onMenuClick(txt,title);"
                + "};";
        // evaluateJavascript exists only from KitKat on, so older versions run the script by
        // loading it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(func, null);
        } else {
            loadUrl(func);
        }
    }

    public final void invokeSelectText(String title) {
        // escape the title so it stays inside the single-quoted JS string
        String escaped = title == null ? null : title.replace("\\", "\\\\").replace("'", "\\'");
        String func = "javascript: "
                + "selectText("
                + "'" + escaped + "'"
                + ");";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(func, null);
        } else {
            loadUrl(func);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        enableJavaScript();
        ActionMode actionMode = super.startActionMode(callback);
        return hookSearchMenu(actionMode);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        enableJavaScript();
        ActionMode actionMode = super.startActionMode(callback, type);
        return hookSearchMenu(actionMode);
    }

    public final void finishActionMode() {
        if (actionMode != null) {
            // Clearing the field afterwards makes a second call do nothing.
            actionMode.finish();
            actionMode = null;
        }
    }

    public void setActionSelectListener(ActionSelectListener listener) {

    }


    public void setActionList(List<String> actionList) {
        this.actionList = actionList;
    }

    public static void finishActionModeOf(final LollipopFixedWebView webView) {
        webView.finishActionMode();
    }

    public static void invokeSelectTextOf(final LollipopFixedWebView webView, final String title) {
        webView.invokeSelectText(title);
    }

    /**
     * The scroll offset saved at ACTION_DOWN and at each move of more than 40 pixels; onTouchEvent
     * compares getScrollY against it.
     */
    public int scrollPosition;
    public ScrollListener scrollListener = null;
    /**
     * True when the latest counted move lowered the scroll offset; it is read on ACTION_UP and
     * kept between gestures.
     */
    public boolean scrolledUp = false;

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Example: with scrollPosition at 100 and getScrollY at 50, the difference is 50,
                // which is over 40, so scrolledUp becomes true and 50 is saved.
                if (Math.abs(scrollPosition - getScrollY()) > 40) {

                    if (scrollPosition > getScrollY()) {
                        scrolledUp = true;
                    } else {
                        scrolledUp = false;
                    }
                    scrollPosition = getScrollY();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (getScrollY() <= 0) {
                    // At the top edge the view is moved to offset 1 before the starting position
                    // is recorded.
                    scrollTo(0, 1);
                }
                scrollPosition = getScrollY();
                break;
            case MotionEvent.ACTION_UP:
                if (scrollListener != null) {
                    if (scrolledUp) {
                        scrollListener.onScrollUp();
                    } else {
                        scrollListener.onScrollDown();
                    }
                }
                break;
        }

        // Every event still reaches WebView's own handling; the tracking above only observes it.
        return super.onTouchEvent(event);
    }

}
