package com.mivorio.dev232445.app387456;

/**
 * Maps each enum ordinal to a fixed case number starting at 1. Unset slots stay 0.
 */
final class EnumSwitchMap
{
	static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
	static final int[] repeatModeMap;
	
	static
	{
		// Each entry sits in its own try so a constant missing at runtime only skips that entry.
		try
		{
			errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
			// Ignore this exception if the specified constant isn't found
		}
		try
		{
			errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
			// Ignore this exception if the specified constant isn't found
		}
		try
		{
			errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
			// Ignore this exception if the specified constant isn't found
		}
		// Sized from the enum's current values so every ordinal has an index.
		repeatModeMap = new int[RepeatMode.values().length];
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
			// Ignore this exception if the specified constant isn't found
		}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
			// Ignore this exception if the specified constant isn't found
		}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
			// Ignore this exception if the specified constant isn't found
		}
	}
}
