// Stand-in for MultiStateView (com.meetme.android multistateview, not served here): a FrameLayout that
// shows its content or a loading, empty, unknown-error or network-error view, as its state says.
package com.meetme.android.multistateview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows exactly one view: the content (the child given in the layout) or the view of the state set.
 * State views are inflated on first use from the layouts named by the msv*Layout attributes, read
 * through the committed library R (res/values/public.xml pins those ids). A state with no layout
 * gets a plain view: a progress wheel, or a text (msv*StringId attribute or the library's default
 * string), with a tap_to_retry button for the error states.
 */
public class MultiStateView extends FrameLayout {

    /** The states, in the order of the msvState attribute's values. */
    public enum ContentState {
        CONTENT, LOADING, EMPTY_VIEW, ERROR_NETWORK, ERROR_GENERAL
    }

    private final Map<ContentState, Integer> mLayouts = new EnumMap<ContentState, Integer>(ContentState.class);
    private final Map<ContentState, View> mViews = new EnumMap<ContentState, View>(ContentState.class);
    private int mEmptyTitle, mErrorTitleUnknown, mErrorTitleNetwork, mTapToRetry;
    private ContentState mState = ContentState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        mLayouts.put(ContentState.LOADING, a.getResourceId(R.styleable.MultiStateView_msvLoadingLayout, 0));
        mLayouts.put(ContentState.EMPTY_VIEW, a.getResourceId(R.styleable.MultiStateView_msvEmptyLayout, 0));
        mLayouts.put(ContentState.ERROR_NETWORK, a.getResourceId(R.styleable.MultiStateView_msvErrorNetworkLayout, 0));
        mLayouts.put(ContentState.ERROR_GENERAL, a.getResourceId(R.styleable.MultiStateView_msvErrorUnknownLayout, 0));
        mEmptyTitle = a.getResourceId(R.styleable.MultiStateView_msvEmptyTitleStringId, R.string.empty_title);
        mErrorTitleUnknown = a.getResourceId(R.styleable.MultiStateView_msvErrorTitleUnknownStringId, R.string.error_title_unknown);
        mErrorTitleNetwork = a.getResourceId(R.styleable.MultiStateView_msvErrorTitleNetworkStringId, R.string.error_title_network);
        mTapToRetry = a.getResourceId(R.styleable.MultiStateView_msvErrorTapToRetryStringId, R.string.tap_to_retry);
        mState = ContentState.values()[a.getInt(R.styleable.MultiStateView_msvState, 0)];
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child written in the layout is the content.
        if (getChildCount() > 0) {
            mViews.put(ContentState.CONTENT, getChildAt(0));
        }
        setState(mState);
    }

    /** The content view: the child given in the layout. */
    public View getContentView() {
        return mViews.get(ContentState.CONTENT);
    }

    /** Uses this layout for the empty state from now on (inflated when that state is next shown). */
    public void setEmptyViewLayoutResourceId(int layoutResId) {
        View old = mViews.remove(ContentState.EMPTY_VIEW);
        if (old != null) {
            removeView(old);
        }
        mLayouts.put(ContentState.EMPTY_VIEW, layoutResId);
        if (mState == ContentState.EMPTY_VIEW) {
            setState(mState);
        }
    }

    /** Shows the view of this state and hides the others. */
    public void setState(ContentState state) {
        mState = state;
        if (state != ContentState.CONTENT && !mViews.containsKey(state)) {
            View view = createStateView(state);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mViews.put(state, view);
        }
        for (Map.Entry<ContentState, View> entry : mViews.entrySet()) {
            entry.getValue().setVisibility(entry.getKey() == state ? View.VISIBLE : View.GONE);
        }
    }

    private View createStateView(ContentState state) {
        Integer layout = mLayouts.get(state);
        if (layout != null && layout != 0) {
            return LayoutInflater.from(getContext()).inflate(layout, this, false);
        }
        if (state == ContentState.LOADING) {
            FrameLayout holder = new FrameLayout(getContext());
            holder.addView(new ProgressBar(getContext()),
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return holder;
        }
        LinearLayout holder = new LinearLayout(getContext());
        holder.setOrientation(LinearLayout.VERTICAL);
        holder.setGravity(Gravity.CENTER);
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        holder.addView(title);
        if (state == ContentState.EMPTY_VIEW) {
            title.setText(mEmptyTitle);
        } else {
            title.setText(state == ContentState.ERROR_NETWORK ? mErrorTitleNetwork : mErrorTitleUnknown);
            Button retry = new Button(getContext());
            retry.setId(R.id.tap_to_retry);
            retry.setText(mTapToRetry);
            holder.addView(retry);
        }
        return holder;
    }
}
