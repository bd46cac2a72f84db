/*
 * AspectJ around-advice closure: run ignores its argument and calls MainActivity's original method
 * body with the stored activity and join point, returning null.
 */
package in.dormero.android.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MainActivity$AjcClosure3 extends AroundClosure {
    public MainActivity$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MainActivity.startTalkyActivityWithPermission_aroundBody2((MainActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
