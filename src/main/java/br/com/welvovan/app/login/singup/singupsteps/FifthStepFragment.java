/*
 * Fifth sign-up step: checks the four-digit code sent by SMS before the pager moves on. Each of
 * the first three digit fields moves focus to the next once it holds one character, so typing
 * flows left to right. The parent SingUpFragment hands in received codes through smsSended, which
 * stores them in confirmationCode. onClick joins the four fields and asks the presenter to match
 * them against that list. On a match it stops the parent's counter and timer and advances the
 * shared pager; otherwise it shows a toast.
 */
package br.com.welvovan.app.login.singup.singupsteps;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.login.singup.SingUpContract;
import br.com.welvovan.app.login.singup.SingUpFragment;
import br.com.welvovan.app.login.singup.SingUpPresenter;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.HeightWrappingViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class FifthStepFragment extends Fragment implements View.OnClickListener {

	
	private AppCompatEditText firstNumber;
	private AppCompatEditText secondNumber;
	private AppCompatEditText thirdNumber;
	private AppCompatEditText fourthNumber; 
	private AppCompatButton nextButton;
	private HeightWrappingViewPager viewPager;
	private AppCompatTextView title;
	private AppCompatTextView smsSended;
	private AppCompatTextView waitingTime;
	private Typeface interUIBlack;
	private Typeface interUIMedium;
	private SingUpContract.UserActionsListener mActionsListener;
	private User user;
	/**
	 * Codes received through smsSended; several can pile up if more than one SMS arrives, and the
	 * presenter decides how the list is matched.
	 */
	private List<String> confirmationCode;
	private Subscription subscription;
	/**
	 * Parent screen that owns the counter and timer; set by the one-argument constructor or, after
	 * re-creation, looked up in onCreateView.
	 */
	private SingUpFragment fragment;
	private NetworkService service;

	/**
	 * The framework re-creates fragments through a no-argument constructor; the parent reference
	 * then comes from the fragment manager lookup in onCreateView.
	 */
	public FifthStepFragment() {}

	/**
	 * Lint flags non-default fragment constructors because values passed this way are lost on
	 * re-creation; the lookup in onCreateView covers that case.
	 */
	@SuppressLint("ValidFragment")
	public FifthStepFragment(SingUpFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_singup_fifth_step,
				container, false);
		// Rebuilt empty on every view creation, so codes stored before the view was rebuilt are no
		// longer matched.
		confirmationCode = new ArrayList<>();
		firstNumber = (AppCompatEditText) view.findViewById(R.id.first_number);
		fourthNumber = (AppCompatEditText) view.findViewById(R.id.fourth_number);

		if (getActivity() != null) {
			interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
			interUIMedium = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/InterUIMedium.otf");
			service = ((OnniApplication) getActivity().getApplication()).getNetworkService();
			user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
			viewPager = (HeightWrappingViewPager) getActivity().findViewById(R.id.singupPager);
			// Fallback when the no-argument constructor was used; the fragment in
			// R.id.content_frame must be a SingUpFragment or the cast throws.
			if (fragment == null) {
				fragment = (SingUpFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
			}
		}
		
		mActionsListener = new SingUpPresenter();
		nextButton = (AppCompatButton) view.findViewById(R.id.btn_next);
		smsSended = (AppCompatTextView) view.findViewById(R.id.sms_sended);
		secondNumber = (AppCompatEditText) view.findViewById(R.id.secound_number);
		thirdNumber = (AppCompatEditText) view.findViewById(R.id.third_number);
		title = (AppCompatTextView) view.findViewById(R.id.tv_description_of_step);
		waitingTime = (AppCompatTextView) view.findViewById(R.id.waiting_time);

		if (user != null) {
			smsSended.setText(String.format("SMS enviado para %s", user.getPhone()));
		}

		setListeners();
		setTypefaces();
		return view;
	}

	public static FifthStepFragment newInstance(SingUpFragment fragment) {
		return new FifthStepFragment(fragment);
	}
	
	private void setListeners() {
		firstNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Auto-advance fires only at exactly one character; clearing the field or pasting two
			// characters leaves focus where it is.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()==1){
					secondNumber.requestFocus();
				}
			}
		});
		nextButton.setOnClickListener(this);
		secondNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()==1){
					thirdNumber.requestFocus();
				}
			}
		});
		thirdNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()==1){
					fourthNumber.requestFocus();
				}
			}
		});
	}

	private void setTypefaces() {
		title.setTypeface(interUIBlack);
	}

	/**
	 * Entry point for a received code: the map's "password" value is appended to the accepted
	 * codes, the parent is told the SMS went out, and the label is refreshed. Must run after
	 * onCreateView, which creates the list and label and resolves the parent and user.
	 */
	public void smsSended(HashMap<String, String> map) {
		confirmationCode.add(map.get("password"));
		fragment.smsSended(true);
		smsSended.setText(String.format("SMS enviado para %s", user.getPhone()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {
			// Fields are joined in order with no trimming, e.g. "4","7","","1" gives "471", so a
			// blank field shortens the code rather than failing here.
			String code = "";
			code = firstNumber.getText().toString();
			code += secondNumber.getText().toString();
			code += thirdNumber.getText().toString();
			code += fourthNumber.getText().toString();
			// On success the counter and timer are stopped before the page changes, so they don't
			// keep running for a step the user has left.
			if (mActionsListener.isConfirmationCodeRight(confirmationCode, code)) {
				fragment.hideCounter();
				fragment.cancelTimer();
				mActionsListener.nextStep(viewPager);
			} else {
				Toast.makeText(getContext(),
						R.string.invalid_code,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onPause() {
		// Guarded so a null or already finished subscription is not unsubscribed again.
		if(subscription != null && !subscription.isUnsubscribed()){
			subscription.unsubscribe();
		}
		super.onPause();
	}
}
