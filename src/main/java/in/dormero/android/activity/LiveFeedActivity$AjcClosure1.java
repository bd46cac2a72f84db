package in.dormero.android.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure of LiveFeedActivity.startBroadcastActivityWithPermission: runs its body once the
 * Let aspect lets the call proceed.
 */
public class LiveFeedActivity$AjcClosure1 extends AroundClosure {
    public LiveFeedActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unpacks state in the order startBroadcastActivityWithPermission packs it: the activity,
        // the type and the join point; args is ignored.
        LiveFeedActivity.startBroadcastActivityWithPermission_aroundBody0((LiveFeedActivity) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
