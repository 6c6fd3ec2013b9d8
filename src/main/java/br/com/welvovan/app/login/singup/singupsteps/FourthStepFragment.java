/*
 * Fourth sign-up step: takes the cell-phone number, asks the parent screen to send the SMS code,
 * and moves to the code page. The field is formatted as typed by a MaskWatcher. On next the
 * presenter checks that it is not empty, the number is stored on the shared user, and the parent's
 * sendSms receives a path ending in that number. setButtonEnabled lets outside code grey out and
 * block the next button.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.login.singup.SingUpContract;
import br.com.welvovan.app.login.singup.SingUpFragment;
import br.com.welvovan.app.login.singup.SingUpPresenter;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.HeightWrappingViewPager;
import br.com.welvovan.app.utils.classes.MaskWatcher;

public class FourthStepFragment extends Fragment implements View.OnClickListener {

    private AppCompatEditText cellphoneField;
    private AppCompatButton nextButton;
    private HeightWrappingViewPager viewPager;
    private AppCompatTextView tvDescription;
    private Typeface interUIBlack;
    private Typeface interUIMedium;
    private SingUpContract.UserActionsListener mActionsListener;
    private User user;
    /**
     * Parent screen that performs the SMS send; set by the one-argument constructor or looked up
     * from R.id.content_frame after re-creation.
     */
    private SingUpFragment fragment;

    /**
     * Used by the framework on re-creation; the parent is then resolved in onCreateView.
     */
    public FourthStepFragment() {}

    @SuppressLint("ValidFragment")
    public FourthStepFragment(SingUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_singup_fourth_step,
                container, false);
        cellphoneField = (AppCompatEditText) view.findViewById(R.id.et_cell_number);

        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/InterUIMedium.otf");
            user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
            viewPager = (HeightWrappingViewPager) getActivity().findViewById(R.id.singupPager);
            if (fragment == null) {
                fragment = (SingUpFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }

        mActionsListener = new SingUpPresenter();
        nextButton = (AppCompatButton) view.findViewById(R.id.btn_next);
        tvDescription = (AppCompatTextView) view.findViewById(R.id.tv_description_of_step);

        setListeners();
        setTypefaces();
        return view;
    }

    public static FourthStepFragment newInstance(SingUpFragment fragment) {
        return new FourthStepFragment(fragment);
    }

    private void setListeners() {
        cellphoneField.addTextChangedListener(new MaskWatcher("(##) #####-####"));
        nextButton.setOnClickListener(this);
    }

    private void setTypefaces() {
        cellphoneField.setTypeface(interUIMedium);
        tvDescription.setTypeface(interUIBlack);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing while no parent is known, since the SMS send goes through it.
        if (v.getId() == R.id.btn_next && fragment != null) {
            if (mActionsListener.isFieldEmpty(cellphoneField)) {
                Toast.makeText(getContext(),
                        R.string.invalid_phone,
                        Toast.LENGTH_SHORT).show();
            } else {
                // The phone is written to the user before the path is built, so the path uses the
                // field text exactly as shown, with any mask characters included.
                if(user != null){
                    user.setPhone(cellphoneField.getText().toString());
                }
                if (getActivity() != null) {
                    ((OnniApplication) getActivity().getApplication()).setUser(user);
                }
                // The SMS is requested before the pager moves, so the code page is reached with
                // the send already started.
                fragment.sendSms("/auth/sms/totalvoice/" + user.getPhone());
                mActionsListener.nextStep(viewPager);
            }
        }

    }

    /**
     * Swaps the background drawable to show the state and sets clickable to match, so a disabled
     * button both looks and acts inactive. Must be called after onCreateView, which finds
     * nextButton.
     */
    public void setButtonEnabled(boolean enabled) {
        if (!enabled) {
            nextButton.setBackground(getResources().getDrawable(R.drawable.big_disabled_button_background));
        } else {
            nextButton.setBackground(getResources().getDrawable(R.drawable.big_magenta_button_background));
        }

        nextButton.setClickable(enabled);
    }

}
