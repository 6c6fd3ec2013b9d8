/*
 * Runs the multi-step sign-up pager and the SMS confirmation countdown. Setup happens in
 * onCreateView: the arguments are read first, then widgets, presenter and adapter are set up, and
 * only then fonts and listeners are applied. Page moves go through the presenter, and the back
 * button adjusts the fourth step's button before moving. A resend click or a successful code
 * request starts a 60-second timer. While it runs, shouldDisable is true and the resend button
 * stays hidden. When it finishes, either the fourth step's button is re-enabled or the resend
 * button is shown. onDestroy cancels the pending request and the timer.
 */
package br.com.welvovan.app.login.singup;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.adapters.SingUpStepsAdapter;
import br.com.welvovan.app.login.singup.singupsteps.FifthStepFragment;
import br.com.welvovan.app.login.singup.singupsteps.FourthStepFragment;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.CirclePageIndicator;
import br.com.welvovan.app.utils.classes.HeightWrappingViewPager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;

import rx.Observer;
import rx.Subscription;

public class SingUpFragment extends Fragment
    implements SingUpContract.View, View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Filled from the fragment arguments before initializeVariables runs, because the step adapter
     * is built with these values.
     */
    private boolean hasUser;
    private boolean isFromFacebook;
    private User user;
    private AppCompatTextView waitingTime;
    private AppCompatTextView createAccountText;
    private AppCompatButton goBackButton;
    private Typeface interUIBlack;
    private Typeface interUIBold;

    private SingUpContract.UserActionsListener mActionsListener;
    private SingUpStepsAdapter singUpStepsAdapter;
    public HeightWrappingViewPager viewPager;
    public AppCompatButton resendSmsButton;
    private Subscription subscription;
    private NetworkService service;
    /**
     * Created in onCreateView; onClick, smsSended, cancelTimer and onDestroy all assume it exists.
     */
    private CountDownTimer countDownTimer;
    /**
     * True while the countdown is ticking. The back button reads it to decide whether the fourth
     * step's button comes back disabled or enabled.
     */
    private boolean shouldDisable = false;

    public static SingUpFragment newInstance() {
        return new SingUpFragment();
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
        // The fragment instance is kept across configuration changes, so its fields, timer and
        // subscription survive activity recreation.
        setRetainInstance(true);
    }

    @Nullable @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {

        // The flags must be read before initializeVariables, which passes them to
        // SingUpStepsAdapter.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            hasUser = bundle.getBoolean("hasUser");
            isFromFacebook = bundle.getBoolean("isFromFacebook");
        }

        android.view.View rootView = inflater.inflate(R.layout.fragment_singup, container, false);

        initializeVariables(rootView);
        setTypeFaces();
        setListener();

        // The countdown runs 60 seconds in 1-second ticks. With 45,500 ms remaining, integer
        // division shows "Aguarde 45 segundos". Each tick also hides the resend button and marks
        // shouldDisable.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                waitingTime.setText(String.format(Locale.getDefault(), "Aguarde %d segundos",
                    millisUntilFinished / 1000));
                resendSmsButton.setVisibility(android.view.View.GONE);
                shouldDisable = true;
            }

            public void onFinish() {
                waitingTime.setVisibility(android.view.View.GONE);

                // On the fourth step, the expiry re-enables that step's button instead of offering
                // resend. On any other page, the resend button is shown.
                if (singUpStepsAdapter.getRegisteredFragment(viewPager.getCurrentItem())
                    instanceof FourthStepFragment) {
                    ((FourthStepFragment) singUpStepsAdapter.getRegisteredFragment(
                        viewPager.getCurrentItem())).setButtonEnabled(true);
                    resendSmsButton.setVisibility(android.view.View.GONE);
                } else {
                    resendSmsButton.setVisibility(android.view.View.VISIBLE);
                }
                shouldDisable = false;
            }
        };

        return rootView;
    }

    @Override
    public void initializeVariables(android.view.View view) {
        createAccountText = (AppCompatTextView) view.findViewById(R.id.tv_create_account);

        //crashlytics
        Fabric.with(getContext(), new Crashlytics());

        goBackButton = (AppCompatButton) view.findViewById(R.id.btn_go_back);

        // Fonts, network service and logged user come from the hosting activity and its
        // OnniApplication.
        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
            service = ((OnniApplication) getActivity().getApplicationContext()).getNetworkService();
            user = ((OnniApplication) getActivity().getApplicationContext()).getLoggedUser();
        }

        // A new presenter is created with each view. It holds no state, so nothing carries over
        // between views.
        mActionsListener = new SingUpPresenter();

        resendSmsButton = (AppCompatButton) view.findViewById(R.id.btn_resend_sms);
        // The adapter uses the activity's fragment manager and receives this fragment, so step
        // pages can reach back into it.
        singUpStepsAdapter = new SingUpStepsAdapter(getActivity().getSupportFragmentManager(),
            hasUser, isFromFacebook, this);

        viewPager = (HeightWrappingViewPager) view.findViewById(R.id.singupPager);
        viewPager.setAdapter(singUpStepsAdapter);
        // Swiping is disabled, so pages change only through the presenter's goBack and nextStep.
        viewPager.setPagingEnabled(false);
        CirclePageIndicator titleIndicator =
            (CirclePageIndicator) view.findViewById(R.id.indicator);
        titleIndicator.setViewPager(viewPager);
        waitingTime = (AppCompatTextView) view.findViewById(R.id.waiting_time);
    }

    @Override
    public void setProgressDialog() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void setListener() {
        // These fields are assigned in initializeVariables, which must run first.
        goBackButton.setOnClickListener(this);
        resendSmsButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void setTypeFaces() {
        createAccountText.setTypeface(interUIBold);
        goBackButton.setTypeface(interUIBlack);
    }

    @Override
    public void onClick(android.view.View view) {
        switch (view.getId()) {
            case R.id.btn_go_back:
                // Going back from the fifth step to the fourth sets the fourth step's button to
                // the opposite of shouldDisable. It stays disabled while the countdown runs and is
                // enabled otherwise.
                if (singUpStepsAdapter.getRegisteredFragment(viewPager.getCurrentItem()) instanceof FifthStepFragment) {
                    if (singUpStepsAdapter.getRegisteredFragment(viewPager.getCurrentItem() - 1)
                        instanceof FourthStepFragment && shouldDisable) {
                        ((FourthStepFragment) singUpStepsAdapter.getRegisteredFragment(
                            viewPager.getCurrentItem() - 1)).setButtonEnabled(false);
                    } else if (singUpStepsAdapter.getRegisteredFragment(viewPager.getCurrentItem() - 1)
                        instanceof FourthStepFragment && !shouldDisable) {
                        ((FourthStepFragment) singUpStepsAdapter.getRegisteredFragment(
                            viewPager.getCurrentItem() - 1)).setButtonEnabled(true);
                    }
                }

                // The presenter moves one page back, or passes the back press to the activity on
                // the first page.
                mActionsListener.goBack(viewPager, getActivity());
                break;
            case R.id.btn_resend_sms:
                // The UI switches to the counter before the request, and the code request path
                // ends with the logged user's phone number.
                resendSmsButton.setVisibility(android.view.View.GONE);
                waitingTime.setVisibility(android.view.View.VISIBLE);
                countDownTimer.start();
                sendSms("/auth/sms/twilio/" + user.getPhone());
                break;
        }
    }

    /**
     * On success the counter is shown and the timer restarts. On failure the resend button returns
     * and the timer is stopped.
     */
    public void smsSended(boolean success) {
        if (success) {
            resendSmsButton.setVisibility(android.view.View.GONE);
            waitingTime.setVisibility(android.view.View.VISIBLE);
            countDownTimer.start();
        } else {
            resendSmsButton.setVisibility(android.view.View.VISIBLE);
            waitingTime.setVisibility(android.view.View.GONE);
            countDownTimer.cancel();
        }
    }

    public void sendSms(String param) {
        // The logged user is read again here; if it is null, no request is made.
        user = ((OnniApplication) getActivity().getApplicationContext()).getLoggedUser();
        if (user != null) {
            // The subscription is kept so onDestroy can unsubscribe a request that is still
            // running.
            subscription = service.getPreparedObservable(
                service.getAPI().getConfirmationCode(param), User.class, true, false)
                .subscribe(new Observer<HashMap<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(HashMap<String, String> stringStringHashMap) {
                        if (singUpStepsAdapter.getRegisteredFragment(viewPager.getCurrentItem())
                            instanceof FifthStepFragment) {
                            ((FifthStepFragment) singUpStepsAdapter.getRegisteredFragment(
                                viewPager.getCurrentItem())).smsSended(
                                stringStringHashMap);
                        }
                        if (singUpStepsAdapter.getRegisteredFragment(viewPager.getCurrentItem() - 1)
                            instanceof FourthStepFragment) {
                            ((FourthStepFragment) singUpStepsAdapter.getRegisteredFragment(
                                viewPager.getCurrentItem() - 1)).setButtonEnabled(false);
                        }
                        smsSended(true);
                    }
                });
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Index 3 is the fourth page, counting from zero. The resend button is hidden on every
        // other page.
        if (i != 3) {
            resendSmsButton.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops response callbacks from touching views after the fragment is
        // destroyed, and cancelling the timer stops onTick and onFinish.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        countDownTimer.cancel();
        super.onDestroy();
    }

    public void hideCounter() {
        waitingTime.setVisibility(android.view.View.GONE);
    }

    /**
     * Resetting shouldDisable means a later back navigation from the fifth step re-enables the
     * fourth step's button.
     */
    public void cancelTimer() {
        countDownTimer.cancel();
        shouldDisable = false;
    }
}
