/*
 * Shows a result screen that animates two lines, two stars and a result text in sequence, then
 * shows a native ad once both the animation and the ad load have finished. onCreate reads the
 * saved minutes from the intent and starts the animations and the ad request side by side. The two
 * flags animationDone and adLoaded are shared state between the animation end callback and the ad
 * listener, so whichever of the two finishes second calls bindNativeAd.
 */
package com.obrilia.kakaclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.obrilia.kakaclean.util.CommonUtil;
import com.obrilia.kakaclean.util.ToolbarHelper;

import ir.rayanteam.behenesaz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen opened through start(), which supplies the minute count that the result text shows.
 */
public class DepthSaveResultActivity extends AppCompatActivity {
    private ImageView  firstLine, secondLine, bigStar, smallStar;
    private FrameLayout adContainer;
    private TextView    resultText;
    /**
     * Minutes read from the "save_time_key" extra, 0 when the extra is absent.
     */
    private int         saveMinutes;
    /**
     * Created in loadNativeAd and set back to null by onError, so later code must not assume it is
     * non-null.
     */
    private NativeAd nativeAd;
    // The ad is bound only once both the result animation has ended and the ad has loaded
    private boolean animationDone, adLoaded;

    /**
     * The extra key must stay identical to the one read in onCreate, and the value is later
     * treated as minutes.
     */
    public static void start(Context context, int saveDuration) {
        Intent intent = new Intent(context, DepthSaveResultActivity.class);
        intent.putExtra("save_time_key", saveDuration);
        context.startActivity(intent);
    }

    /**
     * Inflates the ad layout into adContainer, fills its text views from the loaded ad, and
     * registers the inflated view so the ad SDK tracks impressions and clicks.
     */
    private void bindNativeAd(NativeAd ad) {
        adContainer.setVisibility(View.VISIBLE);
        if (ad != null) {
            // Unregistering clears any earlier registration before registerViewForInteraction
            // attaches the ad to the new view below.
            ad.unregisterView();
            adContainer.setVisibility(View.VISIBLE);
        }

        LinearLayout adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fb_result_ad_layout, adContainer, false);
        adContainer.addView(adView);

        // Looked up through the activity rather than adView, which only finds the container
        // because adView was already added to adContainer on the line above.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // Inserted at index 0 so the ad choices control sits before any children already in the
        // container.
        final AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon   = adView.findViewById(R.id.native_ad_icon);
        TextView   nativeAdTitle  = adView.findViewById(R.id.native_ad_title);
        MediaView  nativeAdMedia  = adView.findViewById(R.id.native_ad_media);
        TextView   nativeAdBody   = adView.findViewById(R.id.native_ad_body);
        TextView   nativeAdSocialContext  = adView.findViewById(R.id.native_ad_social_context);
        TextView   sponsoredLabel  = adView.findViewById(R.id.native_ad_sponsored_label);
        Button     nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        assert ad != null;
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Only the title and the button react to clicks; media and icon are passed separately to
        // the registration call.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Builds one timeline. After a 200 ms delay the lines fly in and fade in for 1100 ms, then the
     * stars fly in and spin for 1100 ms, then the text rotates for 1500 ms. The whole sequence
     * ends about 3900 ms after start().
     */
    private void startAnimations() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator alphaAni1 = ObjectAnimator.ofFloat(firstLine, "alpha", 0, 1);
        alphaAni1.setDuration(1100);
        ObjectAnimator alphaAni2 = ObjectAnimator.ofFloat(secondLine, "alpha", 0, 1);
        alphaAni2.setDuration(1100);

        // Starting at -500 on X and +500 on Y makes each view travel from 500 px left and 500 px
        // below its layout position back to that position.
        ObjectAnimator transXAni1 = ObjectAnimator.ofFloat(firstLine, "translationX", -500, 0);
        transXAni1.setDuration(1100);
        ObjectAnimator transYAni1 = ObjectAnimator.ofFloat(firstLine, "translationY", 500, 0);
        transYAni1.setDuration(1100);
        ObjectAnimator transXAni2 = ObjectAnimator.ofFloat(secondLine, "translationX", -500, 0);
        transXAni2.setDuration(1100);
        ObjectAnimator transYAni2 = ObjectAnimator.ofFloat(secondLine, "translationY", 500, 0);
        transYAni2.setDuration(1100);

        AnimatorSet starSet = new AnimatorSet();
        // Stars are made visible only when their set begins, after the lines have finished.
        starSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bigStar.setVisibility(View.VISIBLE);
                smallStar.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator transXBigAni = ObjectAnimator.ofFloat(bigStar, "translationX", -500, 0);
        transXBigAni.setDuration(1100);
        ObjectAnimator transYBigAni = ObjectAnimator.ofFloat(bigStar, "translationY", 500, 0);
        transYBigAni.setDuration(1100);
        ObjectAnimator transXSmallAni = ObjectAnimator.ofFloat(smallStar, "translationX", -500, 0);
        ObjectAnimator transYSmallAni = ObjectAnimator.ofFloat(smallStar, "translationY", 500, 0);
        transXSmallAni.setDuration(1100);
        transYSmallAni.setDuration(1100);

        ObjectAnimator rotateBigAni = ObjectAnimator.ofFloat(bigStar, "rotation", 0, 360);
        rotateBigAni.setDuration(1100);
        ObjectAnimator rotateSmallAni = ObjectAnimator.ofFloat(smallStar, "rotation", 0, 360);
        rotateSmallAni.setDuration(1100);

        // Keyframes swing the text to -35 degrees, then settle it back at -15 degrees.
        ObjectAnimator rotateTextAni = ObjectAnimator.ofFloat(resultText, "rotation", 0, -35, -15);
        rotateTextAni.setDuration(1500);
        rotateTextAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Together with the flag check in onAdLoaded, this ensures the ad is bound exactly
                // when the later of the two events happens.
                animationDone = true;
                if (adLoaded) {
                    bindNativeAd(nativeAd);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // A value of 0 shows a fixed label. Any other value is converted to milliseconds
                // for formatDuration, for example 5 minutes gives 5 * 60 * 1000 = 300000 ms. The
                // 1000L forces long arithmetic.
                if (saveMinutes == 0) {
                    resultText.setText("تکمیل شد");
                } else {
                    resultText.setText(CommonUtil.formatDuration(DepthSaveResultActivity.this,
                            saveMinutes * 60 * 1000L));
                }
                resultText.setVisibility(View.VISIBLE);
            }
        });

        // All star animators run together, and the text rotation starts after they end.
        starSet.play(transXBigAni).with(transYBigAni).with(transXSmallAni).with(transYSmallAni).with(rotateBigAni).with(rotateSmallAni).before(rotateTextAni);
        // Line animators run together, then the whole starSet runs, chaining the three stages.
        animatorSet.play(transXAni1).with(transYAni1).with(transXAni2).with(transYAni2).with(alphaAni1).with(alphaAni2).before(starSet);

        // The delay is set on the outer set only, so it shifts the entire sequence.
        animatorSet.setStartDelay(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                firstLine.setVisibility(View.VISIBLE);
                secondLine.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * Creates the ad with a placement id, attaches the listener and starts an asynchronous load
     * that requests caching of all media.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FB", "onAdLoaded");
                // If the animation has not ended yet, binding is left to the text animation's end
                // callback.
                adLoaded = true;
                if (animationDone) {
                    bindNativeAd(nativeAd);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("FB", "onError:" + error.getErrorMessage()+" "+error.getErrorCode());
                // adLoaded stays false here, so the animation end callback never tries to bind a
                // failed ad.
                nativeAd = null;
            }

            // Click, impression and media events are accepted but ignored.
            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depth_save_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ToolbarHelper.initToolbar(this, toolbar, "");

        adContainer = findViewById(R.id.fb_ad_container);
        firstLine = findViewById(R.id.line1);
        secondLine = findViewById(R.id.line2);
        bigStar = findViewById(R.id.iv_star_big);
        smallStar = findViewById(R.id.iv_star_small);
        resultText = findViewById(R.id.tv_result_text);

        Intent intent = getIntent();
        // Without an intent no animation runs, so animationDone never becomes true and a loaded ad
        // is never bound.
        if (intent != null) {
            saveMinutes = intent.getIntExtra("save_time_key", 0);
            startAnimations();
        }

        // Runs whether or not the animations started, so the ad request overlaps the animation.
        loadNativeAd();


    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
