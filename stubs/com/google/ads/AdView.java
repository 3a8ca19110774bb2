// Stand-in for the ad SDK: no ad service is reached here, so a loaded ad is a plain solid banner.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The view that shows an ad of the given size.
 */
public class AdView extends FrameLayout
{
   private AdSize pAdSize;

   public AdView(Activity pActivity, AdSize pAdSize, String sPublisherID)
   {
      super(pActivity);
      this.pAdSize = pAdSize;
   }

   public void loadAd(AdRequest pAdRequest)
   {
      float fDensity = getResources().getDisplayMetrics().density;
      View pPlaceholder = new View(getContext());
      pPlaceholder.setBackgroundColor(Color.DKGRAY);
      addView(pPlaceholder, new FrameLayout.LayoutParams((int) (pAdSize.iWidth * fDensity), (int) (pAdSize.iHeight * fDensity)));
   }

   public void destroy()
   {
      removeAllViews();
   }
}
