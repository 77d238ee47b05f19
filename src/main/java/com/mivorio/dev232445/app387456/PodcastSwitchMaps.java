/*
 * Holds two ordinal-indexed int tables that map StorageError and RepeatMode constants to case
 * numbers 1 to 3, filled once in the static initializer. Each entry is set in its own try, so a
 * constant missing at run time raises a NoSuchFieldError that is swallowed, leaving that slot at
 * 0, which matches no case.
 */
package com.mivorio.dev232445.app387456;

// Ordinal lookup tables for switches over StorageError and RepeatMode.
final class PodcastSwitchMaps {
    /**
     * Sized by values().length so that every ordinal has a slot.
     */
    static final int[] $SwitchMap$com$mivorio$dev232445$app387456$StorageError = new int[StorageError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev232445$app387456$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev232445$app387456$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev232445$app387456$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev232445$app387456$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Created inside the static block, after the StorageError entries are set.
        $SwitchMap$com$mivorio$dev232445$app387456$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev232445$app387456$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev232445$app387456$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$mivorio$dev232445$app387456$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

    }
}
