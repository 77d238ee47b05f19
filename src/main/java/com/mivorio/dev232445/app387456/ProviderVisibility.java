/*
 * Adapts a ShareActionProvider's optional visibility check to the Playable interface. isReady
 * forwards to the provider's visibilityCheck each time it is called, so its answer follows the
 * check's current result, and it treats a missing check as not ready.
 */
package com.mivorio.dev232445.app387456;

/**
 * Wraps up the provider's visibility logic.
 */
final class ProviderVisibility
	implements Playable
{
	// =======================================================================
	// Fields
	// =======================================================================

	/**
	 * The provider to check for visibility.
	 */
	final ShareActionProvider provider;

	// =======================================================================
	// Constructors
	// =======================================================================

	private ProviderVisibility(final ShareActionProvider actionProvider)
	{
		provider = actionProvider;
	}

	/**
	 * The byte parameter is ignored; this package-visible constructor just delegates to the
	 * private one.
	 */
	ProviderVisibility(final ShareActionProvider actionProvider, final byte unused)
	{
		this(actionProvider);
	}

	// =======================================================================
	// Methods
	// =======================================================================

	@Override
    public final boolean isReady() {
		if (provider.visibilityCheck != null) {
			return provider.visibilityCheck.check();
		} else {
			return false;
		}
	}
}
