package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

// ============================================================================

/**
 * Class to check device screen metrics.
 */
public final class ScreenMetrics
{
    /**
     * @return true if the screen is taller than 500 pixels, or if no context is given.
     */
    public static boolean isLargeScreen(final Context context)
    {
      boolean result = true;

      DisplayMetrics metrics = new DisplayMetrics();

      if (context != null)
      {
        // An activity reports its window's display metrics; other contexts fall back to resource
        // metrics.
        if (context instanceof Activity)
        {
          ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else
        {
          Resources s = context.getResources();

          metrics = new DisplayMetrics();

          if (s != null)
          {
            metrics = s.getDisplayMetrics();
          }
        }
      }

      // With no context, the result stays at its default of true.
      if ((context != null) && (metrics != null))
      {
        // The cut-off is 500 raw pixels, not dp, so density does not change the result.
        result = (metrics.heightPixels > 500);
      }

      return result;
    }
}
