/*
 * AspectJ around-advice closure: run ignores its argument and passes the stored state (activity,
 * permission string, join point) to MainActivity's original method body, returning null.
 */
package in.dormero.android.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MainActivity$AjcClosure1 extends AroundClosure {
    public MainActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MainActivity.startBroadcastActivityWithPermission_aroundBody0((MainActivity) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
