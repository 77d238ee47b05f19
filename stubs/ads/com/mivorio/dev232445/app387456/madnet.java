/*
 * Stand-in for the madnet ad network. The network's library is not part of this project:
 * this class shows no ad.
 */
package com.mivorio.dev232445.app387456;

public final class madnet extends AdProvider {
}
