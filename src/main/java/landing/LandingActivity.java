/*
 * Runs the landing screen, which lists offered apps in a RecyclerView under "Top Picks", "Apps"
 * and "Games" tabs. Startup wires views and listeners, shows a spinner and runs LoadDataTask,
 * whose completion calls loadData. loadData uses the AppStore list if it has entries; if it is
 * empty and the device is online, it asks AppOffersApi for offers, and UpdateCallback then
 * re-enters populateLists. populateLists splits the list into apps and games, fixes the list mode
 * and rebuilds the adapter for currentTab. Helper listeners in this package read and write its
 * package-private fields.
 */
package landing;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnevio.ValnevioApplication;
import com.valnevio.util.AppLogger;
import com.valnevio.util.DialogLauncher;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.RedirectionHandler;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import app.data.AppOffersApi;
import app.data.AppStore;
import app.data.DialogUtils;
import app.data.model.App;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LandingActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Full list from AppStore, replaced on each load. apps and games are filled from it and are
     * cleared only in onRefresh.
     */
    private ArrayList<App> topPicks = new ArrayList<>();
    private final ArrayList<App> apps = new ArrayList<>();
    private final ArrayList<App> games = new ArrayList<>();

    /**
     * Static, so it is shared by all instances and reloaded by each setupViews call.
     */
    private static Animation progressAnimation;
    private SwipeRefreshLayout swipeRefresh;
    Context context;
    String trackingData = null;
    /**
     * Maps a row key from toggleDetails to that description's line count while the row is
     * expanded. ListModeToggleListener clears it on the switch to mode 4.
     */
    final HashMap<String, Integer> expandedLines = new HashMap<>();

    /**
     * Groups digits and keeps at most two decimals, e.g. 1234567.891 formats as "1,234,567.89"
     * under default English symbols.
     */
    static final NumberFormat numberFormat = new DecimalFormat("###,###,###.##");
    /**
     * Static, so the chosen tab outlives this instance within the process. It must equal one of
     * refreshAdapter's case labels, or no adapter is set.
     */
    private static String currentTab = "Top Picks";
    /**
     * Static mode handed to every LandingListAdapter. populateLists turns any value other than 3
     * or 4 into 3, and ListModeToggleListener swaps between those two.
     */
    static int listMode = 0;
    /**
     * Stays null until trackListAppImpressions first runs.
     */
    private RequestQueue requestQueue;
    /**
     * True when the app key string resource is non-empty. It decides whether the help button is
     * shown.
     */
    private boolean feedbackEnabled;
    private DialogLauncher dialogLauncher;

    /**
     * Inflated once and passed to every adapter that refreshAdapter builds.
     */
    private View headerView;

    private View networkErrorView;
    private RecyclerView recycler;

    TextView titleView;
    Button gamesButton, appsButton;
    ImageView shortStyleView;
    private ImageView progressView;
    LinearLayout stickyBar, sortBar, topPicksBar;
    private TextView netErrorText;
    private Animation slowAppearAnim, slowDisappearAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        context = this;
        // Must be set before setupHelpButton, which reads it.
        feedbackEnabled = !TextUtils.isEmpty(getString(R.string.freshdesk_appKey));
        // setupRefresh comes first because hideLoading touches swipeRefresh.
        setupRefresh();
        setupHelpButton();
        setupViews();
        setupRecycler();
        // setupToggle and setupAnimations use shortStyleView and the animations that setupViews
        // loads, so they must follow it.
        setupToggle();
        setupAnimations();
        showLoading();
        // Fetches the advertising id off the main thread; the task then calls loadData on the main
        // thread.
        new LoadDataTask(this).execute();

    }

    /**
     * The launcher is created only when feedback is enabled; otherwise the button is hidden, so it
     * cannot be tapped to reach openHelp.
     */
    private void setupHelpButton() {
        ImageView helpButton = (ImageView) findViewById(R.id.img_help);
        helpButton.setOnClickListener(this);
        if (feedbackEnabled) {
            dialogLauncher = new DialogLauncher();
        } else {
            helpButton.setVisibility(View.GONE);
        }
    }

    final void showNoApp() {
        // Posts to the UI thread, so this may be called from any thread.
        runOnUiThread(new ShowNoAppToast(this));
    }

    final void loadData() {

        // Hiding the error view also restarts the spinner before the retry.
        if (isErrorShown()) {
            hideErrorView();
        }

        topPicks = AppStore.loadAllApps();
        if (topPicks.size() == 0) {
            // AppOffersApi receives this activity as its context before any offers are requested.
            AppOffersApi.appContext = this;
            AppLogger.log("isNetworkAvailable", "" + isNetworkAvailable());
            if(!isNetworkAvailable())
            {
                showError(R.string.no_data_received);
            }
            else
            {
                // UpdateCallback calls populateLists(true) when offers arrive. When none arrive
                // and the store is still empty, it calls showError.
                AppOffersApi.loadOffers(new UpdateCallback(this));
            }
        } else {
            populateLists(false);
        }
    }

    /**
     * Makes the toolbar frame scroll away with the list and reappear on any downward scroll.
     */
    private void adjustToolbar() {
        FrameLayout topLayout = (FrameLayout) findViewById(R.id.animToolBar);
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) topLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        topLayout.setLayoutParams(params);
    }

    /**
     * Method to populate lists to adapter
     */
    void populateLists(boolean refresh) {

        adjustToolbar();

        // With refresh true, the list is read again from AppStore, which UpdateCallback relies on
        // after offers arrive.
        if (refresh) {
            topPicks = AppStore.loadAllApps();
        }
        if (topPicks.size() == 0) {
            showError(R.string.no_apps);
        } else {
            // Sorts entries by exact tag match. For tags "Games", "Apps" and "Tools", games and
            // apps get one entry each while topPicks keeps all three. getCategoryTag must not
            // return null.
            for (App app : topPicks) {
                if (app.getCategoryTag().equals("Games")) {
                    games.add(app);
                } else if (app.getCategoryTag().equals("Apps")) {
                    apps.add(app);
                }
            }
            // The initial 0, or any other value, becomes 3; a 3 or 4 chosen earlier by the toggle
            // is kept.
            if (listMode != 3 && listMode != 4) {
                listMode = 3;
            }

            // hideLoading also ends a pull-to-refresh spinner.
            hideLoading();
            refreshAdapter();
        }
    }

    private void setupRecycler() {

        // Elevation is given in pixels and casts a shadow only where the platform supports
        // elevation.
        ViewCompat.setElevation(findViewById(R.id.header), 4.0f);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setHasFixedSize(false);
        // Inflated with no parent, so it has no layout params until the adapter attaches it.
        headerView = LayoutInflater.from(this).inflate(R.layout.recycler_header, null);
    }

    private void setupViews() {

        networkErrorView = findViewById(R.id.network_error);
        netErrorText = (TextView) findViewById(R.id.tv_net_error);
        networkErrorView.setOnClickListener(this);

        stickyBar = (LinearLayout) findViewById(R.id.sticky);
        progressView = (ImageView) findViewById(R.id.progress_iv);
        // Loaded before the showLoading call below, which starts it.
        progressAnimation = AnimationUtils.loadAnimation(this, R.anim.progress);
        showLoading();

        slowAppearAnim = AnimationUtils.loadAnimation(this, R.anim.slow_appear);
        slowDisappearAnim = AnimationUtils.loadAnimation(this, R.anim.slow_desappear);
        shortStyleView = (ImageView) findViewById(R.id.short_style_view_iv);
        findViewById(R.id.privacy_seach_tv).setOnClickListener(new SearchBarClickListener(this));
        findViewById(R.id.search_iv).setOnClickListener(new VoiceSearchClickListener(this));
    }

    /**
     * Restores the icon because hideLoading clears the drawable.
     */
    final void showLoading() {
        progressView.setImageResource(R.drawable.loading_icon);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation(progressAnimation);
    }

    /**
     * swipeRefresh must already be set by setupRefresh.
     */
    final void hideLoading() {
        progressView.clearAnimation();
        progressView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        progressView.setImageDrawable(null);
    }

    private void setupToggle() {
        shortStyleView.setOnClickListener(new ListModeToggleListener(this));
    }

    /**
     * Listener implementation for views with clickable property
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        // Only the error view and the help button use this activity as their click listener; other
        // views have their own listener classes.
        switch (view.getId()) {
            case R.id.network_error:
                AppLogger.log("LandingActivity", "Network Error tap for refresh");
                // Retries from the cache or the network; loadData hides the error view first.
                loadData();
                break;
            case R.id.img_help:
                openHelp();
                break;
            default:
                break;
        }
    }

    private void openHelp() {
        try {
            // The isShowing check keeps repeated taps from stacking dialogs; any exception is
            // logged and not rethrown.
            if (!dialogLauncher.isShowing()) {
                dialogLauncher.show(getSupportFragmentManager(), "DialogLaunch");
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    /**
     * Sends a GET request to the given tracking URL and logs the outcome.
     *
     * @param url String
     */
    void trackListAppImpressions(String url) {
        // The shared queue is taken from the application on first use. The cast requires the
        // application to be an ValnevioApplication.
        if (requestQueue == null) {
            requestQueue = ((ValnevioApplication) getApplication()).getRequestQueue();
        }

        // Both listeners only log, so the response body is never used.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new TrackingUrlListener(this), new ErrorResponseListener(this));
        // Volley sends the request off the main thread and delivers the listener calls back on it.
        requestQueue.add(request);
    }

    final void showTopPicks() {
        Crashlytics.getInstance().core.log("Click Top Picks");
        // isShown is also false when an ancestor is hidden. In either case the bar is made visible
        // and faded in, and SlowAppearListener receives the animation events.
        if (!topPicksBar.isShown()) {
            topPicksBar.setVisibility(View.VISIBLE);
            topPicksBar.startAnimation(slowAppearAnim);
        }
    }

    /**
     * Method to capture and handle tab selection
     *
     * @param mode Based on tab selection
     */
    final void selectTab(int mode) {
        // Modes 0 and 1 both pick the games button's label. Other modes keep the current tab but
        // still rebuild the adapter. The label text must match a case in refreshAdapter.
        switch (mode) {
            case 0:
                currentTab = gamesButton.getText().toString();
                break;
            case 1:
                currentTab = gamesButton.getText().toString();
                break;
            case 2:
                currentTab = appsButton.getText().toString();
                break;
            default:
                break;
        }
        refreshAdapter();
    }

    final void refreshAdapter() {
        // Each call builds a new adapter from the list for currentTab with the current listMode;
        // an unmatched tab keeps the old adapter.
        switch (currentTab) {
            case "Top Picks":
                LandingListAdapter adapter = new LandingListAdapter(this,
                        context, headerView, topPicks, listMode, currentTab);
                recycler.setAdapter(adapter);
                break;
            case "Apps":
                adapter = new LandingListAdapter(this,
                        context, headerView, apps, listMode, currentTab);
                recycler.setAdapter(adapter);
                break;
            case "Games":
                adapter = new LandingListAdapter(this,
                        context, headerView, games, listMode, currentTab);
                recycler.setAdapter(adapter);
                break;
            default:
                break;
        }
    }

    private void setupAnimations() {
        // Both fade animations come from setupViews, so setupViews must run first.
        slowAppearAnim.setAnimationListener(new SlowAppearListener(this));
        slowDisappearAnim.setAnimationListener(new SlowDisappearListener(this));
    }

    final void bindVisibility(String download, String rating,
                              String ratingCount, String category,
                              RecyclerView.ViewHolder holder) {
        // Hides a box when its value is null or "0", or, for category, null or "all apps". Either
        // a zero rating or a zero rating count hides the rating box.
        LinearLayout downloadBx = (LinearLayout) holder.itemView.findViewById(R.id.rl_download);
        LinearLayout ratingBx = (LinearLayout) holder.itemView.findViewById(R.id.rl_rating);
        LinearLayout categoryBx = (LinearLayout) holder.itemView.findViewById(R.id.rl_category);
        LinearLayout ll_divider = (LinearLayout) holder.itemView.findViewById(R.id.ll_divider);

        if (download == null || download.equals("0")) {
            downloadBx.setVisibility(View.GONE);
        }

        if (rating == null || rating.equals("0")) {
            ratingBx.setVisibility(View.GONE);
        }

        if (ratingCount == null || ratingCount.equals("0")) {
            ratingBx.setVisibility(View.GONE);
        }

        if (category == null || category.equals("all apps")) {
            categoryBx.setVisibility(View.GONE);
        }

        // The divider shows if any box is still visible. For download "0", rating "4.5", count "0"
        // and category "Games", only the category box and the divider stay visible.
        if (downloadBx.getVisibility() == View.GONE &&
                ratingBx.getVisibility() == View.GONE &&
                categoryBx.getVisibility() == View.GONE) {
            ll_divider.setVisibility(View.GONE);
        } else {
            ll_divider.setVisibility(View.VISIBLE);
        }
    }

    /***
     * This method is used to collapse or expand description on tap of read more.
     *
     * @param textView Current textview
     */
    void toggleDetails(View textView) {
        // The tapped text's grandparent is the row. The read-more tag holds "key---state", so
        // "42---expanded" gives key "42" and state "expanded". The arrow and the description are
        // found by the tags "iv_42" and "des_42".
        View row = (View) textView.getParent().getParent();
        RelativeLayout readMore = (RelativeLayout) row.findViewById(R.id.rv_readmore);
        String[] data = readMore.getTag().toString().split("---");
        String key = data[0];
        ImageView arrow = (ImageView) row.findViewWithTag("iv_" + key);
        TextView des = (TextView) row.findViewWithTag("des_" + key);
        TextView read = (TextView) textView;
        if (data[1].equals("not_expand")) {
            // The recorded count is also the target maxLines of the animation below.
            expandedLines.put(key, des.getLayout().getLineCount());
            read.setText("Read Less");
            // With one value, ObjectAnimator reads the start value through getMaxLines, which
            // needs Jelly Bean. Older versions jump straight to unlimited lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ObjectAnimator animation = ObjectAnimator.ofInt(des, "maxLines",
                        des.getLayout().getLineCount());
                animation.setDuration(400).start();
            } else {
                des.setMaxLines(Integer.MAX_VALUE);
            }
            // Flipping the state in the tag makes the next tap collapse the row.
            readMore.setTag(key + "---expanded");
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_arrow);
            rotate.setFillEnabled(true);
            // Fill-after keeps the arrow at its rotated end position once the animation ends.
            rotate.setFillAfter(true);
            arrow.startAnimation(rotate);
        } else {
            expandedLines.remove(key);
            read.setText("Read More");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Three lines is the collapsed height, matching the older-version path below.
                ObjectAnimator animation = ObjectAnimator.ofInt(des, "maxLines", 3);
                animation.setDuration(400).start();
            } else {
                des.setMaxLines(3);
            }
            readMore.setTag(key + "---not_expand");
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_arrow_again);
            rotate.setFillEnabled(true);
            rotate.setFillAfter(true);
            arrow.startAnimation(rotate);
        }
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wraps the base context so that views inflated here get the Calligraphy font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    final void openAppLink(String title, String url) {
        AppLogger.log("App Loading", "Title=> " + title +
                "  ClickUrl=> " + url);
        // When offline, an alert is shown and nothing is opened.
        if (!isNetworkAvailable()) {
            DialogUtils.showDialog(this,
                    getString(R.string.textAlert),
                    getString(R.string.no_network_connected),
                    getString(R.string.okay), "",
                    null
            );
        } else {
            Crashlytics.getInstance().core
                    .log("Click on free button");
            // Open the RedirectionHandler to load the URL
            Intent browserIntent = new Intent(this, RedirectionHandler.class);
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            browserIntent.putExtra("title", title);
            browserIntent.putExtra("url", url);
            startActivity(browserIntent);
        }
    }

    private void setupRefresh() {
        // This activity receives onRefresh for the pull gesture.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.serp_rl);
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {

        // When offline, the spinner stops at once. When online, all three lists are emptied so
        // that populateLists does not append duplicates, and the spinner runs until loadData's
        // path calls hideLoading.
        if (!isNetworkAvailable()) {
            Toast.makeText(context, R.string.no_network_connected,
                    Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
        } else {

            if (apps.size() > 0) {
                apps.clear();
            }

            if (games.size() > 0) {
                games.clear();
            }

            if (topPicks.size() > 0) {
                topPicks.clear();
            }

            loadData();
        }

    }

    private boolean isNetworkAvailable() {

        // True only when an active network exists and is both available and connected. Any
        // exception is reported to Crashlytics and yields false. It uses context, so it must not
        // run before onCreate.
        boolean isNetworkAvailable = false;
        try {
            ConnectivityManager cmg =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cmg.getActiveNetworkInfo() != null && cmg.getActiveNetworkInfo().isAvailable()
                    && cmg.getActiveNetworkInfo().isConnected()) {
                isNetworkAvailable = true;
            } else {
                isNetworkAvailable = false;
            }

        } catch (Exception e) {

            Crashlytics.logException(e);
        }

        return isNetworkAvailable;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks every time the screen returns to the foreground, not just once at creation.
        checkPlayServices();

        AppLogger.log("LandingActivity", "resume");
    }

    private void checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable problems show the Play services dialog with request code 1000. Others
            // show a toast and close this activity.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        1000).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    }

    /**
     * Shows the message on the error view, hides the sticky bar and stops any spinner. Tapping the
     * view retries through onClick.
     */
    final void showError(int msgId) {
        AppLogger.log("LandingActivity", "Error to load data, so Error view visible");
        networkErrorView.setVisibility(View.VISIBLE);
        netErrorText.setText(msgId);
        stickyBar.setVisibility(View.GONE);
        hideLoading();
    }

    private boolean isErrorShown() {
        // Whether the error counts as shown depends only on the view's visibility.
        return networkErrorView.getVisibility() == View.VISIBLE;
    }

    private void hideErrorView() {
        AppLogger.log("LandingActivity", "hide error view");
        networkErrorView.setVisibility(View.GONE);
        showLoading();
    }

    /**
     * onStart, onStop and onPause only log the lifecycle event.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AppLogger.log("LandingActivity", "start");
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppLogger.log("LandingActivity", "stop");
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppLogger.log("LandingActivity", "Pause");
    }
}
