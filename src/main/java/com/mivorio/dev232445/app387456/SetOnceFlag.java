package com.mivorio.dev232445.app387456;

/**
 * A simple boolean flag holder that starts false, but once set (to true), remains set.
 */
public final class SetOnceFlag
	implements FlagHolder
{
	// =======================================================================
	// Fields
	// =======================================================================
  
	/**
	 * The current status.
	 */
	private boolean flagCurrentState;

	// =======================================================================
	// User Methods
	// =======================================================================
  
	/* (non-Javadoc)
	 * @see com.mivorio.dev232445.app387456.FlagHolder#set()
	 */
	@Override
    public final void set()
	{
      // There is no way back to false; set is one-way for the life of this object.
      flagCurrentState = true;
    }

	/* (non-Javadoc)
	 * @see com.mivorio.dev232445.app387456.FlagHolder#isSet()
	 */
	@Override
    public final boolean isSet()
	{
    	return flagCurrentState;
    }

}
