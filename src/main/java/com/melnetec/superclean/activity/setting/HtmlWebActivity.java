/*
 * Shows one web page in a screen of its own. start packs a title and a url into the launch intent
 * under the two extra keys. BaseActivity sets the layout from getLayoutId and then calls initView,
 * which reads both extras back: the title goes on the toolbar and the url is loaded into the
 * WebView.
 */
package com.melnetec.superclean.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.melnetec.superclean.R;
import com.melnetec.superclean.base.BaseActivity;

/**
 * 网页页面: shows its title and loads its url.
 */
public class HtmlWebActivity extends BaseActivity {

    /**
     * start writes this key and the same one is read back in initView, so the two must stay equal.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, HtmlWebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html_web;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The back arrow only finishes this screen; it does not go back through the page's own
        // history.
        toolbar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        toolbar.setNavigationOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.web_view);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The url is loaded only once, when the view is set up.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
