package in.dormero.android;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ui.UserPublicInformation;
import com.path.android.jobqueue.JobManager;
import com.squareup.otto.Bus;

import in.dormero.android.models.Stream;
import in.dormero.android.models.StreamComment;
import in.dormero.android.models.StreamPublicInformation;
import in.dormero.android.models.StreamUserMeta;
import in.dormero.android.models.TalkyVideoMessage;

/**
 * The app's Application: initialises Parse against the backend named in the settings
 * (res/values/settings.xml), with the local datastore that pinning and saveEventually need, and
 * holds the app-wide event bus and job queue.
 */
public class DormeroApplication extends Application {

    /** App-wide Otto bus; screens register while resumed. */
    public static Bus bus = new Bus();

    /** Set by the splash screen when the last network call failed. */
    public static boolean probablyOffline = false;

    private static DormeroApplication instance;

    private JobManager jobManager;

    public static DormeroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // ParseObject subclasses of the app
        ParseObject.registerSubclass(UserPublicInformation.class);
        ParseObject.registerSubclass(Stream.class);
        ParseObject.registerSubclass(StreamPublicInformation.class);
        ParseObject.registerSubclass(StreamComment.class);
        ParseObject.registerSubclass(StreamUserMeta.class);
        ParseObject.registerSubclass(TalkyVideoMessage.class);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        jobManager = new JobManager(this);
    }

    public JobManager getJobManager() {
        return jobManager;
    }
}
