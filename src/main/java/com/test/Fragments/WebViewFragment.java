/*
 * Shows a web page inside a fragment. onCreateView inflates the layout, wires the toolbar back
 * button to the host activity's back handling, clears the WebView cache, applies configureWebView,
 * then loads the "url" string from the fragment arguments. The progress bar found in onCreateView
 * is shared with the chrome client set in configureWebView, which updates it and hides it as
 * loading advances.
 */
package com.test.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baby.android.R;
import com.test.Utils.AppUtils;

public class WebViewFragment extends BaseFragment {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Applies settings before the load starts, so it has to run ahead of loadUrl. JavaScript, DOM
     * storage, database and zoom gestures are enabled, while the on-screen zoom buttons stay
     * hidden.
     */
    private void configureWebView(WebView view) {
        WebSettings webSettings = view.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Remote debugging of web contents is turned on only on KitKat or later, and only when
        // AppUtils.debugLogging is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppUtils.debugLogging) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached copies are used whenever they exist, even if expired. Because onCreateView calls
        // clearCache(true) first, the initial load still reaches the network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // At 100 percent the bar is removed from layout with GONE. Any lower value
                    // shows it again, so a new navigation makes it reappear.
                    progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.redirect_fragment_webView);
        progressBar = view.findViewById(R.id.progress_bar);
        Bundle arguments = getArguments();

        Toolbar toolBar = view.findViewById(R.id.toolbar_actionbar);
        toolBar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        webView.clearCache(true);
        configureWebView(webView);
        String url = arguments.getString("url");
        webView.loadUrl(url);
        return view;
    }
}
