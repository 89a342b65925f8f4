/*
 * Shows the outcome of a cleaning run: the freed size from the intent, a two-stage celebration
 * animation, and then a native ad. The ad request starts in onCreate and the animation in the
 * first onResume. Whichever of the two finishes second calls showNativeAd, coordinated through the
 * adLoaded and animationDone flags, so the ad never appears mid-animation. The animationStarted
 * flag limits the animation, and so the ad, to one run per instance.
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
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import ir.rayanteam.behenesaz.R;

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends AppCompatActivity {

    private ImageView line1View, line2View;
    private ImageView starBigView, starSmallView;
    private TextView resultText;
    private FrameLayout adContainer;
    private NativeAd nativeAd;
    private boolean animationDone;
    private boolean adLoaded;
    private boolean animationStarted;
    public static String cleanUpTimeKey = "clean_up_time_clean_key";
    public static String boosterUpTimeKey = "booster_up_time_clean_key";
    /**
     * This is 300,000 ms, or five minutes. ScanBatteryActivity compares the age of its last scan
     * stamp against it.
     */
    public static long recentWindowMillis = 5 * 60 * 1000;

    /**
     * Builds the launch intent. The amount is a byte count shown through Formatter. Type 1 selects
     * the boost line images, and type 3 replaces the size with a fixed completion text.
     */
    public static Intent createIntent(Context context, long amount, int type) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("totalSize", amount);
        intent.putExtra("type", type);

        return intent;
    }

    /**
     * Inflates the ad layout into adContainer, fills it from the loaded ad and registers it for
     * clicks. It is reached only from onAdLoaded or the end of the text animation, and only once
     * both adLoaded and animationDone are true.
     */
    private void showNativeAd(NativeAd ad) {
        adContainer.setVisibility(View.VISIBLE);

        if (ad != null) {
            // Detaches any views registered earlier for this ad before the new layout is bound.
            ad.unregisterView();

            adContainer.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_result_ad_layout, adContainer, false);
        // The ad layout must be attached first, because the AdChoices container below is looked up
        // through the activity's view tree, which only contains it after this addView.
        adContainer.addView(adView);
    /*
        Add the AdChoices icon
        */
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        // Index 0 places the AdChoices icon first within its container.
        adChoicesContainer.addView(adChoicesView, 0);

    /*
        Create native UI using the ad metadata
        */
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

    // Setting the Text
        assert ad != null;
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

    // Title and call-to-action button are the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button react to taps; the media and icon views are
        // passed separately so the ad can fill them.
        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Starts an asynchronous native ad request that caches all of its media. On success it sets
     * adLoaded and shows the ad at once if the animation has already ended. On error nativeAd
     * becomes null and adLoaded stays false, so showNativeAd is never reached.
     */
    private void loadAd() {
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FB", "onAdLoaded");
                adLoaded = true;
                if (animationDone) {
                    showNativeAd(nativeAd);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("FB", "onError:" + error.getErrorMessage() + " " + error.getErrorCode());
                nativeAd = null;
            }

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
        setContentView(R.layout.activity_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        TextView tvActivityTitle = toolbar.findViewById(R.id.tv_activity_title_center);
        tvActivityTitle.setText("تمام شد");

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is followed by an explicit finish, so this screen closes either
                // way.
                onBackPressed();
                ResultActivity.this.finish();
            }
        });


        adContainer = findViewById(R.id.fl_ad_container);
        line1View = findViewById(R.id.line1);
        line2View = findViewById(R.id.line2);
        starBigView = findViewById(R.id.iv_star_big);
        starSmallView = findViewById(R.id.iv_star_small);
        resultText = findViewById(R.id.tv_result_text);

        // The lines start fully transparent, and the alpha animators in onResume fade them from 0
        // to 1.
        line1View.setAlpha(0);
        line2View.setAlpha(0);


        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to 0 bytes and type 0, which keeps the default images and
            // title.
            long amount = intent.getLongExtra("totalSize", 0);
            int type = intent.getIntExtra("type", 0);

            resultText.setText(Formatter.formatFileSize(this, amount));

            if (type == 1) {
                line1View.setImageDrawable(getResources().getDrawable(R.mipmap.boost_line1));

                line2View.setImageDrawable(getResources().getDrawable(R.mipmap.boost_line2));

            } else if (type == 3) {
                // Type 3 overrides both the title and the size text with the same fixed message.
                tvActivityTitle.setText("تکمیل شد");
                resultText.setText("تکمیل شد");
            }
        }

        // The ad request runs in parallel with the animation that onResume starts.
        loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a return to the screen neither replays the animation nor adds the ad again
        if (animationStarted) return;
        animationStarted = true;

        // In the first stage, both lines slide in from 500 px left and 500 px below while fading
        // in. In the second stage (starSet), the stars slide in the same way while making a full
        // turn, and then the result text swings to -35 degrees and settles at -15.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alphaAni1 = ObjectAnimator.ofFloat(line1View, "alpha", 0, 1);
        ObjectAnimator alphaAni2 = ObjectAnimator.ofFloat(line2View, "alpha", 0, 1);

        ObjectAnimator transXAni1 = ObjectAnimator.ofFloat(line1View, "translationX", -500, 0);
        ObjectAnimator transYAni1 = ObjectAnimator.ofFloat(line1View, "translationY", 500, 0);
        ObjectAnimator transXAni2 = ObjectAnimator.ofFloat(line2View, "translationX", -500, 0);
        ObjectAnimator transYAni2 = ObjectAnimator.ofFloat(line2View, "translationY", 500, 0);

        AnimatorSet starSet = new AnimatorSet();
        starSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starBigView.setVisibility(View.VISIBLE);
                starSmallView.setVisibility(View.VISIBLE);

            }
        });

        ObjectAnimator transXBigAni = ObjectAnimator.ofFloat(starBigView, "translationX", -500, 0);
        ObjectAnimator transYBigAni = ObjectAnimator.ofFloat(starBigView, "translationY", 500, 0);
        ObjectAnimator transXSmallAni = ObjectAnimator.ofFloat(starSmallView, "translationX", -500, 0);
        ObjectAnimator transYSmallAni = ObjectAnimator.ofFloat(starSmallView, "translationY", 500, 0);

        ObjectAnimator rotateBigAni = ObjectAnimator.ofFloat(starBigView, "rotation", 0, 360);
        ObjectAnimator rotateSmallAni = ObjectAnimator.ofFloat(starSmallView, "rotation", 0, 360);
        ObjectAnimator rotateTextAni = ObjectAnimator.ofFloat(resultText, "rotation", 0, -35, -15);
        rotateTextAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                animationDone = true;
                // If the ad arrived during the animation it is shown now; otherwise onAdLoaded
                // shows it when it arrives.
                if (adLoaded) {
                    showNativeAd(nativeAd);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                resultText.setVisibility(View.VISIBLE);
            }
        });
        starSet.play(transXBigAni)
                .with(transYBigAni)
                .with(transXSmallAni)
                .with(transYSmallAni)
                .with(rotateBigAni)
                .with(rotateSmallAni).before(rotateTextAni);

        set.play(transXAni1).with(transYAni1)
                .with(transXAni2).with(transYAni2)
                .with(alphaAni1).with(alphaAni2)
                .before(starSet);
        // The whole sequence waits 200 ms before starting, and the set's 1000 ms duration is
        // applied to its child animations.
        set.setDuration(1000);
        set.setStartDelay(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                line1View.setVisibility(View.VISIBLE);
                line2View.setVisibility(View.VISIBLE);
            }
        });
        set.start();
    }
}
