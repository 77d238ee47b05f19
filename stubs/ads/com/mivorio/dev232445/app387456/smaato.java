/*
 * Stand-in for the Smaato ad network. The network's library is not part of this project:
 * this class shows no ad.
 */
package com.mivorio.dev232445.app387456;

public final class smaato extends AdProvider {
}
