/*
 * Second sign-up step: takes a password and its confirmation, each with a button that toggles
 * between masked and plain text. On next the presenter first checks the password, then checks that
 * the two fields match. Only then is the password stored on the application's logged user and the
 * pager advanced. Each toggle keeps its own 0/1 flag, so the two fields can be shown or hidden
 * independently.
 */
package br.com.welvovan.app.login.singup.singupsteps;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.login.singup.SingUpContract;
import br.com.welvovan.app.login.singup.SingUpPresenter;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.HeightWrappingViewPager;

public class SecondStepFragment extends Fragment implements
		View.OnClickListener {

	private AppCompatEditText passwordField;
	private AppCompatEditText passwordConfirmField;
	private AppCompatButton nextButton;
	private AppCompatButton showPasswordButton;
	private AppCompatButton showPasswordConfirmButton;
	private HeightWrappingViewPager viewPager;
	private AppCompatTextView tvDescription;
	private Typeface interUIBlack;
	private Typeface interUIMedium;
	private SingUpContract.UserActionsListener mActionsListener;
	/**
	 * 0 while the password field is masked, 1 while it shows plain text; starts at 0, so the first
	 * press reveals the text.
	 */
	private int countPassword = 0;
	/**
	 * Same flag for the confirmation field.
	 */
	private int countPasswordConfirm = 0;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_singup_secound_step,
				container, false);

		if (getActivity() != null) {
			interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
			interUIMedium = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/InterUIMedium.otf");
			viewPager = (HeightWrappingViewPager) getActivity().findViewById(R.id.singupPager);
		}
		
		mActionsListener = new SingUpPresenter();
		nextButton = (AppCompatButton) view.findViewById(R.id.btn_next);
		passwordConfirmField = (AppCompatEditText) view
				.findViewById(R.id.et_password_confirm);
		passwordField = (AppCompatEditText) view.findViewById(R.id.et_password);
		showPasswordButton = (AppCompatButton) view.findViewById(R.id.btn_show_password);
		showPasswordConfirmButton = (AppCompatButton) view.findViewById(R.id.btn_show_password_confirm);
		tvDescription = (AppCompatTextView) view.findViewById(R.id.tv_description_of_step);

		setListener();
		setTypefaces();
		return view;
	}

	public static SecondStepFragment newInstance() {
		return new SecondStepFragment();
	}

	private void setListener() {
		nextButton.setOnClickListener(this);
		showPasswordButton.setOnClickListener(this);
		showPasswordConfirmButton.setOnClickListener(this);
	}

	private void setTypefaces() {
		passwordField.setTypeface(interUIMedium);
		passwordConfirmField.setTypeface(interUIMedium);
		showPasswordButton.setTypeface(interUIBlack);
		showPasswordConfirmButton.setTypeface(interUIBlack);
        tvDescription.setTypeface(interUIBlack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Validity is tested before matching, so an invalid password is reported even when the
			// confirmation also differs.
			if(mActionsListener.isInvalidPassword(passwordField)){
				Toast.makeText(getContext(),
						R.string.invalid_password,
						Toast.LENGTH_SHORT).show();
			}else{
				// When the fields match, the password goes on the logged user, which must already
				// exist; the first step creates one if the application had none.
				if (mActionsListener.areDifferentPasswords(passwordConfirmField, passwordField)) {
					Toast.makeText(
							getContext(),
							R.string.passwords_does_not_match,
							Toast.LENGTH_SHORT).show();
				} else {
						((OnniApplication) getActivity().getApplication()).getLoggedUser()
								.setPassword(passwordField.getText().toString());
						mActionsListener.nextStep(viewPager);
				}
			}
			break;
		case R.id.btn_show_password:
			// A null transformation method shows the raw characters, and pressing again installs a
			// new PasswordTransformationMethod to mask them; the label flips between hide and show
			// each time.
			if (countPassword == 0) {
				passwordField
						.setTransformationMethod(null);
				showPasswordButton.setText(R.string.hide);
				countPassword = 1;
			} else {
				passwordField
						.setTransformationMethod(new PasswordTransformationMethod());
				showPasswordButton.setText(R.string.show);
				countPassword = 0;
			}
			break;

		case R.id.btn_show_password_confirm:
			// Same toggle as above, for the confirmation field and its button.
			if (countPasswordConfirm == 0) {
				passwordConfirmField
						.setTransformationMethod(null);
				showPasswordConfirmButton.setText(R.string.hide);
				countPasswordConfirm = 1;
			} else {
				passwordConfirmField
						.setTransformationMethod(new PasswordTransformationMethod());
				showPasswordConfirmButton.setText(R.string.show);
				countPasswordConfirm = 0;
			}
			break;
		}
	}

}
