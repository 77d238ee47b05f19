package com.mivorio.dev232445.app387456;

/**
 * A network that can be the primary ad, the one AdManager selects for a screen.
 */
public abstract class AdSlot extends AdProvider {
	/**
	 * Set when AdManager has chosen this slot.
	 */
	boolean selected;
}
