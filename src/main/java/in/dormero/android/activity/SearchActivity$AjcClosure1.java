/*
 * Wraps the broadcast-start body as an AspectJ around closure. Its state holds the activity, the
 * type string and the join point, in that order, and run passes them to
 * SearchActivity.startBroadcastActivityBody.
 */
package in.dormero.android.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchActivity$AjcClosure1 extends AroundClosure {
    public SearchActivity$AjcClosure1(Object[] args) {
        super(args);

    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        SearchActivity.startBroadcastActivityBody((SearchActivity) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
