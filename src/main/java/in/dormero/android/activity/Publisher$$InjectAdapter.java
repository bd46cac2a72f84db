/*
 * Dagger binding for Publisher: attach resolves the FFmpeg binding and the members binding of
 * ImmersiveActivity, and getDependencies reports both as member-injection dependencies. get builds
 * a Publisher with its no-argument constructor and then fills it through injectMembers.
 */
package in.dormero.android.activity;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Publisher$$InjectAdapter extends Binding<Publisher> implements Provider<Publisher>, MembersInjector<Publisher> {
  private Binding<FFmpeg> ffmpeg;
  private Binding<ImmersiveActivity> supertype;

  public Publisher$$InjectAdapter() {
    super("in.dormero.android.activity.Publisher", "members/in.dormero.android.activity.Publisher", false, Publisher.class);
  }

  @Override public void attach(Linker linker) {
    ffmpeg = (Binding<FFmpeg>) linker.requestBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", Publisher.class, getClass().getClassLoader());
    // The extra false and true flags let this binding link even when ImmersiveActivity declares no
    // injected members of its own.
    supertype = (Binding<ImmersiveActivity>) linker.requestBinding("members/in.dormero.android.activity.ImmersiveActivity", Publisher.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(ffmpeg);
    injectMembersBindings.add(supertype);
  }

  @Override public Publisher get() {
    Publisher result = new Publisher();
    injectMembers(result);
    return result;
  }

  /**
   * attach must run before this, because ffmpeg and supertype stay null until then. Publisher's
   * own field is set first, and the supertype then fills the inherited fields.
   */
  @Override public void injectMembers(Publisher object) {
    object.ffmpeg = ffmpeg.get();
    supertype.injectMembers(object);
  }

}
