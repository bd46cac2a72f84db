package in.dormero.android.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure of LiveFeedActivity.startTalkyActivityWithPermission: runs its body once the
 * Let aspect lets the call proceed.
 */
public class LiveFeedActivity$AjcClosure3 extends AroundClosure {
    public LiveFeedActivity$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unpacks state as startTalkyActivityWithPermission packs it: the activity, then the join
        // point; args is ignored.
        LiveFeedActivity.startTalkyActivityWithPermission_aroundBody2((LiveFeedActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
