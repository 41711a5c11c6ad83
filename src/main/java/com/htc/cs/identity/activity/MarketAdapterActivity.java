/*
 * Sends the user to an app store page for the package named in the Intent extra. It records a BI
 * event, launches the market URI from MarketHelper and finishes at once, with no screen of its
 * own.
 */
package com.htc.cs.identity.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.comm.MarketHelper;
import com.htc.cs.comm.app.LoggableActivity;
import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.logging.Logger;

public class MarketAdapterActivity extends LoggableActivity {
  private Logger mLogger = Logger.getLogger(this);

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String pkgName = getIntent().getStringExtra("com.htc.cs.identity.PACKAGE_NAME");
    mLogger.verboseS("Searching for ", pkgName);

    BIProviderHelper.insert(this, "ADAPT_MARKET", "GetApp", pkgName);

    Intent intent = new Intent();
    intent.setData(MarketHelper.getMarketUri(pkgName));
    // If no app can open the URI, the error is logged and the activity still finishes.
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      mLogger.error("No suitable app store found.");
    }
    finish();
  }
}
