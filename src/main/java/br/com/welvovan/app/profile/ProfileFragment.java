/*
 * Shows the logged-in user's profile: picture, display name, @username and a list of option
 * labels. onCreateView inflates the layout and must call initializeVariables first, because it
 * binds the views, fonts, action bar and user that setTypeFaces and loadContent then read. The
 * fragment retains itself, so its fields outlive each recreated view, including the options list
 * that it shares with the adapter.
 */
package br.com.welvovan.app.profile;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.welvovan.app.R;
import br.com.welvovan.app.adapters.MenuOptionsAdapter;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.settings.OnniApplication;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment implements ProfileContract.View {

	private ActionBar ab;
	private Typeface interUIBold;
	private Typeface interUIRegular;
	private AQuery aQuery;
	private AppCompatTextView name;
	private RecyclerView profileOptionsList;
	/**
	 * Created once with the fragment and never reassigned; the adapter is given this object, and
	 * loadContent refills it in place.
	 */
	private List<String> options = new ArrayList<>();
	private CircleImageView profilePicture;
	private AppCompatTextView toolbarTitle;
	/**
	 * Logged-in user read from the application. It stays null when no activity was attached during
	 * initializeVariables, and loadContent then fills no header fields.
	 */
	private User user;
	private AppCompatTextView username;

	public static ProfileFragment newInstance() {
		return new ProfileFragment();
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
		// Retaining keeps this instance and its fields across configuration changes; only the view
		// is rebuilt, through onCreateView.
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		android.view.View view = inflater.inflate(R.layout.fragment_profile, container, false);
		// Order matters: initializeVariables assigns every view and typeface field that
		// setTypeFaces and loadContent use, so calling those first would dereference null views.
		initializeVariables(view);
		setTypeFaces();
		loadContent();
		return view;
	}

	@Override
	public void initializeVariables(android.view.View view) {

		// Bound to this fragment's view; loadContent uses it to put the user's picture into the
		// circular image view.
		aQuery = new AQuery(getActivity(), view);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		// The action bar, fonts and user all need the host activity; without one they stay null.
		if (getActivity() != null) {
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
			interUIBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIBold.otf");
			interUIRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/InterUIRegular.otf");
			user = ((OnniApplication) getActivity().getApplication()).getLoggedUser();
		}
		// ab can still be null if the activity exposes no support action bar. When it exists, it
		// shows the up arrow with a custom left-arrow icon.
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(R.mipmap.icon_arrow_left);
		}
		// Starts Crashlytics through Fabric on every view creation.
		Fabric.with(getContext(), new Crashlytics());
		name = (AppCompatTextView) view.findViewById(R.id.et_name);
		profileOptionsList = (RecyclerView) view.findViewById(R.id.recycler_profile_options);
		// On first creation the adapter receives the options list while it is still empty;
		// loadContent adds the labels afterwards.
		profileOptionsList.setAdapter(new MenuOptionsAdapter(getActivity(), options));
		profilePicture = (CircleImageView) view.findViewById(R.id.civ_profile_picture);
		toolbarTitle = (AppCompatTextView) view.findViewById(R.id.tv_toolbar_title);
		username = (AppCompatTextView) view.findViewById(R.id.et_username);
	}

	@Override
	public void setTypeFaces() {

		// Bold for the toolbar title and name, regular for the @username line.
		toolbarTitle.setTypeface(interUIBold);
		name.setTypeface(interUIBold);
		username.setTypeface(interUIRegular);
	}

	@Override
	public void loadContent() {

		profileOptionsList.setLayoutManager(new LinearLayoutManager(getContext()));
		// The fragment is retained, so the list survives view recreation
		options.clear();
		// Three labels in fixed order: personal information, change password, logout. Because of
		// the clear above, a rotation yields three entries again rather than six.
		options.add(getResources().getString(R.string.personal_information));
		options.add(getResources().getString(R.string.change_password));
		options.add(getResources().getString(R.string.logout));
		// Header fields are filled only when a logged user was found; otherwise they keep what the
		// layout inflated.
		if (user != null) {
			// The picture is requested only when one is set; otherwise the image view is left as
			// inflated.
			if (user.getPicture() != null) {
				aQuery.id(profilePicture).image(user.getPicture());
			}
			// When no full name is stored, first and last name are joined with a space. A missing
			// part prints as "null", so first name F with a null last name shows "F null".
			if (user.getName() == null) {
				name.setText(MessageFormat.format("{0} {1}", user.getFirstName(), user.getLastName()));
			} else {
				name.setText(user.getName());
			}
			// Prefixes the handle with @, so username "jdoe" shows "@jdoe", and a null username
			// shows "@null".
			username.setText(String.format("@%s", user.getUsername()));
		}
	}

	@Override
	public void setProgressDialog() {

	}

	@Override
	public void showError() {

	}
}
