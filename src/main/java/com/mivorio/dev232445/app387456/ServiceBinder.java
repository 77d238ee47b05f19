package com.mivorio.dev232445.app387456;

import android.app.Service;

/**
 * The binder type most connections cast to; AudioService.LocalBinder extends it.
 */
public class ServiceBinder extends AudioBinder {
	public ServiceBinder(Service service) {
		super(service);
	}
}
