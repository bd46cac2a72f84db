/*
 * Supplies an FFmpeg and an HttpProxyCacheServer to the five classes listed in injects. Both
 * provide methods are singleton-scoped, so the graph makes each object once and hands the same one
 * to every class.
 */
package in.dormero.android.activity;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(injects = {MainActivity.class, Publisher.class, TalkyActivity.class, BaseVideoMessageActivity.class, VideoMessagePlayback2.class})
public class FFMpegDependencyModule {
    private final Context context;

    FFMpegDependencyModule(Context context) {
        this.context = context;
    }

    @Provides @Singleton
    FFmpeg provideFFmpeg() {
        // Passes the application context, so the FFmpeg instance does not hold on to the context
        // given to this module.
        return FFmpeg.getInstance(context.getApplicationContext());
    }

    @Provides @Singleton
    HttpProxyCacheServer provideHttpProxyCacheServer() {
        HttpProxyCacheServer proxy;
        proxy = new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1024 * 1024 * 64)
                .build();
        return proxy;
    }
}
