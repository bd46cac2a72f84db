// Stand-in for the server side of the app's SignalR hub "dormeroHub" (the real hub server cannot be
// had): one in-process hub that takes the app's hub calls and relays them, as the callbacks of the
// app's HubListener classes, to the other connections that joined the same stream.
package microsoft.aspnet.signalr.client.hubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, per stream id, the group of hub proxies that joined it (the publisher by
 * NewStreamStarted, viewers by JoinedStream) and the viewers among them. Calls and callbacks:
 * <ul>
 * <li>NewStreamStarted(streamId): joins the caller to the group;</li>
 * <li>JoinedStream(userName, streamId): joins as viewer, someoneJoinedStream(userName, viewerCount);</li>
 * <li>LeftStream(userName, streamId): leaves, someoneLeftStream(userName, viewerCount);</li>
 * <li>LikedStream(userId, streamId, mod): someoneLikedStream(userId, mod);</li>
 * <li>SendChat(userId, userName, streamId, mod, text): sentChat(userId, userName, mod, text);</li>
 * <li>StreamEnded(streamId): streamEnded(), then the group is dropped.</li>
 * </ul>
 * Callbacks go to every group member except the caller, after the hub state is updated.
 */
final class InProcessHub {

    static final InProcessHub HUB = new InProcessHub();

    private final Map<String, Set<HubProxy>> groups = new HashMap<>();
    private final Map<String, Set<HubProxy>> viewers = new HashMap<>();

    private InProcessHub() {
    }

    void invoke(HubProxy caller, String method, Object[] args) {
        String callback;
        Object[] callbackArgs;
        List<HubProxy> targets;
        synchronized (this) {
            String stream;
            switch (method) {
                case "NewStreamStarted":
                    members(groups, String.valueOf(args[0])).add(caller);
                    return;
                case "JoinedStream":
                    stream = String.valueOf(args[1]);
                    members(groups, stream).add(caller);
                    members(viewers, stream).add(caller);
                    callback = "someoneJoinedStream";
                    callbackArgs = new Object[]{args[0], (long) members(viewers, stream).size()};
                    break;
                case "LeftStream":
                    stream = String.valueOf(args[1]);
                    members(groups, stream).remove(caller);
                    members(viewers, stream).remove(caller);
                    callback = "someoneLeftStream";
                    callbackArgs = new Object[]{args[0], (long) members(viewers, stream).size()};
                    break;
                case "LikedStream":
                    stream = String.valueOf(args[1]);
                    callback = "someoneLikedStream";
                    callbackArgs = new Object[]{args[0], args[2]};
                    break;
                case "SendChat":
                    stream = String.valueOf(args[2]);
                    callback = "sentChat";
                    callbackArgs = new Object[]{args[0], args[1], args[3], args[4]};
                    break;
                case "StreamEnded":
                    stream = String.valueOf(args[0]);
                    callback = "streamEnded";
                    callbackArgs = new Object[0];
                    break;
                default:
                    throw new IllegalArgumentException("The hub has no method " + method);
            }
            targets = new ArrayList<>(members(groups, stream));
            targets.remove(caller);
            if (method.equals("StreamEnded")) {
                groups.remove(stream);
                viewers.remove(stream);
            }
        }
        for (HubProxy target : targets) {
            target.deliver(callback, callbackArgs);
        }
    }

    /**
     * Takes every proxy of the stopped connection out of all groups.
     */
    synchronized void disconnect(HubConnection connection) {
        for (Set<HubProxy> set : groups.values()) {
            removeProxiesOf(set, connection);
        }
        for (Set<HubProxy> set : viewers.values()) {
            removeProxiesOf(set, connection);
        }
    }

    private static void removeProxiesOf(Set<HubProxy> set, HubConnection connection) {
        for (Iterator<HubProxy> it = set.iterator(); it.hasNext(); ) {
            if (it.next().getConnection() == connection) {
                it.remove();
            }
        }
    }

    private static Set<HubProxy> members(Map<String, Set<HubProxy>> map, String stream) {
        Set<HubProxy> set = map.get(stream);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(stream, set);
        }
        return set;
    }
}
