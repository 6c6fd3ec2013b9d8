/*
 * Last sign-up step: picks a username and then either creates the account or updates an existing
 * one, as the newInstance arguments say. On create-account the field must be non-empty. A name
 * that differs from the stored one is first sent to the server's customer check, and
 * singUpOrUpdate runs only when that check reports the name free; an unchanged name skips the
 * check. singUpOrUpdate strips "@" and hands the user to the presenter's updateUser or singUp,
 * both given an intent for MainNavigationActivity.
 */
package br.com.welvovan.app.login.singup.singupsteps;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.login.singup.SingUpContract;
import br.com.welvovan.app.login.singup.SingUpPresenter;
import br.com.welvovan.app.mainnavigation.MainNavigationActivity;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.PrefixEditText;

import java.util.HashMap;

import rx.Observer;
import rx.Subscription;

public class SeventhStepFragment extends Fragment implements View.OnClickListener {

	private AppCompatButton createAccountButton;
	private PrefixEditText usernameField;
	private AppCompatTextView tvDescription;
	private Typeface interUIBlack;
	private Typeface interUIMedium;

	private SingUpContract.UserActionsListener mActionsListener;
    private NetworkService service;
    private Subscription subscription;
    /**
     * From the "hasUser" argument; picks update over sign-up in singUpOrUpdate.
     */
    private boolean hasUser;
    private boolean isFromFacebook;
    private User user;
    private AppCompatTextView usernameError;
    private AppCompatImageView usernameInfo;
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_singup_seventh_step,
				container, false);
		createAccountButton = (AppCompatButton) view
				.findViewById(R.id.btn_create_account);

        if (getActivity() != null) {
            // Missing arguments leave both flags false, so the screen treats the user as new.
            Bundle bundle = getArguments();
            if(bundle != null) {
                hasUser = bundle.getBoolean("hasUser");
                isFromFacebook = bundle.getBoolean("isFromFacebook");
            }

            service = ((OnniApplication) getActivity().getApplication()).getNetworkService();
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/InterUIMedium.otf");
            user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
            usernameError = (AppCompatTextView) view.findViewById(R.id.username_error);
        }
		
		mActionsListener = new SingUpPresenter();
		tvDescription = (AppCompatTextView) view.findViewById(R.id.tv_description_of_step);
        usernameError = (AppCompatTextView) view.findViewById(R.id.username_error);
		usernameField = (PrefixEditText) view.findViewById(R.id.et_username);
        usernameInfo = (AppCompatImageView) view.findViewById(R.id.username_info);
		// Both branches call the same two methods, so either way the button listener is set and
		// the field is filled from the stored username.
		if(user!=null && user.getUsername()!=null){
			setListeners();
			loadContent();
		}else{
			loadContent();
			setListeners();
		}
		setTypefaces();
		return view;
	}

	/**
	 * Arguments go in a Bundle rather than a constructor so they survive the framework re-creating
	 * the fragment.
	 */
	public static SeventhStepFragment newInstance(boolean hasUser,
                                                  boolean isFromFacebook) {
		SeventhStepFragment fragment = new SeventhStepFragment();
		Bundle args = new Bundle();
		args.putBoolean("hasUser", hasUser);
		args.putBoolean("isFromFacebook", isFromFacebook);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void setListeners() {
		createAccountButton.setOnClickListener(this);
	}

	private void setTypefaces() {
		usernameField.setTypeface(interUIMedium);
        tvDescription.setTypeface(interUIBlack);
	}

    private void loadContent() {
        if(user != null) {
            usernameField.setText(user.getUsername());
        }
    }

    /**
     * Asks the server whether the payload is taken. A "result" of "true" shows the already-exists
     * error and stops; any other non-null value goes on to sign-up or update. Errors only show
     * their message in a toast.
     */
    public void customerCheck(NetworkService service, Subscription subscription, HashMap<String, String> queryMap) {
        service.getPreparedObservable(service.getAPI().customerCheck(queryMap),
                User.class, true, false)
                .subscribe(new Observer<HashMap<String, String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(HashMap<String, String> result) {
                if(result.get("result").equals("true")){
                    usernameError.setText(R.string.user_already_exists);
                    usernameError.setVisibility(View.VISIBLE);
                    usernameInfo.setVisibility(View.VISIBLE);
                }else{
                    singUpOrUpdate();
                }
            }
        });
    }

    private void singUpOrUpdate(){
        // Clears an error left by an earlier attempt before the request starts.
        usernameError.setVisibility(View.GONE);
        usernameInfo.setVisibility(View.GONE);
        if(hasUser){
            // "@" is removed anywhere in the text, e.g. "@abc" is saved as "abc".
            user.setUsername(usernameField.getText().toString().replace("@", ""));
            mActionsListener.updateUser(getActivity(), new Intent(getContext(), MainNavigationActivity.class), service, subscription, user);
        }else{
            // The new user is stored on the application before singUp is called.
            user.setUsername(usernameField.getText().toString().replace("@", ""));
            if(getActivity() != null) {
                ((OnniApplication) getActivity().getApplication()).setUser(user);
            }
            mActionsListener.singUp(getActivity(), new Intent(getContext(), MainNavigationActivity.class), service, subscription);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create_account:
			if(mActionsListener.isFieldEmpty(usernameField)){
				usernameError.setText(R.string.invalid_username);
				usernameError.setVisibility(View.VISIBLE);
                usernameInfo.setVisibility(View.VISIBLE);
			}else{
				// Compares the entered name without "@" to the stored one: "@abc" against "abc"
				// counts as unchanged and skips the server check. The check itself sends the raw
				// text, "@" included.
				if(!usernameField.getText().toString().replace("@", "").equals(user.getUsername())){
                    HashMap<String, String> queryMap = new HashMap<>();
                    queryMap.put("type", "username");
                    queryMap.put("payload", usernameField.getText().toString());
					customerCheck(service,subscription,queryMap);
				}else{
					singUpOrUpdate();
				}
			}
			break;
		}

	}

    @Override
    public void onPause() {
        // Cancels a pending request if the subscription is still active when the page is paused.
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        super.onPause();
    }

}
