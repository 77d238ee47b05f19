package com.mivorio.dev232445.app387456;

import android.content.Context;

// ============================================================================

/**
 * Class to simplify screen checks.
 */
public final class ScreenChecks
{
    /**
     * @return true if the screen is small.
     */
    public static boolean isSmallScreen(final Context context)
    {
      // A null context counts as large, so this returns false.
      return !ScreenMetrics.isLargeScreen(context);
    }
}
