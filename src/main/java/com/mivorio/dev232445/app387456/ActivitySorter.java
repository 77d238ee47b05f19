/*
 * Ranks share targets by how recently and how heavily they were used. Each call to onListsLoaded
 * zeroes every WeightedResolveInfo weight, indexes the entries by package name, adds each matching
 * usage record's weight scaled by a decaying rank, then sorts resolveList in place using the
 * entries' own ordering.
 */
package com.mivorio.dev232445.app387456;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActivitySorter implements ListPairListener {
	/**
	 * Reused on every call and cleared at the start, so no entries carry over from a previous
	 * load.
	 */
	private final Map map;

	final ShareIntentFactory factory;

	private ActivitySorter(ShareIntentFactory factory) {
		super();
		this.factory = factory;
		this.map = new HashMap();
	}

	ActivitySorter(ShareIntentFactory factory, byte unused) {
		this(factory);
	}

	@Override
	public final void onListsLoaded(List resolveList, List activityList) {
		Map activityMap = this.map;
		activityMap.clear();
		for(int index = 0; index < resolveList.size(); ++index) {
			WeightedResolveInfo item = (WeightedResolveInfo)resolveList.get(index);
			item.weight = 0f;
			// If two entries share a package name, the later one replaces the earlier in the map,
			// and only that one can gain weight.
			activityMap.put(item.resolveInfo.activityInfo.packageName, item);
		}

		// Newest entries count most; each older entry weighs 0.95 times the one after it.
		float rank = 1f;
		int index = activityList.size() - 1;
		while(index >= 0) {
			ActivityTimeWeight activityTime = (ActivityTimeWeight)activityList.get(index);
			WeightedResolveInfo resolve = (WeightedResolveInfo)activityMap.get(activityTime.activity.getPackageName());
			if(resolve != null) {
				resolve.weight += activityTime.weight * rank;
				// The rank shrinks only after a match, so unmatched records do not age the ones
				// before them; three matches from newest to oldest get factors 1, 0.95 and 0.9025.
				rank *= 0.95f;
			}
			--index;
		}

		Collections.sort(resolveList);
	}
}
