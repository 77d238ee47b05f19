package com.mivorio.dev232445.app387456;

/**
 * A boolean flag that can be set and read.
 */
public interface FlagHolder {
	void set();

	boolean isSet();
}
