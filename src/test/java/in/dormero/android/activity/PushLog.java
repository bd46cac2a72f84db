package in.dormero.android.activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The pushes the local Parse server recorded (GET /pushes, README.md): each with the push's body
 * and the installations it went to.
 */
final class PushLog {

    private PushLog() {
    }

    /** The recorded pushes whose data names this stream. */
    static List<JSONObject> pushesFor(String streamId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/pushes").openConnection();
        String body;
        try (InputStream in = connection.getInputStream()) {
            body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray pushes = new JSONArray(body);
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            if (streamId.equals(push.getJSONObject("body").getJSONObject("data").optString("streamId"))) {
                found.add(push);
            }
        }
        return found;
    }
}
