/*
 * Collects and checks the sign-up email address on one page of the sign-up pager. onCreateView
 * binds the views and takes the pager, fonts, network service and logged user from the host
 * activity and application, then fills the field with the user's stored mail. On Next, onClick
 * first checks the address pattern. An address different from the stored one goes to the server
 * through customerCheck, whose onNext callback either shows the already-exists error or saves the
 * mail and advances; an unchanged address is saved and advanced at once. The error text and its
 * icon always change visibility together.
 */
package br.com.welvovan.app.login.singup.singupsteps;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Patterns;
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
import br.com.welvovan.app.utils.classes.HeightWrappingViewPager;

import java.util.HashMap;

import rx.Observer;
import rx.Subscription;

public class ThirdStepFragment extends Fragment implements View.OnClickListener {

    private AppCompatButton nextButton;
    private AppCompatEditText mailField;
    private AppCompatImageView mailInfo;
    private AppCompatTextView tvDescription;
    private AppCompatTextView mailError;
    private Typeface interUIMedium;
    private Typeface interUIBlack;

    private NetworkService service;
    private Subscription subscription;

    private SingUpContract.UserActionsListener mActionsListener;
    private User user;
    private HeightWrappingViewPager viewPager;

    public ThirdStepFragment() {
        super();
    }

    public static ThirdStepFragment newInstance() {
        return new ThirdStepFragment();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_singup_third_step, container, false);

        nextButton = (AppCompatButton) view.findViewById(R.id.btn_next);
        mailError = (AppCompatTextView) view.findViewById(R.id.mail_error);
        mailField = (AppCompatEditText) view.findViewById(R.id.et_mail);
        mailInfo = (AppCompatImageView) view.findViewById(R.id.mail_info);

        // If there is no activity, viewPager, the typefaces, service and user all stay null.
        if (getActivity() != null) {
            // Loading viewpager
            viewPager = (HeightWrappingViewPager) getActivity().findViewById(R.id.singupPager);

            // Loading Custom Typefaces
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");

            service = ((OnniApplication) getActivity().getApplicationContext()).getNetworkService();

            // Load user from the application
            user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
        }

        // Load actions listener
        mActionsListener = new SingUpPresenter();

        tvDescription = (AppCompatTextView) view.findViewById(R.id.tv_description_of_step);

        setListeners();
        setTypefaces();
        loadContent();

        return view;
    }

    private void setListeners() {
        nextButton.setOnClickListener(this);
    }

    private void setTypefaces() {
        mailField.setTypeface(interUIMedium);
        tvDescription.setTypeface(interUIBlack);
    }

    private void loadContent() {
        // Load user content
        mailField.setText((user!=null)?user.getMail():null);
    }


    /**
     * Sends map to the customerCheck endpoint through the service's prepared observable and
     * handles the reply in an anonymous observer. The map is read again in onNext, so its
     * "payload" entry must hold the address that was checked.
     */
    public void customerCheck(NetworkService service, Subscription subscription, HashMap<String, String> map) {
        service.getPreparedObservable(service.getAPI().customerCheck(map), User.class, true, false)
                .subscribe(new Observer<HashMap<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only shows the error message. The error views and the
                        // user are unchanged, so pressing Next again retries the check.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(HashMap<String, String> result) {

                        // result.get("result") is expected to be non-null; "true" means the address
                        // is already taken, and any other value lets the step proceed.
                        if (result.get("result").equals("true")) {
                            mailError.setText(R.string.mail_already_exists);
                            mailError.setVisibility(View.VISIBLE);
                            mailInfo.setVisibility(View.VISIBLE);
                        } else {
                            mailError.setVisibility(View.GONE);
                            mailInfo.setVisibility(View.GONE);
                            // The checked mail is saved, not edits made while the check ran.
                            user.setMail(map.get("payload"));

                            // Save memory object back to application
                            if (getActivity() != null) {
                                ((OnniApplication) getActivity().getApplication()).setUser(user);
                            }

                            mActionsListener.nextStep(viewPager);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_next:
                // Validate Email
                if (!Patterns.EMAIL_ADDRESS.matcher(mailField.getText()).matches()) {
                    mailError.setText(R.string.invalid_email);
                    mailError.setVisibility(View.VISIBLE);
                    mailInfo.setVisibility(View.VISIBLE);
                } else if (!mailField.getText().toString().equals(user.getMail())) {
                    // Check if mail already exist
                    HashMap<String, String> map = new HashMap<>();

                    // The "type" entry is sent as "mail". The "payload" entry carries the address
                    // and is read back in onNext to save it.
                    map.put("type", "mail");
                    map.put("payload", mailField.getText().toString());

                    customerCheck(service, subscription, map);
                } else {

                    // Errors left from an earlier failed attempt are cleared before the unchanged
                    // address is saved and the pager advanced.
                    mailError.setVisibility(View.GONE);
                    mailInfo.setVisibility(View.GONE);
                    user.setMail(mailField.getText().toString());

                    // Save memory object back to application
                    if (getActivity() != null) {
                        ((OnniApplication) getActivity().getApplication()).setUser(user);
                    }

                    mActionsListener.nextStep(viewPager);
                }
                break;
        }
    }

    /**
     * Cancels the active subscription, if any, when the fragment pauses.
     */
    @Override
    public void onPause() {
        // The isUnsubscribed check avoids unsubscribing a subscription that has already finished
        // or been cancelled.
        if(subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

        super.onPause();
    }
}
