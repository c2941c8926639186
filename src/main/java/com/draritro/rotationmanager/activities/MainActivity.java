/*
 * Main screen: it lists the stored rotation rules in a horizontal strip above a vertical list of
 * apps, with a side drawer, an on/off switch for the service and an unlock purchase. onCreate
 * wires the views and listeners, schedules a daily persisted job, shows a rating prompt after
 * enough launches, starts ads while the app is locked and connects billing. onResume reloads the
 * rules, sends the user to PermissionActivity until usage access, write-settings and overlay
 * permissions are all granted, and then starts or stops RotationMgrService from the stored switch
 * value. The shared handler runs a header update 8 seconds after each reload while any rule
 * exists, and onDestroy clears it.
 */
package com.draritro.rotationmanager.activities;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.draritro.rotationmanager.BrightyApp;
import com.draritro.rotationmanager.R;
import com.draritro.rotationmanager.RotationMgrService;
import com.draritro.rotationmanager.SchedulingService;
import com.draritro.rotationmanager.widgets.WaveSideBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Arrays;

import handlers.AdapterCallback;
import handlers.AllAppsScrollListener;
import handlers.HeaderUpdateRunnable;
import handlers.InterstitialLoadListener;
import handlers.LoadAppsTask;
import handlers.MainScreenClickListener;
import handlers.PurchaseListener;
import handlers.SideBarLetterListener;
import handlers.SwipeHandler;

import adapters.AppListAdapter;
import adapters.EnabledAppsAdapter;

import rules.RotationRules;

import permissions.PermissionUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, IUnityAdsInitializationListener, NavigationView.OnNavigationItemSelectedListener {
    public static final int DEFAULT_VALUE = 0;
    public final String unityGameId = "YOUR_UNITY_GAME_ID";
    public final Boolean unityTestMode = Boolean.valueOf(false);
    public final String interstitialPlacementId = "Android_Interstitial";
    /**
     * Handed to UnityAds.load in onInitializationComplete, so it only receives events once ads
     * have initialized.
     */
    public final InterstitialLoadListener interstitialLoadListener = new InterstitialLoadListener(this);
    public final SwipeHandler swipeHandler = new SwipeHandler();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * queued header updates run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Delay in milliseconds (8 seconds) before restartDelayedUpdate runs its HeaderUpdateRunnable.
     */
    public final int updateDelayMillis = 8000;
    public FrameLayout headerContainer;
    public String hintText = "Tap on app to edit";
    public SwitchCompat appEnableSwitch;
    public int selectedPosition = 0;
    public TextView headerText;
    public TextView headerText2;
    /**
     * leftOffset, cardWidth and animationDuration are read from resources in onCreate; the two
     * widths place the header labels.
     */
    public int leftOffset;
    public int cardWidth;
    public long animationDuration;
    public int scrollOffset = 0;
    public boolean isFirstScroll = true;
    public WaveSideBarView sideBarView;
    public DrawerLayout drawerLayout;
    public AppListAdapter allAppsAdapter;
    public TextView emptyView;
    public ArrayList allApps;
    /**
     * Rebuilt from RotationRules.getAllRules on every loadEnabledApps; whether it is empty decides
     * if header updates are scheduled and which views show.
     */
    public ArrayList enabledApps;
    public RecyclerView enabledAppsRecycler;
    public LinearLayoutManager enabledAppsLayoutManager;
    public RecyclerView allAppsRecycler;
    public LinearLayoutManager allAppsLayoutManager;
    public BillingClient billingClient;
    /**
     * Read by onNavigationItemSelected; tapping the unlock entry does nothing while this is null.
     */
    public ProductDetails primaryProduct;
    public ProductDetails secondaryProduct;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // onCreate registers this activity as the click listener for both the drawer button and
        // the enable switch, so both arrive here.
        int id = view.getId();
        if (id == R.id.imgLeftDrawerMenu) {
            DrawerLayout drawerLayout = this.drawerLayout;
            if (drawerLayout != null) {
                // Opens the drawer at the start edge; it throws when the layout has none there.
                drawerLayout.openDrawer(GravityCompat.START);
                return;
            }
        } else if (id == R.id.chkAppEnable) {
            // The flag is saved before updateServiceState because that method reads it from
            // preferences, not from the switch.
            BrightyApp.preferences.edit().putBoolean("prefIsAppEnabled", this.appEnableSwitch.isChecked()).commit();
            updateServiceState();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        if (BrightyApp.preferences.getBoolean("key_dark_theme", false)) {
            setTheme(R.style.DarkTheme);
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Use the toolbar as the action bar
        // This throws if the window decor already provides an action bar, so the theme must turn
        // windowActionBar off for the toolbar to be used.
        setSupportActionBar(toolbar);

        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // getSupportActionBar only returns the toolbar after setSupportActionBar has run.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Once the unlocked flag is stored, the purchase entry is hidden from the drawer.
        if (BrightyApp.preferences.getBoolean("isappunlocked", false)) {
            navigationView.getMenu().findItem(R.id.navUnlock).setVisible(false);
        }

        this.headerContainer = (FrameLayout) findViewById(R.id.viewContainerHeader);
        // 8 is View.GONE; loadEnabledApps shows the header only when at least one rule exists.
        this.headerContainer.setVisibility(8);
        this.animationDuration = getResources().getInteger(R.integer.labels_animation_duration);
        this.leftOffset = getResources().getDimensionPixelSize(R.dimen.left_offset);
        this.cardWidth = getResources().getDimensionPixelSize(R.dimen.card_width);
        this.headerText = (TextView) findViewById(R.id.txtContainerHeader);
        this.headerText2 = (TextView) findViewById(R.id.txtContainerHeader2);
        // Only the first label is visible at start: the second sits at cardWidth with alpha 0.
        this.headerText.setX((float) this.leftOffset);
        this.headerText2.setX((float) this.cardWidth);
        this.headerText2.setAlpha(0.0f);
        this.sideBarView = (WaveSideBarView) findViewById(R.id.side_view);
        ((ImageView) findViewById(R.id.imgLeftDrawerMenu)).setOnClickListener(this);
        this.appEnableSwitch = (SwitchCompat) findViewById(R.id.chkAppEnable);
        this.appEnableSwitch.setOnClickListener(this);
        this.appEnableSwitch.setChecked(BrightyApp.preferences.getBoolean("prefIsAppEnabled", true));
        this.emptyView = (TextView) findViewById(R.id.txtEmptyView);
        // 0 is View.VISIBLE; the empty view stays shown until loadEnabledApps finds rules.
        this.emptyView.setVisibility(0);
        BrightyApp.preferences.getInt("openCount", 0);


        this.enabledAppsRecycler = (RecyclerView) findViewById(R.id.recyclerViewEnabledApps);
        this.enabledAppsLayoutManager = new LinearLayoutManager(this);
        this.enabledAppsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.enabledAppsRecycler.setLayoutManager(this.enabledAppsLayoutManager);
        this.allAppsRecycler = (RecyclerView) findViewById(R.id.recyclerViewAllApps);
        this.allAppsLayoutManager = new LinearLayoutManager(this);
        this.allAppsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.allAppsRecycler.setLayoutManager(this.allAppsLayoutManager);
        // The letter sidebar starts hidden; its touch listener is attached now so it works once
        // shown.
        this.sideBarView.setVisibility(8);
        this.sideBarView.setOnTouchLetterChangeListener(new SideBarLetterListener(this));
        this.allAppsRecycler.addOnScrollListener(new AllAppsScrollListener(this));
        // enabledApps is still null on first creation, so this call only clears the handler and
        // posts nothing; onResume's loadEnabledApps schedules the first update.
        restartDelayedUpdate();
        enabledApps = RotationRules.getAllRules(this);
        new LoadAppsTask(this).execute("");

//schedule job
        Context applicationContext = getApplicationContext();
        // "jobscheduler" is the value of Context.JOB_SCHEDULER_SERVICE.
        JobScheduler jobScheduler = (JobScheduler) applicationContext.getSystemService("jobscheduler");
        ComponentName componentName = new ComponentName(applicationContext, SchedulingService.class);
        // Job id 1 runs SchedulingService; 86400000 ms is 24 × 60 × 60 × 1000.
        JobInfo build = new JobInfo.Builder(1, componentName)
                .setPeriodic(86400000) //24 hours
                .setPersisted(true)  //keeps the job scheduled across reboots
                .build();
        // Cancelling id 1 and scheduling again leaves exactly one job with that id after each
        // launch, with its period counted from now.
        jobScheduler.cancel(build.getId());
        jobScheduler.schedule(build);

        // The launch counter grows only until the rated flag is set. For example, a stored 3
        // becomes 4 and is saved; a stored 4 becomes 5, which is over 4, so the prompt shows and 0
        // is saved.
        if (!BrightyApp.preferences.getBoolean("rated", false)) {
            int openCounter = BrightyApp.preferences.getInt("openCounter", 0) + 1;
            if (openCounter > 4) {
                MainScreenClickListener rateListener = new MainScreenClickListener(this, 0);
                ViewGroup parentGroup = null;
                View view = this.allAppsRecycler;
                // Walks up from the app list to a CoordinatorLayout or the window content frame,
                // the parents a snackbar can attach to; any other FrameLayout passed on the way is
                // kept as a fallback.
                do {
                    if (view instanceof CoordinatorLayout) {
                        parentGroup = (ViewGroup) view;
                        break;
                    } else if (view instanceof FrameLayout) {
                        if (view.getId() == android.R.id.content) {
                            parentGroup = (ViewGroup) view;
                            break;
                        } else {
                            parentGroup = (ViewGroup) view;
                        }
                    }
                    if (view != null) {
                        ViewParent parent = view.getParent();
                        view = parent instanceof View ? (View) parent : null;
                    } else {
                        view = null;
                    }
                } while (view != null);
                if (parentGroup != null) {
                    // An indefinite snackbar stays until it is dismissed or the action is tapped.
                    Snackbar.make(parentGroup, "If you like the app, please review and rate app on playstore.", Snackbar.LENGTH_INDEFINITE).setAction("Rate", rateListener).show();
                    // Start counting again once the rating prompt has been shown
                    openCounter = 0;
                } else {
                    // Reached only when no FrameLayout or CoordinatorLayout lies above the list,
                    // for example when it is not attached to a window.
                    throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                }
            }
            // Saves either the incremented count or 0 when the prompt was shown.
            BrightyApp.preferences.edit().putInt("openCounter", openCounter).commit();
        }
        // Ads start only while the app is locked; onInitializationComplete then loads the
        // interstitial.
        if (!BrightyApp.preferences.getBoolean("isappunlocked", false)) {
            UnityAds.initialize(getApplicationContext(), this.unityGameId, this.unityTestMode.booleanValue(), this);
        }

        // PurchaseListener receives purchase updates; pending purchases are allowed for one-time
        // products.
        this.billingClient = BillingClient.newBuilder(this).setListener(new PurchaseListener(this))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        this.billingClient.startConnection(new n2.e(this, 0));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The queued header update would otherwise keep running against this dead activity.
        this.handler.removeCallbacksAndMessages(null);
        // endConnection also releases a client that is still connecting or has disconnected.
        if (this.billingClient != null) {
            this.billingClient.endConnection();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when none is open.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rules can change while another screen is in front, so the list and its adapter are
        // rebuilt on every resume.
        loadEnabledApps();
        // The three checks run in order: usage access, write settings, then overlay. Any missing
        // one opens the same PermissionActivity, and the service state is applied only when all
        // are held.
        Intent intent = new Intent(this, PermissionActivity.class);
        if (!PermissionUtils.hasUsageAccess(this)) {
            startActivity(intent);
        } else if (!Settings.System.canWrite(this)) {
            startActivity(intent);
        } else if (!Settings.canDrawOverlays(this)) {
            startActivity(intent);
        } else {
            updateServiceState();
            // While the tip flag is unset and at least one rule exists, the first rule for package
            // "default" is opened for editing. If none exists, BrightyApp.insertDefaultApp creates
            // it and the lookup is repeated.
            if (!BrightyApp.preferences.getBoolean("tipShown", false)) {
                ArrayList arrayList = enabledApps;
                if (!(arrayList == null || arrayList.isEmpty())) {
                    ArrayList defaultRules = RotationRules.findForPackage(this, "default");
                    if (!defaultRules.isEmpty()) {
                        Intent intent2 = new Intent(this, ConfigureBrightnessActivity.class);
                        intent2.putExtra("_id", ((RotationRules) defaultRules.get(0)).id);
                        startActivity(intent2);
                        return;
                    }
                    BrightyApp.insertDefaultApp(this);
                    ArrayList createdRules = RotationRules.findForPackage(this, "default");
                    if (!createdRules.isEmpty()) {
                        Intent intent3 = new Intent(this, ConfigureBrightnessActivity.class);
                        intent3.putExtra("_id", ((RotationRules) createdRules.get(0)).id);
                        startActivity(intent3);
                    }
                }
            }
        }
    }

    public final void restartDelayedUpdate() {
        Handler handler = this.handler;
        if (handler != null) {
            // Clearing every queued message first keeps at most one pending update. Two reloads 3
            // seconds apart leave only the second one's update, due 8 seconds after it.
            handler.removeCallbacksAndMessages(null);
        }
        ArrayList arrayList = enabledApps;
        // Nothing is posted when there are no rules, so the header is not updated for an empty
        // list.
        if (arrayList != null && !arrayList.isEmpty()) {
            this.handler.postDelayed(new HeaderUpdateRunnable(this), this.updateDelayMillis);
        }
    }

    public final void loadEnabledApps() {
        enabledApps = RotationRules.getAllRules(this);
        // With no rules the strip and header are hidden and the empty view shown; otherwise a new
        // adapter gets the list and its size.
        if (enabledApps.isEmpty() || this.enabledAppsRecycler == null) {
            this.enabledAppsRecycler.setVisibility(8);
            this.headerContainer.setVisibility(8);
            this.emptyView.setVisibility(0);
        } else {
            this.emptyView.setVisibility(8);
            this.enabledAppsRecycler.setVisibility(0);
            this.headerContainer.setVisibility(0);
            EnabledAppsAdapter adapter = new EnabledAppsAdapter(enabledApps, enabledApps.size(), new MainScreenClickListener(this, 1), this, new AdapterCallback(this));
            this.enabledAppsRecycler.setAdapter(adapter);
        }
        // Restarted after the list is replaced so the pending header update works with the new
        // rules.
        restartDelayedUpdate();
    }

    public final void updateServiceState() {
        // The default true matches the switch's default in onCreate. Calling startService on a
        // running service only delivers another start command to it.
        if (BrightyApp.preferences.getBoolean("prefIsAppEnabled", true)) {
            startService(new Intent(this, RotationMgrService.class));
            return;
        }
        stopService(new Intent(this, RotationMgrService.class));
    }

    @Override
    public final void onInitializationComplete() {
        // The interstitial is requested only after initialization has succeeded.
        UnityAds.load(this.interstitialPlacementId, this.interstitialLoadListener);
    }

    @Override
    public final void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String str) {
    }

    /**
     * Static and given the activity explicitly; it uses that activity's billingClient, so billing
     * must already be built.
     */
    public static void launchPurchaseFlow(MainActivity activity, ProductDetails productDetails) {
        // Only products with a one-time offer can be bought here; any other product gets a toast
        // and no flow.
        if (productDetails.getOneTimePurchaseOfferDetails() == null) {
            Toast.makeText(activity, "No offer available", Toast.LENGTH_SHORT).show();
            return;
        }
        BillingFlowParams.ProductDetailsParams build = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        // The flow carries a single product.
        BillingFlowParams build2 = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(new ArrayList(Arrays.asList(build)))
                .build();
        // The purchase outcome arrives at the PurchaseListener set on the client in onCreate, not
        // through this call.
        activity.billingClient.launchBillingFlow(activity, build2);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // primaryProduct stays null until billing has answered with the product details.
        if (item.getItemId() == R.id.navUnlock && this.primaryProduct != null) {
            launchPurchaseFlow(this, this.primaryProduct);
        }
        // Every item closes the drawer and returns true, so the tapped item is shown as selected.
        this.drawerLayout.closeDrawers();
        return true;
    }

    public final void handlePurchase(Purchase purchase) {
        // State 1 is PURCHASED, so pending purchases are skipped. Each completed purchase is
        // acknowledged once, since Google Play refunds purchases left unacknowledged for three
        // days.
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams build = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The same listener class also takes the acknowledge response.
            this.billingClient.acknowledgePurchase(build, new PurchaseListener(this));
        }
    }
}
