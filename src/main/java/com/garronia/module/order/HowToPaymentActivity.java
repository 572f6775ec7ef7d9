/*
 * Shows payment instructions as HTML in a zoomable WebView, with a button that opens the bank
 * account list. onCreate sets up the views, picks a title and starts the content load. The
 * callback then renders the HTML, or sends session errors to handleSessionError and any other
 * error to showError.
 */
package com.garronia.module.order;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.HtmlLoader;
import com.garronia.single_theme.AbstractActivity;

public class HowToPaymentActivity extends AbstractActivity {
    private WebView webView;

    private void loadContent() {
        HtmlLoader.load(this, tag, new HtmlLoader.HtmlCallback() {
            @Override
            public void onResult(String content, ApiError err) {
                if (err == null) {
                    // The content is passed in as a string, so no page URL is fetched by the
                    // WebView itself.
                    webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

                } else {
                    if (err.code.equals(config.sessionErrorCode)) {
                        handleSessionError(err.message);
                    } else {
                        showError(err.message);
                    }
                }
            }
        });
    }

    public void bankAccountAction(View view) {
        // No selectable extra is sent, so the bank list opens read-only.
        Intent intent = new Intent(this, BankListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();

        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        Typeface typeface = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");

        Button btnBankAccount = (Button) findViewById(R.id.btnBankAccount);
        btnBankAccount.setTypeface(typeface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_payment);

        tag = HowToPaymentActivity.class.getSimpleName();
        if (isRestored) return;

        initViews();

        if (getIntent() != null && getIntent().getExtras() != null) {
            // layout_name is read after initViews and before the title is set; a missing or empty
            // value falls back to the how_to_payment string.
            layoutName = getIntent().getExtras().getString("layout_name");
        }
        String titleText = (layoutName != null && !layoutName.equals("")) ? layoutName : getString(R.string.how_to_payment);
        setTitleText(titleText);

        loadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String screenLabel = (layoutName != null && !layoutName.equals("")) ? ("Menu - " + layoutName) : "How to payment";
        trackScreen(screenLabel);
    }

    @Override
    public void refresh(View view) {
        // Fetches the content again and replaces what the WebView currently shows.
        loadContent();
    }
}
