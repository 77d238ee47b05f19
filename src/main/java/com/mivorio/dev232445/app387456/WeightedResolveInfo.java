/*
 * Pairs a ResolveInfo and its ShareIntentFactory group with a float weight; ordering, equality and
 * hashing all use only the weight.
 */
package com.mivorio.dev232445.app387456;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
	final ShareIntentFactory group;
	public final ResolveInfo resolveInfo;
	public float weight;

	public WeightedResolveInfo(final ShareIntentFactory group, final ResolveInfo resolveInfo) {
		this.group = group;
		this.resolveInfo = resolveInfo;
	}

	/**
	 * Orders by descending weight by subtracting raw float bits, which rise with the value for
	 * non-negative floats. For example, 2.0 is 0x40000000 and 1.0 is 0x3F800000, so comparing 1.0
	 * against 2.0 gives a positive result and 2.0 sorts first.
	 */
	public final int compareTo(final Object o) {
		return Float.floatToIntBits(((WeightedResolveInfo) o).weight) - Float.floatToIntBits(weight);
	}

	public final boolean equals(final Object obj) {
        boolean result = true;

		if (this != obj) {
			if (obj == null) {
                result = false;
			} else if (getClass() != obj.getClass()) {
                result = false;
			} else {
                final WeightedResolveInfo other = (WeightedResolveInfo)obj;

				if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
                    result = false;
				}
			}
		}

        return result;
	}

	public final int hashCode() {
		return 31 + Float.floatToIntBits(weight);
	}

	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the float's exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");

		return builder.toString();
	}
}
