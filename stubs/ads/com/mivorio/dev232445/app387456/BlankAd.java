/*
 * Stand-in for the blank ad of the ad networks. The network's library is not part of this project:
 * this class shows no ad.
 */
package com.mivorio.dev232445.app387456;

public final class BlankAd extends AdProvider {
}
