/*
 * Collects the sign-up birth date on one page of the sign-up pager. onCreateView binds the views
 * and takes the logged user from the application and the pager from the host activity. It then
 * shows any birth date already stored and attaches the date mask and the Next listener. On Next,
 * the text must pass the strict dd/MM/yyyy check in isValidDate; it is then converted through
 * DateParser, set on the user and written back to the application, and the presenter moves the
 * pager on. A failed check only shows a toast and keeps the user on this step.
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
import br.com.welvovan.app.login.singup.SingUpFragment;
import br.com.welvovan.app.login.singup.SingUpPresenter;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.DateParser;
import br.com.welvovan.app.utils.classes.HeightWrappingViewPager;
import br.com.welvovan.app.utils.classes.MaskEditUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SixthStepFragment extends Fragment implements View.OnClickListener {

    private SingUpFragment fragment;
    private SingUpContract.UserActionsListener mActionsListener;

    private AppCompatTextView tvDescription;
    private AppCompatEditText birthDateField;
    private Typeface interUIMedium;
    private Typeface interUIBlack;
    private User user;
    private HeightWrappingViewPager viewPager;

    private AppCompatButton nextButton;

    public SixthStepFragment(SingUpFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so after recreation
     * the fragment field is null.
     */
    public SixthStepFragment() { super(); }

    public static SixthStepFragment newInstance(SingUpFragment fragment) {
        return new SixthStepFragment(fragment);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_singup_sixth_step, container, false);
        birthDateField = (AppCompatEditText) view.findViewById(R.id.et_birth_date);

        // Without an activity, the typefaces, user and viewPager all stay null, and loadContent
        // then skips the null user.
        if (getActivity() != null) {
            interUIBlack = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBlack.otf");
            interUIMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIMedium.otf");

            // Load the user object from the application
            user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();

            // Load the ViewPager
            viewPager = (HeightWrappingViewPager) getActivity().findViewById(R.id.singupPager);
        }

        mActionsListener = new SingUpPresenter();

        nextButton = (AppCompatButton) view.findViewById(R.id.btn_next);
        tvDescription = (AppCompatTextView) view.findViewById(R.id.tv_description_of_step);

        // These calls read fields assigned above, so they must stay after the lookups. Because
        // loadContent runs before setListeners, the stored date is written before the mask watcher
        // is attached.
        setTypefaces();
        loadContent();
        setListeners();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Verify if date is valid
                if (isValidDate(birthDateField.getText().toString())) {
                    // Set new content needed for the actual Step
                    try {
                        // The same dd/MM/yyyy pattern as isValidDate is used here, so text that
                        // passed the check is expected to convert. If DateParser still throws, the
                        // stack trace is printed and the previous birth date is kept, while the
                        // flow goes on to save and advance.
                        user.setBirthDate(DateParser.parseDateToSave(birthDateField.getText().toString(), "dd/MM/yyyy").getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Save memory object back to application
                    if (getActivity() != null) {
                        ((OnniApplication) getActivity().getApplication()).setUser(user);
                    }

                    mActionsListener.nextStep(viewPager);
                }else{
                    Toast.makeText(getContext(), R.string.invalid_date, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void setListeners() {
        // The mask pattern has the shape of dd/MM/yyyy, the format parsed when Next is pressed.
        birthDateField.addTextChangedListener(MaskEditUtil.mask(birthDateField, "##/##/####"));

        nextButton.setOnClickListener(this);
    }

    private void setTypefaces() {
        birthDateField.setTypeface(interUIMedium);
        tvDescription.setTypeface(interUIBlack);
    }

    private void loadContent() {
        if (user != null && user.getBirthDate() != null) {
            // DateParser.parseDateToShow turns the stored birth date value into display text;
            // nothing is written when the user or the date is null.
            birthDateField.setText(DateParser.parseDateToShow(user.getBirthDate()));
        }
    }

    /**
     * This method is used to check if a proposed
     * birth date is valid.
     *
     * @param inDate This is the date to check validation
     * @return Validation result
     */
    public static boolean isValidDate(String inDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Non-lenient parsing rejects out-of-range fields instead of rolling them over, so
        // "31/02/2000" returns false rather than becoming 2 March. inDate must be non-null, since
        // trim() is called on it.
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(inDate.trim());
        } catch (ParseException pe) {
            return false;
        }
        return true;
    }

}
