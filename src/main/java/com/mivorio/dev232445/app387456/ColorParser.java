package com.mivorio.dev232445.app387456;

import android.graphics.Color;

public final class ColorParser {
	private ColorParser() {
	}

	/**
	 * Reads a colour such as "#bebebe"; throws IllegalArgumentException for text that is none.
	 */
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
