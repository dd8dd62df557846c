package com.garlerio.effect.support;

import com.garlerio.effect.models.Config;
import com.garlerio.effect.utils.AdsUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the interstitials that the config gives for "SEARCH", "DOWNLOAD" and "PLAY". The payload
 * comes back to the listener once the ad is closed, so the user's task goes on.
 */
public class AdsActivity extends BaseActivity {

    public void showAd(String which, final OnAdClosedListener listener, final Object payload) {
        Config.AdsBean.AdsInterBean adConfig = AdsUtils.findAdConfig(this, which);
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adConfig.getUnitId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null)
                    listener.onAdClosed(payload);
            }
        });
        interstitialAd.show();
    }

    public interface OnAdClosedListener {
        void onAdClosed(Object... objects);
    }
}
