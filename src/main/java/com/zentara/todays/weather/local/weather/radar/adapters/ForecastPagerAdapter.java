/*
 * Supplies HomeFragment pages for a ViewPager, one per saved Address. With two or more addresses
 * it adds an extra page at each end so the pager can wrap around. getAddressIndex maps page
 * positions to address indexes. getItem caches the fragments it builds in the fragments
 * SparseArray, keyed by page position, so refreshFragmentAt and updateFragmentAt can push a new
 * address into an existing page. A null address list is replaced by an empty one, which gives zero
 * pages.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.zentara.todays.weather.local.weather.radar.fragments.HomeFragment;
import com.zentara.todays.weather.local.weather.radar.models.location.Address;

import java.util.ArrayList;

public class ForecastPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> addresses = new ArrayList<>();
    SparseArray<Fragment> fragments = new SparseArray<>();
    private boolean initialized = true;

    public ForecastPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;

        if(this.addresses == null){
            this.addresses = new ArrayList<>();
        }

        resetFragments();
    }

    private void resetFragments() {
        fragments.clear();

        // with more than one address, an extra page at each end lets the pager wrap around
        int count = addresses.size();
        if(count > 1) {
            count += 2;
        }

        // Every page position starts with a null placeholder, and getItem fills it on demand.
        for(int i=0; i<count; i++){
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int currentAddressIndex = getAddressIndex(position);
        // A fragment is built only on the first request for a page and is reused after that. Its
        // boolean argument is true for every page except page 1, the first real address.
        if(fragments.get(position) == null){
            fragments.put(position, HomeFragment.newInstance(addresses.get(currentAddressIndex),
                    (position != 1), currentAddressIndex));
        }
        return fragments.get(position);
    }

    /**
     * With N addresses, page 0 shows the last address, page N+1 shows the first, and page p shows
     * address p-1. For N=3 the five pages map to 2, 0, 1, 2, 0. With one address, the single page
     * 0 maps to index 0.
     */
    public int getAddressIndex(int position){
        int count = addresses.size();
        int currentAddressIndex;
        if (position == 0){
            currentAddressIndex = count - 1;
        } else if(position == count+1){
            currentAddressIndex = 0;
        } else {
            currentAddressIndex = position - 1;
        }

        return currentAddressIndex;
    }

    @Override
    public int getCount() {
        int count = addresses.size();
        if(count > 1) {
            count += 2;
        }

        return count;
    }

    /**
     * Returning null saves no fragment state for the pager to restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    public void refreshFragmentAt(int position) {
        int count = addresses.size();
        boolean current = false;
        int currentAddressIndex;

        if (position == 0){
            currentAddressIndex = count - 1;
        } else if(position == count+1){
            currentAddressIndex = 0;
        } else {
            currentAddressIndex = position - 1;
            current = true;
        }

        // Only pages between the two end copies are refreshed, and only once their fragment
        // exists. The boolean passed is true for address index 0.
        if (fragments.get(position) != null && current) {
            ((HomeFragment)fragments.get(position))
                    .updateAddress(addresses.get(currentAddressIndex), currentAddressIndex == 0);
            ((HomeFragment)fragments.get(position)).refreshAds();
        }
    }

    public void updateFragmentAt(int position) {
        int count = addresses.size();
        int currentAddressIndex;
        if (position == 0){
            currentAddressIndex = count - 1;
        } else if(position == count+1){
            currentAddressIndex = 0;
        } else {
            currentAddressIndex = position - 1;
        }

        // Unlike refreshFragmentAt, this also updates the end copies, and it does not refresh ads.
        if (fragments.get(position) != null) {
            ((HomeFragment) fragments.get(position))
                    .updateAddress(addresses.get(currentAddressIndex), currentAddressIndex == 0);
        }
    }

    public int getAddressCount(){
        if(addresses == null){
            return 0;
        } else {
            return addresses.size();
        }
    }
}
