/*
 * Serves a caller-supplied list of fragments to a ViewPager2, one page per element in list order;
 * a null list yields no pages.
 */
package com.draleren.ambassador.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Adapter for the QR code and OTP tabs.
 */

public class QrOtpAdapter extends FragmentStateAdapter {
    private List<Fragment> fragmentList;

    public QrOtpAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments){
        super(fragmentActivity);
        this.fragmentList = fragments;
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance at that position rather than building a new one, so position
        // must lie within the list.
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        if(fragmentList != null){
            return fragmentList.size();
        }else {
            return  0;
        }
    }
}
