package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item of the screens' options menus (named by the menus' actionProviderClass): in the
 * action bar a share button that opens the list of the activities that accept the screen's share
 * intent, in the overflow the same list as a sub menu. The most used targets come first, as the
 * share history in the file the screen names records them.
 */
public class ShareActionProvider extends ActionProvider
{
	/**
	 * The context the menu was inflated with; targets are started from it.
	 */
	final Context context;

	/**
	 * The name of the share history file, which also names the list of targets.
	 */
	String intentData;

	/**
	 * Asked by ProviderVisibility whether the provider can show; none is installed by default.
	 */
	VisibilityCheck visibilityCheck;

	private final ShareItemClickListener itemClickListener = new ShareItemClickListener(this, (byte) 0);

	public ShareActionProvider(final Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView()
	{
		final ActivityChooserView view = new ActivityChooserView(this.context);
		view.provider = this;
		view.setFactory(ShareIntentFactory.create(this.context, this.intentData));
		return view;
	}

	@Override
	public boolean hasSubMenu()
	{
		return true;
	}

	/**
	 * Lists the targets in order; an item's id is the target's place in the list.
	 */
	@Override
	public void onPrepareSubMenu(final SubMenu subMenu)
	{
		subMenu.clear();
		final ShareIntentFactory factory = ShareIntentFactory.create(this.context, this.intentData);
		final PackageManager packageManager = this.context.getPackageManager();
		for (int index = 0; index < factory.getActivityCount(); index++) {
			final ResolveInfo activity = factory.getActivity(index);
			subMenu.add(0, index, index, activity.loadLabel(packageManager))
				.setIcon(activity.loadIcon(packageManager))
				.setOnMenuItemClickListener(this.itemClickListener);
		}
	}

	/**
	 * Names the file that keeps the share history. The screens name it before they set the intent.
	 */
	public void setShareHistoryFileName(final String historyFileName)
	{
		this.intentData = historyFileName;
	}

	/**
	 * Sets the intent the targets are chosen for and started with.
	 */
	public void setShareIntent(final Intent shareIntent)
	{
		ShareIntentFactory.create(this.context, this.intentData).setIntent(shareIntent);
	}
}
