package webview;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.common.utils.LogUtil;

/**
 * Wrap WebViewClient
 * 1. 目前主要是为了对处理 webview render process crash 做一些适配处理
 * 2. 避免由于 webview crash 导致整个app process crash，影响整个app的稳定性
 */
public class FixedWebViewClient extends WebViewClient {
    /**
     * Returning true tells the system the app handled the lost renderer, so the app process is not
     * killed. The WebView must not be used afterwards.
     */
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        LogUtil.log("FixedWebViewClient", "onRenderProcessGone: super");
        super.onRenderProcessGone(view, detail);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.log("FixedWebViewClient", "onRenderProcessGone: Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            // If didCrash is false, the system ended the renderer to reclaim memory. The view is
            // dead either way.
            if(detail.didCrash()) {
                LogUtil.log("FixedWebViewClient", "onRenderProcessGone: detail.didCrash(): true");
            } else {
                LogUtil.log("FixedWebViewClient", "onRenderProcessGone: detail.didCrash(): false");
            }
            // The view is detached from its parent before destroy. A WebView without a
            // ViewGroup parent is left untouched.
            if(view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup)view.getParent()).removeView(view);
                view.destroy();
            }
        }
        LogUtil.log("FixedWebViewClient", "onRenderProcessGone: detail.didCrash(): return :true");
        return true;
    }
}
