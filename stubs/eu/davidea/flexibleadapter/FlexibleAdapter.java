// Stand-in for FlexibleAdapter 4.x (eu.davidea flexible-adapter; only 5.1.0 is served here, with
// another API): a RecyclerView adapter over a filterable list, with item selection.
package eu.davidea.flexibleadapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shown items in mItems, rebuilt by the subclass's updateDataSet(param) (which filters
 * with filterObject and the search text shared by all adapters). updateDataSetAsync runs that
 * rebuild later on the main thread (not on a worker thread as the library does, so the list never
 * changes under the RecyclerView), then refreshes the list and tells the OnUpdateListener.
 * Selection is a set of positions, in single mode (MODE_SINGLE: one at a time) or multi mode.
 */
public abstract class FlexibleAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    private static final String KEY_SELECTED = "FlexibleAdapter.selectedPositions";

    /** Told when an updateDataSetAsync has rebuilt the list. */
    public interface OnUpdateListener {
        void onLoadComplete();
    }

    /** The search text, shared by all adapters; "" for none. */
    protected static String mSearchText = "";

    protected List<T> mItems = new ArrayList<T>();
    private ArrayList<Integer> mSelectedPositions = new ArrayList<Integer>();
    private int mMode = MODE_SINGLE;
    private final OnUpdateListener mUpdateListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** listener gets onLoadComplete if it is an OnUpdateListener (an Activity or a Fragment). */
    public FlexibleAdapter(Object listener) {
        mUpdateListener = listener instanceof OnUpdateListener ? (OnUpdateListener) listener : null;
    }

    /** Rebuilds mItems; param is the caller's filter text. */
    public abstract void updateDataSet(String param);

    /** Whether this item matches the (search) constraint. */
    protected abstract boolean filterObject(T myObject, String constraint);

    public void updateDataSetAsync(final String param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateDataSet(param);
                notifyDataSetChanged();
                if (mUpdateListener != null) {
                    mUpdateListener.onLoadComplete();
                }
            }
        });
    }

    public static String getSearchText() {
        return mSearchText;
    }

    /** Kept in lower case: the adapters' filterObject and highlighting compare against lower-cased names. */
    public static void setSearchText(String searchText) {
        mSearchText = searchText != null ? searchText.toLowerCase() : "";
    }

    public static boolean hasSearchText() {
        return mSearchText != null && mSearchText.length() > 0;
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /** Selects or unselects the item at position; in single mode any other selection is dropped. */
    public void toggleSelection(int position, boolean invalidate) {
        Integer pos = position;
        if (mSelectedPositions.contains(pos)) {
            mSelectedPositions.remove(pos);
        } else {
            if (mMode == MODE_SINGLE) {
                for (Integer other : mSelectedPositions) {
                    notifyItemChanged(other);
                }
                mSelectedPositions.clear();
            }
            mSelectedPositions.add(pos);
        }
        if (invalidate) {
            notifyItemChanged(position);
        }
    }

    /** Selects every item. */
    public void selectAll() {
        selectAll(Integer.MIN_VALUE);
    }

    /** Selects every item whose view type is not skipViewType (such as a hint row). */
    public void selectAll(int skipViewType) {
        mSelectedPositions.clear();
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) != skipViewType) {
                mSelectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        List<Integer> old = new ArrayList<Integer>(mSelectedPositions);
        mSelectedPositions.clear();
        for (Integer position : old) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedItemCount() {
        return mSelectedPositions.size();
    }

    /** Saves the selected positions. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putIntegerArrayList(KEY_SELECTED, mSelectedPositions);
    }

    /** Restores the selected positions saved by onSaveInstanceState. */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ArrayList<Integer> saved = savedInstanceState.getIntegerArrayList(KEY_SELECTED);
        if (saved != null) {
            mSelectedPositions = saved;
        }
    }
}
