/*
 * Registers the module's two provider methods with the object graph, each keyed by the full name
 * of the type it returns. The constructor passes the classes whose members the graph may inject,
 * and passes no static injections and no included modules. getBindings adds one binding per
 * provider. Each binding keeps the module instance and calls the matching provide method from get.
 * Their true singleton flag makes the graph reuse the first object it receives.
 */
package in.dormero.android.activity;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class FFMpegDependencyModule$$ModuleAdapter extends ModuleAdapter<in.dormero.android.activity.FFMpegDependencyModule> {
  /**
   * Each entry is "members/" followed by a class name. It must match one of the classes listed in
   * the module's injects.
   */
  private static final String[] INJECTS = { "members/in.dormero.android.activity.MainActivity", "members/in.dormero.android.activity.Publisher", "members/in.dormero.android.activity.TalkyActivity", "members/in.dormero.android.activity.BaseVideoMessageActivity","members/in.dormero.android.activity.VideoMessagePlayback2" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {  };

  public FFMpegDependencyModule$$ModuleAdapter() {
    super(in.dormero.android.activity.FFMpegDependencyModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public void getBindings(BindingsGroup map, in.dormero.android.activity.FFMpegDependencyModule module) {
    // The key string must equal the full name of the type a class asks for. If it differs, a
    // request for FFmpeg or HttpProxyCacheServer does not reach this binding.
    map.contributeProvidesBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", new ProvideFFmpegProvidesAdapter(module));
    map.contributeProvidesBinding("com.danikula.videocache.HttpProxyCacheServer", new ProvideHttpProxyCacheServerProvidesAdapter(module));
  }

  public static final class ProvideFFmpegProvidesAdapter extends ProvidesBinding<com.github.hiteshsondhi88.libffmpeg.FFmpeg> implements Provider<com.github.hiteshsondhi88.libffmpeg.FFmpeg> {
    private final in.dormero.android.activity.FFMpegDependencyModule module;

    public ProvideFFmpegProvidesAdapter(in.dormero.android.activity.FFMpegDependencyModule module) {
      super("com.github.hiteshsondhi88.libffmpeg.FFmpeg", true, "in.dormero.android.activity.FFMpegDependencyModule", "provideFFmpeg");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public com.github.hiteshsondhi88.libffmpeg.FFmpeg get() {
      // get asks the module for an object every time it is called. Reusing a single object relies
      // on the binding's singleton flag.
      return module.provideFFmpeg();
    }
  }

  public static final class ProvideHttpProxyCacheServerProvidesAdapter extends ProvidesBinding<com.danikula.videocache.HttpProxyCacheServer> implements Provider<com.danikula.videocache.HttpProxyCacheServer> {
    private final in.dormero.android.activity.FFMpegDependencyModule module;

    public ProvideHttpProxyCacheServerProvidesAdapter(in.dormero.android.activity.FFMpegDependencyModule module) {
      super("com.danikula.videocache.HttpProxyCacheServer", true, "in.dormero.android.activity.FFMpegDependencyModule", "provideHttpProxyCacheServer");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public com.danikula.videocache.HttpProxyCacheServer get() {
      return module.provideHttpProxyCacheServer();
    }
  }
}
