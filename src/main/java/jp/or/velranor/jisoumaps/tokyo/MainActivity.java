/*
 * Runs the main map screen: it hosts the map fragment registered under the tag "MAPFRAGMENT", a
 * navigation drawer built from AppController's map groups, a search bar, two linked bottom sheets
 * for a legend image and attribution text, and a floating button that cycles location modes.
 * Purchase, map-loading and connectivity events reach the screen through one listener,
 * resumeCallback, which queues work while the activity is paused and runs it on resume. Choosing a
 * drawer row either runs a special action, keyed by negative ids, or calls selectRoute, which
 * hands the chosen MapInfo to the fragment and updates the title, info text and check marks.
 * onCreate must build the views and the Picasso instance before the other methods touch them. The
 * selected section and row, the legend URL and the info text survive recreation through the saved
 * instance state.
 */
package jp.or.velranor.jisoumaps.tokyo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cielyang.android.clearableedittext.ClearableTextInputEditText;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnViewDragListener;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.map.ConnectivityCallback;
import app.map.ConnectivityReceiver;
import app.map.MapGroup;
import app.map.MapInfo;
import app.map.PurchaseDialogFragment;
import app.map.PurchaseListener;

import okhttp3.OkHttpClient;

/**
 * Implements the drawer's item listener and GestureDetectFrameLayout's drag listener, so a drag on
 * the map frame can end location following.
 */
public class MainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GestureDetectFrameLayout.OnDragListener
{
    /**
     * The floating button cycles None to Follow to FollowWithHeading and back to Follow; only
     * onDrag and onCreate set None.
     */
    enum LocationMode {None, Follow, FollowWithHeading};
    /**
     * Read by the floating button's click handler to pick the next mode; assign it through
     * setLocationMode so the fragment's updates and sensors match the field.
     */
    public LocationMode locationMode = LocationMode.None;

    /**
     * Stores the mode before the fragment lookup, so the field changes even when no fragment
     * exists yet. On a first launch, onCreate calls this before its fragment transaction has run,
     * so the method returns early and the button keeps the icon set in the layout.
     */
    protected void setLocationMode(LocationMode locationMode)
    {
        this.locationMode = locationMode;

        final MapFragment mapFragment = (MapFragment)getSupportFragmentManager().findFragmentByTag("MAPFRAGMENT");
        if (mapFragment == null) {
            return;
        }

        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);

        // Grey location icon for None and accent-tinted for Follow; FollowWithHeading swaps in the
        // explore icon before tinting it.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_my_location_black_24dp);
        switch (locationMode) {
            case None:
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.darkGray));
                // None stops both location updates and sensor listening.
                mapFragment.stopLocationUpdates();
                mapFragment.unregisterSensors();
                break;
            case Follow:
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.colorAccent));
                // Sensors are unregistered before updates start, so stepping down from
                // FollowWithHeading drops heading tracking but keeps the position updates running.
                mapFragment.unregisterSensors();
                mapFragment.startLocationUpdates();
                break;
            case FollowWithHeading:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_baseline_explore_24);
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.colorAccent));
                // FollowWithHeading is the only mode that runs location updates and sensors
                // together.
                mapFragment.startLocationUpdates();
                mapFragment.registerSensors();
                break;
        }

        drawable = DrawableCompat.wrap(drawable);
        floatingActionButton.setImageDrawable(drawable);
    }

    /**
     * A null message shows the app name instead. An empty message keeps all four button margins
     * equal to the top margin, while any other text doubles the bottom margin to lift the button
     * above the text. With a top margin of 16 px, for example, the bottom margin becomes 32 px.
     * The top margin is always the base, so repeated calls never add up.
     */
    public void showPermissionMessage(String message) {

        if (message == null) {
            message = getString(R.string.app_name);
        }

        MagicTextView permissionMessage = findViewById(R.id.permissionText);
        permissionMessage.setText(message);

        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)floatingActionButton.getLayoutParams();
        int margin = mlp.topMargin;
        if (message.equals("")) {
            mlp.setMargins(margin, margin, margin, margin);
        }
        else {
            mlp.setMargins(margin, margin, margin, margin * 2);
        }
        floatingActionButton.setLayoutParams(mlp);
    }

    /**
     * Holds at most one snackbar: showSnackbar dismisses the previous one before it creates the
     * next, and dismissSnackbar closes whichever is current.
     */
    private Snackbar snackbar;

    private FragmentManager fragmentManager = getSupportFragmentManager();

    /**
     * Built in onCreate, either with the custom OkHttp client or with Picasso's default, and used
     * by setLegendUrl, which therefore must not run before onCreate.
     */
    private Picasso picasso;
    /**
     * legendUrl and infoText decide whether the legend and info menu items are visible in
     * onPrepareOptionsMenu, and both are saved across recreation.
     */
    public  String legendUrl;
    public  String infoText;
    /**
     * Positions in AppController's map list of the route chosen last. They are saved and restored
     * with the instance state and reapplied after each rebuild of the drawer menu.
     */
    private int selectedSection;
    private int selectedRow;

    // Callbacks arriving while paused are queued until onResume
    private boolean paused = false;
    /**
     * A FIFO list. onResume drains it synchronously in the order the runnables were added.
     */
    private ArrayList<Runnable> pendingActions = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so posted runnables can touch views.
     */
    private final Handler handler = new Handler();

    private int actionBarSize;

    /**
     * The same listener object is registered with AppController from onStart to onStop, and with
     * the connectivity callback or receiver from onResume to onPause. Each of its callbacks goes
     * through postWhenVisible, so the UI work never runs directly on the thread that delivered the
     * event.
     */
    private PurchaseListener resumeCallback = new PurchaseListener() {

        // Posts a runnable either to the pending actions queue or the
        // handler for immediate execution.
        private void postWhenVisible(final Runnable runnable) {
            // While paused, work is queued instead of posted, because showing a DialogFragment
            // after the activity state is saved throws an IllegalStateException.
            if (paused) {
                pendingActions.add(runnable);
            } else {
                // Even when resumed, the work is posted rather than run inline, so it runs on the
                // main looper after the current callback returns.
                handler.post(runnable);
            }
        }

        @Override
        public void onPurchasesUpdated() {
            postWhenVisible(new Runnable() {
                @Override
                public void run() {
                    // A purchase update re-runs the branch logic in updateDrawerMenu, which may
                    // fetch map data, show the purchase menu or fetch the config.
                    updateDrawerMenu();
                }
            });
        }

        @Override
        public void onNetworkAvailable() {
            postWhenVisible(new Runnable() {
                @Override
                public void run() {
                    // Network recovery hides any snackbar, including the indefinite
                    // map-unavailable one.
                    dismissSnackbar();
                }
            });
        }

        @Override
        public void onPurchased() {
            postWhenVisible(new Runnable() {
                @Override
                public void run() {
                    // The menu is refreshed first, and the dialog then lets the user open
                    // BillingActivity.
                    updateDrawerMenu();

                    DialogFragment fragment = new SubscriptionUpdatedDialogFragment();
                    fragment.show(MainActivity.this.getSupportFragmentManager(), SubscriptionUpdatedDialogFragment.class.getSimpleName());
                }
            });
        }

        @Override
        public void onMapsLoaded() {
            postWhenVisible(new Runnable() {
                @Override
                public void run() {
                    // The drawer is rebuilt from the newly loaded groups, and the fragment then
                    // reapplies its map type.
                    rebuildNavigationMenu();

                    MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MAPFRAGMENT");
                    mapFragment.applyMapType();
                }
            });
        }

        @Override
        public void onBillingError() {
            postWhenVisible(new Runnable() {
                @Override
                public void run() {
                    // The dialog reads its text from AppController.getErrorMessage when it is
                    // created, not when the error arrives.
                    DialogFragment fragment = new MessageDialogFragment();
                    fragment.show(MainActivity.this.getSupportFragmentManager(), MessageDialogFragment.class.getSimpleName());
                    updateDrawerMenu();
                }
            });
        }

        @Override
        public void onNetworkLost() {
            postWhenVisible(new Runnable() {
                @Override
                public void run() {
                    // A lost network shows the indefinite map-unavailable snackbar until the
                    // network returns or the user taps OK.
                    showMapUnavailableError();
                }
            });
        }
    };

    @Override
    protected void onStart() {
        // Pairs with the removal in onStop. Events that arrive between onPause and onStop are
        // still received, and they are queued because paused is already true.
        super.onStart();

        // リスナーを登録
        AppController.getInstance().addListener(resumeCallback);
    }

    private void showPurchaseDialog() {
        DialogFragment fragment = new PurchaseDialogFragment();
        fragment.show(getSupportFragmentManager(), PurchaseDialogFragment.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // リスナーを削除
        AppController.getInstance().removeListener(resumeCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused is cleared before the drain, so any runnable that posts further work goes to the
        // handler instead of back into the list being emptied.
        paused = false;
        while (pendingActions.size() > 0) {
            final Runnable r = pendingActions.remove(0);
            r.run();
        }

        // API 24 and later use the ConnectivityCallback and older versions the
        // ConnectivityReceiver. onPause must remove the listener through the same branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            final ConnectivityCallback networkCallback = AppController.getInstance().networkCallback;
            networkCallback.addListener(resumeCallback);
        } else {
            final ConnectivityReceiver networkReceiver = AppController.getInstance().networkReceiver;
            networkReceiver.addListener(resumeCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Connectivity events stop at onPause, while AppController events keep arriving until
        // onStop and are queued.
        paused = true;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            final ConnectivityCallback networkCallback = AppController.getInstance().networkCallback;
            networkCallback.removeListener(resumeCallback);
        } else {
            final ConnectivityReceiver networkReceiver = AppController.getInstance().networkReceiver;
            networkReceiver.removeListener(resumeCallback);
        }
    }

    /**
     * Slides the search container up by the bar's height plus its vertical margins and fades the
     * bar out. For example, a 48 px bar with 8 px margins moves the container to -64. The hidden
     * position is chosen only when the container sits at 0 and doShow is false; every other
     * combination animates back to 0 at full opacity.
     */
    private void animateSearchBar(boolean doShow)
    {
        final View containerLayout = findViewById(R.id.searchTextAndAppNameTextContainerLayout);

        final View searchTextInputLayout = findViewById(R.id.searchTextInputLayout);
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)searchTextInputLayout.getLayoutParams();
        int searchBarHeight = searchTextInputLayout.getHeight() + lp.topMargin + lp.bottomMargin;

        float baseTranslationY = containerLayout.getTranslationY();

        float containerY;
        float alpha;
        if (baseTranslationY == 0 && !doShow) {
            containerY = -searchBarHeight;
            alpha = 0.0f;
        }
        else {
            containerY = 0;
            alpha = 1.0f;
        }

        // The end action updates the map padding once the 250 ms slide finishes, when
        // getSearchBarHeight can read the final translation.
        containerLayout.animate().translationY(containerY).setDuration(250).
                withEndAction(new Runnable() {
                    public void run() {
                        refreshMapIfVisible();
                    }
                }
                ).start();
        searchTextInputLayout.animate().alpha(alpha).setDuration(250).start();
    }

    /**
     * Picks a branch from AppController's subscription status. Status P fetches the map list, and
     * the menu is rebuilt later by onMapsLoaded. Status NP shows the purchase menu only when Play
     * Services is available. Any other status updates the network snackbar and fetches the config.
     */
    private void updateDrawerMenu() {
        AppController.PurchaseStatus status = AppController.getInstance().getSubscriptionStatus();

        if (status == AppController.PurchaseStatus.P) {
            // マップリストのフェッチで更新を行う
            AppController.getInstance().fetchMapData();
        }
        else if (status == AppController.PurchaseStatus.NP) {
            // 未課金
            boolean servicesEnabled = checkPlayServices(this);

            if (servicesEnabled) {
                buildPurchaseMenu();
            }
        }
        else {
            checkNetworkAndShowStatus();
            AppController.getInstance().fetchConfig();
        }
    }

    /**
     * Shows the indefinite error snackbar when offline and otherwise dismisses the current
     * snackbar.
     */
    private void checkNetworkAndShowStatus() {
        if (!isNetworkAvailable()) {
            showMapUnavailableError();
        }
        else {
            dismissSnackbar();
        }
    }

    /**
     * Runs when the search text becomes empty and removes the fragment's search marker.
     */
    private void clearMapSearchResult() {
        MapFragment mapFragment = (MapFragment)getSupportFragmentManager().findFragmentByTag("MAPFRAGMENT");

        mapFragment.removeMarker();
    }

    /**
     * Each top-level entry is added with addSubMenu by the menu builders, so getSubMenu returns
     * each section's rows, and every row is unchecked.
     */
    private void clearMenuChecks() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        for( int i = 0; i < menu.size(); i++ ) {
            MenuItem item = menu.getItem(i);
            SubMenu subMenu = item.getSubMenu();
            for (int j = 0; j < subMenu.size(); j++) {
                MenuItem subItem = subMenu.getItem(j);
                subItem.setChecked(false);
            }
        }
    }

    private void openDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Focus leaves the search field first. The window token comes from the focused view, or from
     * the search field when nothing has focus; any attached view gives the same window.
     */
    private void hideKeyboard() {
        TextInputEditText searchTextInputEditText = findViewById(R.id.searchTextInputEditText);
        searchTextInputEditText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null) {
            v = searchTextInputEditText;
        }
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * On API 23 and later, this returns true only when an active network exists and reports Wi-Fi,
     * cellular, Ethernet or Bluetooth transport. Older versions fall back to
     * NetworkInfo.isConnected.
     */
    private boolean isNetworkAvailable() {
        @SuppressWarnings("CheckStyle")
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }

            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            return nc != null && (
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        }
        else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }

            return networkInfo.isConnected();
        }
    }

    /**
     * Returns false for any result other than SUCCESS, and shows Google's error dialog, with
     * request code 2404, only when the error is one the user can resolve.
     */
    private boolean checkPlayServices(AppCompatActivity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 2404;
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    private void showMapUnavailableError() {
        // LENGTH_INDEFINITE keeps the snackbar up until OK, a network-available event or another
        // showSnackbar call dismisses it.
        showSnackbar(getString(R.string.cannot_display_maps), Snackbar.LENGTH_INDEFINITE);
    }

    public void showOutOfRegionError() {
        // Snackbar also accepts a duration in milliseconds, so this one stays for 5 seconds.
        showSnackbar(getString(R.string.out_of_region), 5000);
    }

    public void showSnackbar(String message, int length) {

        // Only one snackbar is shown at a time; the new one replaces the old.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Anchored to the drawer layout, so it appears over the map and the sheets.
        snackbar = Snackbar.make(drawerLayout, message, length);
        snackbar.setAction(getText(R.string.ok), new View.OnClickListener() {
                    public void onClick(View view) {
                        // The listener reads the field when it is tapped, which still refers to
                        // this snackbar unless a newer one replaced it.
                        snackbar.dismiss();
                    }
                });

        snackbar.show();
    }

    // -------------------------------------------------------------------------------
    // ------------------------ ActionBar Search Input Section -----------------------
    // -------------------------------------------------------------------------------

    private void handleSearchQuery(String query) {

        // An empty query does nothing, and the keyboard stays open.
        if (query.length() > 0) {
            MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MAPFRAGMENT");
            // Matches two unsigned decimal numbers separated by a comma and optional spaces.
            // Groups 1 and 3 hold the numbers, and groups 2 and 4 hold only their fractional
            // parts. For example, "35.5, 139.25" gives lat 35.5 and lng 139.25. A minus sign or
            // any other text fails the match and is sent to the address lookup. The ^ and $
            // anchors make find cover the whole query.
            String patternStr = "^([0-9]+(\\.[0-9]+)?),\\s*([0-9]+(\\.[0-9]+)?)$";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(query);
            if (matcher.find()) {
                String latString = matcher.group(1);
                String lngString = matcher.group(3);
                double lat = Double.parseDouble(latString);
                double lng = Double.parseDouble(lngString);
                mapFragment.setMarkerAt(new LatLng(lat, lng), true); // 標準的な緯度経度
            } else {
                // Any text that is not a coordinate pair goes to the fragment as an address.
                mapFragment.onAddressChanged(query);
            }

            // The keyboard is hidden after either path.
            hideKeyboard();
        }
    }

    /**
     * Initialising the factory with a null KeyStore makes it use the platform's default
     * certificate store, and the first manager is cast to X509TrustManager. Either checked
     * exception returns null.
     */
    private X509TrustManager createTrustManager() {
        try {
            TrustManagerFactory factory  = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore)null);
            // tmfにプロバイダーからデフォルトのトラストマネージャをコピー
            return (X509TrustManager)factory.getTrustManagers()[0];
        }
        catch (NoSuchAlgorithmException  e) {
            return null;
        }
        catch (KeyStoreException e) {
            return null;
        }
    }

    /**
     * Slides of the first sheet collapse the second whenever it is expanded. onCreate links the
     * sheets in both directions, so both cannot stay expanded together.
     */
    private void linkBottomSheets(View bottomSheet1, View bottomSheet2) {
        final BottomSheetBehavior bottomSheet1Behaivor = BottomSheetBehavior.from(bottomSheet1);
        final BottomSheetBehavior bottomSheet2Behaivor = BottomSheetBehavior.from(bottomSheet2);
        bottomSheet1Behaivor.addBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                        if (bottomSheet2Behaivor.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheet2Behaivor.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        switch (newState) {
                            case BottomSheetBehavior.STATE_EXPANDED:
                                onSheetVisibilityChanged(false);
                                break;
                            case BottomSheetBehavior.STATE_COLLAPSED:
                                onSheetVisibilityChanged(true);
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }

    private void onSheetVisibilityChanged(boolean visible) {
    }

    private float sheetOffset = 0f;

    /**
     * The new text is stored and shown even when null. Only null collapses the info sheet.
     * invalidateOptionsMenu re-runs onPrepareOptionsMenu, which hides the info item for null or
     * empty text.
     */
    private void setInfoText(String text) {
        this.infoText = text;
        if (text == null) {
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_info));
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        TextView textView = findViewById(R.id.textViewInfo);
        textView.setText(text);
        invalidateOptionsMenu();
    }

    /**
     * Updates the map padding only when the fragment exists and reports mapReady, so it can run
     * during startup or animation callbacks.
     */
    private void refreshMapIfVisible() {
        MapFragment mapFragment = (MapFragment)getSupportFragmentManager().findFragmentByTag("MAPFRAGMENT");
        if (mapFragment != null) {
            if (mapFragment.mapReady) {
                mapFragment.updateMapPadding();
            }
        }
    }

    private void setItemVisible(MenuItem item, boolean visible) {
        item.setVisible(visible);
    }

    /**
     * Each MapGroup becomes a section whose group id is its position, and each MapInfo a row whose
     * item id is its position. onNavigationItemSelected reads these ids back for selectRoute. For
     * example, the third map of the second group gets group 1 and id 2, which selects
     * maps.get(1).maps.get(2). When maps is null, an error section with reload rows replaces the
     * list.
     */
    private void rebuildNavigationMenu()
    {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        menu.clear();

        ArrayList<MapGroup> maps = AppController.getInstance().maps;
        if (maps != null) {
            int sectionIndex = 0;
            for (MapGroup mapGroup : maps) {
                SubMenu sub = menu.addSubMenu(sectionIndex, 0, 0, mapGroup.name);
                int rowIndex = 0;
                for (MapInfo info : mapGroup.maps) {
                    sub.add(sectionIndex, rowIndex, 0, info.getDisplayName());
                    rowIndex += 1;
                }
                // Makes each section's rows an exclusive checkable group.
                sub.setGroupCheckable(sectionIndex, true, true);
                sectionIndex += 1;
            }

            // The section header takes the next position, while its row uses -3 for both ids so
            // the selection handler can tell it from a route.
            SubMenu sub = menu.addSubMenu(sectionIndex, 0, 0, getString(R.string.subscription_info));
            sub.add(FLAG_SUBSCRIPTION, FLAG_SUBSCRIPTION, 0, getString(R.string.show));
        }
        else {
            // Both rows carry -1 as group and item id, so tapping either one retries through
            // updateDrawerMenu.
            SubMenu sub = menu.addSubMenu(0, 0, 0, R.string.cannot_connect);
            sub.add(FLAG_NOT_CONNECTED, FLAG_NOT_CONNECTED, 0, R.string.could_not_load_maps).setIcon(R.drawable.ic_error_black_24dp);
            sub.add(FLAG_NOT_CONNECTED, FLAG_NOT_CONNECTED, 0, R.string.reload).setIcon(R.drawable.ic_refresh_black_24dp);
            sub.setGroupCheckable(FLAG_NOT_CONNECTED, true, true);
        }

        navigationView.setNavigationItemSelectedListener(this);
        // menu.clear drops the check marks, so the saved selection is reapplied after the rebuild.
        updateMenuSelection(selectedSection, selectedRow);
    }

    /**
     * Works by position, checking only the row at (sectionIndex, rowIndex) and unchecking every
     * other row. Indexes past the menu's range leave all rows unchecked.
     */
    private void updateMenuSelection(int sectionIndex, int rowIndex) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SubMenu subMenu = item.getSubMenu();
            for (int j = 0; j < subMenu.size(); j++) {
                boolean value = (i == sectionIndex && j == rowIndex);
                MenuItem sub = subMenu.getItem(j);
                sub.setChecked(value);
            }
        }
    }

    /**
     * Replaces the whole drawer with the purchase row (-2), the Play subscriptions row (-4) and
     * the purchase history row (-5), then opens the drawer so the user sees the options.
     */
    private void buildPurchaseMenu() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        menu.clear();

        SubMenu sub = menu.addSubMenu(0, 0, 0, R.string.not_purchased);
        sub.add(FLAG_NOT_PURCHASED, FLAG_NOT_PURCHASED, 0, R.string.purchase_subscription).setIcon(R.drawable.ic_autorenew_black_24dp);
        sub.setGroupCheckable(FLAG_NOT_CONNECTED, true, true);

        sub = menu.addSubMenu(1, 0, 0, R.string.subscription_problem);
        sub.add(FLAG_OPEN_GOOGLE_PLAY, FLAG_OPEN_GOOGLE_PLAY, 0, R.string.check_google_play).setIcon(R.drawable.ic_baseline_payment_24);
        sub.add(FLAG_PURCHASE_HISTORY, FLAG_PURCHASE_HISTORY, 0, R.string.show_purchase_history).setIcon(R.drawable.ic_baseline_payment_24);

        sub.setGroupCheckable(FLAG_NOT_CONNECTED, true, true);

        openDrawer();
    }

    /**
     * Negative ids cannot clash with section and row positions, which start at 0. Each special row
     * uses the same value as its group and item id, and the handler checks both.
     */
    private static final int FLAG_NOT_CONNECTED = -1;
    private static final int FLAG_NOT_PURCHASED_GROUP = -2;
    private static final int FLAG_NOT_PURCHASED = -2;
    private static final int FLAG_SUBSCRIPTION_FURTHER_ACTION = -4;
    private static final int FLAG_OPEN_GOOGLE_PLAY = -4;
    private static final int FLAG_PURCHASE_HISTORY = -5;
    private static final int FLAG_SUBSCRIPTION = -3;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Route rows carry their position in the item id and their section in the group id, as set
        // by rebuildNavigationMenu.
        int rowIndex = item.getItemId();
        int sectionIndex = item.getGroupId();

        if (rowIndex == FLAG_NOT_CONNECTED && sectionIndex == FLAG_NOT_CONNECTED) {
            clearMenuChecks();
            // Reload: clears checks and re-runs the status logic.
            updateDrawerMenu();
        }
        else if (rowIndex == FLAG_NOT_PURCHASED && sectionIndex == FLAG_NOT_PURCHASED_GROUP) {
            clearMenuChecks();
            showPurchaseDialog();
        }
        else if (rowIndex == FLAG_SUBSCRIPTION && sectionIndex == FLAG_SUBSCRIPTION) {
            clearMenuChecks();
            Intent intent = new Intent(this, BillingActivity.class);
            startActivity(intent);
        }
        else if (rowIndex == FLAG_OPEN_GOOGLE_PLAY && sectionIndex == FLAG_SUBSCRIPTION_FURTHER_ACTION) {
            clearMenuChecks();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the Play subscriptions page through any app that handles https links; when no
            // app does, a toast appears instead.
            i.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            try {
                startActivity(i);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.play_store_is_not_found), Toast.LENGTH_LONG).show();
            }
        }
        else if (rowIndex == FLAG_PURCHASE_HISTORY && sectionIndex == FLAG_PURCHASE_HISTORY) {
            clearMenuChecks();
            Intent intent = new Intent(this, PurchaseHistoryActivity.class);
            startActivity(intent);
        }
        else {
            // Any pair that matches no special flag is a route position.
            selectRoute(sectionIndex, rowIndex);
        }

        // Returning true marks the tapped item as the selected one.
        return true;
    }

    /**
     * Shows the bar, then sets the text with the caret at the end. An empty query fires the text
     * watcher and clears the map marker.
     */
    public void setSearchText(String query)
    {
        // show search bar
        animateSearchBar(true);

        ClearableTextInputEditText editText = findViewById(R.id.searchTextInputEditText);
        editText.setText(query);
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
    }

    /**
     * Adds the search bar's height and margins only when the container sits at translation 0.
     * During the slide animation, or once hidden, only the app name's height counts. For example,
     * a 40 px name and a 48 px bar with 8 px margins give 104, or 40 when hidden.
     */
    public int getSearchBarHeight()
    {
        final View containerLayout = findViewById(R.id.searchTextAndAppNameTextContainerLayout);

        final View searchTextInputLayout = findViewById(R.id.searchTextInputLayout);
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)searchTextInputLayout.getLayoutParams();
        int searchBarHeight = searchTextInputLayout.getHeight() + lp.topMargin + lp.bottomMargin;

        float baseTranslationY = containerLayout.getTranslationY();

        View appNameText = findViewById(R.id.appNameText);

        int height = 0;
        height += appNameText.getHeight();

        if (baseTranslationY == 0) {
            height += searchBarHeight;
        }

        return height;
    }

    public void updateViews() {
    }

    /**
     * The action bar's visibility decides the direction, and the search bar follows it. Padding is
     * refreshed now and again when the slide ends. The keyboard is hidden even when there is no
     * action bar.
     */
    public void toggleSearchPanel()
    {
        final ActionBar actionBar = getSupportActionBar();

        final MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MAPFRAGMENT");

        if (actionBar != null) {
            // show/hide search bar
            boolean doShow = true;
            if (actionBar.isShowing()) {
                actionBar.hide();
                doShow = false;
            }
            else {
                actionBar.show();
                doShow = true;
            }
            mapFragment.onVisibilityChanged(doShow);
            animateSearchBar(doShow);

            refreshMapIfVisible(); // update padding
        }
        hideKeyboard();
    }

    /**
     * Any drag on the gesture frame ends following, but only when the fragment reports location
     * enabled.
     */
    @Override
    public void onDrag() {
        final MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MAPFRAGMENT");
        if (mapFragment != null) {
            if (mapFragment.isLocationEnabled()) {
                setLocationMode(LocationMode.None);
            }
        }
    }

    /**
     * A static nested class, so the framework can recreate it. It reads the current error message
     * from AppController when the dialog is built and returns null when detached from an activity.
     * The Cancel button relies on AlertDialog's automatic dismissal.
     */
    public static class MessageDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            String message = AppController.getInstance().getErrorMessage();

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

            return builder.create();
        }
    }

    /**
     * The back key and touches outside do not close it. The button opens BillingActivity and
     * dismisses the dialog.
     */
    public static class SubscriptionUpdatedDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.subscription_updated))
                .setPositiveButton(R.string.subscription_info, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), BillingActivity.class);
                        startActivity(intent);
                        dismiss();
                    }
                });

            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }

    /**
     * Updates the network snackbar first. When no maps are loaded, it returns before touching the
     * selection, title or drawer.
     */
    public void selectRoute(int sectionIndex, int rowIndex)
    {
        checkNetworkAndShowStatus();

        MapFragment mapFragment = (MapFragment)getSupportFragmentManager().findFragmentByTag("MAPFRAGMENT");

        ArrayList<MapGroup> maps = AppController.getInstance().maps;
        if (maps == null) {
            return;
        }

        MapInfo info = maps.get(sectionIndex).maps.get(rowIndex);
        try {
            // mapData is assigned before the call, so the fallback below reapplies the same
            // MapInfo.
            mapFragment.mapData = info;
            mapFragment.applyMapSettings();
        }
        catch (Exception e) {
            try {
                String mapTypeName = info.mapTypeName;
                // Only the three built-in type names get a second attempt. For any other type, the
                // first failure and any second failure are swallowed, and the selection still goes
                // ahead.
                boolean isBuiltInType = (mapTypeName.equals("standard") || mapTypeName.equals("satellite") || mapTypeName.equals("hybrid"));

                if (isBuiltInType) {
                    mapFragment.applyMapSettings();
                }
            }
            catch (Exception e2) {
            }
        }

        // The attribution becomes the info sheet text, and a null attribution collapses the sheet.
        setInfoText(info.attribution);

        setTitle(info.name);

        updateMenuSelection(sectionIndex, rowIndex);

        // Stored for onSaveInstanceState and for rebuildNavigationMenu to reapply.
        selectedSection = sectionIndex;
        selectedRow = rowIndex;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // Closing the drawer with back also refreshes the drawer menu, first, so that the
            // unpaid purchase menu, which opens the drawer, leaves it closed.
            updateDrawerMenu();
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer closed, back keeps its default behaviour.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The theme's action bar height is read in pixels, and the TypedArray must be recycled
        // after use.
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize }
        );
        actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();


        ClearableTextInputEditText searchTextInputEditText = findViewById(R.id.searchTextInputEditText);
        // Only the keyboard's search action runs the query; returning false for other actions
        // leaves them to the default handling.
        searchTextInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = v.getText().toString();
                    handleSearchQuery(query);
                    return true;
                }
                return false;
            }
        });
        searchTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text, by hand or through setSearchText, removes the search marker.
                if (s.length() == 0) {
                    clearMapSearchResult();
                }
            }
        });

        // Change the search field line color to clear
        int primaryColor = ContextCompat.getColor(this, R.color.clear);
        // API 29 and later use BlendModeColorFilter, where the PorterDuff overload is deprecated.
        // mutate gives this field its own drawable state, so other views sharing the background
        // keep their colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchTextInputEditText.getBackground().mutate().setColorFilter(new BlendModeColorFilter(primaryColor, BlendMode.SRC_ATOP));
        } else {
            searchTextInputEditText.getBackground().mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        }

        TextInputLayout searchTextInputLayout = findViewById(R.id.searchTextInputLayout);
        // Moves the hint from the layout to the edit text, so no floating label appears and the
        // field shows the same text as a plain hint.
        CharSequence hint = searchTextInputLayout.getHint();
        searchTextInputLayout.setHint(null);
        searchTextInputLayout.getEditText().setHint(hint);

        View containerLayout = findViewById(R.id.searchTextAndAppNameTextContainerLayout);
        // Tapping anywhere in the container focuses the field and asks for the keyboard.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClearableTextInputEditText searchTextInputEditText = findViewById(R.id.searchTextInputEditText);
                searchTextInputEditText.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchTextInputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        NestedScrollView legendBottomSheet = findViewById(R.id.bottom_sheet_legend);
        View infoBottomSheet = findViewById(R.id.bottom_sheet_info);
        // Linked in both directions, so sliding either sheet collapses the other.
        linkBottomSheets(legendBottomSheet, infoBottomSheet);
        linkBottomSheets(infoBottomSheet, legendBottomSheet);


        PhotoView imageView = findViewById(R.id.imageViewLegend);
        OkHttp3Downloader downloader;
        try {
            // A TLS context with default key managers, trust managers and randomness. On KitKat
            // and older, its factory is wrapped in TLSSocketFactory, and OkHttp gets the default
            // trust manager from createTrustManager.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            SSLSocketFactory socketFactory;
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                socketFactory = new TLSSocketFactory(sslContext.getSocketFactory());
            }
            else {
                socketFactory = sslContext.getSocketFactory();
            }
            OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(socketFactory, createTrustManager()).build();
            downloader = new OkHttp3Downloader(client);
            picasso = new Picasso.Builder(this).downloader(downloader).build();
        }
        catch (Exception e) {
            // If the setup fails, KitKat and older also show the indefinite map-unavailable
            // snackbar, and every version falls back to Picasso's default instance.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                showSnackbar(getString(R.string.cannot_display_maps), Snackbar.LENGTH_INDEFINITE);
            }

            picasso = Picasso.with(this);
        }

        imageView.setZoomable(true);
        imageView.setOnViewDragListener(new OnViewDragListener() {
            @Override
            public void onDrag(float x, float y)
            {
            }
        });
        imageView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y)
            {
            }
        });

        imageView.setOnMatrixChangeListener(new OnMatrixChangedListener() {

            @Override
            public void onMatrixChanged(RectF rect) {
                NestedScrollView scrollView = findViewById(R.id.bottom_sheet_legend);

                final int imageViewHeightPixels = findViewById(R.id.imageViewLegend).getHeight();
                // When the image's top edge sits at 0 or its bottom edge meets the view's height,
                // the legend scroll view's parents may intercept touches again, so further drags
                // can move the sheet.
                if (rect.top == 0 || rect.bottom == imageViewHeightPixels) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
            }
        });

        FloatingActionButton gps = findViewById(R.id.floatingActionButton);
        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // None leads to Follow, Follow to FollowWithHeading, and FollowWithHeading back to
                // Follow.
                switch (locationMode) {
                    case None:
                        setLocationMode(LocationMode.Follow);
                        break;
                    case Follow:
                        setLocationMode(LocationMode.FollowWithHeading);
                        break;
                    case FollowWithHeading:
                        setLocationMode(LocationMode.Follow);
                        break;
                    default:
                        break;
                }

            }
        });
        // The initial None only sets the field on a first launch, because the fragment does not
        // exist yet; after recreation the restored fragment is found.
        setLocationMode(LocationMode.None);

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState sets the toggle's icon, so the custom navigation icon is set afterwards to
        // replace it.
        drawerToggle.syncState();

        toolbar.setNavigationIcon(R.drawable.ic_maps_32dp);

        final NavigationView navigationView = findViewById(R.id.nav_view);

        View navHeader = navigationView.getHeaderView(0);
        View infoButton = navHeader.findViewById(R.id.navHeaderInfoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        // Built from whatever AppController holds now, which shows the error section while maps is
        // null, and rebuilt later by onMapsLoaded.
        rebuildNavigationMenu();

        MapFragment mapFragment = null;
        // A new fragment is created only on a fresh start; on recreation the FragmentManager
        // restores the tagged fragment. The saved fields are then restored, and the check mark is
        // reapplied because the menu above was built with the default zero indexes.
        if (savedInstanceState == null) {
            mapFragment = new MapFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, mapFragment, "MAPFRAGMENT").commit();
        }
        else {
            legendUrl = savedInstanceState.getString("STATE_LEGEND_URL");
            infoText = savedInstanceState.getString("STATE_INFO_TEXT");
            selectedSection = savedInstanceState.getInt("STATE_SELECTED_SECTION");
            selectedRow = savedInstanceState.getInt("STATE_SELECTED_ROW");
            updateMenuSelection(selectedSection, selectedRow);
        }

        GestureDetectFrameLayout gestureDetectFrameLayout = findViewById(R.id.gesture_frame);
        gestureDetectFrameLayout.setOnDragListener(this);

        // The toolbar's first child is used only when it is a TextView. Its text auto-sizes on API
        // 26 and later, and tapping it opens the drawer.
        View titleView = toolbar.getChildAt(0);
        if (titleView != null && titleView instanceof TextView) {
            TextView titleTextView = (TextView) titleView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                titleTextView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }

            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Each click sets both sheets to half the display height, for example 960 px on a 1920 px
        // screen, before the tapped sheet toggles between expanded and collapsed.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        View legendPanel = findViewById(R.id.bottom_sheet_legend);
        ViewGroup.MarginLayoutParams legendPanelLayoutParams = (ViewGroup.MarginLayoutParams) legendPanel.getLayoutParams();
        legendPanelLayoutParams.height = height / 2;
        legendPanel.setLayoutParams(legendPanelLayoutParams);
        BottomSheetBehavior behaivor = BottomSheetBehavior.from(legendPanel);

        View infoPanel = findViewById(R.id.bottom_sheet_info);
        ViewGroup.MarginLayoutParams infoPanelLayoutParams = (ViewGroup.MarginLayoutParams) infoPanel.getLayoutParams();
        infoPanelLayoutParams.height = height / 2;
        infoPanel.setLayoutParams(infoPanelLayoutParams);
        BottomSheetBehavior behaivor2 = BottomSheetBehavior.from(infoPanel);

        switch (item.getItemId()) {
            case R.id.menu_info:
                if (behaivor2.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    behaivor2.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                else {
                    behaivor2.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                return true;
            case R.id.menu_legend:
                if (behaivor.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    behaivor.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                else {
                    behaivor.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem infoItem = menu.findItem(R.id.menu_info);
        MenuItem legendItem = menu.findItem(R.id.menu_legend);

        // Each item is visible only for a non-null, non-empty value. setLegendUrl and setInfoText
        // call invalidateOptionsMenu so this re-runs.
        setItemVisible(legendItem, legendUrl != null && !legendUrl.equals(""));
        setItemVisible(infoItem, infoText != null && !infoText.equals(""));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones onCreate reads when restoring.
        savedInstanceState.putString("STATE_LEGEND_URL", legendUrl);
        savedInstanceState.putString("STATE_INFO_TEXT", infoText);
        savedInstanceState.putInt("STATE_SELECTED_SECTION", selectedSection);
        savedInstanceState.putInt("STATE_SELECTED_ROW", selectedRow);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Touches that no child view consumes close the keyboard.
        hideKeyboard();
        return super.onTouchEvent(event);
    }

    /**
     * A null or empty URL collapses the legend sheet and clears the image. Any other URL loads
     * asynchronously through Picasso, with empty callbacks. The options menu is invalidated in
     * both cases so the legend item follows the new value.
     */
    public void setLegendUrl(String url)
    {
        this.legendUrl = url;

        PhotoView imageView = findViewById(R.id.imageViewLegend);
        if (url == null || url.equals("")) {
            BottomSheetBehavior behaivor = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_legend));
            behaivor.setState(BottomSheetBehavior.STATE_COLLAPSED);

            imageView.setImageBitmap(null);
        }
        else {
            picasso.load(url).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {

                }
            });
        }

        invalidateOptionsMenu();
    }
}
