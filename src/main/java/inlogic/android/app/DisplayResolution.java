package inlogic.android.app;

import java.util.Vector;

/**
 * A game resolution that the application supports, with the display sizes that it replaces.
 */
public class DisplayResolution
{
   private int iWidth, iHeight;
   private Vector<int[]> vecResolutionsToReplace = new Vector<int[]>();

   public DisplayResolution(int iWidth, int iHeight)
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

   public boolean equals(int iWidth, int iHeight)
   {
      return this.iWidth == iWidth && this.iHeight == iHeight;
   }

   public void addResolutionToReplace(int iWidth, int iHeight)
   {
      vecResolutionsToReplace.add(new int[] {iWidth, iHeight});
   }

   /**
    * 0 for a display size that this resolution replaces, else the sum of the differences of the
    * sides.
    */
   public int getResolutionDelta(int iDisplayWidth, int iDisplayHeight)
   {
      for (int[] aiSize : vecResolutionsToReplace)
      {
         if (aiSize[0] == iDisplayWidth && aiSize[1] == iDisplayHeight)
         {
            return 0;
         }
      }
      return Math.abs(iDisplayWidth - iWidth) + Math.abs(iDisplayHeight - iHeight);
   }

   /**
    * The largest scale at which this resolution fits inside the display.
    */
   public double getScale(int iDisplayWidth, int iDisplayHeight)
   {
      return Math.min((double) iDisplayWidth / iWidth, (double) iDisplayHeight / iHeight);
   }
}
