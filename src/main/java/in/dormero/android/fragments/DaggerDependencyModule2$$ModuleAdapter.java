package in.dormero.android.fragments;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Registers the module's provider with the object graph (in the form Dagger's code generator
 * writes, as no annotation processor runs). INJECTS must list the same classes as the module's
 * injects.
 */
public final class DaggerDependencyModule2$$ModuleAdapter extends ModuleAdapter<in.dormero.android.fragments.DaggerDependencyModule2> {
  private static final String[] INJECTS = { "members/in.dormero.android.fragments.broadcastFragment" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public DaggerDependencyModule2$$ModuleAdapter() {
    // Not an overriding module, complete, and not a library.
    super(in.dormero.android.fragments.DaggerDependencyModule2.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public void getBindings(BindingsGroup map, in.dormero.android.fragments.DaggerDependencyModule2 module) {
    map.contributeProvidesBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", new ProvideFFmpegProvidesAdapter(module));
  }

  public static final class ProvideFFmpegProvidesAdapter extends ProvidesBinding<com.github.hiteshsondhi88.libffmpeg.FFmpeg> implements Provider<com.github.hiteshsondhi88.libffmpeg.FFmpeg> {
    private final in.dormero.android.fragments.DaggerDependencyModule2 module;

    public ProvideFFmpegProvidesAdapter(in.dormero.android.fragments.DaggerDependencyModule2 module) {
      // true marks the binding as a singleton, matching @Singleton.
      super("com.github.hiteshsondhi88.libffmpeg.FFmpeg", true, "in.dormero.android.fragments.DaggerDependencyModule2", "provideFFmpeg");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public com.github.hiteshsondhi88.libffmpeg.FFmpeg get() {
      return module.provideFFmpeg();
    }
  }
}
