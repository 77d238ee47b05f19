/*
 * A share button that opens a popup list of the factory's targets, each row showing an icon and a
 * label, and starts the chosen target's intent. Clicking the button measures every row to size the
 * popup and then shows it; the popup itself is built once and reused. Showing and dismissing the
 * popup add and remove the layout listener and tell the provider the popup's visibility.
 * setFactory must come before the view is attached, because attaching and detaching register and
 * unregister an observer on the factory.
 */
package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share provider's view in the action bar: a share button that opens a popup list of the
 * share targets, most used first. Choosing one starts it with the share intent.
 */
public class ActivityChooserView extends FrameLayout
	implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
	/**
	 * The provider that made this view; told when the popup shows and hides.
	 */
	ActionProvider provider;

	/**
	 * Lists the factory's targets in the popup.
	 */
	final BaseAdapter adapter = new TargetAdapter();

	/**
	 * Registered on the factory only while this view is attached to a window.
	 */
	private final DataSetObserver factoryObserver = new ChooserDataObserver(this);
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ChooserLayoutListener(this);
	private final View button;
	/**
	 * While null, the adapter reports zero rows, so the button stays disabled.
	 */
	private ShareIntentFactory factory;
	/**
	 * Built on first use by getListPopupWindow; all other code reaches it only through that
	 * method.
	 */
	private ListPopupWindow popup;

	public ActivityChooserView(final Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.share_chooser, this, true);
		this.button = findViewById(R.id.share_chooser_button);
		this.button.setOnClickListener(this);
		this.adapter.registerDataSetObserver(new ChooserDataObserver2(this));
	}

	void setFactory(final ShareIntentFactory factory)
	{
		this.factory = factory;
		// The button's enabled state is checked again for the new factory; a factory with 0
		// activities disables it.
		updateAppearance();
	}

	/**
	 * The button can open the list only while there is a target to choose.
	 */
	void updateAppearance()
	{
		this.button.setEnabled(this.adapter.getCount() > 0);
	}

	boolean isShowingPopup()
	{
		return getListPopupWindow().isShowing();
	}

	ListPopupWindow getListPopupWindow()
	{
		// The popup is modal and anchored to this view, and this view takes both its item clicks
		// and its dismissal.
		if (this.popup == null) {
			this.popup = new ListPopupWindow(getContext());
			this.popup.setAdapter(this.adapter);
			this.popup.setAnchorView(this);
			this.popup.setModal(true);
			this.popup.setOnItemClickListener(this);
			this.popup.setOnDismissListener(this);
		}
		return this.popup;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		this.factory.registerObserver(this.factoryObserver);
		// Asks the adapter's observers to refresh, so the list matches the factory's targets after
		// a reattach.
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		this.factory.unregisterObserver(this.factoryObserver);
		if (isShowingPopup()) {
			// The dismissal also runs onDismiss, which removes the layout listener and tells the
			// provider the popup is hidden.
			getListPopupWindow().dismiss();
		}
	}

	/**
	 * The share button opens the list, as wide as its widest row.
	 */
	@Override
	public void onClick(final View view)
	{
		final ListPopupWindow listPopup = getListPopupWindow();
		int width = 0;
		// One row view is passed back as convertView and rebound for each target, so at most one
		// row is inflated. Rows 180 and 240 px wide give a popup 240 px wide; with no targets the
		// width is 0.
		View row = null;
		for (int index = 0; index < this.adapter.getCount(); index++) {
			row = this.adapter.getView(index, row, this);
			row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = Math.max(width, row.getMeasuredWidth());
		}
		listPopup.setContentWidth(width);
		// Added before the popup is shown and removed again in onDismiss.
		getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
		listPopup.show();
		if (this.provider != null) {
			this.provider.subUiVisibilityChanged(true);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		getListPopupWindow().dismiss();
		// Positions match the factory's indexes, because the adapter lists the targets in the
		// factory's order.
		final Intent intent = this.factory.intentFor(position);
		if (intent != null) {
			getContext().startActivity(intent);
		}
	}

	@Override
	public void onDismiss()
	{
		getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
		if (this.provider != null) {
			this.provider.subUiVisibilityChanged(false);
		}
	}

	/**
	 * A row of the popup: the target's icon and label.
	 */
	private final class TargetAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return factory == null ? 0 : factory.getActivityCount();
		}

		@Override
		public Object getItem(final int position)
		{
			return factory.getActivity(position);
		}

		@Override
		public long getItemId(final int position)
		{
			// The position itself serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			final View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.share_chooser_item, parent, false);
			final PackageManager packageManager = getContext().getPackageManager();
			final ResolveInfo activity = factory.getActivity(position);
			((ImageView) row.findViewById(R.id.share_chooser_icon)).setImageDrawable(activity.loadIcon(packageManager));
			((TextView) row.findViewById(R.id.share_chooser_title)).setText(activity.loadLabel(packageManager));
			return row;
		}
	}
}
