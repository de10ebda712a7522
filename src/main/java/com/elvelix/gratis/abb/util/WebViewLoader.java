/*
 * Wraps one JavaScript-enabled WebView and turns its page progress, load errors and download start
 * into Listener calls. The caller sets a callback, calls load with an extractor and a video id,
 * and calls destroy when done; post runs work on the main looper, where WebView calls belong.
 */
package com.elvelix.gratis.abb.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvelix.gratis.abb.model.ExtractorSpec;

/** Loads an extractor's page; the page ends in a download, whose URL is the stream. */
public class WebViewLoader {

    public interface Listener {
        void onProgress(int progress, WebViewLoader loader);

        void onFinish(String url, WebViewLoader loader);

        void onError(String error, WebViewLoader loader);
    }

    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * setCallback must run before load, since every WebView event calls this field directly.
     */
    private Listener callback;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewLoader(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                callback.onProgress(progress, WebViewLoader.this);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                callback.onError(description, WebViewLoader.this);
            }
        });
        // The download's URL is reported as the finished result; nothing is downloaded here.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, length) -> callback.onFinish(url, this));
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    public void load(ExtractorSpec extractor, String id) {
        // The id fills the %s in the extractor URL; format throws when the URL holds other %
        // sequences, as the top%20songs case in DownloadTest shows.
        webView.loadUrl(String.format(extractor.url, id));
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void destroy() {
        webView.destroy();
    }
}
