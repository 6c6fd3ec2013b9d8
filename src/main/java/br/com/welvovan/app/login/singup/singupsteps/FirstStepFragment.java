/*
 * First sign-up step: collects first and last name into the shared user held by the application.
 * On creation it fetches that user, creating and registering an empty one when none exists. It
 * fills the fields from that user, so returning to this page shows earlier input. The next button
 * validates both fields through the presenter and only then writes them back and advances the
 * pager.
 */
package br.com.welvovan.app.login.singup.singupsteps;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.login.singup.SingUpContract;
import br.com.welvovan.app.login.singup.SingUpPresenter;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.HeightWrappingViewPager;

public class FirstStepFragment extends Fragment implements View.OnClickListener {

	private AppCompatEditText firstNameField;
	private AppCompatEditText lastnameField;
	private AppCompatButton nextButton;
	private HeightWrappingViewPager viewPager;
	private AppCompatTextView tvDescription;
	private Typeface interUIBlack;
	private Typeface interUIMedium;
	private SingUpContract.UserActionsListener mActionsListener;
	private User user;
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_singup_first_step,
				container, false);
		firstNameField = (AppCompatEditText) view.findViewById(R.id.et_name);

		if (getActivity() != null) {
			user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
			// Later steps read the user from the application, so creating and storing it here
			// gives them an object to fill even on a fresh sign-up.
			if(user == null) {
				user = new User();
				((OnniApplication) getActivity().getApplicationContext()).setUser(user);
			}
			viewPager = (HeightWrappingViewPager) getActivity().findViewById(R.id.singupPager);
			interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
			interUIMedium = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/InterUIMedium.otf");
		}

		lastnameField = (AppCompatEditText) view
				.findViewById(R.id.et_lastname);
		mActionsListener = new SingUpPresenter();
		nextButton = (AppCompatButton) view.findViewById(R.id.btn_next);
		tvDescription = (AppCompatTextView) view.findViewById(R.id.tv_description_of_step);
		
		setListeners();
		setTypefaces();
		loadContent();
		return view;
	}
	
	

	public static FirstStepFragment newInstance() {
		return new FirstStepFragment();
	}
	
	private void loadContent() {
		// Runs after the fields are found and the user resolved; a null user leaves both fields
		// empty.
		firstNameField.setText(user != null ? user.getFirstName() : null);
		lastnameField
				.setText(user != null ? user.getLastName() : null);
	}

	private void setListeners() {
		nextButton.setOnClickListener(this);
	}

	private void setTypefaces() {
		firstNameField.setTypeface(interUIMedium);
		lastnameField.setTypeface(interUIMedium);
        tvDescription.setTypeface(interUIBlack);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {
			// First name is checked first, so with both fields empty only the first-name toast
			// appears.
			if(mActionsListener.isFieldEmpty(firstNameField)){
				Toast.makeText(getContext(), R.string.invalid_name,
						Toast.LENGTH_SHORT).show();
			}else if (mActionsListener.isFieldEmpty(lastnameField)) {
				Toast.makeText(getContext(),
						R.string.invalid_lastname,
						Toast.LENGTH_SHORT).show();
			} else {
				// Names are copied only after both checks pass, so a failed attempt leaves the
				// stored user untouched.
				user.setFirstName(firstNameField
						.getText().toString());
				user.setLastName(lastnameField.getText().toString());
				if (getActivity() != null) {
					((OnniApplication) getActivity().getApplication()).setUser(user);
				}
				mActionsListener.nextStep(viewPager);
			}
		}

	}

}
