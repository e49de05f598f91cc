/*
 * Login screen that signs a user in with Facebook, asks for a user name when the account has none,
 * and lets the user choose the app language. After a Facebook login it loads the user in a
 * background task and stores it in MainActivity.user. It then either shows the name entry or opens
 * the user page. The save button checks the name in a background task and, if the name is free,
 * saves it as the alias and opens the user page. Work from the background tasks is posted back
 * through runOnUiThread before any view is touched.
 */
package com.alrorel.carbattle.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.alrorel.carbattle.BL.Alarming.AlarmingService;
import com.alrorel.carbattle.BL.Amazon.Manager.UserManager;
import com.alrorel.carbattle.BL.Amazon.Types.User;
import com.alrorel.carbattle.BL.CommonFunctions;
import com.alrorel.carbattle.BL.Facebook.FaceBookFunctions;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.CarLogger;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.UserPage.UserPageFragment;

import java.util.Locale;

public class LoginFragment extends BaseFragment implements IFragment {

    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Package-private so the anonymous listeners below can show and hide these views.
     */
    LoginButton mLoginButton;
    LinearLayout mUserNameContainer;
    Button mSaveButton;
    EditText mUserNameTextBox;
    private Spinner mLanguageSpinner;
    private ArrayAdapter<CharSequence> mAdapter;
    private ImageView mLogo;

    /**
     * Attaches an empty argument bundle. The fragment reads no arguments here.
     */
    public static LoginFragment CreateFragment() {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_login_page,
                container,
                false
        );
        findViewsById(view);
        initEventsAndControls();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult called");
        // Hands the login result to the shared callback manager. This is how loginButtonPressed
        // gets called after the Facebook login screen returns.
        FaceBookFunctions.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findViewsById(View v) {
        super.findViewsById(v);
        mLoginButton = (LoginButton) v.findViewById(R.id.login_button);
        mUserNameContainer = (LinearLayout) v.findViewById(R.id.enterUserNameContainer);
        mSaveButton = (Button) v.findViewById(R.id.saveUserNameButton);
        mUserNameTextBox = (EditText) v.findViewById(R.id.userNameTextBox);
        mLanguageSpinner = (Spinner) v.findViewById(R.id.languageSpinner);

        mLogo = (ImageView)v.findViewById(R.id.loginLogo);
    }

    /**
     * The user argument is not read. The host activity must be a MainActivity or the cast throws.
     */
    private void setUserAndJumpOut(User user) {
        CarLogger.d(TAG, "Open Mainactivity");
        ((MainActivity) getActivity()).setToolBarVisible(true);
        OpenFragment(UserPageFragment.CreateFragment());
    }

    @Override
    public void initEventsAndControls() {
        super.initEventsAndControls();
        // Makes the Facebook login start from this fragment, so its result comes back through
        // onActivityResult above.
        mLoginButton.setFragment(this);
        mLoginButton.registerCallback(FaceBookFunctions.getCallbackManager(), loginButtonPressed);
        mSaveButton.setOnClickListener(savebuttonPress);

        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.languages, R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLanguageSpinner.setAdapter(dataAdapter);
        // Starts at the saved language, since the first selection callback saves what it shows.
        mLanguageSpinner.setSelection(CommonFunctions.getLanguage(getContext()).equals("de") ? 0 : 1);
        mLanguageSpinner.setOnItemSelectedListener(languageChange);

        PictureLoader.displayImage(getResources(), mLogo, R.drawable.logo, PictureLoader.PictureType.Fullscreen);
    }

    AdapterView.OnItemSelectedListener languageChange = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 maps to "de", and every other position maps to "en".
            String lang = "en";
            if (position == 0) {
                lang = "de";
            } else if (position == 1) {
                lang = "en";
            }

            // The locale is changed for the current resources first and then saved, so the choice
            // holds the next time the screen opens.
            CommonFunctions.changeLocale(getResources(), new Locale(lang));
            CommonFunctions.saveLanguage(getContext(), lang);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    View.OnClickListener savebuttonPress = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CarLogger.d(TAG, "Save button pressed");
            final String username = mUserNameTextBox.getText().toString();

            // Only a zero-length name is rejected. A name made only of spaces passes this check.
            if (username.isEmpty()) {
                CarLogger.d(TAG, "User name is empty");
                mUserNameTextBox.setError(getResources().getString(R.string.EnterUserName));
            } else {
                // The existence check and the save run inside an mTaskFactory task, so views are
                // changed only through runOnUiThread.
                mTaskFactory.execute(new ExecutionTask() {
                    @Override
                    public void execute() {

                        //Check ob User existiert.
                        if (getManagerCollection().UserManager.checkIfUserExist(username)) {
                            Log.d(LoginFragment.TAG, "User existiert bereits");
                            // If the name is taken, the error is shown on the text box and no save
                            // happens.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mUserNameTextBox.setError(getResources().getString(R.string.userNameExist));
                                }
                            });

                        } else {
                            Log.d(LoginFragment.TAG, "User existiert noch nicht");
                            // Sets the alias on the shared user from the Facebook login and saves
                            // that user.
                            MainActivity.user.setAlias(username);
                            getManagerCollection().UserManager.save(MainActivity.user);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Opens the user page before the alarm is added for this
                                    // user's id.
                                    setUserAndJumpOut(MainActivity.user);

                                    AlarmingService.AddAlarm(getContext(), MainActivity.user.getId());
                                }
                            });
                        }
                    }
                });
            }
        }
    };
    FacebookCallback<LoginResult> loginButtonPressed = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            CarLogger.d(TAG, "Success");

            // Reads the current access token instead of loginResult. Its user id is used both for
            // the log and as the key to load the user.
            final AccessToken tok = AccessToken.getCurrentAccessToken();
            CarLogger.d(TAG, "User login in " + tok.getUserId());

            mTaskFactory.execute(new ExecutionTask() {
                @Override
                public void execute() {

                    // userLoaded sets MainActivity.user and adds the alarm before the UI branch
                    // runs, whichever branch is taken.
                    getManagerCollection().UserManager.loadUser(tok.getUserId(), new UserManager.UserLoadedEvent() {
                        @Override
                        public void userLoaded(User user, Boolean newUser) {
                            CarLogger.d(TAG, "User loaded");
                            MainActivity.user = user;
                            AlarmingService.AddAlarm(getContext(), MainActivity.user.getId());

                            CarLogger.d(TAG, "No alias is set");
                            ((Activity)getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null alias keeps the user on this screen with the name
                                    // entry shown. The save button then goes on from there.
                                    if (user.getAlias() == null) {
                                        CarLogger.d(TAG, "No alias set");
                                        mLoginButton.setVisibility(View.GONE);
                                        mUserNameContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        CarLogger.d(TAG, "Alias ist " + user.getAlias());
                                        setUserAndJumpOut(user);
                                    }
                                }
                            });

                        }
                    });
                }
            });

        }

        @Override
        public void onCancel() {
            // Cancel and error only log, so the login button stays visible for another try.
            Log.d(TAG, "Cancel");
        }

        @Override
        public void onError(FacebookException exception) {
            Log.d(TAG, "Error");
        }
    };

}
