package in.dormero.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.localytics.android.Localytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.dormero.android.R;
import in.dormero.android.extras.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Friends found from the address book, opened from the notification that follows a contacts
 * upload: the users whose linked phone number ("phone") is one of the device's contacts. A tap
 * opens that user's profile, where they can be followed.
 */
public class FoundFriendsActivity extends ImmersiveActivity {

    private static final int CONTACTS_PERMISSION_REQUEST = 3100;

    private ListView lvFoundFriends;
    private TextView tvFoundFriendsEmpty;
    private final List<ParseUser> friends = new ArrayList<>();
    private ArrayAdapter<String> friendsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_friends);
        setTitle("Found friends");
        lvFoundFriends = (ListView) findViewById(R.id.lvFoundFriends);
        tvFoundFriendsEmpty = (TextView) findViewById(R.id.tvFoundFriendsEmpty);
        friendsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvFoundFriends.setAdapter(friendsAdapter);
        lvFoundFriends.setEmptyView(tvFoundFriendsEmpty);
        lvFoundFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] startingLocation = new int[2];
                view.getLocationOnScreen(startingLocation);
                startingLocation[0] += view.getWidth() / 2;
                UserProfileActivity.startUserProfileFromLocation(startingLocation, FoundFriendsActivity.this, friends.get(position), false);
                overridePendingTransition(0, 0);
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            findFriends();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONTACTS_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findFriends();
            } else {
                tvFoundFriendsEmpty.setText("Your contacts are needed to find your friends");
            }
        }
    }

    /**
     * Reads the contacts' phone numbers, in international form where the phone knows it and as
     * written otherwise, and asks for the other users who linked one of them.
     */
    private void findFriends() {
        Set<String> numbers = new HashSet<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < 2; i++) {
                    String number = cursor.getString(i);
                    if (number != null) {
                        numbers.add(number.replaceAll("[^+0-9]", ""));
                    }
                }
            }
            cursor.close();
        }
        if (numbers.isEmpty()) {
            tvFoundFriendsEmpty.setText("None of your contacts is here yet");
            return;
        }

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereContainedIn("phone", numbers);
        query.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("name");
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                if (e == null) {
                    friends.clear();
                    friends.addAll(users);
                    friendsAdapter.clear();
                    for (ParseUser user : users) {
                        String name = user.getString("name");
                        friendsAdapter.add((name != null ? name + "  " : "") + "@" + user.getUsername());
                    }
                    tvFoundFriendsEmpty.setText("None of your contacts is here yet");
                } else {
                    tvFoundFriendsEmpty.setText("Could not look for your friends now");
                    Util.HandleParseException(e, FoundFriendsActivity.this);
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        Localytics.tagScreen(FoundFriendsActivity.class.getSimpleName());
        super.onResume();
    }
}
