/*
 * Callback that receives two raw lists at once when loading finishes.
 */
package com.mivorio.dev232445.app387456;

import java.util.List;

public interface ListPairListener {
   public abstract void onListsLoaded(List first, List second);
}
