/*
 * Handles a click on a share menu item by starting the matching share intent. On each click it
 * makes a ShareIntentFactory from the provider's context and intent data, asks it for the intent
 * matching the clicked item's id, and starts that activity if one comes back.
 */
package com.mivorio.dev232445.app387456;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

final class ShareItemClickListener
	implements MenuItem.OnMenuItemClickListener
{
	// =======================================================================
	// Fields
	// =======================================================================

	final ShareActionProvider provider;

	// =======================================================================
	// Constructors
	// =======================================================================

	private ShareItemClickListener(final ShareActionProvider actionProvider)
	{
		provider = actionProvider;
	}

	ShareItemClickListener(final ShareActionProvider actionProvider, final byte unused)
	{
		this(actionProvider);
	}

	// =======================================================================
	// OnMenuItemClickListener Methods
	// =======================================================================

	@Override
    public final boolean onMenuItemClick(final MenuItem menuItem)
	{
		// A new factory is built on every click from the provider's context and intentData as they
		// stand at click time.
		final ShareIntentFactory factory
			= ShareIntentFactory.create(provider.context, provider.intentData);
		final Intent intent = factory.intentFor(menuItem.getItemId());
		if (intent != null) {
			provider.context.startActivity(intent);
		}
		// Returns true even when no intent was found, so the click counts as handled either way.
		return true;
	}
}
