/*
 * Screen where the logged-in user edits first name, last name, username, birth date, e-mail, CPF
 * and phone. onCreateView binds the views, fonts, input masks and the stored user's values.
 * Pressing save runs local checks on every field. If the username or e-mail differs from the
 * stored user, the server is asked through customerCheck whether the value is taken before
 * anything is saved. Saving first records the old values of the changed fields, then copies the
 * form into the User field and hands it to the presenter, which shares the NetworkService and
 * Subscription fields set up here.
 */
package br.com.welvovan.app.profile.editprofile;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;
import br.com.welvovan.app.settings.OnniApplication;
import br.com.welvovan.app.utils.classes.DateParser;
import br.com.welvovan.app.utils.classes.MaskEditUtil;
import br.com.welvovan.app.utils.classes.PrefixEditText;
import br.com.welvovan.app.utils.classes.Validator;

import java.text.ParseException;
import java.util.HashMap;

import rx.Observer;
import rx.Subscription;

public class PersonalInformationFragment extends Fragment implements PersonalInformationContract.View,
        View.OnClickListener {

    private AppCompatEditText birthday;

    private AppCompatTextView birthdayTitle;

    private AppCompatImageView birthdayInfo;

    private AppCompatTextView birthdayError;

    private AppCompatEditText cpf;

    private AppCompatTextView cpfTitle;

    private AppCompatImageView cpfInfo;

    private AppCompatTextView cpfError;

    private AppCompatEditText mail;

    private AppCompatTextView mailTitle;

    private AppCompatImageView mailInfo;

    private AppCompatTextView mailError;

    private AppCompatEditText lastname;

    private AppCompatTextView lastNameTitle;

    private AppCompatImageView lastnameInfo;

    private AppCompatTextView lastnameError;

    private RelativeLayout loadingView;

    /**
     * Presenter that does the emptiness check and the actual save request. It is created anew on
     * each call to initializeVariables.
     */
    private PersonalInformationContract.UserActionsListener mActionsListener;

    private Typeface interUIBlack;

    private Typeface interUIBold;

    private Typeface interUIMedium;

    private AppCompatEditText name;

    private AppCompatTextView nameTitle;

    private AppCompatImageView nameInfo;

    private AppCompatTextView nameError;

    private AppCompatEditText phone;

    private AppCompatTextView phoneTitle;

    private AppCompatImageView phoneInfo;

    private AppCompatTextView phoneError;

    private AppCompatButton saveChangesButton;

    /**
     * Taken from the application context in initializeVariables and passed to both customerCheck
     * and the presenter.
     */
    private NetworkService service;

    /**
     * Handed to every request call and cancelled in onPause if it is set and still active.
     */
    private Subscription subscription;

    private AppCompatTextView toolbarTitle;

    /**
     * Logged user from the application. It may be null, which loadContent and onClick check for.
     * The save paths write the form into this object with its setters before sending it.
     */
    private User user;

    /**
     * Username input. Every read strips "@" before comparing or storing the text.
     */
    private PrefixEditText username;

    private AppCompatTextView usernameTitle;

    private AppCompatImageView usernameInfo;

    private AppCompatTextView usernameError;

    public static PersonalInformationFragment newInstance() {
        return new PersonalInformationFragment();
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
        // Keeps this fragment instance when the activity is recreated on a configuration change,
        // so fields such as user survive. The views are still rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_information, container, false);
        // The order matters: every later step uses the fields that initializeVariables binds. The
        // text watchers are attached before loadContent sets the text, so the loaded values also
        // pass through the masks.
        initializeVariables(view);
        setTypefaces();
        setListener();
        loadContent();
        return view;
    }

    @Override
    public void customerCheck(final NetworkService service, final Subscription subscription, final Activity activity, final HashMap<String, String> hashMap, final boolean saveAfterCheck) {
        // A failed check is told in a toast; the screen stays as it is and nothing is saved.
        service.getPreparedObservable(service.getAPI().customerCheck(hashMap), User.class, true, false).subscribe(new Observer<HashMap<String, String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request only shows a toast, so nothing is saved and the error labels
                // stay as they were.
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(final HashMap<String, String> result) {
                // A "result" of "true" means the checked value already exists on the server.
                boolean userExists = result.get("result").equals("true");
                // A taken username shows its error and stops here. This call was made with
                // saveAfterCheck false, so nothing is saved.
                if(userExists && hashMap.get("type").equals("username")){
                    usernameError.setText(R.string.user_already_exists);
                    usernameError.setVisibility(View.VISIBLE);
                    usernameInfo.setVisibility(View.VISIBLE);
                } else if(hashMap.get("type").equals("username")){
                    usernameError.setVisibility(View.GONE);
                    usernameInfo.setVisibility(View.GONE);

                    // Username is free, now check the mail
                    hashMap.clear();
                    hashMap.put("type", "mail");
                    hashMap.put("payload", mail.getText().toString());

                    // Passes true, so the outcome of the e-mail check decides whether the profile
                    // is saved.
                    customerCheck(
                            service,
                            subscription,
                            getActivity(),
                            hashMap,
                            true
                    );

                }

                // Only the e-mail check reaches this block with true. Example: the username
                // changed but the e-mail did not. The server answers "true" because the address is
                // the user's own, but it equals user.getMail(), so the save goes ahead.
                if (saveAfterCheck) {
                    if(userExists && (!mail.getText().toString().equals(user.getMail()))){
                        mailError.setText(R.string.mail_already_exists);
                        mailError.setVisibility(View.VISIBLE);
                        mailInfo.setVisibility(View.VISIBLE);
                    } else {
                        // Must run before the setters below, because it compares the stored user's
                        // values with the form. Run afterwards, it would find nothing changed.
                        Bundle params = getFieldsChangedParams();

                        // Drops the CPF mask, so "123.456.789-09" is stored as "12345678909".
                        user.setDocumentNumber(cpf.getText().toString().replace(".", "").replace("-", ""));
                        user.setFirstName(name.getText().toString());
                        user.setLastName(lastname.getText().toString());
                        user.setMail(mail.getText().toString());
                        user.setPhone(phone.getText().toString());
                        user.setUsername(username.getText().toString().replace("@", ""));
                        try {
                            user.setBirthDate(DateParser.parseDateToSave(birthday.getText().toString(), "dd/MM/yyyy").getTime());
                        } catch (ParseException e) {
                            // An unparsable date leaves the old birth date on the user, and the
                            // save still proceeds.
                            e.printStackTrace();
                        }
                        mActionsListener.saveChanges(
                                service,
                                user.getToken(),
                                user,
                                subscription,
                                getActivity(),
                                loadingView,
                                params
                        );
                    }
                }
            }
        });
    }

    @Override
    public Bundle getFieldsChangedParams() {
        // Builds the bundle that the presenter logs after a successful save. A field that changed
        // contributes its old value. A field that was null on the user contributes an empty
        // string. An unchanged field is left out.
        Bundle params = new Bundle();

        // Example: stored "12345678909" against form "123.456.789-09" becomes equal once dots and
        // dashes are stripped, so documentNumber is not added.
        if (user.getDocumentNumber() != null && !user.getDocumentNumber().equals(cpf.getText().toString().replace(".", "").replace("-", ""))) {
            params.putString("documentNumber", user.getDocumentNumber());
        } else if (user.getDocumentNumber() == null) {
            params.putString("documentNumber", "");
        }

        if (user.getFirstName() != null && !user.getFirstName().equals(name.getText().toString())) {
            params.putString("firstName", user.getFirstName());
        } else if (user.getFirstName() == null) {
            params.putString("firstName", "");
        }

        if (user.getLastName() != null && !user.getLastName().equals(lastname.getText().toString())) {
            params.putString("lastName", user.getLastName());
        } else if (user.getLastName() == null) {
            params.putString("lastName", "");
        }

        if (user.getMail() != null && !user.getMail().equals(mail.getText().toString())) {
            params.putString("email", user.getMail());
        } else if (user.getMail() == null) {
            params.putString("email", "");
        }

        if (user.getPhone() != null && !user.getPhone().equals(phone.getText().toString())) {
            params.putString("phone", user.getPhone());
        } else if (user.getPhone() == null) {
            params.putString("phone", "");
        }

        if (user.getUsername() != null && !user.getUsername().equals(username.getText().toString())) {
            params.putString("username", user.getUsername());
        } else if (user.getUsername() == null) {
            params.putString("username", "");
        }

        try {
            // The birth date is added only when the stored value differs from the parsed form
            // date. When parsing fails, the key is simply omitted.
            if (user.getBirthDate() != DateParser.parseDateToSave(birthday.getText().toString(), "dd/MM/yyyy").getTime()) {
                params.putLong("birthDate", user.getBirthDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return params;
    }

    @Override
    public void initializeVariables(View view) {
        // Casts the host to AppCompatActivity to install the toolbar as the action bar, so this
        // fragment only works inside such an activity.
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = (((AppCompatActivity)getActivity()).getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.icon_arrow_left);

        birthday = view.findViewById(R.id.et_birth_date);
        birthdayError = view.findViewById(R.id.birthday_error);
        birthdayTitle = view.findViewById(R.id.tv_birth_date_title);
        birthdayInfo = view.findViewById(R.id.birthday_info);
        cpf = view.findViewById(R.id.et_cpf);
        cpfError = view.findViewById(R.id.cpf_error);
        cpfInfo = view.findViewById(R.id.cpf_info);
        cpfTitle = view.findViewById(R.id.tv_cpf_title);
        mail = view.findViewById(R.id.et_mail);

        // The fonts are loaded from the app's assets every time the view is created, then applied
        // in setTypefaces.
        interUIBlack =
                Typeface.createFromAsset(
                        getActivity().getAssets(),
                        "fonts/InterUIBlack.otf"
                );

        interUIBold =
                Typeface.createFromAsset(
                        getActivity().getAssets(),
                        "fonts/InterUIBold.otf"
                );

        interUIMedium =
                Typeface.createFromAsset(
                        getActivity().getAssets(),
                        "fonts/InterUIMedium.otf"
                );

        lastname = view.findViewById(R.id.et_lastname);
        lastnameError = view.findViewById(R.id.lastname_error);
        lastnameInfo = view.findViewById(R.id.lastname_info);
        lastNameTitle = view.findViewById(R.id.tv_lastname_title);
        loadingView = view.findViewById(R.id.loading_container);
        mActionsListener = new PersonalInformationPresenter();

        mailError = view.findViewById(R.id.mail_error);
        mailTitle = view.findViewById(R.id.tv_email_title);
        mailInfo = view.findViewById(R.id.mail_info);
        name = view.findViewById(R.id.et_name);
        nameError = view.findViewById(R.id.name_error);
        nameInfo = view.findViewById(R.id.name_info);
        nameTitle = view.findViewById(R.id.tv_name_title);
        phone = view.findViewById(R.id.et_phone);
        phoneError = view.findViewById(R.id.phone_error);
        phoneInfo = view.findViewById(R.id.phone_info);
        phoneTitle = view.findViewById(R.id.tv_phone_title);
        saveChangesButton = view.findViewById(R.id.btn_save_changes);
        // The NetworkService comes from the application context and the logged user from
        // getApplication(). Both casts require the application class to be OnniApplication.
        service = ((OnniApplication) getActivity().getApplicationContext()).getNetworkService();
        toolbarTitle = view.findViewById(R.id.tv_toolbar_title);
        user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
        username = view.findViewById(R.id.et_username);
        usernameTitle = view.findViewById(R.id.tv_username_title);
        usernameInfo = view.findViewById(R.id.username_info);
        usernameError = view.findViewById(R.id.username_error);
    }

    @Override
    public void setListener() {
        // The masks keep birth date, CPF and phone in the shapes that onClick's checks and the
        // save path later strip.
        birthday.addTextChangedListener(
            MaskEditUtil.mask(
                birthday,
                "##/##/####"
            )
        );
        cpf.addTextChangedListener(
            MaskEditUtil.mask(
                cpf,
                "###.###.###-##"
            )
        );
        phone.addTextChangedListener(
            MaskEditUtil.mask(
                phone,
                "(##)#####-####"
            )
        );
        saveChangesButton.setOnClickListener(this);
        // Long-click is disabled on the username field.
        username.setLongClickable(false);
    }

    @Override
    public void setTypefaces() {
        toolbarTitle.setTypeface(interUIBold);
        nameTitle.setTypeface(interUIBold);
        name.setTypeface(interUIMedium);
        lastNameTitle.setTypeface(interUIBold);
        lastname.setTypeface(interUIMedium);
        usernameTitle.setTypeface(interUIBold);
        username.setTypeface(interUIMedium);
        birthdayTitle.setTypeface(interUIBold);
        birthday.setTypeface(interUIMedium);
        mailTitle.setTypeface(interUIBold);
        mail.setTypeface(interUIMedium);
        cpfTitle.setTypeface(interUIBold);
        cpf.setTypeface(interUIMedium);
        phone.setTypeface(interUIMedium);
        phoneTitle.setTypeface(interUIBold);
        saveChangesButton.setTypeface(interUIBlack);
    }

    @Override
    public void loadContent() {
        // With no logged user the fields stay empty. onClick also refuses to save in that case.
        if (user != null) {
            // Each field has its own try block, so one failing value does not stop the rest from
            // loading.
            try {
                name.setText(user.getFirstName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                lastname.setText(user.getLastName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                username.setText(user.getUsername());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                birthday.setText(DateParser.parseDateToShow(user.getBirthDate()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mail.setText(user.getMail());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                cpf.setText(user.getDocumentNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                phone.setText(user.getPhone());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs every field check, even after one fails, so all error labels are shown or hidden in
        // a single press. canSave ends up true only if all checks pass.
        if (v.getId() == R.id.btn_save_changes && user != null) {
            boolean canSave = true;

            if (mActionsListener.isFieldEmpty(name)) {
                nameError.setVisibility(View.VISIBLE);
                nameInfo.setVisibility(View.VISIBLE);
                canSave = false;
            } else {
                nameError.setVisibility(View.GONE);
                nameInfo.setVisibility(View.GONE);
            }

            if (mActionsListener.isFieldEmpty(lastname)) {
                lastnameError.setVisibility(View.VISIBLE);
                lastnameInfo.setVisibility(View.VISIBLE);
                canSave = false;
            } else {
                lastnameError.setVisibility(View.GONE);
                lastnameInfo.setVisibility(View.GONE);
            }

            // Counts every character of the text as shown, so four characters is the shortest
            // accepted username.
            if (username.getText().length() <= 3) {
                usernameError.setVisibility(View.VISIBLE);
                usernameInfo.setVisibility(View.VISIBLE);
                canSave = false;
            } else {
                usernameError.setVisibility(View.GONE);
                usernameInfo.setVisibility(View.GONE);
            }

            // Example: "(11)98765-4321" strips to "11987654321", which has 11 digits and passes.
            if (phone.getText().toString().replace("(", "").replace(")", "").replace("-", "").replaceAll(" ", "").length() != 11) {
                phoneError.setVisibility(View.VISIBLE);
                phoneInfo.setVisibility(View.VISIBLE);
                canSave = false;
            } else {
                phoneError.setVisibility(View.GONE);
                phoneInfo.setVisibility(View.GONE);
            }

            // Only the length without slashes is checked here. "01/02/1990" gives "01021990",
            // which has 8 characters and passes. The date itself is parsed only when saving.
            if (birthday.getText().toString().replaceAll("/", "").length() != 8) {
                birthdayError.setVisibility(View.VISIBLE);
                birthdayInfo.setVisibility(View.VISIBLE);
                canSave = false;
            } else {
                birthdayError.setVisibility(View.GONE);
                birthdayInfo.setVisibility(View.GONE);
            }

            if (!Patterns.EMAIL_ADDRESS.matcher(mail.getText()).matches()) {
                mailError.setVisibility(View.VISIBLE);
                mailInfo.setVisibility(View.VISIBLE);
                canSave = false;
            } else {
                mailError.setVisibility(View.GONE);
                mailInfo.setVisibility(View.GONE);
            }

            // The CPF is validated with its mask still in place, as the user typed it.
            if (!Validator.isValidCpf(cpf.getText().toString())) {
                cpfError.setVisibility(View.VISIBLE);
                cpfInfo.setVisibility(View.VISIBLE);
                canSave = false;
            } else {
                cpfError.setVisibility(View.GONE);
                cpfInfo.setVisibility(View.GONE);
            }

            // At most one path runs. A changed username is checked first, and that check chains
            // into the e-mail check. A changed e-mail alone is checked next. Otherwise the form is
            // saved directly.
            final HashMap<String, String> hashMap = new HashMap<>();
            if(!username.getText().toString().replace("@", "").equals(user.getUsername()) && canSave) {
                hashMap.put("type", "username");
                hashMap.put("payload", username.getText().toString().replace("@", ""));

                // Passes false, so a free username does not save by itself. Its callback moves on
                // to the e-mail check, and that check does the save.
                customerCheck(
                        service,
                        subscription,
                        getActivity(),
                        hashMap,
                        false
                );
            } else if(!mail.getText().toString().equals(user.getMail()) && canSave) {
                hashMap.clear();
                hashMap.put("type", "mail");
                hashMap.put("payload", mail.getText().toString());

                customerCheck(
                    service,
                    subscription,
                    getActivity(),
                    hashMap,
                    true
                );
            } else if (canSave) {
                // Neither username nor e-mail changed, so no server check is needed. The steps are
                // the same as the save inside customerCheck: record the old values, copy the form
                // into user, then call the presenter.
                Bundle params = getFieldsChangedParams();

                user.setDocumentNumber(cpf.getText().toString().replace(".", "").replace("-", ""));
                user.setFirstName(name.getText().toString());
                user.setLastName(lastname.getText().toString());
                user.setMail(mail.getText().toString());
                user.setPhone(phone.getText().toString());
                user.setUsername(username.getText().toString().replace("@", ""));

                try {
                    user.setBirthDate(DateParser.parseDateToSave(birthday.getText().toString(), "dd/MM/yyyy").getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                mActionsListener.saveChanges(
                    service,
                    user.getToken(),
                    user,
                    subscription,
                    getActivity(),
                    loadingView,
                    params
                );
            }
        }
    }

    @Override
    public void onPause() {
        // Cancels the held subscription, if it is set and still active, before the fragment
        // pauses.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        super.onPause();
    }

    /**
     * Left empty. Errors are shown directly from onClick and customerCheck.
     */
    @Override
    public void showError() {
    }
}
