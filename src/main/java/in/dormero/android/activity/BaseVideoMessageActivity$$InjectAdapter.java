/*
 * Lets Dagger build and field-inject BaseVideoMessageActivity. attach() looks up three bindings by
 * key: the FFmpeg instance, the HttpProxyCacheServer, and the members-injection binding of
 * ImmersiveActivity. getDependencies() reports those bindings to the graph. injectMembers() fills
 * this class's two fields and then hands the object to the superclass binding, and get() creates
 * an instance and runs that injection. attach() must run before get() or injectMembers(), because
 * until then the binding fields are null.
 */
package in.dormero.android.activity;

import com.danikula.videocache.HttpProxyCacheServer;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BaseVideoMessageActivity$$InjectAdapter extends Binding<BaseVideoMessageActivity>
        implements Provider<BaseVideoMessageActivity>,
        MembersInjector<BaseVideoMessageActivity> {

    private Binding<FFmpeg> ffmpeg;
    private Binding<HttpProxyCacheServer> proxy;
    private Binding<ImmersiveActivity> supertype;

    public BaseVideoMessageActivity$$InjectAdapter() {
        // The first key is the provide key and the second is the members key. The false flag marks
        // the binding as not a singleton, so each get() builds a new activity.
        super("in.dormero.android.activity.BaseVideoMessageActivity",
                "members/in.dormero.android.activity.BaseVideoMessageActivity",
                false,
                BaseVideoMessageActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        ffmpeg = (Binding<FFmpeg>)
                linker.requestBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg",
                        BaseVideoMessageActivity.class, getClass().getClassLoader());
        proxy = (Binding<HttpProxyCacheServer>)
                linker.requestBinding("com.danikula.videocache.HttpProxyCacheServer",
                        BaseVideoMessageActivity.class, getClass().getClassLoader());
        // The superclass is requested by its "members/" key, so only its field injection is used
        // and its construction is not.
        supertype = (Binding<ImmersiveActivity>) linker.requestBinding
                ("members/in.dormero.android.activity.ImmersiveActivity",
                        BaseVideoMessageActivity.class, getClass().getClassLoader(),
                        false,
                        true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        // All three go into the members-injection set, because the activity receives them through
        // fields and not through constructor arguments.
        injectMembersBindings.add(ffmpeg);
        injectMembersBindings.add(proxy);
        injectMembersBindings.add(supertype);
    }

    @Override
    public BaseVideoMessageActivity get() {
        BaseVideoMessageActivity result = new BaseVideoMessageActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BaseVideoMessageActivity object) {
        object.ffmpeg = ffmpeg.get();
        object.proxy = proxy.get();
        // Superclass fields are injected after this class's own fields.
        supertype.injectMembers(object);
    }

}
