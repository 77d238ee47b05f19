package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconCache {
	final IconLoader loader;
	final ArrayList requests;
	final Handler handler;
	WeakReference contextRef;
	WeakReference arrayRef;
	private int iconArrayId;
	Thread loaderThread;
	final IconStore store;

	IconCache(IconStore store2, Context context) {
		this.handler = new Handler();
		this.loader = new IconLoader(this, (byte) 0);
		this.contextRef = null;
		this.arrayRef = null;
		this.iconArrayId = 0;
		// The loader thread is created here but not started.
		this.loaderThread = new Thread(this.loader);
		this.store = store2;
		this.requests = new ArrayList();
		this.iconArrayId = R.array.activity_000_icons;
		this.contextRef = new WeakReference(context);
		Resources resources = context.getResources();
		if (resources != null) {
			// The typed array is held weakly, so callers must be ready for it to be gone and must
			// reload it.
			this.arrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	/**
	 * Queues a request for the icon at the given index of the icon array and runs the loader,
	 * which hands the drawable to the callback on the thread that created this cache.
	 */
	public final void requestIcon(int iconId, DrawableCallback callback) {
		IconRequest request = new IconRequest(this, (byte) 0);
		request.iconId = iconId;
		request.callback = callback;
		synchronized (this.loader) {
			this.requests.add(request);
		}
		// A thread runs only once, so a later request gets a fresh one; the loader's lock lets
		// one thread at a time drain the queue.
		if (this.loaderThread.getState() != Thread.State.NEW) {
			this.loaderThread = new Thread(this.loader);
		}
		this.loaderThread.start();
	}

	public final void recycleIcons() {
		if (this.arrayRef != null) {
			TypedArray typedArray = (TypedArray) this.arrayRef.get();
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}

	/**
	 * Recycles any old array before obtaining a fresh one; null resources leave the previous weak
	 * reference in place.
	 */
	public final void reloadIcons(Resources resources) {
		recycleIcons();
		if (resources != null) {
			this.arrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
		}
	}
}
