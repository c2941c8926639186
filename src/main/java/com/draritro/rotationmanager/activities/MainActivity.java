package com.draritro.rotationmanager.activities;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.i_2;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.google.android.material.datepicker.k_2;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import d.d0_2;
import d.j_2;
import d.l0_2;
import d.q0_2;

import e2.h_2;

import java.util.ArrayList;
import java.util.Arrays;

import n2.b_2;

import handlers.AdapterCallback;
import handlers.InterstitialLoadListener;
import handlers.LoadAppsTask;
import handlers.PurchaseListener;
import handlers.SwipeHandler;

import adapters.AppListAdapter;
import adapters.EnabledAppsAdapter;

import o4.c_2;

import models.RotationRules;

import v4.e;
import v4.l_2;

/**
 * Main screen. It lists the apps that have rotation rules and all installed apps, starts or stops
 * RotationMgrService from a saved switch, schedules a daily job, prompts for a rating, and handles
 * in-app billing and interstitial ads.
 */
public class MainActivity extends j_2 implements View.OnClickListener, IUnityAdsInitializationListener, c_2 {
    public static final int DEFAULT_VALUE = 0;
    public final String unityGameId = "YOUR_UNITY_GAME_ID";
    public final Boolean unityTestMode = Boolean.valueOf(false);
    public final String interstitialPlacementId = "Android_Interstitial";
    public final InterstitialLoadListener interstitialLoadListener = new InterstitialLoadListener(this);
    public final SwipeHandler swipeHandler = new SwipeHandler();
    public final Handler handler = new Handler();
    public final int updateDelayMillis = 8000;
    public FrameLayout headerContainer;
    public String hintText = "Tap on app to edit";
    public SwitchCompat appEnableSwitch;
    public int selectedPosition = 0;
    public TextView headerText;
    public TextView headerText2;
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
    public ArrayList enabledApps;
    public RecyclerView enabledAppsRecycler;
    public LinearLayoutManager enabledAppsLayoutManager;
    public RecyclerView allAppsRecycler;
    public LinearLayoutManager allAppsLayoutManager;
    public BillingClient billingClient;
    public ProductDetails primaryProduct;
    public ProductDetails secondaryProduct;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgLeftDrawerMenu) {
            DrawerLayout drawerLayout = this.drawerLayout;
            if (drawerLayout != null) {
                // 8388611 is Gravity.START, so this opens the drawer at the start edge.
                View drawerView = drawerLayout.e(8388611);
                if (drawerView == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.i(8388611));
                }
                drawerLayout.n(drawerView);
                return;
            }
        } else if (id == R.id.chkAppEnable) {
            // commit() writes synchronously, so updateServiceState below reads the value just
            // toggled.
            BrightyApp.preferences.edit().putBoolean("prefIsAppEnabled", this.appEnableSwitch.isChecked()).commit();
            updateServiceState();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The theme has to be set before super.onCreate so the inflated views pick it up.
        if (BrightyApp.preferences.getBoolean("key_dark_theme", false)) {
            setTheme(R.style.DarkTheme);
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Use the toolbar as the action bar
        d0_2 delegate = (d0_2) c();
        // This throws if the window decor already provides an action bar, so the theme must turn
        // windowActionBar off for the toolbar to be used.
        if (delegate.s instanceof Activity) {
            delegate.B();
            o7.b_2 actionBar = delegate.x;
            if (actionBar instanceof q0_2) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            delegate.y = null;
            if (actionBar != null) {
                actionBar.O();
            }
            delegate.x = null;
            if (toolbar != null) {
                Object host = delegate.s;
                l0_2 toolbarActionBar = new l0_2(toolbar, host instanceof Activity ? ((Activity) host).getTitle() : delegate.z, delegate.v);
                delegate.x = toolbarActionBar;
                delegate.v.k = toolbarActionBar.j;
                toolbar.setBackInvokedCallbackEnabled(true);
            } else {
                delegate.v.k = null;
            }
            delegate.b();
        }

        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        d().d0();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Unlocked users no longer see the unlock entry.
        if (BrightyApp.preferences.getBoolean("isappunlocked", false)) {
            navigationView.getMenu().findItem(R.id.navUnlock).setVisible(false);
        }

        this.headerContainer = (FrameLayout) findViewById(R.id.viewContainerHeader);
        this.headerContainer.setVisibility(8);
        this.animationDuration = getResources().getInteger(R.integer.labels_animation_duration);
        this.leftOffset = getResources().getDimensionPixelSize(R.dimen.left_offset);
        this.cardWidth = getResources().getDimensionPixelSize(R.dimen.card_width);
        this.headerText = (TextView) findViewById(R.id.txtContainerHeader);
        this.headerText2 = (TextView) findViewById(R.id.txtContainerHeader2);
        // The two header labels start one card width apart, with the second one invisible, ready
        // to be animated.
        this.headerText.setX((float) this.leftOffset);
        this.headerText2.setX((float) this.cardWidth);
        this.headerText2.setAlpha(0.0f);
        this.sideBarView = (WaveSideBarView) findViewById(R.id.side_view);
        ((ImageView) findViewById(R.id.imgLeftDrawerMenu)).setOnClickListener(this);
        this.appEnableSwitch = (SwitchCompat) findViewById(R.id.chkAppEnable);
        this.appEnableSwitch.setOnClickListener(this);
        this.appEnableSwitch.setChecked(BrightyApp.preferences.getBoolean("prefIsAppEnabled", true));
        TextView textView = (TextView) findViewById(R.id.txtContainerHeader);
        this.emptyView = (TextView) findViewById(R.id.txtEmptyView);
        this.emptyView.setVisibility(0);
        BrightyApp.preferences.getInt("openCount", 0);


        this.enabledAppsRecycler = (RecyclerView) findViewById(R.id.recyclerViewEnabledApps);
        this.enabledAppsLayoutManager = new LinearLayoutManager(1);
        this.enabledAppsLayoutManager.c1(0);
        this.enabledAppsRecycler.setLayoutManager(this.enabledAppsLayoutManager);
        this.allAppsRecycler = (RecyclerView) findViewById(R.id.recyclerViewAllApps);
        this.allAppsLayoutManager = new LinearLayoutManager(1);
        this.allAppsLayoutManager.c1(1);
        this.allAppsRecycler.setLayoutManager(this.allAppsLayoutManager);
        this.sideBarView.setVisibility(8);
        this.sideBarView.setOnTouchLetterChangeListener(new a4.d_2(this, 23));
        this.allAppsRecycler.j(new k_2(this));
        // On a new instance enabledApps is still null here, so nothing is posted until
        // loadEnabledApps runs from onResume.
        restartDelayedUpdate();
        enabledApps = RotationRules.getAllRules(this);
        new LoadAppsTask(this).execute("");

//schedule job
        Context applicationContext = getApplicationContext();
        // Cancelling first and then scheduling under the same id 1 keeps a single daily job and
        // restarts its period on every launch. Period 86400000 ms = 24 h.
        JobScheduler jobScheduler = (JobScheduler) applicationContext.getSystemService("jobscheduler");
        ComponentName componentName = new ComponentName(applicationContext, SchedulingService.class);
        JobInfo build = new JobInfo.Builder(1, componentName)
                .setPeriodic(86400000) //24 hours
                .setPersisted(true)  //keeps the job scheduled across reboots
                .build();
        jobScheduler.cancel(build.getId());
        jobScheduler.schedule(build);

        // Only counts launches until the user has rated. Launches 1 to 4 store 1 to 4; the fifth
        // shows the prompt and stores 0, so the prompt comes back every fifth launch.
        if (!BrightyApp.preferences.getBoolean("rated", false)) {
            int openCounter = BrightyApp.preferences.getInt("openCounter", 0) + 1;
            if (openCounter > 4) {
                b_2 rateListener = new b_2(this, 0);
                ViewGroup parentGroup = null;
                int[] snackbarAttrs = v4.k_2.C;
                View view = this.allAppsRecycler;
                // Walks up from the list to find a host. It stops at a CoordinatorLayout or the
                // activity's content frame, and otherwise keeps the outermost other FrameLayout
                // seen. With no host at all it throws below.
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
                    Context context = parentGroup.getContext();
                    LayoutInflater from = LayoutInflater.from(context);
                    TypedArray obtainStyledAttributes = context.obtainStyledAttributes(v4.k_2.C);
                    int resourceId = obtainStyledAttributes.getResourceId(0, -1);
                    int resourceId2 = obtainStyledAttributes.getResourceId(1, -1);
                    obtainStyledAttributes.recycle();
                    // This falls back to the older snackbar layout when either themed attribute is
                    // missing (-1).
                    SnackbarContentLayout contentLayout = (SnackbarContentLayout) from.inflate((resourceId == -1 || resourceId2 == -1) ? R.layout.design_layout_snackbar_include : R.layout.mtrl_layout_snackbar_include, parentGroup, false);
                    v4.k_2 snackbar = new v4.k_2(context, parentGroup, contentLayout, contentLayout);
                    ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getMessageView().setText("If you like the app, please review and rate app on playstore.");
                    // -2 is an indefinite snackbar; it stays until it is dismissed or the action
                    // is tapped.
                    snackbar.k = -2;
                    Button actionView = ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getActionView();
                    if (TextUtils.isEmpty("Rate")) {
                        actionView.setVisibility(8);
                        actionView.setOnClickListener(null);
                        snackbar.B = false;
                    } else {
                        snackbar.B = true;
                        actionView.setVisibility(0);
                        actionView.setText("Rate");
                        actionView.setOnClickListener(new v4.j_2(snackbar, rateListener));
                    }
                    h_2 snackbarManager = h_2.m();
                    int duration = snackbar.k;
                    if (duration == -2) {
                        duration = -2;
                    } else if (Build.VERSION.SDK_INT >= 29) {
                        // The accessibility flags are text and icons (3), plus controls (4) when
                        // an action button is present.
                        duration = snackbar.A.getRecommendedTimeoutMillis(duration, (snackbar.B ? 4 : 0) | 3);
                    } else if (snackbar.B && snackbar.A.isTouchExplorationEnabled()) {
                        duration = -2;
                    }
                    e callback = snackbar.t;
                    synchronized (snackbarManager.j) {
                        // If this callback already owns the shown record, only its duration and
                        // pending timeout are refreshed. Otherwise it is queued as the next
                        // record, reusing an existing next record for the same callback.
                        if (snackbarManager.o(callback)) {
                            l_2 currentRecord = (l_2) snackbarManager.l;
                            currentRecord.b = duration;
                            ((Handler) snackbarManager.k).removeCallbacksAndMessages(currentRecord);
                            snackbarManager.y((l_2) snackbarManager.l);
                        } else {
                            boolean isNext = false;
                            l_2 nextRecord = (l_2) snackbarManager.m;
                            if (nextRecord != null && nextRecord.a.get() == callback) {
                                isNext = true;
                            }
                            if (isNext) {
                                ((l_2) snackbarManager.m).b = duration;
                            } else {
                                snackbarManager.m = new l_2(duration, callback);
                            }
                            l_2 shownRecord = (l_2) snackbarManager.l;
                            if (shownRecord == null || !snackbarManager.b(shownRecord, 4)) {
                                snackbarManager.l = null;
                                snackbarManager.A();
                            }
                        }
                    }
                    // Start counting again once the rating prompt has been shown
                    openCounter = 0;
                } else {
                    throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                }
            }
            BrightyApp.preferences.edit().putInt("openCounter", openCounter).commit();
        }
        // Ads are only initialised for users who have not unlocked the app.
        if (!BrightyApp.preferences.getBoolean("isappunlocked", false)) {
            UnityAds.initialize(getApplicationContext(), this.unityGameId, this.unityTestMode.booleanValue(), this);
        }

        // Pending one-time purchases must be enabled before build(); purchase updates go to
        // PurchaseListener.
        this.billingClient = BillingClient.newBuilder(this).setListener(new PurchaseListener(this))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        this.billingClient.startConnection(new n2.e(this, 0));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // endConnection is only called on a client that has finished connecting.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back closes an open start drawer first, and only leaves the activity when the drawer is
        // closed.
        View drawerView = this.drawerLayout.e(8388611);
        if (drawerView != null ? DrawerLayout.l(drawerView) : false) {
            this.drawerLayout.c();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadEnabledApps();
        Intent intent = new Intent(this, PermissionActivity.class);
        // If any of the three permissions is missing, PermissionActivity opens and the service
        // state is left untouched. Checking again on every resume means granting them in system
        // settings takes effect on return.
        if (!o7.b_2.D(this)) {
            startActivity(intent);
        } else if (!Settings.System.canWrite(this)) {
            startActivity(intent);
        } else if (!Settings.canDrawOverlays(this)) {
            startActivity(intent);
        } else {
            updateServiceState();
            if (!BrightyApp.preferences.getBoolean("tipShown", false)) {
                ArrayList arrayList = enabledApps;
                // While the tip has not been shown and at least one rule exists, this opens the
                // editor for the first "default" rule, creating that rule first if there is none.
                if (!(arrayList == null || arrayList.isEmpty())) {
                    ArrayList defaultRules = RotationRules.getRulesForPackage(this, "default");
                    if (!defaultRules.isEmpty()) {
                        Intent intent2 = new Intent(this, ConfigureBrightnessActivity.class);
                        intent2.putExtra("_id", ((RotationRules) defaultRules.get(0)).id);
                        startActivity(intent2);
                        // Returning here skips creating a second default rule.
                        return;
                    }
                    BrightyApp.addDefaultRule(this);
                    ArrayList createdRules = RotationRules.getRulesForPackage(this, "default");
                    if (!createdRules.isEmpty()) {
                        Intent intent3 = new Intent(this, ConfigureBrightnessActivity.class);
                        intent3.putExtra("_id", ((RotationRules) createdRules.get(0)).id);
                        startActivity(intent3);
                    }
                }
            }
        }
    }

    /**
     * Clears every pending post so at most one delayed update is queued. A new one is posted 8000
     * ms later, and only when there are enabled apps.
     */
    public final void restartDelayedUpdate() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ArrayList arrayList = enabledApps;
        if (arrayList != null && !arrayList.isEmpty()) {
            this.handler.postDelayed(new i_2(this, 22), (long) this.updateDelayMillis);
        }
    }

    public final void loadEnabledApps() {
        enabledApps = RotationRules.getAllRules(this);
        // No rules means the header and list are hidden and the empty text is shown instead.
        if (enabledApps.isEmpty() || this.enabledAppsRecycler == null) {
            this.enabledAppsRecycler.setVisibility(8);
            this.headerContainer.setVisibility(8);
            this.emptyView.setVisibility(0);
        } else {
            this.emptyView.setVisibility(8);
            this.enabledAppsRecycler.setVisibility(0);
            this.headerContainer.setVisibility(0);
            // A new adapter is built on every load, so each resume reflects rules edited in other
            // screens.
            EnabledAppsAdapter adapter = new EnabledAppsAdapter(enabledApps, enabledApps.size(), new b_2(this, 1), this, new AdapterCallback(this));
            this.enabledAppsRecycler.setAdapter(adapter);
        }
        // The delayed update is restarted after each reload so it runs against the current list.
        restartDelayedUpdate();
    }

    public final void updateServiceState() {
        // Defaults to true, so the service runs until the user switches it off.
        if (BrightyApp.preferences.getBoolean("prefIsAppEnabled", true)) {
            startService(new Intent(this, RotationMgrService.class));
            return;
        }
        stopService(new Intent(this, RotationMgrService.class));
    }

    @Override
    public final void onInitializationComplete() {
        UnityAds.load(this.interstitialPlacementId, this.interstitialLoadListener);
    }

    @Override
    public final void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String str) {
    }

    /**
     * Only one-time products are handled. A product without a one-time offer shows a toast instead
     * of opening the billing flow.
     */
    public static void launchPurchaseFlow(MainActivity activity, ProductDetails productDetails) {
        if (productDetails.getOneTimePurchaseOfferDetails() == null) {
            Toast.makeText(activity, "No offer available", Toast.LENGTH_SHORT).show();
            return;
        }
        BillingFlowParams.ProductDetailsParams build = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        BillingFlowParams build2 = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(new ArrayList(Arrays.asList(build)))
                .build();
        activity.billingClient.launchBillingFlow(activity, build2);
    }

    public final void handlePurchase(Purchase purchase) {
        // State 1 is PURCHASED. Pending purchases and purchases that are already acknowledged are
        // skipped. Google Play refunds purchases that are left unacknowledged.
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams build = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            this.billingClient.acknowledgePurchase(build, new PurchaseListener(this));
        }
    }
}
