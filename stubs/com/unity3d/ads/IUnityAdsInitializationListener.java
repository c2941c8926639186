/*
 * Stand-in for the Unity Ads SDK (an ad service, not rebuilt here). Initialization completes and
 * an ad "loads" so the app's code runs; nothing is shown, each call is only logged.
 */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();
    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
