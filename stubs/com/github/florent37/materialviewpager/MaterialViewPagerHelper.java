// Stand-in for MaterialViewPagerHelper (com.github.florent37 MaterialViewPager, not served here):
// links a tab's RecyclerView to the MaterialViewPager header of its activity.
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

/**
 * The library moves the MaterialViewPager's collapsing header as a registered list scrolls, and
 * passes the scroll on to the given listener. This app has no MaterialViewPager view (none is
 * served or stood in for), so there is no header to move; the callers add their scroll listener
 * to the list themselves, so it is not added a second time here.
 */
public class MaterialViewPagerHelper {

    public static void registerRecyclerView(Activity activity, RecyclerView recyclerView,
            RecyclerView.OnScrollListener onScrollListener) {
        // No MaterialViewPager header in this app: nothing follows the list.
    }
}
