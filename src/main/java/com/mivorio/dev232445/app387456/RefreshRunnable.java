/*
 * Calls invalidate and then refresh on the holder's target, in that order.
 */
package com.mivorio.dev232445.app387456;

final class RefreshRunnable implements Runnable
{
	final RefreshHandler holder;
	
	RefreshRunnable(RefreshHandler holder)
	{
		this.holder = holder;
	}
	
	@Override
	public final void run()
	{
		holder.target.invalidate();
		holder.target.refresh();
	}
}
