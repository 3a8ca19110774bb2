// Stand-in for the ad SDK: no ad service is reached here.
package com.google.ads;

/**
 * An ad's size in dp.
 */
public class AdSize
{
   public static final AdSize BANNER = new AdSize(320, 50);

   final int iWidth, iHeight;

   private AdSize(int iWidth, int iHeight)
   {
      this.iWidth = iWidth;
      this.iHeight = iHeight;
   }
}
