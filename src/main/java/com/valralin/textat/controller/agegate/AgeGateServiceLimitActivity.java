/*
 * Shows the under-age service limitation page in a web view and lets the user continue to the
 * withdrawal plan screen. The next button stays disabled until the page reports full load
 * progress. Back presses are ignored, so the next button is the only way forward.
 */
package com.valralin.textat.controller.agegate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valralin.textat.R;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.customview.CustomButton;
import com.valralin.textat.customview.CustomWebView;

public class AgeGateServiceLimitActivity extends BaseFragmentActivity {

  private CustomWebView webView;
  private CustomButton nextButton;
  private ProgressBar progressBar;

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    setContentView(R.layout.activity_age_gate_service_limit);
    setTitle(R.string.age_gate_service_limitation_title);
    this.progressBar = findViewById(R.id.activity_age_gate_service_limit_progress);
    this.webView = findViewById(R.id.activity_age_gate_service_limit_webview);
    this.nextButton = findViewById(R.id.activity_age_gate_service_limit_next_button);
    // Enabled only by loadServiceLimitPage's progress callback, once the page reaches 100.
    this.nextButton.setEnabled(false);
    this.nextButton.setOnClickListener(
        view -> startActivity(new Intent(this, AgeGateWithDrawPlanActivity.class)));
    loadServiceLimitPage();
  }

  @Override
  protected void initActivity() {
  }

  /**
   * Left empty on purpose: the user cannot go back to the age gate from here.
   */
  @Override
  public void onBackPressed() {
  }

  private void loadServiceLimitPage() {
    // Transparent so the layout's own background shows through the page.
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Progress can be reported many times; only the value 100 hides the spinner and unlocks
        // the button.
        if (newProgress == 100) {
          progressBar.setVisibility(View.GONE);
          nextButton.setEnabled(true);
        }
      }
    });
    webView.loadUrl(TextAtConst.POLICY_UNDER_AGE_SERVICE_LIMIT);
  }

}
