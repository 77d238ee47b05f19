/*
 * Stand-in for the banner ad network that AdManager destroys with the screen. The network's library is not part of this project:
 * this class shows no ad.
 */
package com.mivorio.dev232445.app387456;

public final class BannerAdProvider extends AdProvider {
}
