/*
 * Hosts the people screens: a fresh start adds the contact search list to the content area,
 * choosing a contact slides in that contact's details on the back stack, and choosing an entry
 * returns its email to the caller and closes the activity. Pressing back resets the title and
 * marks the result as cancelled before the normal back handling runs.
 */
package com.welviro.oetouch.ui.people;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.welviro.oetouch.ui.OETActivity;
import com.inlinelectric.oetouch.R;

import people.PeopleDetailFragment;
import people.PeopleListener;
import people.ContactSearchFragment;

public class PeopleActivity extends OETActivity implements PeopleListener {

	@Override
	protected void onSetupContent(Bundle savedInstanceState) {
		super.onSetupContent(savedInstanceState);
		// On recreation the fragment manager restores the list itself, so adding it again here
		// would stack a second copy.
		if ( savedInstanceState == null ) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(android.R.id.content, new ContactSearchFragment(), "people-list");
			transaction.commit();
		}
		// configure toolbar
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}

	@Override
	public void onContactDetails( String name, String accountId, String image) {
		setTitle(name);

		// build fragment arguments
		PeopleDetailFragment frag = new PeopleDetailFragment();
		frag.setContact(accountId, image);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		// The first pair animates the detail page in; the second pair plays when it is popped off
		// the back stack.
		tx.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		tx.replace(android.R.id.content, frag, "people-det");
		tx.addToBackStack("people-det");
		tx.commit();
	}

	@Override
	public void onEntrySelected(String email) {
		// return to caller
		Intent intent = new Intent("people-result");
		intent.putExtra("people-email", email);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// This undoes the contact name set when the details opened, since back may only pop the
		// detail page and not finish.
		setTitle(R.string.title_people);
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
