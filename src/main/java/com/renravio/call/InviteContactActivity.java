/*
 * Shows the contacts list in invite mode by placing a ContactFragment, with isInvite set, into
 * this screen's container.
 */
package com.renravio.call;

import android.os.Bundle;

public class InviteContactActivity extends BaseBackActivity{

    private ContactFragment contactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contact);
        initViews();
    }

    private void initViews()
    {
        contactFragment = new ContactFragment();
        // The flag is set before the fragment is attached, so it is already in place when the
        // fragment builds its views.
        contactFragment.isInvite = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.invite_container, contactFragment).commit();
    }


}
