package com.mivorio.dev232445.app387456;

/**
 * Simple specifier for direction to slide ad window out.
 *
 */
public enum SlideDirection
{
	/**
	 * No slide animation.
	 */
	NONE,
	DOWN,
	UP;

}
