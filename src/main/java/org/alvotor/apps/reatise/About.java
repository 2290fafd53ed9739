/*
 * Shows the about screen: it inflates its layout, applies the app typeface to it, loads a bundled
 * HTML page from the assets into a web view, and closes on toolbar navigation or the back key.
 */
package org.alvotor.apps.reatise;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.alvotor.apps.reatise.download.AppUtils;

public class About extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling as well.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        ((Toolbar) findViewById(R.id.toolbar_about)).setNavigationOnClickListener(new AboutBackButtonListener(this));

        LinearLayout generalLayout = (LinearLayout) findViewById(R.id.about_layout);
        AppUtils.applyTypeface(this, generalLayout);

        WebView webView = (WebView) this.findViewById(R.id.web_about);
        webView.loadUrl("file:///android_asset/about.html");
    }
}
