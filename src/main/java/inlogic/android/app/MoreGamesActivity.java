/*
 * Shows a web page full screen: the WebView from the activity_moregames layout loads whatever URL
 * the shared Device holds under the moregames setting.
 */
package inlogic.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import simple.core.Device;

import sk.minotra.j2ab.R;

/**
 * Shows the more-games page whose URL the "moregames" setting gives.
 */
public class MoreGamesActivity extends Activity
{
   @Override
   protected void onCreate(Bundle icicle)
   {
      super.onCreate(icicle);
      setContentView(R.layout.activity_moregames);
      WebView pWebView = findViewById(R.id.webView1);
      pWebView.loadUrl(Device.getSingleton().getPropertyAsString("moregames"));
   }
}
