/*
 * Hosts the CPF request screen. It reads the buyer and event passed as serializable intent extras,
 * then on first creation adds a new AskForCpfFragment to the content frame, carrying both as
 * arguments.
 */
package br.com.welvovan.app.profile.askforcpf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import br.com.welvovan.app.R;
import br.com.welvovan.app.repository.models.Buyer;
import br.com.welvovan.app.repository.models.Event;

public class AskForCpfActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// Expects extras under the keys "buyer" and "event"; an intent without extras leaves
		// bundle null here.
		Bundle bundle = getIntent().getExtras();
		Buyer buyer = (Buyer) bundle.getSerializable("buyer");
		Event event = (Event) bundle.getSerializable("event");
		// Skipped when restoring from saved state, because the fragment manager re-adds the
		// existing fragment; adding again would stack a second copy.
		if (savedInstanceState == null) {
			initFragment(AskForCpfFragment.newInstance(), buyer, event);
		}
	}

	private void initFragment(Fragment fragment, Buyer buyer, Event event) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("buyer", buyer);
		bundle.putSerializable("event", event);
		// Arguments use the same keys that AskForCpfFragment reads back in initializeVariables.
		fragment.setArguments(bundle);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.add(R.id.content_frame, fragment);
		trans.commit();
	}
}
