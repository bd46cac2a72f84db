package in.dormero.android.fragments;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Supplies FFmpeg, as a singleton, to the live broadcast fragment (its blurred preview).
 */
@Module(injects = broadcastFragment.class)
public class DaggerDependencyModule2 {
    private final Context context;

    DaggerDependencyModule2(Context context) {
        this.context = context;
    }

    @Provides @Singleton
    FFmpeg provideFFmpeg() {
        // Uses the application context so the singleton holds no activity.
        return FFmpeg.getInstance(context.getApplicationContext());
    }
}
