/*
 * AspectJ around-closure for startGalleryActivityWithStoragePermission. Its run ignores its
 * argument and calls the method's body with the fragment and JoinPoint stored in state slots 0 and
 * 1.
 */
package in.dormero.android.fragments;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class broadcastFragment$AjcClosure1 extends AroundClosure {
    public broadcastFragment$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state1 = this.state;
        broadcastFragment.startGalleryActivityWithStoragePermission_aroundBody0((broadcastFragment) state1[0], (JoinPoint) state1[1]);
        return null;
    }
}
