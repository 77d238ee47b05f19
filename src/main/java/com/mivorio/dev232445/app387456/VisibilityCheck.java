package com.mivorio.dev232445.app387456;

/**
 * Consulted on every visibility query, so the answer may change between calls.
 */
public interface VisibilityCheck
{
	/**
	 * Called each time to ensure the ShareActionProvider is capable of
	 * showing.
	 *
	 * @return true if it should be shown.
	 */
	boolean check();
}
