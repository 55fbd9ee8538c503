/*
 * Lists the saved addresses in a RecyclerView through LocationAdapter and lets the user switch
 * current-location detection on or off, add an address through SearchLocationActivity, and enter a
 * selection mode for deleting addresses. The address list comes from Preference and the detection
 * switch is stored under "KEY_CURRENT_LOCATION" through PreferenceHelper. Each change sets
 * addressListChanged, calls WeatherUtils.updateLocationData and restarts NotificationService if
 * the ongoing-notification preference is on. On leaving, the caller gets RESULT_OK, plus a
 * "KEY_ADDRESS_LIST_BE_CHANGED" extra when something changed.
 */
package com.zentara.todays.weather.local.weather.radar.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zentara.todays.weather.local.weather.radar.FeatureFlags;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.adapters.LocationAdapter;
import com.zentara.todays.weather.local.weather.radar.database.Preference;
import com.zentara.todays.weather.local.weather.radar.database.PreferenceHelper;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;
import com.zentara.todays.weather.local.weather.radar.service.NotificationService;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;
import com.zentara.todays.weather.local.weather.radar.util.DisplayUtils;
import com.zentara.todays.weather.local.weather.radar.util.WeatherUtils;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;
import com.zentara.todays.weather.local.weather.radar.weather.ItemClickListener;
import com.c.a.StatusBarHelper;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends KeyboardDismissBaseActivity implements LocationAdapter.LocationChangeListener, ItemClickListener {

    /**
     * Holds the banner ad; it is filled only when the feature flag is on and a network connection
     * exists at creation.
     */
    private LinearLayout bannerEditLayout;
    private Context context;



    private LinearLayout addLocationLayout;
    private RecyclerView locationsRecyclerView;
    private ToggleButton currentLocationToggle;

    private ImageView editLocationButton;
    private ImageView deleteLocationButton;
    Toolbar toolbar;
    private LocationAdapter locationAdapter;

    /**
     * Copy of the stored address list that the adapter draws from. A null or empty result from
     * Preference is replaced by a new empty list, so later size() calls cannot hit null.
     */
    private ArrayList<Address> addressList = new ArrayList<Address>();
    /**
     * True while rows can be selected for deletion. enterEditMode sets it and the delete button
     * clears it when nothing is selected; new adapters are built with its current value.
     */
    private boolean editMode = false;
    private boolean currentLocationEnabled = false;
    /**
     * Set by the detection toggle, by a successful add and by onLocationsChanged. It decides
     * whether the result Intent carries the changed-list extra.
     */
    private boolean addressListChanged = false;

    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTranslucent(this);
        context = this;
        setContentView(R.layout.activity_history_location);
        // The status bar is made translucent above, so this overlay view is given the status bar's
        // height to keep content from drawing under it.
        LinearLayout statusBarOverlay = findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarOverlay.getLayoutParams();
        layoutParams.height = DisplayUtils.getStatusBarHeight(this);
        statusBarOverlay.setLayoutParams(layoutParams);
        initViews();

        if (FeatureFlags.bannerAdsEnabled && UtilsLib.isNetworkConnect(asContext())) {
            loadBanner();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadBanner() {
        AdManager.showBanner(bannerEditLayout, AdHolder.bannerAd);
    }


    private void initViews() {
        // Loads the list before the adapter is built; currentAddress becomes the first saved
        // address when one exists.
        addressList = Preference.getAddressList(this);
        if (addressList == null || addressList != null && addressList.size() == 0) {
            addressList = new ArrayList<Address>();
        }
        if (addressList.size() > 0) {
            currentAddress = addressList.get(0);
        }
         toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        bannerEditLayout = (LinearLayout) findViewById(R.id.ll_banner_edit);
        addLocationLayout = (LinearLayout) findViewById(R.id.ll_add_location);
        currentLocationToggle = (ToggleButton) findViewById(R.id.tg_current_location);
        editLocationButton = (ImageView) findViewById(R.id.iv_edit_location);
        deleteLocationButton = (ImageView) findViewById(R.id.iv_delete_location);
        locationsRecyclerView = (RecyclerView) findViewById(R.id.rv_my_location);
        // The activity is passed twice because it implements both
        // LocationAdapter.LocationChangeListener and ItemClickListener.
        locationAdapter = new LocationAdapter(this, addressList, editMode, this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(asContext(), LinearLayoutManager.VERTICAL, false);
        locationsRecyclerView.setLayoutManager(mLayoutManager);
        locationsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        locationsRecyclerView.setAdapter(locationAdapter);
        locationAdapter.notifyDataSetChanged();
        deleteLocationButton.setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.ic_back);


        // The stored state is applied before the listener is attached below, so this initial
        // setChecked does not save, refresh data or restart the service.
        currentLocationEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", asContext());
        currentLocationToggle.setChecked(currentLocationEnabled);

        final TextView autoDetectionText = findViewById(R.id.auto_detection_text);
        if (currentLocationEnabled) {
            autoDetectionText.setTextColor(Color.WHITE);
        } else {
            autoDetectionText.setTextColor(Color.BLACK);
        }

        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addressListChanged = true;
                if (isChecked) {
                    preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, asContext());
                    currentLocationEnabled = true;
                    autoDetectionText.setTextColor(Color.WHITE);
                } else {
                    preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, asContext());
                    currentLocationEnabled = false;
                    autoDetectionText.setTextColor(Color.BLACK);
                }
                // Stores 3 through saveKeyWeatherDataCurAllChange, then refreshes location data
                // and the notification service, as every other list change does.
                PreferenceHelper.saveKeyWeatherDataCurAllChange(context, 3);
                WeatherUtils.updateLocationData(asContext());
                startNotificationService();
            }


        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        editLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               enterEditMode();
            }
        });

        deleteLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows selected, a tap on delete leaves selection mode and hides the
                // button; otherwise deletion is handed to the adapter's confirmDelete(0).
                if (locationAdapter != null) {
                    if (locationAdapter.hasNoSelection()) {
                        editMode = false;
                        deleteLocationButton.setVisibility(View.GONE);
                        locationAdapter.setSelectionMode(editMode);
                    } else {
                        locationAdapter.confirmDelete(0);
                    }
                }
            }
        });

        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is the one onActivityResult checks before reloading the list.
                startActivityForResult(myIntent, 115);
            }
        });

        editLocationButton.setVisibility(View.GONE);
    }

    @Override
    public synchronized void finishOnce() {
        finishWithResult();
    }

    /**
     * Example: no stored addresses and detection off gives the toast and a return, so the activity
     * stays open. With detection on it finishes even with an empty list.
     */
    private void finishWithResult(){
        // Leaving is refused while there is neither a saved address nor current-location detection
        if ((Preference.getAddressList(asContext()) == null || (addressList != null  && addressList.size() == 0)) && !preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", asContext())){
            Toast.makeText(asContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        // The extra is added to the same Intent object that was just passed to setResult.
        if (addressListChanged) {
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        finish();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }
    private Address currentAddress;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressListChanged = true;
            addressList = Preference.getAddressList(this);
            if (addressList == null || addressList != null && addressList.size() == 0) {
                addressList = new ArrayList<Address>();
            }
            // Starts as an empty list so setSelectedAddresses always receives a list, even when no
            // adapter exists yet.
            List<String> selectedItems = new ArrayList<>();
            if (locationAdapter != null) {
                selectedItems = locationAdapter.getSelectedAddresses();
            }
            locationAdapter = new LocationAdapter(this, addressList, editMode, this, this);
            locationAdapter.setSelectedAddresses(selectedItems);
            locationsRecyclerView.setAdapter(locationAdapter);
            locationAdapter.notifyDataSetChanged();
            if (addressList == null || addressList != null && addressList.size() == 0) {
                editLocationButton.setVisibility(View.GONE);
                deleteLocationButton.setVisibility(View.GONE);
            }
            WeatherUtils.updateLocationData(asContext());
            startNotificationService();
        }
    }

    /**
     * The service is started only when "KEY_NOTIFICATION_ONGOING" is true; otherwise nothing is
     * sent to it.
     */
    private void startNotificationService() {
        if(preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
        }
    }

    /**
     * The guard makes repeated calls do nothing. An existing adapter is switched into selection
     * mode; only when there is no adapter is a new one built and attached.
     */
    private void enterEditMode(){
        if (!editMode) {
            editMode = true;
            editLocationButton.setVisibility(View.GONE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            if (locationAdapter == null) {
                locationAdapter = new LocationAdapter(this, addressList, this.editMode, this, this);
                locationsRecyclerView.setAdapter(locationAdapter);
            } else {
                locationAdapter.setSelectionMode(editMode);
            }
            locationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        // Only taps on the row container return a result. The tapped address's formatted text goes
        // back together with the change flag, and the activity finishes with no slide animation
        // and no empty-list check.
        if(view.getId() == R.id.ll_my_location) {
            Intent intent = new Intent();
            if(addressListChanged) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            intent.putExtra("KEY_FORMATTED_ADDRESS", addressList.get(position).getFormatted_address());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit check and result are applied first, then the normal back handling runs.
        finishWithResult();
        super.onBackPressed();
    }


    @Override
    public void onLocationsChanged() {
        if(editMode) {
             List<Address> addressList = Preference.getAddressList(asContext());
            if(addressList == null || addressList != null && addressList.size() == 0) {
                this.addressList = new ArrayList<>();
            }
            locationAdapter  = new LocationAdapter(this, this.addressList, editMode, this, this);
            locationsRecyclerView.setAdapter(locationAdapter);
        }
        addressListChanged = true;
        // Refers to the field list; the local list above exists only inside the if block.
        if(addressList.size() == 0){
            editLocationButton.setVisibility(View.GONE);
            deleteLocationButton.setVisibility(View.GONE);
        }
        WeatherUtils.updateLocationData(asContext());
        startNotificationService();
    }

}
