/*
 * Shows and edits the signed-in Parse user's settings and profile. onCreate injects the views,
 * loads switch states and profile text from ParseUser.getCurrentUser(), and attaches listeners.
 * Switches write one user key each and save eventually; edit rows open dialogs that validate input
 * and save in the background; other rows link a phone through Digits, link or unlink Facebook,
 * clear caches or log out. A new profile picture goes through the pick dialog and
 * ImageCropActivity to onActivityResult, which uploads the file before pointing the user at it.
 * Successful picture and About Me changes push a notice to followers through
 * sendNotifsToFollowers.
 */
package in.dormero.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.crashlytics.android.Crashlytics;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.kyleduo.switchbutton.SwitchButton;
import com.localytics.android.Localytics;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.parse.ui.WebviewActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import in.dormero.android.R;
import in.dormero.android.extras.PicModeSelectDialogFragment;
import in.dormero.android.extras.RoundedTransformation;
import in.dormero.android.extras.Util;
import in.dormero.android.models.Stream;

import io.branch.referral.Branch;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pick dialog's listener, so the choice made there arrives in onPicModeSelected.
 * Results from the crop screen and from the Facebook link both come back through onActivityResult.
 */
@SuppressWarnings("ResourceType")
public class SettingsActivity extends ImmersiveActivity implements PicModeSelectDialogFragment.IPicModeSelectListener {
    /**
     * Request code for the crop screen. onActivityResult compares against it because the Facebook
     * link result arrives through the same method under its own code.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 1;
    /**
     * Profile values cached from the current user in onCreate. When no picture URL is set, name
     * must be non-empty, since its first character becomes the placeholder. croppedImagePath is
     * set only from a successful crop result.
     */
    private String name, username, email, croppedImagePath, profilePic, aboutMe;
    /**
     * Digits result handler built in onCreate and attached to phonebutton; on success it stores
     * the verified phone on the user.
     */
    private AuthCallback callback;
    /**
     * Found with findViewById rather than injected. The phone and find-friends rows start the
     * Digits flow by calling performClick on it, so it is set in onCreate before those rows get
     * their listeners.
     */
    private DigitsAuthButton phonebutton;
    /**
     * Injected fields are package-visible because SettingsActivity$$ViewInjector assigns them
     * directly. They are null until ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.rlLinkFacebook)
    RelativeLayout rlLinkFacebook;
    @InjectView(R.id.rlFindFriends)
    RelativeLayout rlFindFriends;
    @InjectView(R.id.rlLinkPhone)
    RelativeLayout rlLinkPhone;
    @InjectView(R.id.rlLogout)
    RelativeLayout rlLogout;
    @InjectView(R.id.rlEditPicture)
    RelativeLayout rlEditPicture;
    @InjectView(R.id.rlSaveSentTalkyVideos)
    RelativeLayout rlSaveSentTalkyVideos;
    @InjectView(R.id.rlCompressTalkyVideos)
    RelativeLayout rlCompressTalkyVideos;
    @InjectView(R.id.rlClearCache)
    RelativeLayout rlClearCache;
    @InjectView(R.id.sb_talkyhomescreen)
    SwitchButton sb_talkyhomescreen;
    @InjectView(R.id.sb_disableProfileNotifs)
    SwitchButton sb_disableProfileNotifs;
    @InjectView(R.id.sb_publicStreamNotification)
    SwitchButton sb_publicStreamNotification;
    @InjectView(R.id.sb_talkycompress)
    SwitchButton sb_talkycompress;
    @InjectView(R.id.sb_SaveSentTalkyVideos)
    SwitchButton sb_SaveSentTalkyVideos;
    @InjectView(R.id.ivEditProfilePic)
    ImageView ivEditProfilePic;
    @InjectView(R.id.llEditAboutMe)
    LinearLayout llEditAboutMe;
    @InjectView(R.id.llEditName)
    LinearLayout llEditName;
    @InjectView(R.id.llEditUserName)
    LinearLayout llEditUserName;
    @InjectView(R.id.llEditEmail)
    LinearLayout llEditEmail;
    @InjectView(R.id.rlTerms)
    RelativeLayout rlTerms;
    @InjectView(R.id.rlGuidelines)
    RelativeLayout rlGuidelines;
    @InjectView(R.id.rlPrivacy)
    RelativeLayout rlPrivacy;
    @InjectView(R.id.llChangePassword)
    LinearLayout llChangePassword;
    @InjectView(R.id.tvName)
    TextView tvName;
    @InjectView(R.id.tvUserName)
    TextView tvUserName;
    @InjectView(R.id.tvEmail)
    TextView tvEmail;
    @InjectView(R.id.tvAboutMe)
    TextView tvAboutMe;
    @InjectView(R.id.tvPhoneNumber)
    TextView tvPhoneNumber;

    /**
     * Only "Camera", compared ignoring case, selects the camera. For example, "camera" gives
     * action-camera, while "Gallery" or any other string gives action-gallery.
     */
    @Override
    public void onPicModeSelected(String mode) {
        actionProfilePic(mode.equalsIgnoreCase("Camera") ? "action-camera" : "action-gallery");
    }


    /**
     * ImageCropActivity reads the ACTION extra. Its result returns to onActivityResult under
     * REQUEST_CODE_UPDATE_PIC and, on RESULT_OK, carries the cropped file's path as "image-path".
     */
    private void actionProfilePic(String action) {
        Intent i = new Intent(this, ImageCropActivity.class);
        i.putExtra("ACTION", action);
        startActivityForResult(i, REQUEST_CODE_UPDATE_PIC);
    }

    /**
     * The listener is set before show so the user's choice reaches onPicModeSelected. The dialog
     * uses the platform fragment manager under the tag "picModeSelector".
     */
    private void showAddProfilePicDialog() {
        PicModeSelectDialogFragment dFragment = new PicModeSelectDialogFragment();
        dFragment.setiPicModeSelectListener(this);
        dFragment.show(getFragmentManager(), "picModeSelector");
    }

    /**
     * Builds the whole screen, and the order of steps matters: the content view comes before
     * injection, injection before any field use, and switch states before their listeners. Every
     * listener reads and writes ParseUser.getCurrentUser(), so a signed-in user is required.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while ImmersiveActivity's own
        // onCreate runs.
        setUseImmersiveMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, since the injector looks the views up in the content just
        // set; calling it earlier fails on the first required view.
        ButterKnife.inject(this);
        getWindow().setWindowAnimations(R.style.animation_slide_from_bottomt);

        // States are set before any listener is attached, so loading them triggers no save. The
        // two notification switches show the inverse of their stored disable flags:
        // disableGetProfileNotifs true leaves sb_disableProfileNotifs unchecked. Parse's
        // getBoolean reads a missing key as false, so for a new user those two switches start
        // checked and the other three unchecked.
        sb_talkyhomescreen.setChecked(ParseUser.getCurrentUser().getBoolean("talkydefaultscreen"));
        sb_disableProfileNotifs.setChecked(!ParseUser.getCurrentUser().getBoolean("disableGetProfileNotifs"));
        sb_publicStreamNotification.setChecked(!ParseUser.getCurrentUser().getBoolean("disablePublicStreamNotifs"));
        sb_talkycompress.setChecked(ParseUser.getCurrentUser().getBoolean("compressFiles"));
        sb_SaveSentTalkyVideos.setChecked(ParseUser.getCurrentUser().getBoolean("saveSentTalkyVideos"));
        // The compress row and its listener exist only when Util.isAPI18() is true. Otherwise the
        // row is hidden and the switch gets no listener, so compressFiles is never written from
        // this screen.
        if (Util.isAPI18()) {
            rlCompressTalkyVideos.setVisibility(View.VISIBLE);
            sb_talkycompress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each switch is locked while its save is pending so toggles do not pile up.
                    // The save callback unlocks it on the UI thread, and tells the user when the
                    // save reports an error.
                    sb_talkycompress.setClickable(false);

                    // put updates the cached current user at once, so reads in this process see
                    // the new value while the save may still be queued. saveEventually holds the
                    // save until the server can be reached, so its callback, and the unlock, can
                    // come much later.
                    ParseUser.getCurrentUser().put("compressFiles", isChecked);
                    ParseUser.getCurrentUser().saveEventually(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  sb_talkycompress.setClickable(true);
                                              }
                                          }
                                );
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sb_talkycompress.setClickable(true);
                                        Toast.makeText(SettingsActivity.this, "Could not save setting", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } else {
            // GONE removes the row from the layout entirely rather than leaving empty space where
            // it was.
            rlCompressTalkyVideos.setVisibility(View.GONE);
        }
        // Same lock, save and unlock pattern as the compress switch, writing saveSentTalkyVideos
        // with the switch's value unchanged.
        sb_SaveSentTalkyVideos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sb_SaveSentTalkyVideos.setClickable(false);

                ParseUser.getCurrentUser().put("saveSentTalkyVideos", isChecked);
                ParseUser.getCurrentUser().saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  sb_SaveSentTalkyVideos.setClickable(true);
                                              }
                                          }
                            );
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sb_SaveSentTalkyVideos.setClickable(true);
                                    Toast.makeText(SettingsActivity.this, "Could not save setting", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        // Writes talkydefaultscreen directly from the switch, with the switch locked until the
        // save callback returns.
        sb_talkyhomescreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sb_talkyhomescreen.setClickable(false);

                ParseUser.getCurrentUser().put("talkydefaultscreen", isChecked);
                ParseUser.getCurrentUser().saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  sb_talkyhomescreen.setClickable(true);
                                              }
                                          }
                            );
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sb_talkyhomescreen.setClickable(true);
                                    Toast.makeText(SettingsActivity.this, "Could not save setting", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        sb_publicStreamNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sb_publicStreamNotification.setClickable(false);

                // Stored inverted: checking the switch saves disablePublicStreamNotifs = false and
                // unchecking saves true. This matches the negation used when the state was loaded.
                ParseUser.getCurrentUser().put("disablePublicStreamNotifs", !isChecked);
                ParseUser.getCurrentUser().saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  sb_publicStreamNotification.setClickable(true);
                                              }
                                          }
                            );
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sb_publicStreamNotification.setClickable(true);
                                    Toast.makeText(SettingsActivity.this, "Could not save setting", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        sb_disableProfileNotifs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sb_disableProfileNotifs.setClickable(false);

                // Inverted like the public stream switch, so the switch reads as notifications
                // enabled while the stored key is a disable flag.
                ParseUser.getCurrentUser().put("disableGetProfileNotifs", !isChecked);
                ParseUser.getCurrentUser().saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  sb_disableProfileNotifs.setClickable(true);
                                              }
                                          }
                            );
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sb_disableProfileNotifs.setClickable(true);
                                    Toast.makeText(SettingsActivity.this, "Could not save setting", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        // Read once here. Later edits update the text views directly, not these fields. Only bio
        // gets a default, an empty string when the key is missing.
        profilePic = ParseUser.getCurrentUser().getString("profilePic");
        name = ParseUser.getCurrentUser().getString("name");
        username = ParseUser.getCurrentUser().getUsername();
        email = ParseUser.getCurrentUser().getEmail();
        aboutMe = ParseUser.getCurrentUser().getString("bio") == null ? "" : ParseUser.getCurrentUser().getString("bio");

        tvName.setText(name);
        tvUserName.setText(username);
        tvEmail.setText(email);
        tvAboutMe.setText(aboutMe);
        // A missing or empty phone leaves tvPhoneNumber with its layout text. An empty phone
        // counts as unlinked here and in the row handlers below.
        if (ParseUser.getCurrentUser().getString("phone") != null && (!ParseUser.getCurrentUser().getString("phone").isEmpty()))
            tvPhoneNumber.setText(ParseUser.getCurrentUser().getString("phone"));
        if (profilePic != null && !profilePic.isEmpty()) {
            // Width and height both come from user_profile_avatar_size, and centerCrop fills that
            // box. MemoryPolicy.NO_CACHE makes Picasso neither read nor store this image in its
            // memory cache, so the picture is not served from an in-memory copy of an earlier
            // load.
            Picasso.with(this).load(profilePic)
                    .resize(getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size),
                            (int) getResources().getDimension(R.dimen.user_profile_avatar_size))
                    .centerCrop()
                    .transform(new RoundedTransformation(10, 0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(ivEditProfilePic);
        } else {
            // With no picture URL, a rounded square shows the first character of name in upper
            // case. For a name of "alex" it draws "A" in the primary color on the splash-screen
            // color, with corner radius 10.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(getResources().getColor(R.color.dormero_primary))
                    .endConfig()
                    .buildRoundRect(name.substring(0, 1).toUpperCase(), getResources().getColor(R.color.dormero_splashScreen), 10);
            ivEditProfilePic.setImageDrawable(drawable);
        }


        // On success, the stored digitsId and phone and the shown number all come from the Digits
        // session. The text updates right away, while saveEventually sends the change whenever it
        // can.
        callback = new AuthCallback() {
            @Override
            public void success(DigitsSession digitsSession, String phoneNumber) {
                ParseUser.getCurrentUser().put("digitsId", (digitsSession.getId()));
                ParseUser.getCurrentUser().put("phone", (digitsSession.getPhoneNumber()));
                ParseUser.getCurrentUser().saveEventually();
                tvPhoneNumber.setText(digitsSession.getPhoneNumber());
            }

            @Override
            public void failure(DigitsException e) {
                // Failure only informs the user and logs the exception to Crashlytics; the stored
                // phone is left as it was.
                Toast.makeText(getApplicationContext(), "Phone login failed", Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
            }
        };
        // Looked up here because it is not an injected field. setCallback makes callback receive
        // the outcome of flows started by tapping the button or by performClick from the rows
        // below.
        phonebutton = (DigitsAuthButton) findViewById(R.id.auth_button);
        phonebutton.setAuthTheme(R.style.CustomDigitsTheme);
        phonebutton.setCallback(callback);
        // Asks for confirmation first. YES deletes the three folders Util returns, skipping any
        // that are null or absent, and shows "Cache cleared" even when nothing was found.
        // onDestroy deletes only the first two of these folders.
        rlClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).setMessage("Clear the cache?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                File f = Util.getCacheFoldersPath(SettingsActivity.this);
                                if (f != null && f.exists())
                                    Util.DeleteRecursive(f);
                                f = Util.getCacheFoldersPath2(SettingsActivity.this);
                                if (f != null && f.exists())
                                    Util.DeleteRecursive(f);
                                f = Util.getVideoCacheFoldersPath2(SettingsActivity.this);
                                if (f != null && f.exists())
                                    Util.DeleteRecursive(f);
                                Toast.makeText(SettingsActivity.this, "Cache cleared", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .create();
                dialog.show();
            }
        });
        // Contact upload needs a linked phone, judged by a non-empty phone key. Otherwise the
        // dialog's OK starts phone linking through phonebutton, and LATER just closes it.
        rlFindFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ParseUser.getCurrentUser().getString("phone") != null && (!ParseUser.getCurrentUser().getString("phone").isEmpty())) {
                    // Starts the Digits contacts upload with the same theme used for phone
                    // verification.
                    Digits.getInstance().getContactsClient().startContactsUpload(R.style.CustomDigitsTheme);

                } else {
                    final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).setMessage("Please link your Phone number first!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    phonebutton.performClick();
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .create();
                    dialog.show();
                }
            }
        });

        // With no phone linked, the Digits flow starts at once; with one linked, the user must
        // confirm before it is replaced.
        rlLinkPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParseUser.getCurrentUser().getString("phone") != null && (!ParseUser.getCurrentUser().getString("phone").isEmpty())) {
                    final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).setMessage("Link with new Phone number?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The active Digits session is cleared before the flow
                                    // restarts, so the new verification does not run on the old
                                    // session. phone is set to "" so the rest of this screen
                                    // treats the account as unlinked even if the new flow is
                                    // abandoned.
                                    Digits.getSessionManager().clearActiveSession();
                                    ParseUser.getCurrentUser().put("phone", "");
                                    ParseUser.getCurrentUser().saveEventually();
                                    phonebutton.performClick();
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .create();
                    dialog.show();
                } else {
                    phonebutton.performClick();
                }
            }
        });
        // Opens the page in WebviewActivity with the given title. overridePendingTransition(0, 0)
        // right after starting it turns off the opening animation. The guidelines and privacy rows
        // below work the same way.
        rlTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewActivity.startWebViewWithUrlNType(SettingsActivity.this, "http://www.sample-site.example/terms.html", "Terms");
                overridePendingTransition(0, 0);
            }
        });
        rlGuidelines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewActivity.startWebViewWithUrlNType(SettingsActivity.this, "http://www.sample-site.example/guidelines.html", "Guidelines");
                overridePendingTransition(0, 0);
            }
        });
        rlPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewActivity.startWebViewWithUrlNType(SettingsActivity.this, "http://sample-site.example/privacy.html", "Privacy");
                overridePendingTransition(0, 0);
            }
        });

        // Opens an editor seeded from the shown text, not the cached aboutMe field, so edits saved
        // earlier in this visit are kept. Multi-line input is allowed.
        llEditAboutMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edittext = tvAboutMe.getText().toString();
                View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.edit_comment, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.etEditComment);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setText(edittext);
                // Validation and saving live in this listener. The positive button calls it
                // directly after show, so a rejected value keeps the dialog open, and the dialog
                // is dismissed only when the save succeeds.
                final DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                AlertDialog alertDialog = (AlertDialog) dialog;
                                // More than 240 characters is rejected and the dialog stays open;
                                // exactly 240 passes. Empty text passes too and clears the bio, in
                                // which case sendNotifsToFollowers sends nothing.
                                if (editText.getText().toString().length() > 240) {
                                    Toast.makeText(SettingsActivity.this, "Too long (Max 240 characters)", Toast.LENGTH_SHORT).show();

                                } else {
                                    ParseUser.getCurrentUser().put("bio", editText.getText().toString());
                                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                Toast.makeText(SettingsActivity.this, "Could not update About Me", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // Updating the text and dismissing wait for a
                                                // successful save, so after an error the dialog
                                                // stays open with the typed text for another try.
                                                tvAboutMe.setText(editText.getText());
                                                dialog.dismiss();
                                                // Type 2 marks an About Me update, and the value
                                                // sent is the bio just saved.
                                                sendNotifsToFollowers(2, ParseUser.getCurrentUser().getString("bio"));
                                            }
                                        }
                                    });
                                }


                            }
                        };
                // The positive button gets a null listener here and is rewired after show. A
                // listener passed to the builder would close the dialog on every tap, even when
                // validation fails.
                final AlertDialog newDialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("Edit About Me")
                        .setView(dialogView)
                        .setPositiveButton("Update", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true)
                        .create();
                // Widens the dialog window to the full screen width while keeping its height to
                // the content.
                newDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                newDialog.show();
                // getButton returns the button only once the dialog has been shown, which is why
                // this hookup comes after newDialog.show().
                newDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateListener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });


        llEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edittext = tvName.getText().toString();
                View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.edit_comment, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.etEditComment);
                // Person-name input. The check below needs at least 3 characters, so "Al" is
                // rejected and "Ali" is saved.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                editText.setText(edittext);
                final DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                AlertDialog alertDialog = (AlertDialog) dialog;
                                // Fewer than 3 characters, empty included, shows "Invalid name"
                                // and keeps the dialog open.
                                if (editText.getText() != null &&
                                        (!editText.getText().toString().isEmpty()) && editText.getText().toString().length() >= 3) {
                                    ParseUser.getCurrentUser().put("name", editText.getText().toString());
                                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                Toast.makeText(SettingsActivity.this, "Could not update name", Toast.LENGTH_SHORT).show();
                                            } else {
                                                tvName.setText(editText.getText());
                                                dialog.dismiss();
                                                // Localytics is given the new name only after the
                                                // save succeeds, read back from the user.
                                                Localytics.setCustomerFullName(ParseUser.getCurrentUser().getString("name"));
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(SettingsActivity.this, "Invalid name", Toast.LENGTH_SHORT).show();

                                }


                            }
                        };
                final AlertDialog newDialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("Edit Name")
                        .setView(dialogView)
                        .setPositiveButton("Update", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true)
                        .create();
                newDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                newDialog.show();
                newDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateListener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });

        // Same dialog pattern as the name editor. A value of 3 or more characters is first checked
        // against other users before it is saved. No input type is set, so the field keeps the
        // layout's default.
        llEditUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edittext = tvUserName.getText().toString();
                View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.edit_comment, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.etEditComment);
                editText.setText(edittext);
                final DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                AlertDialog alertDialog = (AlertDialog) dialog;
                                if (editText.getText() != null &&
                                        (!editText.getText().toString().isEmpty()) && editText.getText().toString().length() >= 3) {
                                    ParseQuery<ParseUser> usernameQuery = ParseQuery.getQuery(ParseUser.class);
                                    usernameQuery.whereEqualTo("username", editText.getText().toString());
                                    // Excluding the user's own objectId means the current username
                                    // counts 0, so it is saved again instead of reported as taken.
                                    usernameQuery.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
                                    usernameQuery.countInBackground(new CountCallback() {
                                        @Override
                                        public void done(int count, ParseException e) {
                                            // A count of 1 or more means another user has this
                                            // username: the field is cleared and focused, and the
                                            // dialog stays open.
                                            if (count > 0) {
                                                Toast.makeText(
                                                        SettingsActivity.this,
                                                        getResources().getString(
                                                                R.string.com_parse_ui_username_taken_toast),
                                                        Toast.LENGTH_SHORT).show();

                                                editText.setText("");
                                                editText.requestFocus();
                                            } else {
                                                // setUsername and the save run only after the count
                                                // comes back 0.
                                                ParseUser.getCurrentUser().setUsername(editText.getText().toString());
                                                ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e != null) {
                                                            Toast.makeText(SettingsActivity.this, "Could not update Username", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            tvUserName.setText(editText.getText());
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    });

                                } else {
                                    Toast.makeText(SettingsActivity.this, "Invalid username", Toast.LENGTH_SHORT).show();

                                }


                            }
                        };
                final AlertDialog newDialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("Edit Username")
                        .setView(dialogView)
                        .setPositiveButton("Update", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true)
                        .create();
                newDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                newDialog.show();
                newDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateListener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });

        // Accepts a value of 3 or more characters that contains "@", so "a@b" passes and "ab.c"
        // fails. It then checks that no other user has the same email before saving.
        llEditEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edittext = tvEmail.getText().toString();
                View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.edit_comment, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.etEditComment);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editText.setText(edittext);
                final DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                AlertDialog alertDialog = (AlertDialog) dialog;
                                if (editText.getText() != null &&
                                        (!editText.getText().toString().isEmpty()) && editText.getText().toString().length() >= 3 && editText.getText().toString().contains("@")) {
                                    ParseQuery<ParseUser> emailQuery = ParseQuery.getQuery(ParseUser.class);
                                    emailQuery.whereEqualTo("email", editText.getText().toString());
                                    // As with the username, the user's own record is left out of
                                    // the count.
                                    emailQuery.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
                                    emailQuery.countInBackground(new CountCallback() {
                                        @Override
                                        public void done(int count, ParseException e) {
                                            if (count > 0) {
                                                Toast.makeText(
                                                        SettingsActivity.this,
                                                        getResources().getString(
                                                                R.string.com_parse_ui_email_taken_toast),
                                                        Toast.LENGTH_SHORT).show();

                                                editText.setText("");
                                                editText.requestFocus();
                                            } else {
                                                ParseUser.getCurrentUser().setEmail(editText.getText().toString());
                                                ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e != null) {
                                                            Toast.makeText(SettingsActivity.this, "Could not update Email", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // Localytics gets the new email only once the save
                                                            // has succeeded.
                                                            Localytics.setCustomerEmail(editText.getText().toString());
                                                            tvEmail.setText(editText.getText());
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    });

                                } else {
                                    Toast.makeText(SettingsActivity.this, "Invalid Email", Toast.LENGTH_SHORT).show();

                                }


                            }
                        };
                final AlertDialog newDialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("Edit Email")
                        .setView(dialogView)
                        .setPositiveButton("Update", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true)
                        .create();
                newDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                newDialog.show();
                newDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateListener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });
        // Password change dialog with the two fields from edit_password. It is not cancelable, so
        // only Cancel or a successful save closes it.
        llChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.edit_password, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.edit_password_input);
                final EditText confirmEditText = (EditText) dialogView.findViewById(R.id.edit_confirm_password_input);

                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                final DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                AlertDialog alertDialog = (AlertDialog) dialog;
                                // Checks run in order and stop at the first failure. A password
                                // under 6 characters clears both fields; an empty confirmation
                                // asks for it again; a mismatch clears only the confirmation. For
                                // example, "abc12" fails the first check, and "abc123" with
                                // "abc124" fails the third.
                                if (editText.getText().toString().length() < 6) {
                                    // The first 6 picks the plural form and the second 6 fills the
                                    // number into the message.
                                    Toast.makeText(SettingsActivity.this,
                                            getResources().getQuantityString(
                                                    R.plurals.com_parse_ui_password_too_short_toast,
                                                    6,
                                                    6),
                                            Toast.LENGTH_SHORT).show();

                                    editText.setText("");
                                    confirmEditText.setText("");
                                    editText.requestFocus();
                                } else if (confirmEditText.getText().toString().length() == 0) {
                                    Toast.makeText(SettingsActivity.this,
                                            getResources().getString(
                                                    R.string.com_parse_ui_reenter_password_toast),
                                            Toast.LENGTH_SHORT).show();
                                    confirmEditText.setText("");
                                    confirmEditText.requestFocus();
                                } else if (!editText.getText().toString().equals(
                                        confirmEditText.getText().toString())) {
                                    Toast.makeText(
                                            SettingsActivity.this,
                                            getResources().getString(
                                                    R.string.com_parse_ui_mismatch_confirm_password_toast),
                                            Toast.LENGTH_SHORT).show();
                                    confirmEditText.setText("");
                                    confirmEditText.requestFocus();
                                } else {
                                    // setPassword changes the cached user and saveInBackground
                                    // sends it; on failure the dialog stays open for another try.
                                    ParseUser.getCurrentUser().setPassword(editText.getText().toString());
                                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                Toast.makeText(SettingsActivity.this, "Could not update Password", Toast.LENGTH_SHORT).show();
                                            } else {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }


                            }
                        };
                final AlertDialog newDialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("Change Password")
                        .setView(dialogView)
                        .setPositiveButton("Update", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false)
                        .create();
                newDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                newDialog.show();
                newDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateListener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });

        // Starts the picture flow: pick dialog, then ImageCropActivity, then upload in
        // onActivityResult.
        rlEditPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddProfilePicDialog();
            }
        });

        // Chooses link or unlink from the linked state at tap time. Both callbacks judge success
        // by checking isLinked again rather than the exception, so the message shown follows the
        // user's linked state after the call.
        rlLinkFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle("Link Account")
                            .setMessage("Do you want to link this account to a facebook Account?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Read permissions come from the my_facebook_permissions
                                    // array. The Facebook login result returns through
                                    // onActivityResult, which forwards it to ParseFacebookUtils.
                                    Collection<String> perm = Arrays.asList(getResources().getStringArray(R.array.my_facebook_permissions));
                                    ParseFacebookUtils.linkWithReadPermissionsInBackground(ParseUser.getCurrentUser(), SettingsActivity.this, perm, new SaveCallback() {
                                        @Override
                                        public void done(ParseException ex) {
                                            if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
                                                Toast.makeText(SettingsActivity.this, "Linked with Facebook. Now you can login with Facebook", Toast.LENGTH_SHORT).show();
                                                Localytics.tagEvent("analytics_event_linked_facebook");
                                            } else {
                                                Crashlytics.logException(ex);
                                                // The error attribute is added only when an
                                                // exception exists. The error event is tagged either
                                                // way, possibly with an empty map.
                                                Map<String, String> values = new HashMap<>();
                                                if (ex != null)
                                                    values.put("analytics_event_attributes_link_facebook_error", ex.getMessage());
                                                Localytics.tagEvent("analytics_event_linked_facebook_error", values);
                                                Toast.makeText(SettingsActivity.this, "Error. Try later", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // Dismissed right away; the link carries on in the background
                                    // and reports through the callback.
                                    dialogInterface.dismiss();
                                }


                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .create()
                            .show();
                } else {
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle("Unlink Account")
                            .setMessage("Do you want to unlink this account from Facebook?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Unlinking follows the same pattern: the callback reports
                                    // from the linked state it finds afterwards.
                                    ParseFacebookUtils.unlinkInBackground(ParseUser.getCurrentUser(), new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (!ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
                                                Toast.makeText(SettingsActivity.this, "Unlinked from Facebook", Toast.LENGTH_SHORT).show();
                                                Localytics.tagEvent("analytics_event_unlinked_facebook");
                                            } else {
                                                Crashlytics.logException(e);
                                                Toast.makeText(SettingsActivity.this, "Error. Try later", Toast.LENGTH_SHORT).show();
                                                Map<String, String> values = new HashMap<>();
                                                if (e != null)
                                                    values.put("analytics_event_attributes_unlink_facebook_error", e.getMessage());
                                                Localytics.tagEvent("analytics_event_unlinked_facebook_error", values);
                                            }
                                        }
                                    });

                                    dialogInterface.dismiss();
                                }


                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setCancelable(true)
                            .create().show();
                }
            }
        });
        // Asks for confirmation, then logs out of Parse and Branch, records the event and finishes
        // this screen.
        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(getResources().getString(R.string.logout_title))
                        .setMessage(getResources().getString(R.string.logout_msg))
                        .setCancelable(true)
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ParseUser.logOut();
                                Branch.getInstance(getApplicationContext()).logout();
                                Localytics.tagEvent("logout");
                                dialogInterface.dismiss();
                                finish();
                                // NEW_TASK with CLEAR_TASK starts SplashActivity in a fresh task
                                // and removes every activity left in the old one, so Back cannot
                                // return to screens of the logged-out user.
                                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }).create().show();
            }
        });


    }

    /**
     * Every result goes to ParseFacebookUtils first, since the Facebook link started above
     * finishes through this method. Only REQUEST_CODE_UPDATE_PIC is handled here beyond that.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UPDATE_PIC) {
            if (resultCode == RESULT_OK) {
                croppedImagePath = data.getStringExtra("image-path");
                // Preview and upload both sit inside this check, so nothing is uploaded when the
                // image view is absent.
                if (ivEditProfilePic != null) {
                    Picasso.with(this).load("file://" + croppedImagePath)
                            .resize(getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size),
                                    (int) getResources().getDimension(R.dimen.user_profile_avatar_size))
                            .centerCrop()
                            .transform(new RoundedTransformation(
                                    10, 0))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(ivEditProfilePic);
                    try {
                        // The whole file is read into memory for ParseFile. A read failure skips
                        // the upload and tells the user.
                        byte[] fileBytes = FileUtils.readFileToByteArray(new File(croppedImagePath));
                        final ParseFile file = new ParseFile("profileImage.jpg", fileBytes);
                        // The file is saved first because its URL exists only after upload.
                        // profilePicFile and profilePic are then set on the user and saved, and
                        // only the success of that second save notifies followers.
                        file.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {

                                    ParseUser.getCurrentUser().put("profilePicFile", file);
                                    ParseUser.getCurrentUser().put("profilePic", file.getUrl());

                                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                Toast.makeText(SettingsActivity.this, "Could not update your profile. Try later", Toast.LENGTH_SHORT).show();
                                                Crashlytics.logException(e);
                                            } else {
                                                // Type 1 marks a picture update; the uploaded file's
                                                // URL is what followers receive.
                                                sendNotifsToFollowers(1, file.getUrl());
                                            }
                                        }
                                    });
                                } else {
                                    Crashlytics.logException(e);
                                    Toast.makeText(SettingsActivity.this, "Could not update your profile. Try later", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });


                    } catch (IOException ioex) {
                        Crashlytics.logException(ioex);
                        Toast.makeText(this, "Could not update your profile Picture. Try later", Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (resultCode != RESULT_CANCELED) {
                String errorMsg = data.getStringExtra("error_msg");
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Records this screen with Localytics each time the activity comes to the foreground.
        Localytics.tagScreen(SettingsActivity.class.getSimpleName());
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Deletes the two cache folders each time the activity is destroyed; the third folder removed
     * by the clear-cache row is left alone. overridePendingTransition(0, 0) turns off the closing
     * animation.
     */
    @Override
    public void onDestroy() {
        File f = Util.getCacheFoldersPath(this);
        if (f != null && f.exists())
            Util.DeleteRecursive(f);
        f = Util.getCacheFoldersPath2(this);
        if (f != null && f.exists())
            Util.DeleteRecursive(f);
        super.onDestroy();
        overridePendingTransition(0, 0);
    }

    /**
     * Pushes a profile-update notice to the devices of users who follow the current user; null or
     * empty data sends nothing. Type 1 carries a new picture URL and type 2 a new About Me text.
     * Any other type matches no case, and the push carries only the three common keys.
     */
    private void sendNotifsToFollowers(final int type, String data) {
        if (data != null && (!data.isEmpty())) {
            ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
            // Selects ActivityTable rows recording that someone followed the current user; each
            // row's From is the follower.
            ParseQuery<Stream> query = ParseQuery.getQuery("ActivityTable");
            query.whereEqualTo("To", ParseUser.getCurrentUser());
            query.whereEqualTo("Action", "Followed");
            query.whereEqualTo("Type", "ParseUser");
            // Matches installations whose user key equals the From of any such row, so each
            // follower's registered devices receive the push.
            pushQuery.whereMatchesKeyInQuery("user", "From", query);
            ParsePush push = new ParsePush();
            push.setQuery(pushQuery);
            try {
                JSONObject json = new JSONObject();
                // notificationtype, sendername and senderid go into every payload; header, data
                // and a numeric type are added per case below.
                json.put("notificationtype", "userupdatedprofile");
                json.put("sendername", ParseUser.getCurrentUser().getString("name"));
                json.put("senderid", ParseUser.getCurrentUser().getObjectId());
                switch (type) {
                    case 1:
                        json.put("header", "Updated Profile picture");
                        json.put("data", data);
                        json.put("type", 1);
                        break;

                    case 2:
                        json.put("header", "Updated \"About me\"");
                        json.put("data", data);
                        json.put("type", 2);
                        break;
                }
                push.setData(json);

                // Send errors are only logged to Crashlytics; the profile save that led here has
                // already succeeded and is not undone.
                push.sendInBackground(new SendCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.getInstance().core.log(Log.DEBUG, ImmersiveActivity.class.getSimpleName(), e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                });
            } catch (JSONException jex) {
                Crashlytics.logException(jex);
            }
        }


    }
}
