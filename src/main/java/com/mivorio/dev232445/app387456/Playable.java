/*
 * Declares a single query, isReady, through which implementing types report readiness.
 */
package com.mivorio.dev232445.app387456;

public interface Playable
{
	boolean isReady();
}
