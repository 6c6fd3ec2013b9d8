/*
 * Runs the login screen, which offers Facebook login, email login, sign-up and entry without an
 * account. A Facebook success starts a Graph request for profile fields and stores a partial User
 * in the application. It then posts the access token to the backend. The backend user is merged
 * with full profile data, and the user is either sent to sign-up to complete the profile or has
 * the token saved and enters main navigation. A stored "token" in the "login" preferences skips
 * the screen entirely.
 */
package br.com.welvovan.app.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.welvovan.app.R;
import br.com.welvovan.app.login.loginWithEmail.LoginWithEmailActivity;
import br.com.welvovan.app.login.singup.SingUpActivity;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.FirebaseAnalytics;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.DateParser;
import br.com.welvovan.app.utils.classes.InternalStorage;
import br.com.welvovan.app.utils.interfaces.IBackButtonListener;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.Subscription;

/**
 * Acts as the view, the click handler, the Facebook callback and the back handler, so the
 * presenter can pass this one object to the Facebook SDK for both the fragment and the callback.
 */
public class LoginFragment extends Fragment implements LoginContract.View, View.OnClickListener,
        FacebookCallback<LoginResult>, IBackButtonListener {

    private AppCompatTextView alreadyHasAccountText;
    private CallbackManager callbackManager;
    private AppCompatTextView enterWithoutAccountLink;
    private Typeface interUIBlack;
    private Typeface interUIRegular;
    private RelativeLayout loadingView;
    private AppCompatTextView loginWithEmailLink;
    private AppCompatButton loginWithFaceButton;
    /**
     * Recreated on every initializeVariables call and only used for starting Facebook login and
     * navigation.
     */
    private LoginContract.UserActionsListener mActionsListener;
    private NetworkService service;
    private AppCompatButton singUpButton;
    /**
     * Private "login" preferences, where the presence of the "token" key is what loginCheck treats
     * as being logged in.
     */
    private SharedPreferences sp;
    /**
     * Each of login and loadUser overwrites this with its own request, so onDestroy can cancel
     * only the latest one.
     */
    private Subscription subscription;
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retained instances keep their fields across configuration changes, but onCreateView
        // still runs again and rebinds every view field.
        setRetainInstance(true);

    }

    private AppCompatTextView orText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Must run first, because loginCheck reads sp and the next two calls need the views it
        // binds.
        this.initializeVariables(rootView);
        // If a token is stored, main navigation starts and the activity finishes, yet the view is
        // still built and returned.
        this.loginCheck();
        this.setTypeFaces();
        this.setListener();
        this.loadContent();
        return rootView;
    }

    @Override
    public void loadContent() {
        // Only hides the loading overlay; login shows it again while the backend request runs.
        this.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void initializeVariables(View view) {
        this.alreadyHasAccountText = view.findViewById(R.id.already_has_account);
        // Created once: the retained instance keeps the manager that Facebook's callback is
        // registered on when the view is rebuilt.
        if (this.callbackManager == null) {
            this.callbackManager = CallbackManager.Factory.create();
        }
        this.enterWithoutAccountLink = view.findViewById(R.id.enter_without_account);
        // Crashlytics is initialised on every view creation, not just once per process.
        Fabric.with(getContext(), new Crashlytics());
        if (getActivity() != null) {
            // Fonts load only while attached; otherwise both stay null and setTypeFaces passes
            // null to every view.
            this.interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            this.interUIRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIRegular.otf");
        }
        this.loadingView = view.findViewById(R.id.loading_container);
        this.loginWithEmailLink = view.findViewById(R.id.login_with_email);
        this.loginWithFaceButton = view.findViewById(R.id.btn_face_login);
        this.mActionsListener = new LoginPresenter();
        this.orText = view.findViewById(R.id.or);
        this.singUpButton = view.findViewById(R.id.btn_singup);
        if (getActivity() != null) {
            // Both service and sp stay null when no activity is attached.
            this.service = ((OnniApplication) getActivity().getApplication()).getNetworkService();
            this.sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        }
    }

    @Override
    public void loadUser(final User user) {
        // Fetches the full profile by the id the backend login returned and merges it into the
        // given user, not into a new object.
        this.subscription = this.service.getPreparedObservable(this.service.getAPI().getUserData(user.getId()), User.class, true, false).subscribe(new Observer<User>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
            }

            public void onNext(User u) {
                loadingView.setVisibility(View.GONE);
                if (getActivity() != null) {
                    // Mail, token and picture are not copied, so the Graph email, the backend
                    // token and the picture set in login survive the merge.
                    user.setBirthDate(u.getBirthDate());
                    user.setDocumentNumber(u.getDocumentNumber());
                    user.setFacebookId(u.getFacebookId());
                    user.setFavoriteClubs(u.getFavoriteClubs());
                    user.setFirstName(u.getFirstName());
                    user.setLastName(u.getLastName());
                    user.setId(u.getId());
                    user.setPhone(u.getPhone());
                    user.setUsername(u.getUsername());
                    ((OnniApplication) getActivity().getApplicationContext()).setUser(user);
                }

                // Any empty or missing required field sends the user to sign-up to complete the
                // profile instead of entering the app.
                if (TextUtils.isEmpty(user.getFirstName()) || TextUtils.isEmpty(user.getLastName()) ||
                        TextUtils.isEmpty(user.getMail()) || TextUtils.isEmpty(user.getPhone()) ||
                        TextUtils.isEmpty(user.getUsername())) {
                    Intent intent = new Intent(getContext(), SingUpActivity.class);
                    intent.putExtra("hasUser", true);
                    intent.putExtra("isFromFacebook", true);
                    startActivity(intent);
                } else {
                    // Saving the token is what makes loginCheck skip this screen on the next
                    // launch.
                    sp.edit().putString("token", user.getToken()).apply();
                    try {
                        // Persists the application's logged user under "user"; an IOException is
                        // only printed and login still proceeds.
                        InternalStorage.writeObject(getActivity(), "user", ((OnniApplication)getActivity().getApplication()).getLoggedUser());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("Email", user.getMail());
                    bundle.putString("CustomerId", user.getId());
                    // Logs a "login" analytics event keyed by the user's email and id.
                    FirebaseAnalytics.log(getActivity(), "login", bundle);
                    mActionsListener.goTo(getActivity(), new Intent(getActivity(), MainNavigationActivity.class));
                }
            }
        });
    }

    @Override
    public void login(String token) {
        // The overlay is shown before the request, and each observer path below hides it again,
        // except onNext, which leaves that to loadUser.
        this.loadingView.setVisibility(View.VISIBLE);
        this.subscription = this.service.getPreparedObservable(this.service.getAPI().loginFacebook(new HashMap<String, String>() {
            {
                // The backend receives the Facebook access token as the single "accessToken" entry
                // of the request map.
                put("accessToken", token);
            }
        }), User.class, true, false).subscribe(new Observer<User>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    // A 400 response opens sign-up with hasUser false, while any other error, HTTP
                    // or not, only hides the loading view.
                    if (((HttpException) e).code() == 400) {
                        Intent intent = new Intent(getContext(), SingUpActivity.class);
                        intent.putExtra("hasUser", false);
                        intent.putExtra("isFromFacebook", true);
                        startActivity(intent);
                    }
                }
                loadingView.setVisibility(View.GONE);
            }

            public void onNext(User user) {
                // The backend user replaces the one built in onSuccess, so the Graph picture URL
                // is carried over before the profile is loaded.
                user.setPicture(((OnniApplication)getActivity().getApplicationContext()).getLoggedUser().getPicture());
                loadUser(user);
            }
        });
    }

    @Override
    public void loginCheck(){
        // With no stored token the login screen simply stays shown.
        if (this.sp.contains("token")) {
            startActivity(new Intent(getActivity(), MainNavigationActivity.class));
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void setListener() {
        // All four views share this fragment's onClick, which tells them apart by view id.
        this.enterWithoutAccountLink.setOnClickListener(this);
        this.loginWithFaceButton.setOnClickListener(this);
        this.loginWithEmailLink.setOnClickListener(this);
        this.singUpButton.setOnClickListener(this);
    }

    @Override
    public void setProgressDialog() {

    }

    @Override
    public void setTypeFaces() {
        this.loginWithFaceButton.setTypeface(this.interUIBlack);
        this.singUpButton.setTypeface(this.interUIBlack);
        this.alreadyHasAccountText.setTypeface(this.interUIRegular);
        this.loginWithEmailLink.setTypeface(this.interUIBlack);
        this.orText.setTypeface(this.interUIRegular);
        this.enterWithoutAccountLink.setTypeface(this.interUIBlack);
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void onClick(View v) {
        // Entering without an account stores no token, so the next launch shows this screen again.
        switch (v.getId()) {
            case R.id.btn_face_login:
                this.mActionsListener.loginWithFacebook(this, this.callbackManager, this);
                break;
            case R.id.btn_singup:
                this.mActionsListener.goTo(getContext(), new Intent(getContext(), SingUpActivity.class));
                break;
            case R.id.enter_without_account:
                this.mActionsListener.goTo(getContext(), new Intent(getContext(), MainNavigationActivity.class));
                break;
            case R.id.login_with_email:
                mActionsListener.goTo(getContext(), new Intent(getContext(), LoginWithEmailActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Without this forward, the Facebook SDK never delivers onSuccess, onCancel or onError to
        // this fragment.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // Cancels any pending login or profile request once the screen is gone for good; a pause
        // lets it finish, so its callbacks still hide the loading view.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * The loading view is not yet shown when Facebook cancels or fails, so there is nothing to
     * hide here.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        // Each Graph field is read in its own try, so a missing or unreadable field leaves only
        // that field unset and the login continues.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
            User user = new User();
            user.setAccessToken((loginResult.getAccessToken()).getToken());
            if (object != null) {
                try {
                    // A birthday such as "07/04/1990" is read as month 07, day 04 and stored as
                    // the parsed value's getTime().
                    user.setBirthDate(DateParser.parseDateToSave(object.getString("birthday"), "MM/dd/yyyy").getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setMail(object.getString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setFirstName(object.getString("first_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The picture URL is built from the Facebook id rather than read from the
                    // response.
                    user.setPicture("https://graph.facebook.com/" + object.getString("id") + "/picture?type=large");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setLastName(object.getString("last_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any failure reading the name is swallowed without even a stack trace.
                try {
                    user.setName(object.getString("name"));
                } catch (Exception e) {
                }
            }

            ((OnniApplication) getActivity().getApplication()).setUser(user);
            login(user.getAccessToken());
        });

        Bundle parameters = new Bundle();
        // Only these fields are requested, so the lookups for any other key would fail.
        parameters.putString("fields", "id,name,email,first_name,last_name,birthday");
        request.setParameters(parameters);
        // The callback runs only after the request completes, and login is called from inside it.
        request.executeAsync();

    }

    @Override
    public void OnBackPressed() {
        // Back sends the user to the home screen instead of popping the fragment, so the task
        // stays in the background.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
