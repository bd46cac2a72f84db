package in.dormero.android.activity;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the views of activity_live_feed to the @InjectView fields of LiveFeedActivity (ButterKnife).
 */
public class LiveFeedActivity$$ViewInjector<T extends LiveFeedActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, in.dormero.android.R.id.liveFeed_container, "field 'liveFeed_container'");
        target.liveFeed_container = finder.castView(view, in.dormero.android.R.id.liveFeed_container, "field 'liveFeed_container'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeRecordButton, "field 'homeRecordButton'");
        target.homeRecordButton = finder.castView(view, in.dormero.android.R.id.homeRecordButton, "field 'homeRecordButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeProfileButton, "field 'homeProfileButton'");
        target.homeProfileButton = finder.castView(view, in.dormero.android.R.id.homeProfileButton, "field 'homeProfileButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeHomeButton, "field 'homeHomeButton'");
        target.homeHomeButton = finder.castView(view, in.dormero.android.R.id.homeHomeButton, "field 'homeHomeButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeTalkyButton, "field 'homeTalkyButton'");
        target.homeTalkyButton = finder.castView(view, in.dormero.android.R.id.homeTalkyButton, "field 'homeTalkyButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.homeSearchButton, "field 'homeSearchButton'");
        target.homeSearchButton = finder.castView(view, in.dormero.android.R.id.homeSearchButton, "field 'homeSearchButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.ivFeaturedButton, "field 'ivFeaturedButton'");
        target.ivFeaturedButton = finder.castView(view, in.dormero.android.R.id.ivFeaturedButton, "field 'ivFeaturedButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.tvFeaturedButton, "field 'tvFeaturedButton'");
        target.tvFeaturedButton = finder.castView(view, in.dormero.android.R.id.tvFeaturedButton, "field 'tvFeaturedButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.ivAllPublicButton, "field 'ivAllPublicButton'");
        target.ivAllPublicButton = finder.castView(view, in.dormero.android.R.id.ivAllPublicButton, "field 'ivAllPublicButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.tvAllPublicButton, "field 'tvAllPublicButton'");
        target.tvAllPublicButton = finder.castView(view, in.dormero.android.R.id.tvAllPublicButton, "field 'tvAllPublicButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.ivLiveButton, "field 'ivLiveButton'");
        target.ivLiveButton = finder.castView(view, in.dormero.android.R.id.ivLiveButton, "field 'ivLiveButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.tvLiveButton, "field 'tvLiveButton'");
        target.tvLiveButton = finder.castView(view, in.dormero.android.R.id.tvLiveButton, "field 'tvLiveButton'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.tvFeaturedButtonHolder, "field 'tvFeaturedButtonHolder'");
        target.tvFeaturedButtonHolder = finder.castView(view, in.dormero.android.R.id.tvFeaturedButtonHolder, "field 'tvFeaturedButtonHolder'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.tvAllPublicButtonHolder, "field 'tvAllPublicButtonHolder'");
        target.tvAllPublicButtonHolder = finder.castView(view, in.dormero.android.R.id.tvAllPublicButtonHolder, "field 'tvAllPublicButtonHolder'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.tvLiveButtonHolder, "field 'tvLiveButtonHolder'");
        target.tvLiveButtonHolder = finder.castView(view, in.dormero.android.R.id.tvLiveButtonHolder, "field 'tvLiveButtonHolder'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.liveactivitycontainer, "field 'liveactivitycontainer'");
        target.liveactivitycontainer = finder.castView(view, in.dormero.android.R.id.liveactivitycontainer, "field 'liveactivitycontainer'");
        view = finder.findRequiredView(source, in.dormero.android.R.id.pendingTalky, "field 'pendingTalky'");
        target.pendingTalky = finder.castView(view, in.dormero.android.R.id.pendingTalky, "field 'pendingTalky'");
    }

    @Override public void reset(T target) {
        target.liveFeed_container = null;
        target.homeRecordButton = null;
        target.homeProfileButton = null;
        target.homeHomeButton = null;
        target.homeTalkyButton = null;
        target.homeSearchButton = null;
        target.ivFeaturedButton = null;
        target.tvFeaturedButton = null;
        target.ivAllPublicButton = null;
        target.tvAllPublicButton = null;
        target.ivLiveButton = null;
        target.tvLiveButton = null;
        target.tvFeaturedButtonHolder = null;
        target.tvAllPublicButtonHolder = null;
        target.tvLiveButtonHolder = null;
        target.liveactivitycontainer = null;
        target.pendingTalky = null;
    }
}
