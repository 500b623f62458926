/*
 * Hosts three tab fragments behind a bottom bar and switches between them through a
 * FragmentNavigator addressed by index. onCreate inflates the layout, applies the stored
 * night-mode preference, builds the navigator with the three fragments in a fixed order, and only
 * then routes bottom-bar selections to onTabSelected. onTabSelected maps each known tab id to
 * index 0, 1 or 2. setCurrentFragment pushes an extra fragment onto the navigator and does nothing
 * if it is called before onCreate has built it.
 */
package com.zalsalix.onedrv.onedrive.Introducer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;
import java.util.List;

import app.binding.IntroducerBinding;
import app.common.PrefStore;
import app.settings.HomeFragment;
import app.settings.IntroducerFragment;
import app.settings.SettingsFragment;
import navigation.FragmentNavigator;

public class IntroducerActivity extends AppCompatActivity {

    private IntroducerBinding binding;
    private FragmentNavigator fragmentNavigator;

    /**
     * Each fragment is created once per activity instance; the order in which onCreate adds them
     * fixes the indices that onTabSelected uses.
     */
    private final HomeFragment homeFragmentItem = new HomeFragment();
    private final IntroducerFragment middlemanFragmentItem = new IntroducerFragment();
    private final SettingsFragment settingsFragmentItem = new SettingsFragment();

    /**
     * A tab id that matches none of the three ids is ignored, so the shown fragment stays as it
     * is.
     */
    private void onTabSelected(int tabId) {
        if(tabId == R.id.bb_tab_home) {
            fragmentNavigator.switchTo(0);
        } else if(tabId == R.id.bb_tab_middleman) {
            fragmentNavigator.switchTo(1);
        } else if(tabId == R.id.bb_tab_settings) {
            fragmentNavigator.switchTo(2);
        }
    }

    public void setCurrentFragment(Fragment targetFragment) {
        if(fragmentNavigator != null){
            fragmentNavigator.push(targetFragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = IntroducerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //night mode
        boolean nightMode = PrefStore.getBoolean2(this, PrefStore.dphPrefs, "nightMode", false);
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        // List position is the tab index: home is 0, middleman is 1 and settings is 2, which must
        // stay in step with onTabSelected.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(homeFragmentItem);
        fragmentList.add(middlemanFragmentItem);
        fragmentList.add(settingsFragmentItem);

        FragmentNavigator.Builder builder = FragmentNavigator.builder(savedInstanceState, this.getSupportFragmentManager(), binding.fragmentContainer.getId());
        builder.setTabs(fragmentList);

        fragmentNavigator = builder.build();

        // The listener is attached only after fragmentNavigator is assigned, so onTabSelected
        // never runs against a null navigator.
        binding.bottomBar.setOnTabSelectListener(tabId -> onTabSelected(tabId));
    }

    @Override
    protected void onStart(){
        super.onStart();
    }
}
