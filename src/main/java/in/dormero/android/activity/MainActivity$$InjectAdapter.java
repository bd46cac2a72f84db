/*
 * Dagger binding that creates and fills MainActivity. attach looks up the HttpProxyCacheServer
 * binding and the members-only binding of ImmersiveActivity, and getDependencies reports both. get
 * constructs the activity and hands it to injectMembers. Both binding fields stay null until
 * attach runs, so attach must come before get or injectMembers.
 */
package in.dormero.android.activity;

import com.danikula.videocache.HttpProxyCacheServer;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
    private Binding<HttpProxyCacheServer> proxy;
    private Binding<ImmersiveActivity> supertype;

    public MainActivity$$InjectAdapter() {
        // Registers both the provision key and the "members/" key, so one adapter serves both
        // construction and member-injection requests.
        super("in.dormero.android.activity.MainActivity", "members/in.dormero.android.activity.MainActivity", false, MainActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        proxy = (Binding<HttpProxyCacheServer>) linker.requestBinding("com.danikula.videocache.HttpProxyCacheServer", MainActivity.class, getClass().getClassLoader());
        supertype = (Binding<ImmersiveActivity>) linker.requestBinding("members/in.dormero.android.activity.ImmersiveActivity", MainActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(proxy);
        injectMembersBindings.add(supertype);
    }

    @Override
    public MainActivity get() {
        MainActivity result = new MainActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(MainActivity object) {
        object.proxy = proxy.get();
        // This class's own proxy field is set first; the ImmersiveActivity members binding then
        // fills the inherited fields.
        supertype.injectMembers(object);
    }

}
