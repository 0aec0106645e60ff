/*
 * Search screen that looks up apps by title through AppStore and shows them as a suggestion list
 * while typing, then as cards or list rows once a search is submitted. Typing goes through
 * SearchTextWatcher to updateSearchResults and showResultsList; the keyboard's search action goes
 * through performSearch and displayResults, which fill the container according to viewMode. An
 * empty field shows saved searches read from PermissionPrefs. Taps on a result call openApp, which
 * starts RedirectionHandler when a network is available, and voice input arrives in
 * onActivityResult as text in the search field.
 */
package localsearch;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnevio.ValnevioApplication;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.RedirectionHandler;
import com.valnevio.util.AppLogger;
import com.valnevio.util.DialogLauncher;
import com.valnevio.util.PermissionPrefs;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import app.data.AppStore;
import app.data.DialogUtils;
import app.data.ImageLoadTask;
import app.data.model.App;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LocalSearchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Latest lookup result; reassigned by each search and re-rendered by ViewModeToggleListener
     * and the suggestion adapter.
     */
    ArrayList<App> searchResults = new ArrayList<>();
    EditText searchEditText;
    /**
     * Holds the inflated card or list-row views; cleared before each render.
     */
    ViewGroup container;

    /**
     * Shared list view that shows either the saved search history or the typed-ahead results,
     * depending on which adapter was set last.
     */
    ListView resultsList;

    /**
     * In-memory copy of the saved search terms, rebuilt by loadHistory and backing the history
     * adapter.
     */
    private final ArrayList<String> history = new ArrayList<>();
    /**
     * Static, taken from the application object in onCreate and used for every impression tracking
     * request.
     */
    private static RequestQueue requestQueue;

    int viewMode = 1; // 0 shows cards, 1 the list; list by default
    private ImageView shortStyleView;
    /**
     * Static so the read-more listeners can start it without holding the activity; it is loaded in
     * onCreate, so it is null before the first onCreate.
     */
    static Animation shakeAnimation;
    private LinearLayout spaceListLayout;
    /**
     * Groups digits in threes and keeps at most two decimals, e.g. 1234567 becomes 1,234,567 and
     * 1234.5 becomes 1,234.5.
     */
    private static final NumberFormat numberFormat = new DecimalFormat("###,###,###.##");
    /**
     * A constant value, which lets it serve as a case label in onActivityResult; it ties the
     * speech recognizer's result back to this request.
     */
    private final int voiceRequestCode = 100;
    /**
     * Only created when a help key is configured; otherwise the help button is hidden, so
     * showHelpDialog is not reached with it unset.
     */
    private DialogLauncher helpDialog;
    private boolean hasFreshdesk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_localsearch);

        // The help feature depends only on whether this string resource is non-empty.
        hasFreshdesk = !TextUtils.isEmpty(getString(R.string.freshdesk_appKey));

        // Turns off window animations; onBackPressed likewise removes the closing transition.
        getWindow().setWindowAnimations(0);

        // Must be set before any results are rendered, since every card and row with an impression
        // URL queues a request on it.
        requestQueue = ((ValnevioApplication) getApplication()).getRequestQueue();

        // Loaded here because the read-more listeners read this static field when a description is
        // too short to expand.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        container = (ViewGroup) findViewById(R.id.container);

        ImageButton button = (ImageButton) findViewById(R.id.ibBack);
        shortStyleView = (ImageView) findViewById(R.id.short_style_view_iv);

        resultsList = (ListView) findViewById(R.id.lv_resuls);

        spaceListLayout = (LinearLayout) findViewById(R.id.ll_space_list_view);

        button.setOnClickListener(new BackClickListener(this));

        shortStyleView.setOnClickListener(new ViewModeToggleListener(this));

        findViewById(R.id.search_iv).setOnClickListener(new VoiceSearchClickListener(this));

        Intent intent = getIntent();
        // Voice search starts only when the launching intent carries this exact extra value; the
        // recognizer's answer comes back in onActivityResult after onCreate returns, so the search
        // field set up below is ready by then.
        if(intent.hasExtra("voiceSearch") && intent.getStringExtra("voiceSearch").equals("voiceSearch"))
        {
            //start voice search here
            startVoiceSearch();
        }

        setupSearchField();

        // Shows the saved searches right away, since the field starts empty.
        loadHistory();


        setupHelpButton();
    }

    /**
     * The click listener is set in every case, but the button is hidden when no help key is
     * configured.
     */
    private void setupHelpButton() {
        ImageView mImgHelp = (ImageView) findViewById(R.id.img_help);
        mImgHelp.setOnClickListener(this);
        if (hasFreshdesk)
            helpDialog = new DialogLauncher();
        else
            mImgHelp.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the help icon is registered with the activity itself; other views use their own
        // listener classes.
        switch (v.getId())
        {
            case R.id.img_help:
                showHelpDialog();
                break;
        }
    }

    private void showHelpDialog() {
        // An already visible dialog is not shown again, and any exception while showing it is
        // logged and swallowed so the screen stays open.
        try {
            if (!helpDialog.isShowing())
                helpDialog.show(getSupportFragmentManager(), "DialogLaunch");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Created with this activity so afterTextChanged can drive the suggestion list and the
     * history.
     */
    private final TextWatcher textWatcher = new SearchTextWatcher(this);

    private void setupSearchField() {
        searchEditText = (EditText) findViewById(R.id.privacy_seach_tv);

        // the code below shows the keyboard as soon as the activity is loaded
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Each edit, including text set from voice results, now runs SearchTextWatcher.
        searchEditText.addTextChangedListener(textWatcher);

        searchEditText.setOnEditorActionListener(new EditorActionListener(this));
    }

    /**
     * Runs a submitted search: a non-empty result renders cards or rows in the current viewMode,
     * otherwise the no-results message appears.
     */
    void performSearch(String title){
        searchResults = AppStore.searchAppsByTitle(title);

        if (searchResults.size() > 0) {
            hideNoResults();
            displayResults(searchResults, viewMode);
            // hideNoResults makes the suggestion list visible; it is hidden again here so only the
            // rendered results remain.
            resultsList.setVisibility(View.GONE);
        } else {
            showNoResults();
        }
    }

    /**
     * Refreshes searchResults for the text being typed without rendering cards; the caller shows
     * them through the suggestion adapter. The old list is emptied and the container cleared
     * first.
     */
    void updateSearchResults(String title)
    {
        searchResults.clear();
        container.removeAllViews();

        searchResults = AppStore.searchAppsByTitle(title);

        if(searchResults.size() > 0)
        {
            Log.d("LocalSearch", "evaluateSearch -- apps size: "+searchResults.size());
        }
    }

    /**
     * Renders apps into the container as cards (mode 0) or list rows (mode 1); any other mode adds
     * nothing. The toggle icon and spacer follow the field viewMode, while the item layout follows
     * the argument, so callers pass the field to keep them in step.
     */
    void displayResults(final ArrayList<App> apps, int viewMode) {

        resultsList.setVisibility(View.GONE); //hide results list
        container.removeAllViews(); //remove cards views

        if (this.viewMode == 0) {
            spaceListLayout.setVisibility(View.GONE);
            shortStyleView.setImageResource(R.drawable.list_view_icon);
        } else {
            spaceListLayout.setVisibility(View.VISIBLE);
            shortStyleView.setImageResource(R.drawable.short_by_card);
        }

        // Each item is added at index 0, so the on-screen order is reversed: apps A, B, C end up
        // shown as C, B, A.
        for (App app: apps) {

            Log.i("LocalSearchActivity", "AppId--> "+app.getAppId());

            if (viewMode == 0)
                addCardItem(app);
            else if (viewMode == 1)
                addListItem(app);

        }
    }

    /**
     * Builds one card for app and inserts it at the top of the container, queuing its impression
     * tracking request if it has one.
     */
    private void addCardItem(final App app) {

        ViewGroup rl = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.card_games_apps_items, container, false);

        if (app.getImpressionTrackingUrl() != null) {
            requestTrackingUrl(app.getImpressionTrackingUrl());
        }

        RelativeLayout rvReadMore = (RelativeLayout) rl.findViewById(R.id.rv_readmore);
        ImageView productThumbnailView = (ImageView) rl.findViewById(R.id.top_picks_rl);
        final ImageView arrowView = (ImageView) rl.findViewById(R.id.iv_read_more);
        final TextView titleView = (TextView) rl.findViewById(R.id.tv_title);
        final TextView linkView = (TextView) rl.findViewById(R.id.tv_link);
        final TextView descriptionView = (TextView) rl.findViewById(R.id.tv_description);
        final TextView downloadsView = (TextView) rl.findViewById(R.id.tv_count_downloads);
        final TextView ratingView = (TextView) rl.findViewById(R.id.tv_rating);
        final TextView numberOfRatingsView = (TextView) rl.findViewById(R.id.number_rating_tv);
        final TextView readMoreView = (TextView) rl.findViewById(R.id.tv_read_more);
        final TextView rolePlayingView = (TextView) rl.findViewById(R.id.tv_role_playing);

        // The read-more state lives in this tag as the app id, the separator ---, then not_expand
        // or expanded; toggleReadMore splits it back apart. Example: app 42 starts as
        // 42---not_expand.
        rvReadMore.setTag(app.getAppId()+"---not_expand");
        rl.setTag(app.getCategoryTag());

        // These tags let toggleReadMore find the arrow and description by app id within the card.
        arrowView.setTag("iv_"+app.getAppId());
        descriptionView.setTag("des_"+app.getAppId());

        //apply data to cardView
        linkView.setTag(app.getClickUrl());
        // The click URL stored on the link view's tag just above is what ResultClickListener
        // passes to openApp.
        String title = app.getTitle();
        titleView.setText(title);

        // A missing download count is formatted as "0"; cards pass true to formatDownloads,
        // whereas list rows pass false.
        downloadsView.setText(AppLogger.formatDownloads(app.getDownloads() != null ? app.getDownloads(): "0" , true));
        ratingView.setText(app.getRating());


        // A null description is replaced on the App object itself with an empty string before
        // being parsed as HTML.
        if (app.getDescription() == null)
            app.setDescription("");
        descriptionView.setText(Html.fromHtml(app.getDescription()));

        rolePlayingView.setText(app.getRolePlaying());

        // Hides info rows whose value is missing or a placeholder, and the divider when nothing is
        // left.
        toggleInfoRows(app.getDownloads(), app.getRating(), app.getNumberOfRatings(), app.getRolePlaying(), rl);

        // Counts containing <, + or - are shown as they are; other counts are parsed as numbers
        // and grouped, e.g. 12345 becomes (12,345); a null count shows (0).
        numberOfRatingsView.setText(new StringBuilder()
                .append("(")
                .append(app.getNumberOfRatings() != null?
                        (app.getNumberOfRatings().contains("<")
                        || app.getNumberOfRatings().contains("+")
                        || app.getNumberOfRatings().contains("-"))?
                        app.getNumberOfRatings():
                        numberFormat.format(Double.parseDouble(app.getNumberOfRatings())):
                        "0")
                .append(")")
                .toString()
        );

        new ImageLoadTask(app.getProductThumbnailUrl(), app.getAppId(), getApplicationContext(), productThumbnailView).execute();

        linkView.setOnClickListener(new ResultClickListener(this, title));

        // The arrow and the read-more text share the same toggle logic through two listener
        // classes.
        arrowView.setOnClickListener(new ReadMoreClickListener(this, descriptionView, arrowView, readMoreView));

        readMoreView.setOnClickListener(new ReadMoreLinkListener(this, descriptionView, arrowView, readMoreView));

        //Check for show/hide of the read more controls
        descriptionView.post(new LineCountRunnable(this, descriptionView, arrowView, readMoreView));

        // Cards go on top of earlier ones; the line-count check posted above runs after this card
        // is laid out.
        container.addView(rl, 0);
    }

    /**
     * The downloads row hides on null or "0"; the ratings row hides when either the rating or the
     * number of ratings is null or "0"; the role-playing row hides on null or "1000".
     */
    private void toggleInfoRows(String downloads, String rating, String numberOfRatings, String rolePlaying, ViewGroup rl) {

        LinearLayout downloadsRowLayout = (LinearLayout) rl.findViewById(R.id.rl_download);
        LinearLayout ratingsRowLayout = (LinearLayout) rl.findViewById(R.id.rl_rating);
        LinearLayout rolePlayingRowLayout = (LinearLayout) rl.findViewById(R.id.rl_category);
        LinearLayout dividerLayout = (LinearLayout) rl.findViewById(R.id.ll_divider);

        //hide download
        if (downloads == null || downloads.equals("0")) downloadsRowLayout.setVisibility(View.GONE);

        //hide ratings
        if (rating == null || rating.equals("0")) ratingsRowLayout.setVisibility(View.GONE);

        //hide no of ratings
        if (numberOfRatings == null || numberOfRatings.equals("0")) ratingsRowLayout.setVisibility(View.GONE);

        //hide role play
        if (rolePlaying == null || rolePlaying.equals("1000")) rolePlayingRowLayout.setVisibility(View.GONE);

        // The divider is hidden only when all three rows are hidden; otherwise it is made visible,
        // e.g. downloads and ratings hidden but role-playing shown keeps it.
        if (downloadsRowLayout.getVisibility() == View.GONE
                && ratingsRowLayout.getVisibility() == View.GONE
                && rolePlayingRowLayout.getVisibility() == View.GONE) dividerLayout.setVisibility(View.GONE);
        else dividerLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Builds one compact list row without read-more controls or a ratings count, with the rating
     * drawn as an image by AppLogger.setRatingImage. Like cards, it queues an impression request
     * and goes in at index 0.
     */
    private void addListItem(final App app) {

        ViewGroup rl = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.listview_games_apps_items, container, false);

        if (app.getImpressionTrackingUrl() != null) {
            requestTrackingUrl(app.getImpressionTrackingUrl());
        }

        ImageView productThumbnailView = (ImageView) rl.findViewById(R.id.top_picks_rl);
        ImageView ratingIcon = (ImageView) rl.findViewById(R.id.rating_iv);
        TextView linkView = (TextView) rl.findViewById(R.id.tv_link);
        TextView titleView = (TextView) rl.findViewById(R.id.tv_title);
        TextView descriptionView = (TextView) rl.findViewById(R.id.tv_description);

        final TextView downloadsView = (TextView) rl.findViewById(R.id.tv_count_downloads);
        final TextView ratingView = (TextView) rl.findViewById(R.id.tv_rating);
        final TextView rolePlayingView = (TextView) rl.findViewById(R.id.tv_role_playing);


        //apply data to list item
        linkView.setTag(app.getClickUrl());
        String title = app.getTitle();
        titleView.setText(title);
        // Downloads are trimmed here before formatting, unlike the card, and null becomes "0".
        String downloads = app.getDownloads() != null ? app.getDownloads().trim() : "0";
        downloadsView.setText(AppLogger.formatDownloads(downloads ,false));
        ratingView.setText(app.getRating());


        // A null description shows empty text without changing the App object.
        descriptionView.setText(app.getDescription() != null ? Html.fromHtml(app.getDescription()) : "");

        rolePlayingView.setText(app.getRolePlaying());

        AppLogger.setRatingImage(ratingIcon, app.getRating());

        new ImageLoadTask(app.getProductThumbnailUrl(), app.getAppId(), getApplicationContext(), productThumbnailView).execute();


        // List rows open the app through FreeButtonClickListener, which also logs a crash-report
        // breadcrumb.
        linkView.setOnClickListener(new FreeButtonClickListener(this, title));

        container.addView(rl, 0);

    }

    /**
     * Expands or collapses one card's description. The clicked view's parent must contain
     * tv_read_more, and its grandparent the rv_readmore layout plus the views tagged iv_ and des_
     * with the app id.
     */
    void toggleReadMore(View view) {

        View grandparent = (View) ((View) view.getParent()).getParent();

        RelativeLayout rvReadMore = (RelativeLayout) grandparent.findViewById(R.id.rv_readmore);

        // Example: the tag 42---not_expand splits into 42 and not_expand, which select the views
        // and the direction.
        String[] tags = rvReadMore.getTag().toString().split("---");

        ImageView arrowView = (ImageView) grandparent.findViewWithTag("iv_"+tags[0]);

        TextView descriptionView = (TextView) grandparent.findViewWithTag("des_"+tags[0]);

        TextView readMoreView = (TextView) ((View) view.getParent()).findViewById(R.id.tv_read_more);

        // Expanding animates maxLines up to the full line count over 400 ms, records expanded in
        // the tag and rotates the arrow, keeping its end position through fill-after.
        if (tags[1].equals("not_expand"))
        {
            readMoreView.setText("Read Less");

            // Animating maxLines needs the getMaxLines getter, added in API 16; older versions
            // jump straight to unlimited lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ObjectAnimator animator = ObjectAnimator.ofInt(descriptionView, "maxLines", descriptionView.getLayout().getLineCount());
                animator.setDuration(400);
                animator.start();
            } else {
                descriptionView.setMaxLines(Integer.MAX_VALUE);
            }


            rvReadMore.setTag(tags[0]+"---"+"expanded");

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_arrow);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            arrowView.startAnimation(animation);

        }
        else
        {
            // Collapsing mirrors the above, back to three lines, the same threshold used by
            // LineCountRunnable and the read-more listeners.
            readMoreView.setText("Read More");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ObjectAnimator animator = ObjectAnimator.ofInt(descriptionView, "maxLines", 3);
                animator.setDuration(400);
                animator.start();
            } else {
                descriptionView.setMaxLines(3);
            }

            rvReadMore.setTag(tags[0]+"---"+"not_expand");

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_arrow_again);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            arrowView.startAnimation(animation);


        }
    }

    /**
     * method to show the results of the search.
     * sets the adapter of the results list to the current search results.
     */
    final void showResultsList() {
        // A new GameSearchAdapter wraps the current searchResults on each call, replacing any
        // history adapter on the shared list.
        resultsList.setVisibility(View.VISIBLE);
        GameSearchAdapter adapter = new GameSearchAdapter(this, this, R.layout.listview_results_items, searchResults);
        resultsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * method to fetch the existing search history (if available).
     * if available, it will be fetched and shown in the results list.
     */
    final void loadHistory()
    {
        // Rebuilt from scratch on each call; null and empty stored terms are skipped. The list is
        // shown only when preferences hold a set, so with nothing saved it keeps its current
        // visibility.
        history.clear();
        Set<String> set = PermissionPrefs.getLastSearches();
        if(set != null)
        {
            for(String key: set)
            {
                if(key != null && !key.isEmpty())
                {
                    history.add(key);
                }
            }

            showHistoryList();
        }
    }


    /**
     * @param title title of the app
     * @param clickUrl click URL of the app
     */
    void openApp(final String title, final String clickUrl) {

        AppLogger.log("App Loading from Search page ", "Title=> "+title+"  ClickUrl=> "+clickUrl);

        // Offline, only an alert dialog is shown and nothing is opened; online, RedirectionHandler
        // receives the title and URL as the extras title and url.
        if(!isNetworkAvailable())
        {
            DialogUtils.showDialog(this,
                    getString(R.string.textAlert),
                    getString(R.string.no_network_connected),
                    getString(R.string.okay),
                    "",
                    null
            );
        }
        else
        {
            AppLogger.log("LocalSearchActivity", "Clicked on free button");
            Intent intent = new Intent(this, RedirectionHandler.class);
            intent.putExtra("title", title);
            intent.putExtra("url", clickUrl);
            startActivity(intent);
        }
    }

    /**
     * to use to check if network connectivity is available
     * @return a boolean true or false depending on the status
     */
    private boolean isNetworkAvailable() {
        // Starts false and only becomes true when an active network exists and reports itself both
        // available and connected; any exception leaves it false.
        boolean isNetworkAvailable = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected())
            {
                isNetworkAvailable = true;
            }
        }catch (Exception e)
        {
            AppLogger.logException(e);
        }
        return isNetworkAvailable;
    }

    /**
     * This method shows the results list with the history items as its adapter.
     * History items are the terms that have been searched previously.
     */
    private void showHistoryList() {
        // Replaces whatever adapter was on the shared list with one over the history terms.
        resultsList.setVisibility(View.VISIBLE);
        TextSearchAdapter adapter = new TextSearchAdapter(this, this, R.layout.listview_history_items, history);
        resultsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * method to save the search term in the search history.
     * all that it does is check if the term already exists in the stored history
     *      -> if yes, then the search history is left intact.
     *      -> if no, then the search history is updated with the term passed to this method;
     *         once five or more terms are stored, the term replaces the last one.
     * */
    final void saveSearchHistory(String searchTerm)
    {
        // Clears the in-memory history only; it is rebuilt the next time loadHistory runs.
        history.clear();
        boolean itExists = false;
        Set<String> set = PermissionPrefs.getLastSearches();
        if(set != null)
        {
            // The array has at least 6 slots. With fewer than five stored terms, the new term goes
            // in the first free slot, e.g. with 3 terms it goes in index 3. Unused slots stay null
            // and are left out when saving.
            String[] slots = set.toArray(new String[6]);

            // Null and empty stored entries are skipped; the loop stops at the first exact,
            // case-sensitive match.
            for(String key: set)
            {
                if(key != null && !key.isEmpty())
                {
                    if(key.equals(searchTerm))
                    {
                        itExists = true;
                        break;
                    }
                    else
                        itExists = false;
                }
            }

            if(!itExists)
            {
                Log.d("lastSearches.size()", set.size()+"");
                // Once five or more terms are stored, the slot at size minus one is overwritten,
                // so the count stops growing: with 5 stored, index 4 is replaced and 5 remain.
                // Which term that is depends on the set's iteration order.
                if (set.size() >= 5) {
                    slots[set.size() - 1] = searchTerm;
                } else {
                    slots[set.size()] = searchTerm;
                }

                Set<String> searches = new HashSet<>(Arrays.asList(slots));
                searches.remove(null);
                PermissionPrefs.setLastSearches(searches);
            }
        }
        else
        {
            // With nothing saved yet, the first term is stored as a one-element set.
            PermissionPrefs.setLastSearches(new HashSet<>(Arrays.asList(searchTerm)));
        }
    }

    /**
     * method handles the voice search functionalities.
     * the default speech recognizer is started and the spoken text
     * is passed on to onActivityResult() as the search query.
     */
    final void startVoiceSearch()
    {
        // Asks for free-form recognition in the device's default language, with the speech hint as
        // the prompt.
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_hint));

        // Starting throws when no activity handles speech recognition; the exception is logged and
        // the screen stays usable.
        try {
            startActivityForResult(speechRecognizerIntent, voiceRequestCode);
        } catch (Exception e) {
            AppLogger.log("LocalSearchActivity", "Error to init SearchInput " + e.getMessage());
            AppLogger.logException(e);
        }
    }

    /**
     * method to capture the voice data and treat it as search query.
     * @param requestCode request code of the speech recognizer intent
     * @param resultCode RESULT_OK when the recognition succeeded
     * @param data the recognized speech results
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case voiceRequestCode:
                // Only a successful recognition with data is used; cancelled or failed attempts
                // change nothing.
                if (resultCode == RESULT_OK && data != null) {

                    ArrayList<String> voiceCapture = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    AppLogger.log("LocalSearchActivity", "voice search Received Result");
                    // Only the first recognized phrase is used; setting it runs SearchTextWatcher,
                    // which shows matching suggestions as if it had been typed.
                    searchEditText.setText(voiceCapture.get(0));
                    AppLogger.log("voice search capture", ""+voiceCapture.get(0));
                    AppLogger.log("search result display", ""+searchEditText.getText());
                }
                break;
        }
    }

    private void showNoResults() {
        View noResultsView = findViewById(R.id.no_results_tv);
        noResultsView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
    }

    private void hideNoResults() {
        View noResultsView = findViewById(R.id.no_results_tv);
        noResultsView.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the base context so Calligraphy can apply its fonts to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

        // Any exception from the default back handling is logged instead of crashing; the finally
        // block then always finishes the activity with no closing animation.
        try
        {
            super.onBackPressed();
        }
        catch (Exception e)
        {
            AppLogger.log("Exception IllegalStateException  ", e.getMessage());
            AppLogger.log("LocalSearchActivity", "IllegalStateExeption on back button press");
            AppLogger.logException(e);
        }
        finally
        {
            finish();
            //overriding back pressed transition to none
            overridePendingTransition(0,0);
        }
    }

    /**
     * Sends a GET to the impression URL; Volley hands the response or the error to the two
     * listeners, which only log it.
     */
    private void requestTrackingUrl(String pUrl) {

        StringRequest trackUrlRequest = new StringRequest(
                StringRequest.Method.GET, pUrl,
                new TrackingUrlListener(this),
                new ErrorResponseListener(this));

        requestQueue.add(trackUrlRequest);

    }

    /**
     * The lifecycle callbacks below only log the screen's state after calling through to the
     * superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.log("LocalSearchActivity", "Search page - start");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.log("LocalSearchActivity", "Search page - stop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.log("LocalSearchActivity", "Search page - pause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLogger.log("LocalSearchActivity", "Search page - resume");
    }



}
