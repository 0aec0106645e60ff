/*
 * Robolectric tests that drive LocalSearchActivity as a user would, against an offers server that
 * setUp starts and loads before each test and tearDown stops. Each test calls launch first. The
 * type, search and tap helpers then act on views and idle the main looper, so the work the
 * activity posts has run before any assertion. listed and results read back what is on screen
 * through the tv_title of each list row or result view, and listRow and result pick one view by
 * that text.
 */
package localsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnevio.TestSupport;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.RedirectionHandler;
import com.valnevio.util.PermissionPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import offersserver.OffersServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * ListView keeps child views only for rows that fit on screen, and listed() counts children, so
 * the tall qualifier leaves room for every row to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class LocalSearchActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private OffersServer server;
    private LocalSearchActivity activity;
    private EditText field;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loadOffers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are laid out before field is looked up; the intent carries any extras the test wants
        // the activity to see.
        activity = Robolectric.buildActivity(LocalSearchActivity.class, intent).setup().get();
        field = activity.findViewById(R.id.privacy_seach_tv);
    }

    private void idle() {
        // Runs every task already due on the paused main looper; delayed posts still wait, which
        // is why the back test advances the clock itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(View view) {
        view.performClick();
        idle();
    }

    private void type(String text) {
        field.setText(text);
        idle();
    }

    private void search(String text) {
        type(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The texts of the rows in the suggestions or history list. */
    private List<String> listed() {
        ListView list = activity.findViewById(R.id.lv_resuls);
        List<String> texts = new ArrayList<>();
        // A hidden list gives an empty result, so rows left over from an earlier state are not
        // counted.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            }
        }
        return texts;
    }

    private View listRow(String text) {
        ListView list = activity.findViewById(R.id.lv_resuls);
        // The text must be listed: otherwise indexOf gives -1, getChildAt(-1) returns null and the
        // lookup throws. The tap goes to the row's item_game_app view.
        return list.getChildAt(listed().indexOf(text)).findViewById(R.id.item_game_app);
    }

    /** The titles of the results shown as rows or cards. */
    private List<String> results() {
        ViewGroup container = activity.findViewById(R.id.container);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            titles.add(((TextView) container.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private View result(String title) {
        ViewGroup container = activity.findViewById(R.id.container);
        return container.getChildAt(results().indexOf(title));
    }

    @Test
    public void typingSuggestsTitlesAndTappingOneSearchesAndSavesIt() {
        launch(new Intent());
        type("w");
        // The lowercase w matches both capitalised titles, so matching ignores case.
        assertEquals(Arrays.asList("Weather Now", "Word Hunt"), listed());
        tap(listRow("Word Hunt"));
        assertEquals("Word Hunt", field.getText().toString());
        assertEquals(Arrays.asList("Word Hunt"), results());
        // The saved search is lowercased although the field shows the title as tapped.
        assertTrue(PermissionPrefs.getLastSearches().contains("word hunt"));
    }

    @Test
    public void theSearchActionListsResultsOrSaysThereAreNoneAndIgnoresAnEmptyQuery() {
        launch(new Intent());
        search("");
        // An empty query stores nothing: the saved searches stay null rather than becoming an
        // empty list.
        assertEquals(null, PermissionPrefs.getLastSearches());
        search("B");
        assertEquals(Arrays.asList("Block Puzzle"), results());
        assertNotNull(result("Block Puzzle").findViewById(R.id.rating_iv));
        // The impression reaches the server over HTTP on another thread, so the test polls tracked
        // instead of asserting right after idle.
        TestSupport.until(() -> server.tracked.contains("appid=com.example.blockpuzzle"));
        search("zzz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results_tv).getVisibility());
    }

    @Test
    public void anEmptyFieldShowsPastSearchesAndTappingOneSearchesIt() {
        launch(new Intent());
        search("Block");
        search("Street");
        // Clearing the field switches the list from suggestions to the two past searches; the test
        // does not fix their order, hence containsAll.
        type("");
        assertEquals(2, listed().size());
        assertTrue(listed().containsAll(Arrays.asList("Block", "Street")));
        tap(listRow("Street"));
        assertEquals("Street", field.getText().toString());
        assertEquals(Arrays.asList("Street Racer"), results());

        // A fresh activity still lists both searches, since they are kept in PermissionPrefs and
        // not in the finished activity.
        activity.finish();
        launch(new Intent());
        assertTrue(listed().containsAll(Arrays.asList("Block", "Street")));
    }

    @Test
    public void cardsExpandLongDescriptionsAndShakeShortOnes() {
        launch(new Intent());
        search("W");
        // short_style_view_iv switches the results to cards, which carry the read-more views;
        // tapping it again at the end switches back to rows, where rating_iv is found again.
        tap(activity.findViewById(R.id.short_style_view_iv));
        View weather = result("Weather Now");
        assertNotNull(weather.findViewById(R.id.rv_readmore));
        TextView readMore = weather.findViewById(R.id.tv_read_more);
        assertEquals(View.VISIBLE, readMore.getVisibility());
        tap(readMore);
        assertEquals("Read Less", readMore.getText().toString());
        tap(weather.findViewById(R.id.iv_read_more));
        assertEquals("Read More", readMore.getText().toString());

        View shortCard = result("Word Hunt");
        assertEquals(View.GONE, shortCard.findViewById(R.id.tv_read_more).getVisibility());
        tap(shortCard.findViewById(R.id.iv_read_more));
        // Animation does not override equals, so assertEquals compares identity here and the card
        // must hold the very shakeAnimation object the activity keeps statically.
        assertEquals(LocalSearchActivity.shakeAnimation, shortCard.findViewById(R.id.tv_read_more).getAnimation());

        tap(activity.findViewById(R.id.short_style_view_iv));
        assertNotNull(result("Weather Now").findViewById(R.id.rating_iv));
    }

    @Test
    public void openingAnOfferStartsTheRedirectionOrAlertsOffline() {
        launch(new Intent());
        search("Quick");
        tap(result("Quick Notes").findViewById(R.id.tv_link));
        // getNextStartedActivity removes the intent it returns, so the offline check below sees
        // only activities started by the second tap.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectionHandler.class.getName(), open.getComponent().getClassName());
        assertEquals("Quick Notes", open.getStringExtra("title"));
        assertEquals(server.url("/click?appid=com.example.quicknotes"), open.getStringExtra("url"));

        TestSupport.setOnline(false);
        tap(result("Quick Notes").findViewById(R.id.tv_link));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voiceSearchFillsTheFieldFromTheRecognizer() {
        // The voiceSearch extra makes the activity start the speech recognizer for a result as it
        // opens.
        launch(new Intent().putExtra("voiceSearch", "voiceSearch"));
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("block", "black")));
        // receiveResult delivers the fake recognition to the activity; of the two candidates only
        // the first ends up in the field, and it then drives the suggestions like typed text.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, spoken);
        idle();
        assertEquals("block", field.getText().toString());
        assertEquals(Arrays.asList("Block Puzzle"), listed());
    }

    @Test
    public void backHidesTheKeyboardAndCloses() {
        launch(new Intent());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        tap(activity.findViewById(R.id.ibBack));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Finishing happens after a delay: idleFor moves the paused looper's clock 200 ms ahead,
        // so posts due within that time run too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpOpensTheHelpDialog() {
        launch(new Intent());
        tap(activity.findViewById(R.id.img_help));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.help_text),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
    }
}
