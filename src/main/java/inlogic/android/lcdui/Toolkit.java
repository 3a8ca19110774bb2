package inlogic.android.lcdui;

import android.view.View;

/**
 * What the application asks of its Android host: the game's screen size, layouts and the exit.
 */
public interface Toolkit
{
   public int getScreenWidth();

   public int getScreenHeight();

   public View inflate(int resourceId);

   public void terminate();
}
