package in.dormero.android.fragments;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for broadcastFragment
 */
public final class broadcastFragment$$InjectAdapter extends Binding<broadcastFragment>
        implements Provider<broadcastFragment>, MembersInjector<broadcastFragment> {
    private Binding<FFmpeg> ffmpeg;

    public broadcastFragment$$InjectAdapter() {
        // The first key is the provide key and the second the members-injection key. false marks
        // the binding as not a singleton, so each get() builds a new fragment.
        super("in.dormero.android.fragments.broadcastFragment", "members/in.dormero.android.fragments.broadcastFragment", false, broadcastFragment.class);
    }

    /**
     * Injects references to broadcastFragment's dependencies into the Binding.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Must run before get() or injectMembers(); until the linker attaches it, ffmpeg is null.
        ffmpeg = (Binding<FFmpeg>) linker.requestBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", broadcastFragment.class, getClass().getClassLoader());
    }

    /**
     * Copies references to broadcastFragment's dependencies from this Binding to the given
     * set.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as a members-injection dependency because FFmpeg is set on a field after
        // construction.
        injectMembersBindings.add(ffmpeg);
    }

    /**
     * Returns a fully injected instance of broadcastFragment.
     */
    @Override public broadcastFragment get() {
        broadcastFragment result = new broadcastFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields annotated with @Inject.
     */
    @Override public void injectMembers(broadcastFragment object) {
        object.ffmpeg = ffmpeg.get();
    }

}
