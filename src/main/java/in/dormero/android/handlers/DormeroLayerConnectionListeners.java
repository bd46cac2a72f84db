/*
 * Declares an empty public class with no members, state or behavior.
 */
package in.dormero.android.handlers;

public class DormeroLayerConnectionListeners {
}
