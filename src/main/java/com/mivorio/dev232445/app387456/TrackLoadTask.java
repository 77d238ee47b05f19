package com.mivorio.dev232445.app387456;

/**
 * A track-info loader, kept by a list screen while its loading dialog is open so that cancelling
 * the dialog cancels the loader. AsyncTask's own cancel(boolean) implements it.
 */
public interface TrackLoadTask
{
	boolean cancel(boolean mayInterruptIfRunning);
}
