/*
 * Robolectric tests insert profiles built from JSON into a ProfileDatabase, run ProfileEvaluator
 * over everything read back, and check the stored trilean of each profile. The queries combine
 * and, or, not, belongs_to and has_visited. The second test checks that declared dependencies, not
 * insertion order, decide the order of evaluation.
 */
package app.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import actionstore.ProfileDatabase;
import app.analytics.storage.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ProfileEvaluatorTest {

    /**
     * Builds the JSON for a parsed profile whose id is the name prefixed by id-, with dependsOn
     * serialized by Gson as a JSON array (an empty array when no names are given); every profile
     * starts INDETERMINATE, so any other stored value came from evaluation.
     */
    private static ContainerProfile profile(String name, String query, String... dependsOn) {
        String json = "{\"metadata\":{\"name\":\"" + name + "\",\"profile_id\":\"id-" + name
                + "\",\"cvcql_version\":\"1.2.0\",\"profile_version\":1,\"annotations\":{\"sdk@profile_dependencies\":"
                + new Gson().toJson(dependsOn) + "}},\"query\":" + query + "}";
        return new ContainerProfile(new Gson().fromJson(json, CvcqlProfile.class), ProfileTrilean.INDETERMINATE);
    }

    @Test
    public void rulesDecideWhichProfilesTheUserBelongsTo() {
        Context context = RuntimeEnvironment.getApplication();
        List<ContainerProfile> profiles = new ArrayList<>();
        profiles.add(profile("listener", "{}"));
        profiles.add(profile("fan", "{\"and\":[{\"belongs_to\":{\"profile_name\":\"listener\"}}]}"));
        profiles.add(profile("stranger", "{\"not\":{\"belongs_to\":{\"profile_name\":\"listener\"}}}"));
        profiles.add(profile("either", "{\"or\":[{\"belongs_to\":{\"profile_name\":\"stranger\"}},{\"belongs_to\":{\"profile_name\":\"fan\"}}]}"));
        profiles.add(profile("homebody", "{\"has_visited\":{\"locations\":{\"cluster_types\":[\"home\"]}}}"));
        ProfileDatabase database = new ProfileDatabase(context);
        database.insertProfiles(profiles);

        // Each check opens a new ProfileDatabase, so results are read from stored rows rather than
        // from the objects passed in.
        assertTrue(new ProfileEvaluator(context, new PreferenceStore(context))
                .evaluateProfiles(new ProfileDatabase(context).getAllProfiles()));

        assertEquals(ProfileTrilean.TRUE, new ProfileDatabase(context).getProfileTrileanByName("listener"));
        assertEquals(ProfileTrilean.TRUE, new ProfileDatabase(context).getProfileTrileanByName("fan"));
        // Trace: listener's empty query is TRUE, so fan's single-item and is TRUE, stranger's not
        // is FALSE, and either is FALSE or TRUE, giving TRUE.
        assertEquals(ProfileTrilean.FALSE, new ProfileDatabase(context).getProfileTrileanByName("stranger"));
        assertEquals(ProfileTrilean.TRUE, new ProfileDatabase(context).getProfileTrileanByName("either"));
        assertEquals(ProfileTrilean.FALSE, new ProfileDatabase(context).getProfileTrileanByName("homebody"));
        // Evaluation updates the existing rows, leaving exactly the five that were inserted.
        assertEquals(5, new ProfileDatabase(context).getAllProfiles().size());
    }

    @Test
    public void aProfileIsEvaluatedAfterTheProfileItDependsOn() {
        Context context = RuntimeEnvironment.getApplication();
        List<ContainerProfile> profiles = new ArrayList<>();
        // fan is inserted before listener, which it depends on, so evaluating in list order would
        // check fan against listener's INDETERMINATE starting value.
        profiles.add(profile("member", "{}"));
        profiles.add(profile("fan", "{\"belongs_to\":{\"profile_name\":\"listener\"}}", "listener"));
        profiles.add(profile("listener", "{\"belongs_to\":{\"profile_name\":\"member\"}}", "member"));
        new ProfileDatabase(context).insertProfiles(profiles);

        assertTrue(new ProfileEvaluator(context, new PreferenceStore(context))
                .evaluateProfiles(new ProfileDatabase(context).getAllProfiles()));

        assertEquals(ProfileTrilean.TRUE, new ProfileDatabase(context).getProfileTrileanByName("listener"));
        assertEquals(ProfileTrilean.TRUE, new ProfileDatabase(context).getProfileTrileanByName("fan"));
    }
}
