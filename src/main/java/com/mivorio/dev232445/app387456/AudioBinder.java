package com.mivorio.dev232445.app387456;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to the clients of a local service; it gives them the service instance.
 * ServiceBinder and the services' own LocalBinder classes extend it, so a client may cast the
 * binder to any of them.
 */
public class AudioBinder extends Binder {
	private final Service service;

	public AudioBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return this.service;
	}
}
