/*
 * Immutable record of an activity component, a long time and a float weight. Two instances are
 * equal when all three fields match, and hashCode uses the same three fields.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName componentName, long j, float f) {
        this.activity = componentName;
        this.time = j;
        this.weight = f;
    }

    /**
     * Parses a flattened component string. unflattenFromString returns null when the string cannot
     * be parsed, which leaves activity null; equals and hashCode both accept that.
     */
    public ActivityTimeWeight(String str, long j, float f) {
        this(ComponentName.unflattenFromString(str), j, f);
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ActivityTimeWeight activityTimeWeight = (ActivityTimeWeight) obj;
        if (this.activity == null) {
            if (activityTimeWeight.activity != null) {
                return false;
            }
        } else if (!this.activity.equals(activityTimeWeight.activity)) {
            return false;
        }
        if (this.time != activityTimeWeight.time) {
            return false;
        }
        // Weights are compared by their raw float bits, so NaN equals NaN while 0.0f and -0.0f
        // count as different.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(activityTimeWeight.weight)) {
            z = false;
        }
        return z;
    }

    public final int hashCode() {
        // Example: null activity, time 5 and weight 0f give (31 * 31 + 5) * 31 + 0 = 29946. The
        // long time is folded by XOR-ing its high and low halves.
        int hashCode = (this.activity == null ? 0 : this.activity.hashCode()) + 31;
        return (((hashCode * 31) + ((int) (this.time ^ (this.time >>> 32)))) * 31) + Float.floatToIntBits(this.weight);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.activity);
        builder.append("; time:").append(this.time);
        // Widening to double and wrapping in BigDecimal prints the float's exact binary value, so
        // 0.1f shows many digits instead of 0.1.
        builder.append("; weight:").append(new BigDecimal((double) this.weight));
        builder.append("]");
        return builder.toString();
    }
}
