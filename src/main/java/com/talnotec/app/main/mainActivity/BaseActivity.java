package com.talnotec.app.main.mainActivity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talnotec.app.R;
import com.talnotec.app.TalnoTecApp;
import com.talnotec.app.data.models.response.homefeed.Post;
import com.talnotec.app.data.models.response.live.LiveComment;
import com.talnotec.app.databinding.ActivityBaseBinding;
import com.talnotec.app.main.music.MusicService;
import com.talnotec.app.main.navigation.NavigationBridge;
import com.talnotec.app.main.navigation.NavigationDrawerFragment;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.navigation.Routes;
import com.talnotec.app.main.managers.AppEnvironment;
import com.talnotec.app.main.managers.LiveStreamManager;
import com.talnotec.app.main.managers.PurchaseProductCallback;
import com.talnotec.app.main.managers.WalletManager;
import com.talnotec.app.main.settings.SettingsActivity;
import com.talnotec.app.main.settings.wallet.WalletPresenter;
import com.talnotec.app.sharedpreferences.PersistedPreferences;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

import java.text.DateFormat;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The screens with the app's toolbar and the navigation drawer. Each screen names its title, its
 * drawer item and the tag of the fragment it shows in the content area.
 */
public abstract class BaseActivity extends AppCompatActivity implements NavigationBridge, WalletPresenter {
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
        if (LiveStreamManager.getAppEnvironment() == null) getAppEnvironment(environment -> Unit.INSTANCE);
        initializeBillingLibrary();
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationDrawerFragment.setPreviousNotificationsCount();
        startLiveStreamRefresh();
    }

    @Override
    protected void onPause() {
        stopLiveStreamRefresh();
        super.onPause();
    }

    protected void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }

    // Walls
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

    // --- Settings, subscription and wallet ---
    public static final String SETTINGS_FRAGMENT_TAG = "SETTINGS_FRAGMENT_TAG";
    public static final String SUBSCRIPTION_FRAGMENT_TAG = "SUBSCRIPTION_FRAGMENT_TAG";

    /** Whether reloading the user's details rebuilds this screen; settings keeps its unsaved edits instead. */
    public boolean shouldUpdateUI = true;
    /** The app environment of this screen: the one loaded when it was made, or once getAppEnvironment answers. */
    public AppEnvironment mEnvironmentProvider = LiveStreamManager.getAppEnvironment();
    /** Set once the store has charged the user, so the user's details are reloaded. */
    protected boolean shouldAuthorizeUser;
    protected final PurchaseProductCallback purchaseProductCallback = () -> {
        shouldAuthorizeUser = true;
        authorizeUser();
    };

    /** Loads the app environment from the server, keeps it for every screen and hands it to the callback. */
    public void getAppEnvironment(Function1<AppEnvironment, Unit> callback) {
        TalnoTecApp.apiServiceInstance.getAppEnvironment()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(environment -> {
                    LiveStreamManager.setAppEnvironment(environment);
                    mEnvironmentProvider = environment;
                    callback.invoke(environment);
                }, error -> { });
    }

    /** Reloads the user's details (role, subscription) from the server. */
    public void authorizeUser() {
        TalnoTecApp.apiServiceInstance.authorise()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    PersistedPreferences.getInstance().persistUserDetails(this, response);
                    if (shouldUpdateUI) recreate();
                }, error -> { });
    }

    /** Coin packs are sold to fans when in-app purchases are enabled. */
    public void initializeBillingLibrary() {
        if (mEnvironmentProvider != null && mEnvironmentProvider.hasInAppEnabled(this) && !UserDetails.getInstance().isArtistOrManager()) {
            WalletManager.INSTANCE.setPresenter(this);
            WalletManager.INSTANCE.initBillingHelper(this, purchaseProductCallback, true);
        }
    }

    @Override
    public void onPurchaseFailed() {
        Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
    }

    /** Back closes an open drawer first. */
    @Override
    public void onBackPressed() {
        if (navigationDrawerFragment.isNavigationDrawerOpen()) {
            navigationDrawerFragment.closeDrawer();
        } else {
            onBackPressedInternal();
        }
    }

    public void onBackPressedInternal() {
        super.onBackPressed();
    }

    /** Opens the settings, on the wallet or the subscription tab when asked. */
    public void settingsItemSelected(boolean showWallet, boolean showSubscription) {
        startActivity(new Intent(this, SettingsActivity.class)
                .putExtra(SettingsActivity.ARG_SHOW_WALLET, showWallet)
                .putExtra(SettingsActivity.ARG_SHOW_SUBSCRIPTION, showSubscription));
    }

    // media: the media screens' fragment tags, the asset id of a link, and the music service that
    // each screen binds while it is started, with the music-playing indicator
    public static final String VIDEOS_FRAGMENT_TAG = "VIDEOS_FRAGMENT_TAG";
    public static final String GIGS_FRAGMENT_TAG = "GIGS_FRAGMENT_TAG";
    public static final String PHOTOS_FRAGMENT_TAG = "PHOTOS_FRAGMENT_TAG";
    public static final String ALBUMS_GRID_FRAGMENT_TAG = "ALBUMS_GRID_FRAGMENT_TAG";
    public static final String MUSIC_ALBUM_FRAGMENT_TAG = "MUSIC_ALBUM_FRAGMENT_TAG";

    private MusicService musicService;
    private final ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof MusicService.MusicBinder)) {
                return;
            }
            musicService = ((MusicService.MusicBinder) service).getService();
            musicService.getPlayingTrack().observe(BaseActivity.this,
                    track -> setMusicGifVisibility(track != null && shouldDisplayMusicGif()));
            BaseActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            disconnectMusicService();
        }
    };

    /** The music service from onServiceConnected() to onServiceDisconnected(), else null. */
    public MusicService getMusicService() {
        return musicService;
    }

    /** Once the screen's fragment holds the link's asset id, a recreated screen opens it no more. */
    public void clearAssetId() {
        getIntent().removeExtra("assetId");
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, MusicService.class), musicConnection, BIND_AUTO_CREATE);
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void onStop() {
        disconnectMusicService();
        unbindService(musicConnection);
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        super.onStop();
    }

    private void disconnectMusicService() {
        if (musicService != null) {
            onServiceDisconnected();
            musicService.getPlayingTrack().removeObservers(this);
            musicService = null;
        }
    }

    public void onServiceConnected() {
    }

    public void onServiceDisconnected() {
    }

    public boolean shouldDisplayMusicGif() {
        return true;
    }

    // Notifications
    public static final String NOTIFICATIONS_FRAGMENT_TAG = "NOTIFICATIONS_FRAGMENT_TAG";

    // region live stream: the stream's status from the server, its banners, the live screen's hooks
    private boolean liveStreamEnded;
    private final Handler liveStreamHandler = new Handler(Looper.getMainLooper());
    private Subscription liveStreamSubscription;
    private BottomSheetDialog currentBottomSheet;
    private final Runnable liveStreamRefresh = new Runnable() {
        @Override
        public void run() {
            liveStreamSubscription = LiveStreamManager.INSTANCE.refresh(() -> {
                handleStreamStatus();
                return Unit.INSTANCE;
            });
            liveStreamHandler.postDelayed(this, LIVE_STREAM_REFRESH_MS);
        }
    };
    private static final long LIVE_STREAM_REFRESH_MS = 10_000;

    /** Asks for the stream's status now and every 10 s while the screen is in front. */
    private void startLiveStreamRefresh() {
        liveStreamHandler.removeCallbacks(liveStreamRefresh);
        liveStreamRefresh.run();
    }

    private void stopLiveStreamRefresh() {
        liveStreamHandler.removeCallbacks(liveStreamRefresh);
        if (liveStreamSubscription != null) liveStreamSubscription.unsubscribe();
    }

    /** Shows what the status asks for: the live banner, the countdown, or neither. */
    public void handleStreamStatus() {
        if (LiveStreamManager.INSTANCE.getBroadcastingNow()) {
            onBroadcastingNow();
        } else if (LiveStreamManager.INSTANCE.isCounting()) {
            onCountDown();
        } else {
            setLiveStreamEnded(LiveStreamManager.INSTANCE.isEnded());
            hideLiveStreamBanner();
        }
    }

    public void onCountDown() {
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(LiveStreamManager.INSTANCE.getStartsAt() * 1000));
        showLiveStreamBanner(getString(R.string.live_stream_will_begin, time));
    }

    /** Elsewhere than the live screen, a tap on the banner opens it. */
    public void onBroadcastingNow() {
        showLiveStreamBanner(getString(R.string.live_stream_now));
        binding.countDownTimer.liveStreamWillBeginTextView.setOnClickListener(v -> playLiveBroadcast());
    }

    public void playLiveBroadcast() {
        NavigationRouter.routeTo(Routes.livebroadcast.getRawValue(), true, this);
    }

    private void showLiveStreamBanner(String text) {
        binding.countDownTimer.liveStreamWillBeginTextView.setText(text);
        binding.countDownTimer.liveStreamWillBeginTextView.setVisibility(View.VISIBLE);
    }

    public void hideLiveStreamBanner() {
        binding.countDownTimer.liveStreamWillBeginTextView.setVisibility(View.GONE);
    }

    public boolean getLiveStreamEnded() {
        return liveStreamEnded;
    }

    public void setLiveStreamEnded(boolean liveStreamEnded) {
        this.liveStreamEnded = liveStreamEnded;
    }

    /** A commenter's profile sheet: name and role; opened all the way when it may not collapse (landscape). */
    public void openBottomSheet(LiveComment comment, boolean collapsible) {
        closeCurrentBottomSheet();
        currentBottomSheet = new BottomSheetDialog(this);
        currentBottomSheet.setContentView(R.layout.profile_bottom_sheet);
        ((TextView) currentBottomSheet.findViewById(R.id.profile_username)).setText(comment.getOwner().getUsername());
        ((TextView) currentBottomSheet.findViewById(R.id.profile_role)).setText(
                getResources().getStringArray(R.array.role_names)[Integer.parseInt(comment.getOwner().getRoleId())]);
        if (!collapsible) currentBottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        currentBottomSheet.show();
    }

    public void closeCurrentBottomSheet() {
        if (currentBottomSheet != null) currentBottomSheet.dismiss();
        currentBottomSheet = null;
    }

    public void showAlertDialog(String title, String message, boolean cancelable, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", listener)
                .setCancelable(cancelable).show();
    }

    public SnackbarHelper snackbarHelper;

    /** The close button of the live screen's stream acts as Back. */
    public void onIconClick() {
        onBackPressed();
    }

    /** Shows the no-connection banner while the device is offline; called on the main thread. */
    public void onNetworkStateChanged(boolean isConnected) {
        binding.noInternetConnection.noInternetConnectionText.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            runOnUiThread(() -> onNetworkStateChanged(true));
        }

        @Override
        public void onLost(@NonNull Network network) {
            runOnUiThread(() -> onNetworkStateChanged(Utils.isConnectedToInternet()));
        }
    };
    // endregion
}
