/*
 * Address search screen that tries stored addresses first and falls back to an online geocode
 * request. Typed text passes through a debounced subject into searchLocally, which asks
 * ApplicationModules for matches. An empty local result, the search key or a tap on the
 * recent-address label sends the query to searchOnServer, which also starts a 10-second timeout. A
 * successful response is parsed, saved locally and then shown by repeating the local search. The
 * fields currentQuery, pendingQuery and awaitingServer link these asynchronous steps so stale
 * results are dropped, and tapping a result stores it and closes the screen.
 */
package com.zentara.todays.weather.local.weather.radar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.adapters.SearchLocationAdapter;
import com.zentara.todays.weather.local.weather.radar.util.FamousCityLoader;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.database.ApplicationModules;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.models.FamousCity;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.models.location.ResultSearch;
import com.zentara.todays.weather.local.weather.radar.models.search.SearchAddress;
import com.zentara.todays.weather.local.weather.radar.models.search.SearchAddressEntity;
import com.zentara.todays.weather.local.weather.radar.network.RequestType;
import com.zentara.todays.weather.local.weather.radar.network.VolleyGetHelper;
import com.zentara.todays.weather.local.weather.radar.network.UrlBuilder;
import com.zentara.todays.weather.local.weather.radar.weather.ItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends KeyboardDismissBaseActivity implements ItemClickListener {

    /**
     * Fallback when the server has not answered within 10 seconds; the flag check makes it do
     * nothing once onRequestSucceeded has handled the response.
     */
    Runnable searchTimeoutTask = new Runnable() {
        public void run() {
            if (SearchLocationActivity.this.awaitingServer) {
                SearchLocationActivity.this.awaitingServer = false;
                DebugLog.loge("Time out search address");
                SearchLocationActivity.this.progressBar.setVisibility(View.GONE);
                SearchLocationActivity.this.searchLocally(SearchLocationActivity.this.searchInput.getText().toString().trim());
                SearchLocationActivity.this.pendingQuery = "";
            }
        }
    };
    /**
     * Backing list for the adapter; both the local and the server paths clear and refill it in
     * place.
     */
    private ArrayList<Address> addressResults = new ArrayList<>();
    private SearchLocationAdapter resultsAdapter;
    /**
     * Untrimmed text as last typed; local and server results are shown only while they still match
     * it.
     */
    private String currentQuery = "";
    /**
     * Query sent to the server and not yet answered; searchLocally skips this exact text, and it
     * is reset to empty after the response or the timeout.
     */
    private String pendingQuery = "";
    private PublishSubject<String> searchSubject;
    private View progressBar;
    private TextView recentAddressLabel;
    private ListView resultsList;
    private EditText searchInput;
    private View searchContainer;
    private boolean keyboardShown = false;
    private ImageView clearButton;
    /**
     * True from a server request until its response is handled or the timeout fires, whichever
     * comes first.
     */
    private boolean awaitingServer = false;
    private Handler timeoutHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // Seeding the famous cities reads an asset and writes to storage, so it runs on its own
        // thread; a failure is only printed.
        new Thread() {
            public void run() {
                try {
                    SearchLocationActivity.this.loadFamousCities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        searchContainer = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        clearButton = (ImageView) findViewById(R.id.iv_close);
        recentAddressLabel = (TextView) findViewById(R.id.tv_recent_address_searched);
        searchInput = (EditText) findViewById(R.id.et_search_location);
        resultsList = (ListView) findViewById(R.id.lv_search_location);
        recentAddressLabel.setVisibility(View.GONE);
        setupSearchSubject();
        setupKeyboardDetection();
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The one button does three things in turn: it clears non-empty text, otherwise
                // hides a shown keyboard, otherwise leaves the screen.
                if (!SearchLocationActivity.this.searchInput.getText().toString().isEmpty()) {
                    SearchLocationActivity.this.searchInput.setText("");
                } else if (SearchLocationActivity.this.keyboardShown) {
                    UtilsLib.hideKeyboard(SearchLocationActivity.this.asContext(), SearchLocationActivity.this.searchInput);
                } else {
                    SearchLocationActivity.this.onBackPressed();
                }
            }
        });
        recentAddressLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SearchLocationActivity.this.recentAddressLabel.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(SearchLocationActivity.this.asContext(), SearchLocationActivity.this.searchInput);
                // The label lets the user skip the local matches and search online for the trimmed
                // text.
                SearchLocationActivity.this.searchOnServer(SearchLocationActivity.this.searchInput.getText().toString().trim());
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SearchLocationActivity.this.currentQuery = SearchLocationActivity.this.searchInput.getText().toString();
                // Empty text clears the list at once instead of waiting for the debounce; an
                // earlier debounced value may still arrive, but its results are dropped because
                // currentQuery is now empty.
                if (SearchLocationActivity.this.searchInput.getText().toString().isEmpty()) {
                    SearchLocationActivity.this.recentAddressLabel.setVisibility(View.GONE);
                    SearchLocationActivity.this.addressResults.clear();
                    SearchLocationActivity.this.refreshResults();

                } else {
                    SearchLocationActivity.this.searchSubject.onNext(SearchLocationActivity.this.searchInput.getText().toString());
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any action other than search returns false and keeps its default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // The search key forces an online search even when local matches exist.
                SearchLocationActivity.this.recentAddressLabel.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(SearchLocationActivity.this.asContext(), SearchLocationActivity.this.searchInput);
                SearchLocationActivity.this.searchOnServer(SearchLocationActivity.this.searchInput.getText().toString().trim());
                return true;
            }
        });
    }

    // Debounces typed text and runs the local search on the main thread
    private void setupSearchSubject() {
        this.searchSubject = PublishSubject.create();
        // Debounce emits only after 400 ms without new text, so typing "Par", "Pari" and "Paris"
        // in quick succession searches just "Paris".
        this.searchSubject.debounce(400, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            public void accept(String query) {
                if (query != null && !query.isEmpty()) {
                    SearchLocationActivity.this.searchLocally(query);
                }
            }
        });
    }

    private void setupKeyboardDetection() {
        this.searchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // A height gap over 200 pixels between the root view and the container is taken as
                // the keyboard: a root of 1920 and a container of 1400 leave 520, so keyboardShown
                // becomes true.
                if (SearchLocationActivity.this.searchContainer.getRootView().getHeight() - SearchLocationActivity.this.searchContainer.getHeight() > 200) {
                    SearchLocationActivity.this.keyboardShown = true;
                } else {
                    SearchLocationActivity.this.keyboardShown = false;
                }
            }
        });
    }

    public void refreshResults() {
        // A new adapter is built on each refresh, over the same addressResults list.
        resultsAdapter = new SearchLocationAdapter(this, addressResults, this);
        resultsList.setAdapter(resultsAdapter);
        resultsAdapter.notifyDataSetChanged();
        resultsList.setVisibility(View.VISIBLE);
    }

    private void searchLocally(final String query) {
        // Skips the text already waiting on the server, so the same query is not searched twice.
        if (this.pendingQuery.equals(query)) {
            return;
        }
        DebugLog.loge("searchLocal");
        ApplicationModules.getInstance().searchLocal(this, query, new ApplicationModules.SearchLocalListener() {
            public void onSuccess(String searchedQuery, List<Address> list) {
                // Results for text that has changed since the search began are ignored.
                if (SearchLocationActivity.this.currentQuery.equals(searchedQuery)) {
                    try {
                        SearchLocationActivity.this.addressResults.clear();
                        // At most 50 matches are shown: a list of 73 keeps its first 50.
                        if (list.size() >= 50) {
                            SearchLocationActivity.this.addressResults.addAll(new ArrayList(list.subList(0, 50)));
                        } else {
                            SearchLocationActivity.this.addressResults.addAll(list);
                        }
                        SearchLocationActivity.this.refreshResults();
                        // With no local match, the query goes online; otherwise the recent-address
                        // label is shown so the user can still ask the server.
                        if (SearchLocationActivity.this.addressResults.isEmpty()) {
                            SearchLocationActivity.this.recentAddressLabel.setVisibility(View.GONE);
                            SearchLocationActivity.this.searchOnServer(query);
                        } else {
                            SearchLocationActivity.this.recentAddressLabel.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            }
        });
    }

    private void searchOnServer(String query) {
        // When offline, only a toast is shown and none of the search state changes.
        if (WeatherUtils.isNetworkConnected(this)) {
            this.pendingQuery = query;
            this.progressBar.setVisibility(View.VISIBLE);
            this.awaitingServer = true;
            DebugLog.loge("searchOnServer");
            new VolleyGetHelper().sendRequest(UrlBuilder.buildAddressGeocodeUrl(query), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, query);
            startTimeout();
            return;
        }
        Toast.makeText(asContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
    }

    public void startTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // Removing first keeps a single pending timeout, so each new server search restarts the
        // 10-second window.
        timeoutHandler.removeCallbacks(searchTimeoutTask);
        timeoutHandler.postDelayed(searchTimeoutTask, 10000);
    }

    private void saveSearchedAddresses(String query, ResultSearch resultSearch) {
        if (query == null || query.isEmpty()) {
            return;
        }
        // Each result becomes an entity under the key WeatherUtils.getSearchKey(query); a result
        // without geometry throws, and only that one is skipped.
        if (resultSearch != null && resultSearch.getResults() != null) {
            SearchAddress searchAddress = new SearchAddress();
            searchAddress.key = WeatherUtils.getSearchKey(query);
            List<SearchAddressEntity> arrayList = new ArrayList<>();
            for (int i = 0; i < resultSearch.getResults().size(); i++) {
                try {
                    Address address = resultSearch.getResults().get(i);
                    SearchAddressEntity searchAddressEntity = new SearchAddressEntity();
                    searchAddressEntity.address_name = address.getFormatted_address();
                    searchAddressEntity.country_name = "";
                    searchAddressEntity.latitude = address.getGeometry().getLocation().getLat();
                    searchAddressEntity.longitude = address.getGeometry().getLocation().getLng();
                    arrayList.add(searchAddressEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            searchAddress.results = arrayList;
            ApplicationModules.getInstance().saveAddressSearched(this, searchAddress);
        }
    }

    @Override
    public synchronized void finishOnce() {
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onRequestSucceeded(RequestType requestType, String response, String searchText) {
        super.onRequestSucceeded(requestType, response, searchText);

        DebugLog.logd("searchText: " + searchText);
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch parseSearchResponse = parseSearchResponse(response);
            if (parseSearchResponse != null) {
                // The response is saved even when it no longer matches the text, so later local
                // searches can find it.
                saveSearchedAddresses(searchText, parseSearchResponse);
                // It is shown only if the trimmed current text equals the answered query and no
                // timeout has fired; the display then comes from repeating the local search over
                // currentQuery.
                if (searchText.equals(this.currentQuery.trim()) && this.awaitingServer) {
                    this.awaitingServer = false;
                    ApplicationModules.getInstance().searchLocal(this, this.currentQuery, new ApplicationModules.SearchLocalListener() {
                        public void onSuccess(String query, List<Address> list) {
                            SearchLocationActivity.this.progressBar.setVisibility(View.GONE);
                            SearchLocationActivity.this.recentAddressLabel.setVisibility(View.GONE);
                            SearchLocationActivity.this.pendingQuery = "";
                            // If the input changed before the local search answered, the list is
                            // left as it was.
                            if (SearchLocationActivity.this.searchInput.getText().toString().equals(query)) {
                                try {
                                    SearchLocationActivity.this.addressResults.clear();
                                    SearchLocationActivity.this.addressResults.addAll(list);
                                    SearchLocationActivity.this.refreshResults();
                                } catch (Exception e) {
                                    DebugLog.loge(e);
                                }
                                if (SearchLocationActivity.this.addressResults.isEmpty()) {
                                    UtilsLib.showToast(SearchLocationActivity.this.asContext(), SearchLocationActivity.this.getString(R.string.lbl_no_result_found));
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private ResultSearch parseSearchResponse(String response) {
        try {
            Gson gson = new Gson();
            // The response is first parsed to a JsonObject and then mapped to ResultSearch; any
            // parse error returns null, which onRequestSucceeded treats as no result.
            return gson.fromJson(gson.fromJson(response, JsonObject.class), new TypeToken<ResultSearch>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Saves the tapped address if it is not stored yet, then closes the screen
    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        if (view.getId() == R.id.ll_item_search) {
            List<Address> addressList = Preference.getAddressList(asContext());
            boolean alreadySaved = false;
            if (addressList != null) {
                for (int i = 0; i < addressList.size(); i++) {
                    Address address = addressList.get(i);
                    boolean hasAddress = address.getFormatted_address() != null;
                    // Addresses are compared by formatted address, ignoring case; a stored entry
                    // without one never matches.
                    if (this.addressResults.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address()) & hasAddress) {
                        alreadySaved = true;
                        break;
                    }
                }
            }
            if (!alreadySaved) {
                Preference.addDataBase(this, this.addressResults.get(position));
                Intent intent = new Intent();
                // When the address was already stored, no result is set and the caller gets the
                // default.
                setResult(RESULT_OK, intent);
                intent.putExtra("KEY_ADD_ADDRESS_SEARCH", this.addressResults.get(position));
            }
            // The screen closes whether or not the address was new.
            finish();
        }
    }

    public void loadFamousCities() {
        List<FamousCity> fmCities = ApplicationModules.getInstance().getFamousCities(this);
        // Seeding happens only when no famous cities are stored, so later launches skip reading
        // the asset.
        if (fmCities == null || fmCities.isEmpty()) {
            FamousCityLoader.saveFamousCities(this, WeatherUtils.readAssetFile(this, "Famous_Cities"));
        }
    }
}
