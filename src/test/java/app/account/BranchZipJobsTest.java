package app.account;

import static app.account.ApprovalBranchJobsTest.search;
import static app.account.AccountJobsTest.settle;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The branches sorted by distance from a typed ZIP.
 */
@Config(shadows = BranchZipJobsTest.ZipGeocoder.class)
public class BranchZipJobsTest extends AppTestBase {

    /** The geocoding service, for the ZIPs it knows: 62521 is in Decatur, 61602 in Peoria. */
    @Implements(Geocoder.class)
    public static class ZipGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            double[] at = name.equals("62521") ? new double[] {39.84, -88.95} : name.equals("61602") ? new double[] {40.69, -89.59} : null;
            if (at != null) {
                Address address = new Address(Locale.US);
                address.setLatitude(at[0]);
                address.setLongitude(at[1]);
                found.add(address);
            }
            return found;
        }
    }

    @Test
    public void branchesAreSortedByDistanceFromATypedZip() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_branches);
        settle();
        // With no location the branches are listed by name, one without an address too.
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).contains("Airport will-call desk"));
        // A ZIP typed short is taken as a city, and no city starts with it.
        search(activity, "6252");
        assertTrue(visibleTexts(activity).contains("Nothing to show."));
        search(activity, "62521");
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.indexOf("Decatur branch") < texts.indexOf("0.3 mi")
                && texts.indexOf("0.3 mi") < texts.indexOf("Springfield branch") && texts.contains("37.5 mi"));
        search(activity, "61602");
        texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.indexOf("Peoria branch") < texts.indexOf("Springfield branch") && texts.contains("62.8 mi"));
    }
}
