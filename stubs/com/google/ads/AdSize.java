// Stand-in for the ad SDK: no ad service is reached here.
package com.google.ads;

/**
 * An ad's size in dp.
 */
public class AdSize
{
   public static final AdSize BANNER = new AdSize(320, 50);

   private int iWidth, iHeight;

   public AdSize(int iWidth, int iHeight)
   {
      this.iWidth = iWidth;
      this.iHeight = iHeight;
   }

   public int getWidth()
   {
      return iWidth;
   }

   public int getHeight()
   {
      return iHeight;
   }
}
