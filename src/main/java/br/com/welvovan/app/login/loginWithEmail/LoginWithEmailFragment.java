/*
 * Builds the email-and-password login screen and forwards its clicks to LoginWithEmailPresenter.
 * onCreateView inflates the layout. initializeVariables then finds the widgets, loads two fonts,
 * creates the presenter and takes the network service from the application object, and the fonts
 * and listeners are applied after that. The login button sends the two typed texts, the loading
 * overlay and the service to the presenter's login. The forgot-password text opens
 * ForgotMyPasswordActivity through goTo, and the back text calls goBack. onPause cancels the
 * stored subscription while it is active.
 */
package br.com.welvovan.app.login.loginWithEmail;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.welvovan.app.R;
import br.com.welvovan.app.login.forgotmypassword.ForgotMyPasswordActivity;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import rx.Subscription;

public class LoginWithEmailFragment extends Fragment implements LoginWithEmailContract.View, View.OnClickListener {

    private AppCompatEditText emailOrUsernameField;
    private AppCompatTextView enterText;
    private AppCompatTextView forgotMyPasswordText;
    private AppCompatTextView goBackText;
    /**
     * Overlay that the presenter shows during login and hides when loading ends or fails.
     */
    private RelativeLayout loadingView;
    private AppCompatButton loginButton;
    private Typeface interUIBlack;
    private Typeface interUIMedium;
    private LoginWithEmailContract.UserActionsListener mActionsListener;
    private AppCompatEditText passwordField;
    private NetworkService service;
    private Subscription subscription;

    public LoginWithEmailFragment() {}

    public static LoginWithEmailFragment newInstance() {
        return new LoginWithEmailFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the fragment instance through configuration changes; the view and its widget
        // fields are still rebuilt by onCreateView.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_login_with_email, container, false);
        // Order matters, because setTypeFaces and setListener use the widget and font fields that
        // this call fills.
        initializeVariables(view);
        setTypeFaces();
        setListener();

        return view;
    }

    @Override
    public void initializeVariables(android.view.View v) {
        emailOrUsernameField = (AppCompatEditText) v.findViewById(R.id.et_email_or_username);
        enterText = (AppCompatTextView) v.findViewById(R.id.tv_enter);
        // Starts Crashlytics crash reporting through Fabric on every view creation.
        Fabric.with(getContext(), new Crashlytics());
        forgotMyPasswordText = (AppCompatTextView) v.findViewById(R.id.tv_forgot_my_password);
        goBackText = (AppCompatTextView) v.findViewById(R.id.tv_go_back);

        // Fonts load only when an activity is present; otherwise the widgets get a null typeface.
        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");
        }

        loadingView = (RelativeLayout) v.findViewById(R.id.loading_container);
        loginButton = (AppCompatButton) v.findViewById(R.id.btn_login);
        mActionsListener = new LoginWithEmailPresenter();
        passwordField = (AppCompatEditText) v.findViewById(R.id.et_password);
        // The service comes from the Application object cast to OnniApplication.
        service = ((OnniApplication) getActivity().getApplication()).getNetworkService();
    }

    @Override
    public void setListener() {
        forgotMyPasswordText.setOnClickListener(this);
        goBackText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void setProgressDialog() {}

    @Override
    public void setTypeFaces() {
        forgotMyPasswordText.setTypeface(interUIBlack);
        emailOrUsernameField.setTypeface(interUIMedium);
        enterText.setTypeface(interUIBlack);
        goBackText.setTypeface(interUIBlack);
        loginButton.setTypeface(interUIBlack);
        passwordField.setTypeface(interUIMedium);
    }

    @Override
    public void showError() {

    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Both fields are sent as typed, untrimmed and unchecked, so an empty field
                // becomes an empty string in the request.
                mActionsListener.login(service, emailOrUsernameField.getText().toString(), passwordField.getText().toString(), subscription, getActivity(), loadingView);
                break;
            case R.id.tv_forgot_my_password:
                // Starts ForgotMyPasswordActivity through the presenter without finishing this
                // activity.
                mActionsListener.goTo(getContext(), new Intent(getContext(), ForgotMyPasswordActivity.class));
                break;
            case R.id.tv_go_back:
                mActionsListener.goBack(getActivity());
                break;
        }
    }

    @Override
    public void onPause() {
        // Only a non-null, still active subscription is cancelled before pausing.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

        super.onPause();
    }
}
