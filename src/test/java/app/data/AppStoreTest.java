/*
 * Tests AppStore saving, loading and title search, with categories seeded through CategoryManager.
 * setUp gives both stores a database helper for this test's application and seeds the categories
 * that saving needs to tag apps. It then empties the store.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.data.model.App;

import com.valnevio.TestSupport;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    @Before
    public void setUp() {
        TestSupport.newDatabase();
        CategoryManager.populateCategories();
        AppStore.deleteAllApps();
    }

    static App app(String appId, String title, String categories) {
        // Builds an App from JSON with Gson; categories is a comma list of ids that saving
        // resolves to a tag and genre. Values go into the JSON unescaped, so titles here avoid
        // quotes.
        return new Gson().fromJson("{\"appId\":\"" + appId + "\",\"title\":\"" + title
                + "\",\"categories\":\"" + categories + "\",\"installs\":5,\"rating\":\"4.0\"}", App.class);
    }

    private static List<String> titles(List<App> apps) {
        List<String> titles = new ArrayList<>();
        for (App app : apps) {
            titles.add(app.getTitle() + "/" + app.getCategoryTag() + "/" + app.getRolePlaying());
        }
        return titles;
    }

    @Test
    public void savingInsertsNewAppsTaggedByCategoryAndUpdatesKnownOnes() {
        AppStore.saveApps(Arrays.asList(app("a.notes", "Notes", "1000,1180"), app("g.puzzle", "Puzzle", "2000,2032")));
        // Going by the expected tags, 1000,1180 resolves to Apps/productivity and 2000,2032 to
        // Games/puzzle.
        assertEquals(Arrays.asList("Notes/Apps/productivity", "Puzzle/Games/puzzle"), titles(AppStore.loadAllApps()));

        // Saving the same appId updates its row in place: title and genre change, the count stays
        // at two and the order holds.
        AppStore.saveApps(Arrays.asList(app("g.puzzle", "Puzzle 2", "2000,2020")));
        assertEquals(Arrays.asList("Notes/Apps/productivity", "Puzzle 2/Games/adventure"), titles(AppStore.loadAllApps()));
    }

    @Test
    public void searchMatchesTitlePrefixesAndReturnsAtMostFive() {
        List<App> apps = new ArrayList<>();
        // Inserted from Alpha 6 down to Alpha 1, so the order of the results cannot come from
        // insertion.
        for (int i = 6; i >= 1; i--) {
            apps.add(app("a." + i, "Alpha " + i, "1000,1180"));
        }
        apps.add(app("b.1", "Beta Alpha", "1000,1180"));
        AppStore.saveApps(apps);

        List<String> found = titles(AppStore.searchAppsByTitle("alpha"));
        assertEquals(5, found.size());
        // Matching ignores case and the results are sorted by title, so Alpha 1 comes first and
        // the cap of five drops Alpha 6.
        assertEquals("Alpha 1/Apps/productivity", found.get(0));
        // Beta Alpha has the word only after its start, so a prefix match leaves it out.
        assertFalse(found.toString().contains("Beta"));
        assertEquals(1, AppStore.searchAppsByTitle("Beta").size());
    }

    @Test
    public void categoriesAreSeededOnce() {
        int seeded = CategoryManager.loadCategories().size();
        // Seeding again must not add rows: 61 before and after.
        CategoryManager.populateCategories();
        assertEquals(61, seeded);
        assertEquals(seeded, CategoryManager.loadCategories().size());
    }
}
