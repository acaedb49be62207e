/*
 * Shows a web page, such as the terms of use or the privacy policy in the app's assets: the
 * "webPath" extra is the URL to load and "title" the screen title.
 */
package com.renravio.call;

import android.os.Bundle;
import android.webkit.WebView;

public class WebContentAcitivity extends BaseBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        setTitle(getIntent().getStringExtra("title"));

        WebView webView = (WebView) findViewById(R.id.web_content_webview);
        webView.loadUrl(getIntent().getStringExtra("webPath"));
    }
}
