package com.talnotec.app.main.mainActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talnotec.app.R;
import com.talnotec.app.data.models.response.homefeed.Post;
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
        binding.toolbarLayout.getFanPostButton().setOnClickListener(v -> onFanPostClicked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationDrawerFragment.setPreviousNotificationsCount();
    }

    protected void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }

    // Walls (issue 3)
    public static final String FANWALL_FRAGMENT_TAG = "FANWALL_FRAGMENT_TAG";
    public static final String PREMIUMWALL_FRAGMENT_TAG = "PREMIUMWALL_FRAGMENT_TAG";
    public static final String COMMENTS_FRAGMENT_TAG = "COMMENTS_FRAGMENT_TAG";
    public static final String MAKE_A_POST_FRAGMENT_TAG = "MAKE_A_POST_FRAGMENT_TAG";

    /** The toolbar's fan-post button; the walls that show it say what it does. */
    public void onFanPostClicked() {
    }

    /** Whether fans without a subscription may post on the fan wall (an app setting). */
    public boolean canAllFanUsersPost() {
        return getResources().getBoolean(R.bool.can_all_fan_users_post);
    }

    /** Shows or hides the music-playing indicator. */
    public void setMusicGifVisibility(boolean isVisible) {
        binding.musicPlayingContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /** The profile sheet of a post's author: their name and role. */
    public void openBottomSheet(Post post) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(R.layout.profile_bottom_sheet);
        ((TextView) sheet.findViewById(R.id.profile_username)).setText(post.owner.getUsername());
        ((TextView) sheet.findViewById(R.id.profile_role)).setText(
                getResources().getStringArray(R.array.role_names)[Integer.parseInt(post.owner.getRoleId())]);
        sheet.show();
    }

    // Notifications
    public static final String NOTIFICATIONS_FRAGMENT_TAG = "NOTIFICATIONS_FRAGMENT_TAG";
}
