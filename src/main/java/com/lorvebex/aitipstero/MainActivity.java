/*
 * Hosts the app's screens in one container and connects a side drawer to them. On create it starts
 * the AppLovin SDK, inflates the layout, wires the drawer and the rating prompt, and after ad
 * consent handling it listens for connectivity. The first connection runs a chain of steps: load
 * or create a user id, fetch and save settings, then request one day's games. That games response
 * also carries ad flags, nomenclators, syndicate data and smart banners, which go into
 * GlobalSingleton and helper classes before the games are grouped by league, put in order with
 * favorites first, and handed to a games fragment. The downloaded flag gates the chain; network
 * errors at any step, and parse errors in the id and settings requests, reset it so a later
 * connection retries.
 */
package com.lorvebex.aitipstero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.lorvebex.aitipstero.storage.Probability;
import com.lorvebex.aitipstero.storage.RemoteGame;
import com.lorvebex.aitipstero.storage.RemoteTicketPrediction;
import com.lorvebex.aitipstero.storage.ShortLeague;
import com.lorvebex.aitipstero.storage.events.GamesDateChagedEvent;
import com.lorvebex.aitipstero.storage.events.OnBackPressedEvent;
import com.lorvebex.aitipstero.storage.events.ShowBetGenEvent;
import com.lorvebex.aitipstero.storage.events.ShowTicketWithGamesEvent;
import com.lorvebex.aitipstero.storage.nomenclator.NomenclatorHandler;
import com.lorvebex.aitipstero.ui.AppSettingsFragment;
import com.lorvebex.aitipstero.ui.BetGenTicketDetailsFragment;
import com.lorvebex.aitipstero.ui.BetGeneratorFragment;
import com.lorvebex.aitipstero.ui.HideBetGenEvent;
import com.lorvebex.aitipstero.ui.MainGamesFragment;
import com.lorvebex.aitipstero.ui.MyTicketsFragment;
import com.lorvebex.aitipstero.ui.TextFragment;
import com.lorvebex.aitipstero.ui.account.LoginSignupFragment;
import com.lorvebex.aitipstero.ui.account.MyAccountFragment;
import com.lorvebex.aitipstero.ui.account.content.VIPContentFragment;
import com.lorvebex.aitipstero.ui.account.events.MenuRefreshEvent;
import com.lorvebex.sdk.PurchaseChecker;
import com.lorvebex.sdk.backup.RemoteTransaction;
import com.lorvebex.sdk.backup.SharedPrefsHandler;
import com.lorvebex.sdk.backup.UserSettings;
import com.lorvebex.sdk.helpers.AdsConsentWrapper;
import com.lorvebex.sdk.helpers.AppUpdateHelper;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.NotificationHandler;
import com.lorvebex.sdk.helpers.ratehandler.RateWrapper;
import com.lorvebex.sdk.helpers.smartbanners.SmartBannerView;
import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.AdQueryClickEvent;
import com.lorvebex.sdk.sy.SyndicateWrapper;
import com.lorvebex.sdk.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Cached drawer label, filled lazily by getLogin_txt_user so the view lookup repeats only
     * while the field is still null.
     */
    TextView login_txt_user;

    /**
     * Asks PurchaseChecker to recheck all purchases. The callbacks set and clear
     * isCheckingTransactions, so a call from onResume or onBackPressed that comes during a running
     * check is dropped.
     */
    private void checkTransactions() {
        if (!isCheckingTransactions) {
            PurchaseChecker.checkAllTransactions(MainActivity.this, new PurchaseChecker.PHResponse() {
                @Override
                public void didStartChecking() {
                    isCheckingTransactions = true;

                }

                @Override
                public void didFinishChecking() {
                    isCheckingTransactions = false;
                }
            });
        }
    }

    /**
     * Written only by the PurchaseChecker callbacks in checkTransactions, and read there as the
     * guard.
     */
    private Boolean isCheckingTransactions = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so purchases are rechecked
        // whenever the activity comes back to the foreground.
        checkTransactions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mediation provider is set on the shared SDK instance before initializeSdk is called
        // on that same instance.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.getInstance(this).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                configuration.toString();
            }
        });


        // The layout must be inflated first, because the init methods below look up drawer views
        // with findViewById; before this they would get null and the listener calls would throw.
        setContentView(R.layout.activity_main);
        GlobalSingleton.activity = this;
        initAppContent();
        // initAppContent has already called this; setOnClickListener replaces the earlier
        // listener, so each drawer view still ends up with exactly one.
        initSideMenu();
        initSyndicateSideMenuAction();
        RateWrapper.checkForRate(this);


        initLoginSideMenu();

    }

    private void checkSdkKey() {
        if ( "YOUR_SDK_KEY".equalsIgnoreCase( AppLovinSdk.getInstance( getApplicationContext() ).getSdkKey() ) )
        {
            new AlertDialog.Builder( this )
                    .setTitle( "ERROR" )
                    .setMessage( "Please update your sdk key in the manifest file." )
                    .setCancelable( false )
                    .setNeutralButton( "OK", null )
                    .show();

        }
    }

    private void initLoginSideMenu() {
        refreshLoginSideMenu();
    }

    /**
     * Returns the cached label, or looks it up in the inflated layout on first use.
     */
    private TextView getLogin_txt_user() {
        if(login_txt_user == null){
            login_txt_user = findViewById(R.id.login_txt_user);
        }
        return login_txt_user;
    }

    /**
     * Reads the login state from SharedPrefsHandler and sets both the label text and the
     * placeholder's click target. Both branches use the tag "menu_F_LOGIN", so the account and
     * login screens are cleared by clearFragmentsMenu like the other drawer screens. It runs again
     * on MenuRefreshEvent, so the drawer follows a change in login state.
     */
    private void refreshLoginSideMenu() {
        if (SharedPrefsHandler.isLoggedIn(this)) {
            getLogin_txt_user().setText("My Account");
            findViewById(R.id.login_placeholder).setOnClickListener(view -> {
                clearFragmentsMenu();
                addFragmentWithTag(new MyAccountFragment(), "menu_F_LOGIN");
                closeDrawer();
            });
        }
        else {
            getLogin_txt_user().setText("LOGIN");
            findViewById(R.id.login_placeholder).setOnClickListener(view -> {
                clearFragmentsMenu();
                addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN");
                closeDrawer();
            });
        }
    }

    /**
     * The drawer's app icon opens the syndicate screen in R.id.container; unlike the other entries
     * it does not clear the menu screens first.
     */
    private void initSyndicateSideMenuAction() {
        View.OnClickListener listener = view -> {
            closeDrawer();
            SyndicateWrapper.showSyndicate(R.id.container, this);
        };

        findViewById(R.id.app_icon).setOnClickListener(listener);
    }

    /**
     * Removes every back stack entry whose name starts with "menu_", ignoring case, together with
     * everything above it. Opening a new drawer screen therefore replaces the previous one instead
     * of stacking on top of it. Any exception, for example an entry with a null name, is printed
     * and ends the loop.
     */
    private void clearFragmentsMenu() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // Walks the back stack from the top down. Each name match schedules popping that entry
            // and every entry above it; the pops run later, so the indices read here still
            // describe the stack as it was before the loop. Names are compared lowercased,
            // so "menu_F_LOGIN", "menu_F_MY_BETS" and "MENU_TX" all match, while "vip_content" and
            // "F_GAMES" do not.
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; --i) {
                if (fm.getBackStackEntryAt(i).getName().toLowerCase().startsWith("menu_")) {
                    fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the "syndicate" object from the games response to SyndicateWrapper together with this
     * activity.
     */
    private void initSyndicate(JSONObject json) {
        SyndicateWrapper.onDownloadData(json, this);
    }

    private void setTablePredictionToDefault() {
        UserSettings userSettings = SharedPrefsHandler.getUserSettings(MainActivity.this);
        userSettings.prediction_option = 1;
        SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), MainActivity.this);
    }

    /**
     * GlobalSingleton is initialised before anything else uses it. The internet listener is
     * started only from the consent callback, so no download begins until consent handling calls
     * back.
     */
    private void initAppContent() {
        GlobalSingleton.init(this);
        AdsConsentWrapper.initAdsConsent(this, "",
                ()->{
                    initInternetListener();
                });
        initSideMenu();
        NotificationHandler.init(this);
    }

    /**
     * Set to true when the download chain starts, not when it succeeds; failure handlers set it
     * back to false. GamesDateChagedEvent calls downloadGames directly and ignores this flag.
     */
    boolean downloaded = false;

    @Override
    public void onInternetConnectedCallback() {
        super.onInternetConnectedCallback();
        // Only the first connected callback starts the download. Later reconnects fetch again
        // only after a failed download.
        if(!downloaded){
            startDownload();
            // The flag is set after startDownload returns. The Volley callbacks are delivered
            // later on the main thread, so a failure's reset to false is not overwritten by this
            // line.
            downloaded = true;
        }
    }

    /**
     * Each drawer entry first clears the existing menu screens, then opens its own screen, then
     * closes the drawer. The VIP screen uses the tag "vip_content", which has no "menu_" prefix,
     * so it stays in the stack under any menu screen opened after it.
     */
    private void initSideMenu() {
        findViewById(R.id.vip_tips).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clearFragmentsMenu();
                        addFragmentWithTag(new VIPContentFragment(), "vip_content");
                        closeDrawer();
                    }
                });

        findViewById(R.id.my_tickets).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clearFragmentsMenu();
                        gotoMyTicketsList();
                        closeDrawer();
                    }
                });

        // Uses the settings fragment class with isSettings set to true.
        findViewById(R.id.menu_app_options).setOnClickListener(view -> {
            clearFragmentsMenu();
            AppSettingsFragment fragment = new AppSettingsFragment();
            fragment.isSettings = true;
            addFragmentWithTag(fragment, "menu_F_SETTINGS");
            closeDrawer();
        });

        // The three text entries reuse one fragment class and differ only in url and title; each
        // uses the tag "MENU_TX".
        findViewById(R.id.menu_pp).setOnClickListener(view -> {
            clearFragmentsMenu();
            TextFragment fragment = new TextFragment();
            fragment.url = "https://api.backend.example/syndicate/ai1/pp.html";
            fragment.title = "Privacy Policy";
            addFragmentWithTag(fragment, "MENU_TX");
            closeDrawer();
        });

        findViewById(R.id.menu_terms).setOnClickListener(view -> {
            clearFragmentsMenu();
            TextFragment fragment = new TextFragment();
            fragment.url = "https://api.backend.example/syndicate/ai1/tc.html";
            fragment.title = "Terms & Conditions";
            addFragmentWithTag(fragment, "MENU_TX");
            closeDrawer();
        });

        findViewById(R.id.menu_app_details).setOnClickListener(view -> {
            clearFragmentsMenu();
            TextFragment fragment = new TextFragment();
            fragment.url = "https://api.backend.example/syndicate/ai1/app.html";
            fragment.title = "Tutorial";
            addFragmentWithTag(fragment, "MENU_TX");
            closeDrawer();
        });

        findViewById(R.id.menu_share).setOnClickListener(view -> {
            clearFragmentsMenu();
            shareApp();
            closeDrawer();
        });

        findViewById(R.id.menu_contact).setOnClickListener(view -> {
            clearFragmentsMenu();

            // The type "message/rfc822" limits the chooser to apps that handle email; if none is
            // installed, startActivity throws and a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app-support.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Tips Alliance");

            try {
                startActivity(Intent.createChooser(intent, "Send email using..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }

            closeDrawer();
        });

        // The rating dialog is shown on request here, as opposed to the automatic check run from
        // onCreate.
        findViewById(R.id.menu_rate).setOnClickListener(view -> {
            clearFragmentsMenu();
            RateWrapper.showRate(this);
            closeDrawer();
        });
    }

    private void gotoMyTicketsList() {
        addFragmentWithTag(new MyTicketsFragment(), "menu_F_MY_BETS");
    }

    private void startDownload() {
        initUser(this);
    }

    /**
     * If settings are already stored, it goes straight to the games. If not, it first needs a user
     * id and the remote settings. Example: on a fresh install there are no settings and no id, so
     * the path is createUserRemote, then retrieveUserSettingsFromRemote, then downloadGames. On a
     * later launch the settings are stored, so it calls downloadGames at once.
     */
    private void initUser(Context context) {

        UserSettings userSettings = SharedPrefsHandler.getUserSettings(this);
        if (userSettings == null) {
            retrieveUser(this);
        } else {
            downloadGames(context);
        }


    }

    /**
     * With a saved id, only the settings are fetched; without one, a new id is requested first.
     * Each branch shows a toast with its state.
     */
    private void retrieveUser(Context context) {

        String userId = SharedPrefsHandler.getSavedUserId(this);
        if (userId == null) {
            showToast("GENERATING NEW USER_ID");
            createUserRemote(this);
        } else {
            showToast("USER_ID = " + userId);
            retrieveUserSettingsFromRemote(context);
        }

    }

    private void createUserRemote(Context context) {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Each call builds a fresh queue, and this listener stops it once its single request is
        // done, so repeated calls do not leave queues running.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        // On a parse failure or a network error no id is saved, and the next connection starts
        // the download again.
        StringRequest jsReq = new StringRequest(Request.Method.GET, "https://api.backend.example/wtadmin/global/ajax/appApi.php?app=GLOBAL1&fn=generateGuestUserId&user_id=" + SharedPrefsHandler.getSavedUserId(this), response -> {
            try {
                JSONObject json = new JSONObject(response);
                // getString throws when "user_id" is missing, which leads to the catch below and
                // resets the flag.
                String user_id = json.getString("user_id");
                showToast("GENERATED_USER_ID = " + user_id);
                SharedPrefsHandler.saveUserId(user_id, context);
                retrieveUserSettingsFromRemote(context);
            } catch (JSONException e) {
                downloaded = false;
            }

        }, error -> downloaded = false);
        requestQueue.add(jsReq);
    }

    /**
     * Fetches the settings for the saved id. If the server's "settings" value fails validSettings,
     * defaults from createNewSettings are saved instead, so the next initUser call takes the short
     * path. If "settings" is absent, json.get throws and the flag is reset.
     */
    private void retrieveUserSettingsFromRemote(Context context) {


        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        StringRequest jsReq = new StringRequest(Request.Method.GET, "https://api.backend.example/wtadmin/global/ajax/appApi.php?app=GLOBAL1&fn=getSettings&user_id=" + SharedPrefsHandler.getSavedUserId(this), response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject remote_settings;

                if (!SharedPrefsHandler.validSettings(json.get("settings"))) {
                    remote_settings = SharedPrefsHandler.createNewSettings();
                } else {
                    remote_settings = json.getJSONObject("settings");
                }

                SharedPrefsHandler.saveUserSettings(remote_settings, context);
                showToast("SETTINGS REMOTE = " + remote_settings.toString());
                // Games are requested only once the settings are saved, so their favorites apply.
                downloadGames(context);
            } catch (JSONException e) {
                downloaded = false;
            }

        }, error -> downloaded = false);
        requestQueue.add(jsReq);
    }

    /**
     * Reloads the games for the date in the event. It bypasses the downloaded flag and does not
     * restart the league download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GamesDateChagedEvent event) {

        String dayString = event.date;
        downloadGames(this, dayString);
    }

    /**
     * Uses today's date in the format from AppUtils. The background league download starts after
     * the games request is queued, so the two run at the same time.
     */
    private void downloadGames(Context context) {
        String playingdate = AppUtils.getTodayStringDateFormatTip();

        downloadGames(context, playingdate);

        GlobalSingleton.startLeaguesDownloadBackground();
    }

     /**
      * daysBefore and daysAfter are fixed at 0, so the server is asked for one day only. The
      * loading indicator is shown before the request and hidden in both callbacks; on success it
      * is hidden only after the data is processed.
      */
     private void downloadGames(Context context, String playingDate) {

        showLoading();
        String playingdate = playingDate;

        String url = "https://api.backend.example/wtadmin/global/ajax/appApi.php?app=GLOBAL1&fn=getGamesList&day=" + playingdate + "&daysBefore=" + 0 + "&daysAfter=" + 0
                + "&user_id=" + SharedPrefsHandler.getSavedUserId(this);
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The queue stops once its one request is done, so its threads end.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        StringRequest jsReq = new StringRequest(Request.Method.GET, url, response -> {
            processDownloadedData(response, playingdate);
            hideLoading();
        }, error -> {
            // The next connection downloads again.
            hideLoading();
            downloaded = false;
        });
        requestQueue.add(jsReq);

    }

    /**
     * Reads the keys "games", "settings", "nomenclator", "syndicate", "banners" and
     * "smart_banners" with getters that throw when a key is missing. A throw ends processing in
     * the empty catch: no games fragment is added and the downloaded flag is left as it is.
     * Settings, nomenclators, syndicate data and banners are all applied before any game is
     * parsed.
     */
    public void processDownloadedData(String data, String playingdate) {

        try {
            JSONObject root  = new JSONObject(data);
            JSONArray jsonArray = root.getJSONArray("games");

            JSONObject settings = root.getJSONObject("settings");
            AppUpdateHelper.init(this, settings);

            // Each getInt throws if its key is missing or not numeric, which stops every later
            // step of the method.
            GlobalSingleton.video_ads_enabled = settings.getInt("video_ads_enabled");
            GlobalSingleton.interstitial_ads_enabled = settings.getInt("interstitial_ads_enabled");
            GlobalSingleton.huawei_ads_enabled = settings.getInt("huawei_ads_enabled");
            GlobalSingleton.ads_interstitial_delta_1 = settings.getInt("ads_interstitial_delta_1");
            GlobalSingleton.ads_interstitial_delta_2 = settings.getInt("ads_interstitial_delta_2");
            GlobalSingleton.saveNewAdsProvider(this, settings.getInt("ads_provider_id"));

            GlobalSingleton.setRateCoveringGames(settings);

            JSONObject nomenclatoare = root.getJSONObject("nomenclator");
            NomenclatorHandler.saveNomenclatoare(nomenclatoare, this);

            JSONObject syndicate = root.getJSONObject("syndicate");
            initSyndicate(syndicate);

            JSONObject banners = root.getJSONObject("banners");
            initSmartBanners(banners.getJSONArray("smart_banners"));
            // Runs after initSmartBanners, because refreshBanner reads entry 1 of the map that
            // call builds.
            initSmartBanenrsAndAdsBySubscriptions();


            // The LinkedHashMap keeps leagues in the order they first appear in the response, and
            // leagues is filled in that same order with one ShortLeague per distinct league_id.
            // Example: games in leagues 7, 3, 7 give games {7:[g1,g3], 3:[g2]} and leagues [7, 3].
            LinkedHashMap<Long, ArrayList<RemoteGame>> games = new LinkedHashMap<>();
            ArrayList<ShortLeague> leagues = new ArrayList<>();
            ArrayList<RemoteGame> remoteAllGames = new ArrayList<>();

            Gson gson = new GsonBuilder().create();

            for (int i = 0; i < jsonArray.length() ; i++){
                RemoteGame game = gson.fromJson(jsonArray.getJSONObject(i).toString(), RemoteGame.class);
                game.fillData();

                try {
                    // When the JSON holds an object, Gson gives probabilities as a LinkedTreeMap;
                    // it is written back to JSON and parsed as Probability. Any other value leaves
                    // probability_data as it is, and a failed conversion is ignored so one bad
                    // game does not drop the whole list.
                    if( game.probabilities instanceof LinkedTreeMap) {

                        game.probability_data = gson.fromJson(gson.toJson(game.probabilities), Probability.class);
                    }
                }catch (Exception e){}


                if(games.get(game.league_id) == null){
                    games.put(game.league_id, new ArrayList<RemoteGame>());
                    leagues.add(new ShortLeague(game.league_id, game.league_name, game.country_name, game.league_favorite, game.league_star));
                }
                games.get(game.league_id).add(game);
                remoteAllGames.add(game);
            }


            // Passes the flat list, the league list, the grouped map and the requested date on to
            // the games fragment.
            continueToMainGamesFragment(remoteAllGames, leagues, games, playingdate);

        } catch (JSONException e) {

        }



    }

    /**
     * When logged in, it posts a "checkin" with the stored token. If the reply has status_code,
     * the user's transactions are saved and read back as objects; interstitials are started only
     * when no matching valid transaction is found, and the banner is built either way. When logged
     * out, both are started directly. A network error or a parse error in the reply starts
     * neither.
     */
    private void initSmartBanenrsAndAdsBySubscriptions() {

        if(SharedPrefsHandler.isLoggedIn(this)) {
            JSONObject data = new JSONObject();
            try {
                data.put("token", SharedPrefsHandler.getRemoteUserToken(this));
                data.put("function", "checkin");


            } catch (Exception ex) {

            }

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            // The JSON built above is sent as the single form field "data" through the getParams
            // override.
            StringRequest jsReq = new StringRequest(Request.Method.POST, "https://api.backend.example/syndicate/ai1/purchase_api_v1.php", response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only the presence of status_code is checked, not its value.
                    if (json.has("status_code")) {
                        JSONObject user = json.getJSONObject("user");

                        String transactions_array = user.getJSONArray("transactions").toString();

                        SharedPrefsHandler.saveUserTransactions(this, transactions_array);
                        // Reads back, in parsed form, the transactions saved on the line above.
                        RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(MainActivity.this);
                        // a valid transaction for product 10 turns banner ads off
                        boolean enableTest = false;
                        for (RemoteTransaction transaction : transactions) {
                            if (transaction.productid == 10) {

                                if(transaction.isValid()) {
                                    enableTest = true;
                                    break;
                                }
                            }
                        }

                        if (enableTest) {
                            GlobalSingleton.banner_ads_disabled = true;

                        } else {
                            initInterstitialAds();
                        }

                        initBannerMain();

                    }
                } catch (JSONException e1) {

                }
            }, error -> {
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("data", data.toString());
                    return params;
                }
            };
            requestQueue.add(jsReq);
        } else {
            initInterstitialAds();
            initBannerMain();
        }
    }

    /**
     * Pops are inclusive, so clearing F_BET_GEN alone would also remove a details screen above it.
     * Clearing the details tag first also covers a details screen that has no generator below it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideBetGenEvent event) {
        clearFragmentByTag("F_TICKET_GAMES_DETAILS");
        clearFragmentByTag("F_BET_GEN");
    }

    /**
     * Uses the fragment manager of the activity held by GlobalSingleton and pops every entry whose
     * name equals the tag, along with the entries above it.
     */
    public void clearFragmentByTag(String tag) {
        try {
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            // popBackStackImmediate removes the matched entry and every entry above it at once, so
            // the stack shrinks while the loop runs. The whole tag is compared, ignoring case.
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; --i) {
                // Example: in the stack [F_GAMES, F_BET_GEN, F_TICKET_GAMES_DETAILS], the tag
                // F_BET_GEN matches at index 1 and pops indices 1 and 2, leaving [F_GAMES]; index
                // 0 then does not match.
                if (fm.getBackStackEntryAt(i).getName().equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the Google Mobile Ads SDK and then builds the banner.
     */
    private void initBannerMain() {
        initAds();

        refreshBanner();
    }

    /**
     * Refreshes the ad status, empties the banner container, and rebuilds it from the smart banner
     * with id 1. Any exception, such as a missing map or entry, is swallowed and leaves the
     * container empty.
     */
    private void refreshBanner() {
        GlobalSingleton.refreshAdsStatus();
        RelativeLayout bannerLayout = findViewById(R.id.ad_banner);
        bannerLayout.removeAllViews();
        try {
            SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(1), bannerLayout);
        }catch (Exception e){

        }
    }

    /**
     * Closes the drawer screens, updates the login label and its click target, and rebuilds the
     * banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuRefreshEvent event) {

        clearFragmentsMenu();
        refreshLoginSideMenu();
        refreshBanner();
    }

    private void initAds() {
        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * A game counts as a favorite when the server marks its league as a favorite and the user has
     * not touched that league, or when the user marked the league as a favorite. Example: with
     * league_favorite 1 and no touch, the game is a favorite; once the user touched the league and
     * it is not a favorite, the game goes to remaining_games. An exception stops the split, so
     * later games appear in neither list, while games and leagues are passed on as they are.
     */
    private void continueToMainGamesFragment(ArrayList<RemoteGame> remoteAllGames, ArrayList<ShortLeague> leagues, LinkedHashMap<Long, ArrayList<RemoteGame>> games, String date) {

        ArrayList<RemoteGame> favorite_games = new ArrayList<>();
        ArrayList<RemoteGame> remaining_games = new ArrayList<>();
        UserSettings settings = SharedPrefsHandler.getUserSettings(this);
        try {

            for (RemoteGame game : remoteAllGames) {

                if ((game.league_favorite == 1 && !settings.isTouched(game.league_id)) || settings.isFavorite(game.league_id)) {
                    game.favorite = true;
                    favorite_games.add(game);
                } else {
                    remaining_games.add(game);
                }
            }

        }catch (Exception e){

        }

        // Games are ordered by match_time, then country name, then higher league_star first, then
        // league name, all compared ignoring case. Times compare as text, so they sort by time
        // only when they have a fixed width: "09:30" comes before "18:00", but "9:30" would come
        // after it.
        Comparator<RemoteGame> comp = new Comparator<RemoteGame>() {
            @Override
            public int compare(RemoteGame o1, RemoteGame o2) {


                if (o1.match_time.equalsIgnoreCase(o2.match_time)) {

                    if (o1.country_name.equalsIgnoreCase(o2.country_name)) {

                        if (o2.league_star != o1.league_star) {
                            return Integer.compare(o2.league_star, o1.league_star);
                        } else {
                            return o1.league_name.compareToIgnoreCase(o2.league_name);
                        }
                    } else {
                        return o1.country_name.compareToIgnoreCase(o2.country_name);
                    }
                } else {
                    return o1.match_time.compareToIgnoreCase(o2.match_time);
                }
            }
        };

        // Each part is sorted on its own, so every favorite stays ahead of every other game
        // whatever its time.
        Collections.sort(favorite_games, comp);
        Collections.sort(remaining_games, comp);

        ArrayList<RemoteGame> all_games = new ArrayList<>();
        all_games.addAll(favorite_games);
        all_games.addAll(remaining_games);

        // The fragment's public fields are filled before it is added under the tag "F_GAMES".
        MainGamesFragment fragment = new MainGamesFragment();
        fragment.leagues = leagues;
        fragment.games = games;
        fragment.all_games = all_games;
        fragment.date = date;

        addFragmentWithTag(fragment, "F_GAMES");
    }

    /**
     * OnBackPressedEvent is posted before the count check, so subscribers see every back press,
     * including the one that closes the app. With one entry left the activity finishes instead of
     * popping to an empty container. Otherwise it posts AdQueryClickEvent, rechecks purchases, and
     * lets the default handling pop the stack.
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new OnBackPressedEvent());
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            EventBus.getDefault().post(new AdQueryClickEvent());
            checkTransactions();
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowTicketWithGamesEvent event) {
        showTicket(event.getList());
    }

    /**
     * Opens ticket details built directly from the given list, with no hash and with showRouting
     * set. Its tag is one that the HideBetGenEvent handler clears.
     */
    public void showTicket(ArrayList<RemoteTicketPrediction> list) {

        BetGenTicketDetailsFragment betGenTicketDetailsFragment = new BetGenTicketDetailsFragment();
        betGenTicketDetailsFragment.hash = null;
        betGenTicketDetailsFragment.showRouting = true;
        betGenTicketDetailsFragment.games = list;
        addFragmentWithTag(betGenTicketDetailsFragment, "F_TICKET_GAMES_DETAILS");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowBetGenEvent event) {

        // The tag "F_BET_GEN" is the one that the HideBetGenEvent handler pops.
        addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN");
    }

    /**
     * Builds a map of banners keyed by their id; with duplicate ids the later one wins. An element
     * that fails to parse as JSON is printed and skipped. The static map is replaced as a whole,
     * so banners from an earlier response do not remain.
     */
    private static void initSmartBanners(JSONArray smart_banners) {

        Gson gson = new GsonBuilder().create();
        Map<Integer, SmartBannerData> smartBannersMap = new HashMap<>();
        for (int i = 0; i < smart_banners.length(); i++) {
            SmartBannerData smartBannerData = null;
            try {
                smartBannerData = gson.fromJson(smart_banners.getJSONObject(i).toString(), SmartBannerData.class);

                smartBannersMap.put(smartBannerData.id, smartBannerData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        GlobalSingleton.smartBannersMap = smartBannersMap;
    }
}
