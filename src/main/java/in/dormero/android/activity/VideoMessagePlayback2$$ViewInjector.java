/*
 * Binds the twelve views that VideoMessagePlayback2 marks with @InjectView to its fields, looking
 * each one up by resource id, and sets them back to null in reset.
 */
package in.dormero.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import in.dormero.android.R;

/**
 * Works on any subtype of the activity because it only reads and writes the package-visible view
 * fields that the activity declares.
 */
public class VideoMessagePlayback2$$ViewInjector<T extends VideoMessagePlayback2> implements ButterKnife.Injector<T> {
  /**
   * Each lookup uses findRequiredView, which fails with the given field description if the id is
   * missing from the source. castView then converts the view to the declared field type. Binding
   * happens in declaration order, so the first missing or mistyped view aborts the rest.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.myProgressBar, "field 'myProgressBar'");
    target.myProgressBar = finder.castView(view, R.id.myProgressBar, "field 'myProgressBar'");
    view = finder.findRequiredView(source, R.id.playbackViewHolder, "field 'playbackViewHolder'");
    target.playbackViewHolder = finder.castView(view, R.id.playbackViewHolder, "field 'playbackViewHolder'");
    view = finder.findRequiredView(source, R.id.playcount, "field 'playcount'");
    target.playcount = finder.castView(view, R.id.playcount, "field 'playcount'");
    view = finder.findRequiredView(source, R.id.citycountry, "field 'citycountry'");
    target.citycountry = finder.castView(view, R.id.citycountry, "field 'citycountry'");
    view = finder.findRequiredView(source, R.id.timeofmessage, "field 'timeofmessage'");
    target.timeofmessage = finder.castView(view, R.id.timeofmessage, "field 'timeofmessage'");
    view = finder.findRequiredView(source, R.id.senderName, "field 'senderName'");
    target.senderName = finder.castView(view, R.id.senderName, "field 'senderName'");
    view = finder.findRequiredView(source, R.id.homeRecordButton, "field 'homeRecordButton'");
    target.homeRecordButton = finder.castView(view, R.id.homeRecordButton, "field 'homeRecordButton'");
    view = finder.findRequiredView(source, R.id.cancelSendVideo, "field 'cancelSendVideo'");
    target.cancelSendVideo = finder.castView(view, R.id.cancelSendVideo, "field 'cancelSendVideo'");
    view = finder.findRequiredView(source, R.id.sendingCounter, "field 'sendingCounter'");
    target.sendingCounter = finder.castView(view, R.id.sendingCounter, "field 'sendingCounter'");
    view = finder.findRequiredView(source, R.id.shortrecordercontainerholder, "field 'shortrecordercontainerholder'");
    target.shortrecordercontainerholder = finder.castView(view, R.id.shortrecordercontainerholder, "field 'shortrecordercontainerholder'");
    view = finder.findRequiredView(source, R.id.mySendingProgressBar, "field 'mySendingProgressBar'");
    target.mySendingProgressBar = finder.castView(view, R.id.mySendingProgressBar, "field 'mySendingProgressBar'");
    view = finder.findRequiredView(source, R.id.pressnholdhint, "field 'pressnholdhint'");
    target.pressnholdhint = finder.castView(view, R.id.pressnholdhint, "field 'pressnholdhint'");
  }

  /**
   * Nulls every field that inject bound, so the target stops holding references to views of a
   * discarded layout. Any new binding added to inject needs a matching line here.
   */
  @Override public void reset(T target) {
    target.myProgressBar = null;
    target.playbackViewHolder = null;
    target.playcount = null;
    target.citycountry = null;
    target.timeofmessage = null;
    target.senderName = null;
    target.homeRecordButton = null;
    target.cancelSendVideo = null;
    target.sendingCounter = null;
    target.shortrecordercontainerholder = null;
    target.mySendingProgressBar = null;
    target.pressnholdhint = null;
  }
}
