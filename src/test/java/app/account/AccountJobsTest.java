package app.account;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;

import org.junit.Test;

public class AccountJobsTest extends AppTestBase {

    private void settle() throws Exception {
        for (int i = 0; i < 60; i++) { Thread.sleep(20); idle(); }
        System.out.println("FRAG " + activity.getSupportFragmentManager().getFragments() + " TEXTS " + visibleTexts(activity));
    }

    @Test
    public void probe() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_account);
        settle();
        clickDrawerRow(R.id.drawer_branches);
        settle();
        clickDrawerRow(R.id.drawer_approval);
        settle();
    }
}
