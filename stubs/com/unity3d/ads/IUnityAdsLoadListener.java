/*
 * Stand-in for the Unity Ads SDK (an ad service, not rebuilt here). Initialization completes and
 * an ad "loads" so the app's code runs; nothing is shown, each call is only logged.
 */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);
    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
