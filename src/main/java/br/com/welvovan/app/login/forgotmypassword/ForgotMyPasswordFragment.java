/*
 * Builds the forgot-my-password screen and hands its two clicks to a presenter. onCreateView
 * inflates the layout. initializeVariables then loads the fonts, the network service and the
 * logged user from the application object and finds the widgets, and the typefaces and click
 * listeners are applied after it. Clicking the recover button passes the typed text, the loading
 * overlay and the held service and user to ForgotMyPasswordPresenter.recoverPassword, while the
 * back text calls goBack. onPause cancels the stored subscription if it is still active.
 */
package br.com.welvovan.app.login.forgotmypassword;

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
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import rx.Subscription;

public class ForgotMyPasswordFragment extends Fragment implements ForgotMyPasswordContract.View, View.OnClickListener {

    private AppCompatEditText emailOrUsernameField;
    private AppCompatTextView didYouForgotYourPasswordText;
    private AppCompatTextView forgotMyPasswordDescriptionText;
    /**
     * Loading overlay that the presenter shows while the recovery request runs and hides again on
     * error.
     */
    private RelativeLayout loadingView;
    private AppCompatTextView goBackText;
    private Typeface interUIBlack;
    private Typeface interUIMedium;
    private Typeface interUIMediumItalic;
    private ForgotMyPasswordContract.UserActionsListener mActionsListener;
    private AppCompatButton recoverPasswordButton;
    /**
     * Taken from the application object in initializeVariables, as is user; both stay null when
     * the fragment has no activity at that point.
     */
    private NetworkService service;
    private Subscription subscription;
    private User user;

    public ForgotMyPasswordFragment() {}

    public static ForgotMyPasswordFragment newInstance() {
        return new ForgotMyPasswordFragment();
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
        // Keeps this fragment instance across configuration changes, so its fields survive, while
        // onCreateView still runs again for each new view.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_forgot_my_password, container, false);
        // Must run first, because setTypeFaces and setListener dereference the fields it fills and
        // would throw on null otherwise.
        initializeVariables(view);
        setTypeFaces();
        setListener();

        return view;
    }

    @Override
    public void initializeVariables(android.view.View v) {
        // Starts Crashlytics crash reporting through Fabric each time the view is created.
        Fabric.with(getContext(), new Crashlytics());

        // Without an activity the fonts, service and user stay null and are passed on as null.
        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");
            interUIMediumItalic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMediumItalic.otf");
            service = ((OnniApplication) getActivity().getApplicationContext()).getNetworkService();
            user = ((OnniApplication) getActivity().getApplicationContext()).getLoggedUser();
        }

        loadingView = (RelativeLayout) v.findViewById(R.id.loading_container);
        // A new presenter is made each time the view is created; it has no fields, so nothing is
        // lost by replacing it.
        mActionsListener = new ForgotMyPasswordPresenter();
        recoverPasswordButton = (AppCompatButton) v.findViewById(R.id.btn_recover_password);
        emailOrUsernameField = (AppCompatEditText) v.findViewById(R.id.et_email_or_username);
        didYouForgotYourPasswordText = (AppCompatTextView) v.findViewById(R.id.tv_did_you_forgot_your_password);
        forgotMyPasswordDescriptionText = (AppCompatTextView) v.findViewById(R.id.tv_forgot_my_password_description);
        goBackText = (AppCompatTextView) v.findViewById(R.id.tv_go_back);
    }

    @Override
    public void setListener() {
        recoverPasswordButton.setOnClickListener(this);
        goBackText.setOnClickListener(this);
    }

    @Override
    public void setProgressDialog() {

    }

    @Override
    public void setTypeFaces() {
        didYouForgotYourPasswordText.setTypeface(interUIBlack);
        emailOrUsernameField.setTypeface(interUIMediumItalic);
        forgotMyPasswordDescriptionText.setTypeface(interUIMedium);
        goBackText.setTypeface(interUIBlack);
        recoverPasswordButton.setTypeface(interUIBlack);
    }

    @Override
    public void showError() {

    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.btn_recover_password:
                // Sends the field text as typed, with no trimming or check, so an empty field
                // sends an empty mail value.
                mActionsListener.recoverPassword(getActivity(), service, user, subscription, emailOrUsernameField.getText().toString(), loadingView);
                break;
            case R.id.tv_go_back:
                mActionsListener.goBack(getActivity());
                break;
        }
    }

    @Override
    public void onPause() {
        // Only a non-null subscription that is still active is cancelled; a null or already
        // finished one is left alone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onPause();
    }

}
