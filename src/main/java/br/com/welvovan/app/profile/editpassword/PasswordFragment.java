/*
 * Lets a logged-in user pick a new password. onCreateView inflates the layout, initializeVariables
 * sets up the toolbar and finds the fields, buttons, presenter, network service and user, and
 * setListener sends the three buttons to onClick. A save click checks the password against
 * SingUpPresenter's rules, then against the confirmation, and only then passes it to
 * PasswordPresenter, which sends it and closes the activity on success. Each show button flips its
 * own field between masked and plain text.
 */
package br.com.welvovan.app.profile.editpassword;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.login.singup.SingUpContract;
import br.com.welvovan.app.login.singup.SingUpPresenter;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;

/**
 * New password and its confirmation, checked with sign-up's rules and saved on the user.
 */
public class PasswordFragment extends Fragment implements PasswordContract.View, View.OnClickListener {

    /**
     * Both fields are read on save, and each has its own show button that toggles only that field.
     */
    private AppCompatEditText passwordField;
    private AppCompatEditText passwordConfirmField;
    private AppCompatButton showPasswordButton;
    private AppCompatButton showPasswordConfirmButton;
    private AppCompatButton saveButton;

    private PasswordContract.UserActionsListener mActionsListener;
    private SingUpContract.UserActionsListener passwordRules;
    /**
     * service and user are read from the Application object; user stays null when nobody is logged
     * in, and a save click then does nothing.
     */
    private NetworkService service;
    private User user;

    /**
     * Takes no arguments, because initializeVariables reads everything the screen needs from the
     * Application.
     */
    public static PasswordFragment newInstance() {
        return new PasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        // The fields and buttons must be found before setListener attaches handlers to them, so
        // this order matters.
        initializeVariables(view);
        setListener();
        return view;
    }

    @Override
    public void initializeVariables(View view) {
        // The host must be an AppCompatActivity or these casts throw; setSupportActionBar makes
        // the layout's toolbar the action bar, so getSupportActionBar below returns it and not
        // null.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.icon_arrow_left);
        actionBar.setTitle(R.string.change_password);

        passwordField = view.findViewById(R.id.et_password);
        passwordConfirmField = view.findViewById(R.id.et_password_confirm);
        showPasswordButton = view.findViewById(R.id.btn_show_password);
        showPasswordConfirmButton = view.findViewById(R.id.btn_show_password_confirm);
        saveButton = view.findViewById(R.id.btn_save_changes);

        // New presenter instances are made for every inflated view; passwordRules is used only for
        // its two checks in onClick.
        mActionsListener = new PasswordPresenter();
        passwordRules = new SingUpPresenter();
        // The same Application object is reached through getApplicationContext here and through
        // getApplication below; both casts need it to be an OnniApplication.
        service = ((OnniApplication) getActivity().getApplicationContext()).getNetworkService();
        user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
    }

    @Override
    public void setListener() {
        saveButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        showPasswordConfirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_changes:
                // The checks run in order and stop at the first failure. An invalid password gets
                // its toast even when the confirmation differs, and the confirmation is compared
                // only for a valid password.
                if (passwordRules.isInvalidPassword(passwordField)) {
                    Toast.makeText(getContext(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
                } else if (passwordRules.areDifferentPasswords(passwordConfirmField, passwordField)) {
                    Toast.makeText(getContext(), R.string.passwords_does_not_match, Toast.LENGTH_SHORT).show();
                } else if (user != null) {
                    // The text is read from the field again at this point, so the value sent is
                    // the one that passed both checks.
                    mActionsListener.savePassword(getActivity(), service, user, passwordField.getText().toString());
                }
                break;
            case R.id.btn_show_password:
                toggle(passwordField, showPasswordButton);
                break;
            case R.id.btn_show_password_confirm:
                toggle(passwordConfirmField, showPasswordConfirmButton);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a hidden password or hides a shown one, with the button saying what it will do next.
     */
    private void toggle(AppCompatEditText field, AppCompatButton button) {
        // A field counts as masked when its transformation is a PasswordTransformationMethod. For
        // example, a masked field gets null (plain text) and its button reads hide; the next tap
        // masks it again and the button reads show.
        boolean hidden = field.getTransformationMethod() instanceof PasswordTransformationMethod;
        field.setTransformationMethod(hidden ? null : new PasswordTransformationMethod());
        button.setText(hidden ? R.string.hide : R.string.show);
    }
}
