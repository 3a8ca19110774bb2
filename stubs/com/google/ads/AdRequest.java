// Stand-in for the ad SDK: no ad service is reached here.
package com.google.ads;

/**
 * A request for an ad, with nothing in it.
 */
public class AdRequest
{
   public AdRequest()
   {
   }
}
