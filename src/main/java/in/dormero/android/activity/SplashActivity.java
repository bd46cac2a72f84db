/*
 * Splash screen that decides where to send the user at launch, combining the Parse session, a
 * Branch deep-link session and any notification extras on the launching intent. onCreate sets up
 * the shimmer and a record button, and onStart does the routing: with a stored user it refreshes
 * that user, then waits for Branch's initSession callback before opening TalkyActivity or
 * MainActivity. With no user, or an invalid session, it schedules the Parse login screen instead.
 * onActivityResult finishes the deep-link case after login, and a shared pair of flags stops the
 * record button and the automatic launch from both navigating.
 */
package in.dormero.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.localytics.android.Localytics;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ui.ParseLoginBuilder;
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.DormeroApplication;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.handlers.ParseErrorHandler;
import in.dormero.android.handlers.DormeroPushBroadcastReceiver;
import in.dormero.android.models.DataResult;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RuntimePermissionListener so the Let aspect on launchTalkyActivityWithPermission can
 * report denied permissions back to this activity through onPermissionDenied.
 */
public class SplashActivity extends  ImmersiveActivity implements RuntimePermissionListener
{
    /**
     * Shimmer wrapper around the splash content; its animation is started in onCreate and stopped
     * when the screen falls back to the offline state.
     */
    ShimmerFrameLayout container;
    /**
     * Status label that is switched to "OFFLINE" when no user can be refreshed or no login is
     * scheduled.
     */
    TextView textView3;
    private ImageButton videorecord;
    /**
     * Set by the record button before it navigates; both launch methods check it and do nothing
     * once it is true, so the automatic route cannot open a second screen.
     */
    private boolean recordClicked = false;
    /**
     * Set by both launch methods before they start an activity; the record button checks it inside
     * a synchronized block and ignores the click once it is true.
     */
    private boolean Activityloading = false;
    /**
     * Request code for the plain login screen; onActivityResult tells it apart from the two
     * deep-link request codes read from integer resources.
     */
    private static final int LOGIN_REQUEST = 0;
    /**
     * One-shot guard: onCreate sets it true and every path that schedules a login clears it. Later
     * onStart passes that reach launchFirstTimeLogin therefore show OFFLINE instead of reopening
     * login.
     */
    private boolean firstTIme = false;
    /**
     * Last Branch referring parameters from a successful initSession, read by onActivityResult
     * after login to recover the streamId or referrer fields.
     */
    JSONObject initreferringParams;
    /**
     * Handler used for the delayed login launches; onDestroy clears every callback queued on it.
     */
    Handler handler = new Handler();
    @Override
    public void onNewIntent(Intent intent)
    {
        // Calls setIntent so the next onStart cancels the notification, reads the extras and
        // passes getData() to Branch from this new intent rather than from the one that created
        // the activity.
        super.onNewIntent(intent);
        this.setIntent(intent);
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Starts a background refresh of the Parse config; nothing in this method waits for the
        // result.
        ParseConfig.getInBackground();
        final Branch branch = Branch.getInstance(getApplicationContext());
        // The tag and id extras name the notification that opened the app. When they are absent,
        // the cancel below runs with id -1 and a null tag.
        int notificationId = getIntent().getIntExtra("notificationId",-1);
        String tag = getIntent().getStringExtra("tag");
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(tag, notificationId);
        if(ParseUser.getCurrentUser() != null)
        {
            // Read from the cached user before the fetch and captured as final, so every routing
            // branch below uses this cached value even after the refresh succeeds.
            final boolean isTalkyDefault = ParseUser.getCurrentUser().getBoolean("talkydefaultscreen");
            // Identities are set from the cached user straight away, so they are still in place if
            // the fetch below fails and the offline path is taken.
            branch.setIdentity(ParseUser.getCurrentUser().getObjectId());
            Localytics.setCustomerId(ParseUser.getCurrentUser().getObjectId());
            Localytics.setCustomerFullName(ParseUser.getCurrentUser().getString("name"));
            Localytics.setCustomerEmail(ParseUser.getCurrentUser().getEmail());
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser object, ParseException e) {
                if(e == null) {
                    // A successful fetch clears the shared offline flag, then repeats the identity
                    // calls with the refreshed user data.
                    DormeroApplication.probablyOffline  = false;
                    branch.setIdentity(ParseUser.getCurrentUser().getObjectId());
                    Localytics.setCustomerId(ParseUser.getCurrentUser().getObjectId());
                    Localytics.setCustomerFullName(ParseUser.getCurrentUser().getString("name"));
                    Localytics.setCustomerEmail(ParseUser.getCurrentUser().getEmail());
                    Crashlytics.getInstance().core.setUserIdentifier(ParseUser.getCurrentUser().getObjectId());
                    final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                    installation.put("user", object);
                    // saveEventually queues the installation-to-user link so it is kept and
                    // retried if the network is unavailable.
                    installation.saveEventually();
                    // Routing waits for Branch to resolve the session for this intent's data URI,
                    // so deep-link parameters can be checked before any screen opens.
                    branch.initSession(new Branch.BranchReferralInitListener() {
                        @Override
                        public void onInitFinished(JSONObject referringParams, BranchError error) {
                            if (error == null) {
                                initreferringParams = referringParams;
                                // Notification or streamId extras on the intent take priority over
                                // Branch parameters; only an intent without them falls through to
                                // the referral and stream checks.
                                if(getIntent() != null && getIntent().getExtras() != null && (getIntent().getExtras().getString("notificationtype") != null || getIntent().getExtras().getString("streamId") != null))
                                {
                                    if(getIntent().getExtras().getString("notificationtype") != null && getIntent().getExtras().getString("notificationtype").equals("incomingtalky"))
                                    {
                                        // An incoming-talky notification always opens
                                        // TalkyActivity, whatever the talkydefaultscreen setting,
                                        // after resetting the receiver's static messages count.
                                        DormeroPushBroadcastReceiver.messages = 0;
                                        launchTalkyActivityWithPermission();
                                    }
                                    else if (isTalkyDefault){
                                        launchTalkyActivityWithPermission();
                                    }
                                    else{
                                        launchMainActivity();
                                    }
                                }
                             else if (referringParams.has("install_referrer_id"))
                            {
                                // getString throws JSONException when any of the three referrer
                                // keys is missing, which drops to the default Talky-or-Main choice
                                // in the catch.
                                try
                                {
                                    Intent in = new Intent(SplashActivity.this, MainActivity.class);
                                    String install_referrer_id = referringParams.getString("install_referrer_id");
                                    String install_referrer_user_name = referringParams.getString("install_referrer_user_name");
                                    String install_referrer_user_profilePic = referringParams.getString("install_referrer_user_profilePic");
                                    Bundle params = new Bundle();
                                    params.putString("install_referrer_id", install_referrer_id);
                                    params.putString("install_referrer_user_name", install_referrer_user_name);
                                    params.putString("install_referrer_user_profilePic", install_referrer_user_profilePic);
                                    in.putExtras(params);
                                    startActivity(in);
                                    finish();
                                }
                                catch (JSONException jex)
                                {
                                    if (isTalkyDefault){
                                        launchTalkyActivityWithPermission();
                                    }
                                    else{
                                        launchMainActivity();
                                    }
                                }
                            }
                            else if(referringParams.has("streamId"))
                            {
                                try
                                {
                                    // A streamId link opens MainActivity carrying only that id and
                                    // none of the original intent's extras.
                                    String streamId = referringParams.getString("streamId");
                                    Intent in = new Intent(SplashActivity.this, MainActivity.class);
                                    Bundle params = new Bundle();
                                    params.putString("streamId", streamId);
                                    in.putExtras(params);
                                    startActivity(in);
                                    finish();
                                }
                                catch (JSONException jex)
                                {
                                    launchMainActivity();
                                }
                            }
                            else if(isTalkyDefault){
                                launchTalkyActivityWithPermission();
                            }
                            else{
                                launchMainActivity();
                            }
                        }
                        else {
                        // When Branch fails, the same intent-extras routing is used with no
                        // deep-link parameters, so the launch still goes ahead.
                        Log.i("MyApp", error.getMessage());
                            if(getIntent() != null && getIntent().getExtras() != null && (getIntent().getExtras().getString("notificationtype") != null || getIntent().getExtras().getString("streamId") != null))
                            {
                                if(getIntent().getExtras().getString("notificationtype") != null && getIntent().getExtras().getString("notificationtype").equals("incomingtalky"))
                                {
                                    DormeroPushBroadcastReceiver.messages = 0;
                                    launchTalkyActivityWithPermission();
                                }
                                else if (isTalkyDefault){
                                    launchTalkyActivityWithPermission();
                                }
                                else{
                                    launchMainActivity();
                                }
                            }
                         else if (isTalkyDefault){
                            launchTalkyActivityWithPermission();
                        }
                        else{
                            launchMainActivity();
                        }
                    }
                    }
                }, getIntent().getData(), SplashActivity.this);
                }
                else {
                    // Any fetch error marks the app as probably offline. Only an invalid session
                    // leads to a logout; every other error keeps the cached user.
                    Crashlytics.logException(e);
                    DormeroApplication.probablyOffline  =  true;
                    if(ParseErrorHandler.isInvalidSession(e))
                    {
                        // Both Parse and Branch are logged out before a new Branch session is
                        // started, so the new session is no longer bound to the stale user.
                        ParseUser.logOut();
                        branch.logout();
                        branch.initSession(new Branch.BranchReferralInitListener() {
                            @Override
                            public void onInitFinished(JSONObject referringParams, BranchError error) {
                            if (error == null) {
                                initreferringParams = referringParams;
                                if(referringParams.has("streamId"))
                                {
                                    // After 500 ms the login screen opens with the stream request
                                    // code, so onActivityResult knows to continue to the linked
                                    // stream once login succeeds.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            firstTIme = false;
                                            ParseLoginBuilder builder = new ParseLoginBuilder(
                                                    SplashActivity.this);
                                            startActivityForResult(builder.build(), getResources().getInteger(R.integer.AutoDeepLinkStreamPostRequestCode));
                                        }
                                    }, 500);
                                }
                                else if (referringParams.has("install_referrer_id"))
                                {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clears the one-shot flag before opening login with
                                            // the referral request code, so a later
                                            // launchFirstTimeLogin does not open login again.
                                            firstTIme = false;
                                            ParseLoginBuilder builder = new ParseLoginBuilder(
                                                    SplashActivity.this);
                                            startActivityForResult(builder.build(), getResources().getInteger(R.integer.AutoDeepLinkReferInstallRequestCode));
                                        }
                                    }, 500);
                                }
                                else
                                {
                                    // No deep link: falls back to the first-time login, which
                                    // shows OFFLINE instead if a login has already been scheduled.
                                    launchFirstTimeLogin();
                                }
                            }
                            else {
                                Log.i("MyApp", error.getMessage());
                                Crashlytics.log(error.getMessage());
                                launchFirstTimeLogin();
                            }
                            }
                        }, getIntent().getData(), SplashActivity.this);
                    }
                    else
                    {
                        // The offline state is posted to the main thread because it changes views,
                        // and it appears before Branch routing continues with the cached user.
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                container.stopShimmerAnimation();
                                textView3.setText("OFFLINE");
                                Toast.makeText(SplashActivity.this,"Offline Mode", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Offline with a still-valid cached user: routing is the same as after a
                        // successful fetch, using the cached talkydefaultscreen value.
                        branch.initSession(new Branch.BranchReferralInitListener() {
                            @Override
                            public void onInitFinished(JSONObject referringParams, BranchError error) {
                            if (error == null) {
                                initreferringParams = referringParams;
                                if(getIntent() != null && getIntent().getExtras() != null && (getIntent().getExtras().getString("notificationtype") != null || getIntent().getExtras().getString("streamId") != null))
                                {
                                    if(getIntent().getExtras().getString("notificationtype") != null && getIntent().getExtras().getString("notificationtype").equals("incomingtalky"))
                                    {
                                        DormeroPushBroadcastReceiver.messages = 0;
                                        launchTalkyActivityWithPermission();
                                    }
                                    else if (isTalkyDefault){
                                        launchTalkyActivityWithPermission();
                                    }
                                    else{
                                        launchMainActivity();
                                    }
                                }
                                else if (referringParams.has("install_referrer_id"))
                                {
                                    try
                                    {
                                        Intent in = new Intent(SplashActivity.this, MainActivity.class);
                                        String install_referrer_id = referringParams.getString("install_referrer_id");
                                        String install_referrer_user_name = referringParams.getString("install_referrer_user_name");
                                        String install_referrer_user_profilePic = referringParams.getString("install_referrer_user_profilePic");
                                        Bundle params = new Bundle();
                                        params.putString("install_referrer_id", install_referrer_id);
                                        params.putString("install_referrer_user_name", install_referrer_user_name);
                                        params.putString("install_referrer_user_profilePic", install_referrer_user_profilePic);
                                        in.putExtras(params);
                                        startActivity(in);
                                        finish();
                                    }
                                    catch (JSONException jex)
                                    {
                                        if (isTalkyDefault){
                                            launchTalkyActivityWithPermission();
                                        }
                                        else{
                                            launchMainActivity();
                                        }
                                    }
                                }
                                else if(referringParams.has("streamId"))
                                {
                                    try
                                    {
                                        String streamId = referringParams.getString("streamId");
                                        Intent in = new Intent(SplashActivity.this, MainActivity.class);
                                        Bundle params = new Bundle();
                                        params.putString("streamId", streamId);
                                        in.putExtras(params);
                                        startActivity(in);
                                        finish();
                                    }
                                    catch (JSONException jex)
                                    {
                                        launchMainActivity();
                                    }
                                }
                                else if(isTalkyDefault){
                                    launchTalkyActivityWithPermission();
                                }
                                else{
                                    launchMainActivity();
                                }
                            }
                            else {
                                Log.i("MyApp", error.getMessage());
                                if(getIntent() != null && getIntent().getExtras() != null && (getIntent().getExtras().getString("notificationtype") != null || getIntent().getExtras().getString("streamId") != null))
                                {
                                    if(getIntent().getExtras().getString("notificationtype") != null && getIntent().getExtras().getString("notificationtype").equals("incomingtalky"))
                                    {
                                        DormeroPushBroadcastReceiver.messages = 0;
                                        launchTalkyActivityWithPermission();
                                    }
                                    else if (isTalkyDefault){
                                        launchTalkyActivityWithPermission();
                                    }
                                    else{
                                        launchMainActivity();
                                    }
                                }
                            else if (isTalkyDefault){
                                launchTalkyActivityWithPermission();
                            }
                            else{
                                launchMainActivity();
                            }
                        }
                            }
                        }, getIntent().getData(), SplashActivity.this);
                    }
                }
                }
            });
        }
        else
        {
            // With no stored user the shared offline flag is set before Branch routing, which here
            // can only lead to a login screen or the OFFLINE label.
            DormeroApplication.probablyOffline  = true;
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    initreferringParams = referringParams;
                    // A stream link opens login after 500 ms. putExtras(getIntent()) copies the
                    // launching intent's extras into the login intent.
                    if(referringParams.has("streamId"))
                    {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                firstTIme = false;
                                ParseLoginBuilder builder = new ParseLoginBuilder(
                                        SplashActivity.this);
                                startActivityForResult(builder.build().putExtras(getIntent()), getResources().getInteger(R.integer.AutoDeepLinkStreamPostRequestCode));
                            }
                        }, 500);
                    }
                    else if (referringParams.has("install_referrer_id"))
                    {
                        // Referral install: an onboarding dialog shows the referrer's picture and
                        // name, and the user must press Join Now before login opens.
                        final View viw = LayoutInflater.from(SplashActivity.this).inflate(R.layout.personal_referral_onboard,null);
                        final ImageView profilepic = (ImageView) viw.findViewById(R.id.referrer_profilePic);
                        final TextView text = (TextView) viw.findViewById(R.id.referrer_text);
                        try
                        {
                            String pic = referringParams.getString("install_referrer_user_profilePic");
                            String name = referringParams.getString("install_referrer_user_name");
                            // A non-empty picture URL is loaded through Picasso with rounded
                            // corners. Otherwise a rounded tile shows the first letter of the name
                            // in upper case, so a name starting with "k" gives a "K" tile.
                            if (pic != null && pic.toString().length() > 0) {
                                Picasso.with(SplashActivity.this).load(pic)
                                        .fit().transform(new RoundedTransformation(10, 0))
                                        .into(profilepic);
                            } else {
                                TextDrawable drawable = TextDrawable.builder()
                                        .beginConfig()
                                        .textColor(getResources().getColor(R.color.dormero_primary))
                                        .endConfig()
                                        .buildRoundRect(name.substring(0, 1).toUpperCase(),getResources().getColor(R.color.dormero_splashScreen), 10);
                                profilepic.setImageDrawable(drawable);
                            }
                            // The referrer's name is shown in bold, followed by the onboarding
                            // string resource.
                            text.setText(Html.fromHtml("<b>" + name + "</b> " + getResources().getString(R.string.referral_onboard_text)));
                            // The dialog cannot be cancelled, so Join Now is its only way out.
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setView(viw)
                                    .setCancelable(false)
                                    .setPositiveButton("Join Now", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // This 500 ms delay runs on a new Handler, not on the
                                            // field handler.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    firstTIme = false;
                                                    ParseLoginBuilder builder = new ParseLoginBuilder(
                                                            SplashActivity.this);
                                                    startActivityForResult(builder.build().putExtras(getIntent()), getResources().getInteger(R.integer.AutoDeepLinkReferInstallRequestCode));
                                                }
                                            }, 500);
                                        }
                                    })
                                    .create().show();
                        }
                        catch (Exception ex)
                        {
                            // Catches JSONException for missing referrer keys and also the
                            // substring failure an empty name would cause, falling back to the
                            // first-time login.
                            launchFirstTimeLogin();
                        }
                    }
                    else
                    {
                        launchFirstTimeLogin();
                    }
                }
                else {
                    Log.i("MyApp", error.getMessage());
                    // A Branch error with no user goes straight to the first-time login path.
                    launchFirstTimeLogin();
                }
                }
            }, getIntent().getData(), SplashActivity.this);
        }
    }
    /**
     * Opens the Parse login screen 4 s after the first call per activity instance, or shows the
     * offline label on later calls. For example, after the user backs out of login,
     * onActivityResult logs out and the next onStart reaches this method with firstTIme already
     * false, so OFFLINE is shown.
     */
    private void launchFirstTimeLogin() {
        if (firstTIme) {
            // Cleared before posting, so a second call during the 4 s wait does not queue a second
            // login.
            firstTIme = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ParseLoginBuilder builder = new ParseLoginBuilder(
                            SplashActivity.this);
                    startActivityForResult(builder.build(), LOGIN_REQUEST);
                }
            }, 4000);
        }
        else
        {
            // The shimmer is stopped so the OFFLINE text is shown without the loading animation.
            container.stopShimmerAnimation();
            textView3.setText("OFFLINE");
        }
    }
    @Override
    public void onShowPermissionRationale(List<String> permissionList, final RuntimePermissionRequest runtimePermissionRequest) {
    }
    /**
     * Called by Let when any requested permission is refused. It lists the refused names in a
     * non-cancelable dialog whose OK button closes the splash.
     */
    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList)
    {
        String msg = "";
        // Builds a comma-joined list; CAMERA and RECORD_AUDIO refused give
        // "android.permission.CAMERA,android.permission.RECORD_AUDIO," before the trim below.
        for(int i=0;i<deniedPermissionList.size();i++)
        {
            msg += deniedPermissionList.get(i).getPermission() + ",";
        }
        // drop the trailing separator
        if (msg.length() > 0) {
            msg = msg.substring(0, msg.length() - 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.mcam_permissions_needed)
                .setCancelable(false)
                .setMessage(msg + " permissions are required. Activity will close now")
                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        // Finishing here ends the splash without opening any other screen.
                        SplashActivity.this.finish();
                    }
                });
        builder.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Hands the system's grant result to Let, which then either runs the annotated method or
        // calls onPermissionDenied.
        Let.handle(this, requestCode, permissions, grantResults);
    }
    // The Let aspect requests these permissions before the body runs
    @AskPermission({Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.FLASHLIGHT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void launchTalkyActivityWithPermission()
    {
        // Skipped entirely once the record button has navigated, so only one of the two paths
        // starts an activity.
        if (!recordClicked) {
            Activityloading = true;
            Intent in = new Intent(this, TalkyActivity.class);
            // CLEAR_TOP brings an existing TalkyActivity instance to the front instead of stacking
            // a new one above it.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The launching intent's extras, such as notification data, are passed on unchanged; a
            // launch without extras adds nothing.
            Bundle params = getIntent().getExtras();
            if (params != null) {
                in.putExtras(params);
            }
            startActivity(in);
            finish();
        }
    }
    private void launchMainActivity()
    {
        // Same record-button guard as the Talky launch; MainActivity also receives all of the
        // launching intent's extras.
        if (!recordClicked) {
            Activityloading = true;
            Intent in = new Intent(this, MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle params = getIntent().getExtras();
            if (params != null) {
                in.putExtras(params);
            }
            startActivity(in);
            finish();
        }
    }
    @Override
    protected void onResume()
    {
        Localytics.tagScreen(SplashActivity.class.getSimpleName());
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        setUseImmersiveMode(true);
        super.onCreate(savedInstanceState);
        DataResult.getInstance().Clear();
        ParseAnalytics.trackAppOpenedInBackground(getIntent());
        Localytics.registerPush("YOUR_GCM_SENDER_ID");
        // Arms the one-shot login guard for this activity instance; it is only cleared when a
        // login is scheduled.
        firstTIme = true;
        setContentView(R.layout.activity_splash);
        container = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        container.startShimmerAnimation();
        textView3 = (TextView) findViewById(R.id.textView3);
        videorecord = (ImageButton) findViewById(R.id.videorecord);
        videorecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Synchronized on the activity while checking Activityloading and setting
                // recordClicked, so a click after an automatic launch has begun is ignored.
                synchronized (SplashActivity.this) {
                    if (!Activityloading) {
                        recordClicked = true;
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // MainActivity receives the activityname extra "MediaRecorderActivity" and
                        // none of the splash intent's other extras.
                        intent.putExtra("activityname","MediaRecorderActivity");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }
    /**
     * Handles the return from each of the three login launches. On success it binds the new user
     * to crash reporting, the installation, Branch and Localytics, then routes by request code;
     * any other result logs the user out of Parse and Branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == Activity.RESULT_OK)
        {
            // A RESULT_OK from login is taken to mean getCurrentUser is now non-null; every call
            // below depends on that.
            Crashlytics.getInstance().core.setUserIdentifier(ParseUser.getCurrentUser().getObjectId());
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("user",ParseUser.getCurrentUser());
            installation.saveInBackground();
            Branch.getInstance(getApplicationContext()).setIdentity(ParseUser.getCurrentUser().getObjectId());
            Localytics.setCustomerId(ParseUser.getCurrentUser().getObjectId());
            Localytics.setCustomerFullName(ParseUser.getCurrentUser().getString("name"));
            Localytics.setCustomerEmail(ParseUser.getCurrentUser().getEmail());
            // Falls back to Branch's latest referring parameters when no initSession result was
            // stored in this activity instance.
            if(initreferringParams == null)
            initreferringParams = Branch.getInstance(getApplicationContext()).getLatestReferringParams();
            if (requestCode == LOGIN_REQUEST)
            {
                // Unlike onStart, the talkydefaultscreen setting is read from the newly logged-in
                // user.
                if(ParseUser.getCurrentUser().getBoolean("talkydefaultscreen")){
                    launchTalkyActivityWithPermission();
                }
                else{
                    launchMainActivity();
                }
            }
            else if(requestCode == getResources().getInteger(R.integer.AutoDeepLinkStreamPostRequestCode))
            {
                try
                {
                    Intent in = new Intent(this, MainActivity.class);
                    String streamId = initreferringParams.getString("streamId");
                    Bundle params = new Bundle();
                    params.putString("streamId", streamId);
                    in.putExtras(params);
                    startActivity(in);
                    finish();
                }
                catch (JSONException jex)
                {
                    Crashlytics.logException(jex);
                    launchMainActivity();
                }
                catch (Exception ex)
                {
                    Crashlytics.logException(ex);
                    launchMainActivity();
                }
            }
            else if (requestCode == getResources().getInteger(R.integer.AutoDeepLinkReferInstallRequestCode))
            {
                try
                {
                    final Intent in = new Intent(this, MainActivity.class);
                    // Missing referrer keys throw before any follow rows are written; the catch
                    // below then opens MainActivity directly.
                    final String install_referrer_id = initreferringParams.getString("install_referrer_id");
                    String install_referrer_user_name = initreferringParams.getString("install_referrer_user_name");
                    String install_referrer_user_profilePic = initreferringParams.getString("install_referrer_user_profilePic");
                    Bundle params = new Bundle();
                    params.putString("install_referrer_id", install_referrer_id);
                    params.putString("install_referrer_user_name", install_referrer_user_name);
                    params.putString("install_referrer_user_profilePic", install_referrer_user_profilePic);
                    in.putExtras(params);

                    // Builds an unfetched pointer from the referrer id, which is enough to match
                    // and store the To/From relation.
                    final ParseUser selecteduser = ParseUser.createWithoutData(ParseUser.class,install_referrer_id);

                    ParseQuery<ParseObject> myFollowingquery = ParseQuery.getQuery("ActivityTable");
                    myFollowingquery.whereEqualTo("From", ParseUser.getCurrentUser());
                    myFollowingquery.whereEqualTo("To", selecteduser);
                    myFollowingquery.whereEqualTo("Action","Followed");
                    myFollowingquery.whereEqualTo("Type", "ParseUser");
                    // A row is only saved when the count succeeds and returns 0, so repeated
                    // logins do not create duplicate follows. A failed count writes nothing.
                    myFollowingquery.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if (e == null && count == 0)
                            {
                                ParseObject postquery = new ParseObject("ActivityTable");
                                postquery.put("From", ParseUser.getCurrentUser());
                                postquery.put("To", selecteduser);
                                postquery.put("Action", "Followed");
                                postquery.put("Type", "ParseUser");
                                postquery.put("ActedOn", install_referrer_id);
                                postquery.saveInBackground();
                            }
                        }
                    });

                    // The mirrored query makes the referrer follow the new user. ActedOn holds the
                    // id of the user being followed: the referrer id in the first row and the
                    // current user id in this one.
                    ParseQuery<ParseObject> FollowersQuery = ParseQuery.getQuery("ActivityTable");
                    FollowersQuery.whereEqualTo("From", selecteduser);
                    FollowersQuery.whereEqualTo("To", ParseUser.getCurrentUser());
                    FollowersQuery.whereEqualTo("Action", "Followed");
                    FollowersQuery.whereEqualTo("Type", "ParseUser");
                    FollowersQuery.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, ParseException e) {
                            if (e == null && count == 0) {
                                ParseObject postquery = new ParseObject("ActivityTable");
                                postquery.put("From", selecteduser);
                                postquery.put("To", ParseUser.getCurrentUser());
                                postquery.put("Action", "Followed");
                                postquery.put("Type", "ParseUser");
                                postquery.put("ActedOn", ParseUser.getCurrentUser().getObjectId());
                                postquery.saveInBackground();
                            }
                        }
                    });

                    Handler handler = new Handler();
                    // The saves above run in the background and are not awaited; MainActivity
                    // opens after a fixed 3 s whether or not they have finished.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(in);
                            finish();
                        }
                    }, 3000);
                }
                catch (Exception ex)
                {
                    Crashlytics.logException(ex);
                    launchMainActivity();
                }
            }
        }
        else
        {
            // A cancelled or failed login clears both sessions, so the next onStart takes the
            // no-user path.
            ParseUser.logOut();
            Branch.getInstance(getApplicationContext()).logout();
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops pending delayed login launches, including the 4 s first-time login, so none of
        // them starts an activity after this one has been destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
