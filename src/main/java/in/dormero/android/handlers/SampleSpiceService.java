package in.dormero.android.handlers;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;

/**
 * RoboSpice service that runs the screens' requests (the bitmap download of the internet speed
 * check). The requests are executed without a cache key, so the cache manager holds no persister.
 */
public class SampleSpiceService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application application) {
        return new CacheManager();
    }
}
