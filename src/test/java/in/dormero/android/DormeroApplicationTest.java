/*
 * Checks that the Application Robolectric builds from the manifest is the app's own, with its job
 * manager ready, and that a user signed up through the Parse SDK reaches the local server.
 */
package in.dormero.android;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class DormeroApplicationTest extends ParseTestCase {

    @Test
    public void applicationFromManifestSignsUpAndReadsBackAUser() throws Exception {
        assertSame(DormeroApplication.getInstance(), RuntimeEnvironment.getApplication());
        assertNotNull(DormeroApplication.getInstance().getJobManager());

        ParseUser user = signUpFreshUser();

        // Fetching by the object id that sign-up assigned shows the server stored the user;
        // matching usernames tie the row to this sign-up.
        ParseUser found = ParseQuery.getUserQuery().get(user.getObjectId());
        assertEquals(user.getUsername(), found.getUsername());
    }
}
