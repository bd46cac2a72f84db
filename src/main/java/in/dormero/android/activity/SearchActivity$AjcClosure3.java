/*
 * The same closure shape for the Talky start. Its state holds the activity, then the join point,
 * and run hands both to SearchActivity.startTalkyActivityBody and returns null.
 */
package in.dormero.android.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchActivity$AjcClosure3 extends AroundClosure {
    public SearchActivity$AjcClosure3(Object[] args) {
        super(args);

    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        SearchActivity.startTalkyActivityBody((SearchActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
