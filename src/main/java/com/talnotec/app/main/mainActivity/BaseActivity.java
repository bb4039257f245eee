package com.talnotec.app.main.mainActivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talnotec.app.R;
import com.talnotec.app.databinding.ActivityBaseBinding;
import com.talnotec.app.main.navigation.NavigationBridge;
import com.talnotec.app.main.navigation.NavigationDrawerFragment;

/**
 * The screens with the app's toolbar and the navigation drawer. Each screen names its title, its
 * drawer item and the tag of the fragment it shows in the content area.
 */
public abstract class BaseActivity extends AppCompatActivity implements NavigationBridge {
    public static final String HOME_WALL_FRAGMENT_TAG = "HOME_WALL_FRAGMENT_TAG";
    public static final String HELP_FRAGMENT_TAG = "HELP_FRAGMENT_TAG";
    public static final String HELP_NOTIFICATIONS_FRAGMENT_TAG = "HELP_NOTIFICATIONS_FRAGMENT_TAG";

    protected ActivityBaseBinding binding;
    public NavigationDrawerFragment navigationDrawerFragment;

    public abstract String getToolbarTitle();

    public abstract int getNavigationDrawerItemId();

    public abstract String getChildFragmentTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbarLayout.getToolbarTitle().setText(getToolbarTitle());
        // The drawer fragment is declared in the layout, so its view exists once the content is set.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, binding.homeFeedDrawerLayout);
        navigationDrawerFragment.selectItem(getNavigationDrawerItemId());
        binding.toolbarLayout.getMenuButton().setOnClickListener(v -> navigationDrawerFragment.toggleDrawer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationDrawerFragment.setPreviousNotificationsCount();
    }

    protected void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }

    // Notifications
    public static final String NOTIFICATIONS_FRAGMENT_TAG = "NOTIFICATIONS_FRAGMENT_TAG";
}
