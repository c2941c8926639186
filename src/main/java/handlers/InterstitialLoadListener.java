/*
 * Shows the Unity Ads placement over MainActivity as soon as it has loaded. A failed load does
 * nothing, so no ad appears and no retry is made from here.
 */
package handlers;

import com.draritro.rotationmanager.activities.MainActivity;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

/** Shows the interstitial as soon as it has loaded. */
public final class InterstitialLoadListener implements IUnityAdsLoadListener {
    public final MainActivity activity;

    public InterstitialLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        // The placement id reported by the load is passed straight through.
        UnityAds.show(activity, placementId);
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
    }
}
