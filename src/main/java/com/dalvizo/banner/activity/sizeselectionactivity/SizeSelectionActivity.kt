/*
 * Shows a snapping carousel of fixed canvas presets and lets the user pick one before the editor
 * opens. sizeData builds the preset list, which feeds SizeAdapter, and mSizes keeps that same
 * list. Each time the centered item changes, onCurrentItemChanged vibrates, stores the ratio label
 * and a width:heigh save size, and reshapes the preview to that aspect. The done menu item and
 * ivButton both call showAdThenEditor. It shows a preloaded interstitial if one is loaded, and the
 * ad callbacks then open the editor; otherwise it opens EditingActivity directly. openEditor does
 * nothing until a centered item has set selectedRatio.
 */
package com.dalvizo.banner.activity.sizeselectionactivity

import adapter.SizeAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dalvizo.banner.R
import com.dalvizo.banner.activity.editingactivity.EditingActivity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import app.databinding.SizeSelectionActivityBinding
import utils.AdUtils
import utils.ViewUtil

class SizeSelectionActivity : AppCompatActivity(),View.OnClickListener,
        DiscreteScrollView.ScrollStateChangeListener<SizeAdapter.SizeViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<SizeAdapter.SizeViewHolder?> {

    /**
     * Set only when a load succeeds, and cleared on dismissal, failed show or failed load; whether
     * it is null decides which path showAdThenEditor takes.
     */
    var interstitialAd: InterstitialAd? = null

    /**
     * Indexed by adapter position in onCurrentItemChanged, so it must be the same list the adapter
     * was given.
     */
    private lateinit var mSizes: ArrayList<Size>
    var adapter: SizeAdapter? = null
    private lateinit var binding:SizeSelectionActivityBinding
    /**
     * Stays empty until the first centered-item change, and openEditor refuses to start the editor
     * while it is empty.
     */
    private var selectedRatio = ""
    /**
     * Holds pixel dimensions as "width:heigh", for example "1080:1920" for a story preset.
     */
    private var selectedSaveSize = ""

    /**
     * Each read rebuilds all eleven presets into a new list, stores it in mSizes and returns that
     * same list. The ratio field is a label kept apart from width and heigh, for example "300:157"
     * for 1200 by 628.
     */
    private val sizeData: ArrayList<Size>
        get() {
            mSizes = ArrayList()
            mSizes.add(
                    Size("1:1", 1080, 1080,
                            R.drawable.ic_instagram_white_24dp, "Instagram Post", false)
            )
            mSizes.add(
                    Size("9:16", 1080, 1920,
                            R.drawable.ic_instagram_white_24dp, "Instagram Story", false)
            )
            mSizes.add(
                    Size("205:78", 820, 312,
                            R.drawable.ic_fb_white_24dp, "Facebook Cover", false)
            )
            mSizes.add(
                    Size("9:16", 1080, 1920,
                            R.drawable.ic_whatsapp24dp, "Whatsapp Story", false)
            )
            mSizes.add(
                    Size("2:1", 1024, 512,
                            R.drawable.ic_twitter_white_24dp, "Twitter Post", false)
            )
            mSizes.add(
                    Size("735:1102", 735, 1102,
                            R.drawable.ic_print_white_24dp, "Printrest Graphic", false)
            )
            mSizes.add(
                    Size("2:3", 800, 1200,
                            R.drawable.ic_blog_white_24dp, "Blog Graphic", false)
            )
            mSizes.add(
                    Size("560:315", 560, 315,
                            R.drawable.ic_blog_white_24dp, "Blog Banner", false)
            )
            mSizes.add(
                    Size("16:9", 1280, 720,
                            R.drawable.ic_youtub, "Youtube Thumbnail", false)
            )
            mSizes.add(
                    Size("6:13", 1080, 2340,
                            R.drawable.ic_snap, "Snapchat Geofilter", false)
            )
            mSizes.add(
                    Size("300:157", 1200, 628,
                            R.drawable.ic_fb_ad, "Facebook Ad", false)
            )
            return mSizes
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding=SizeSelectionActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // The ad is requested only when ads are enabled and adConfig is present with adStatus 1,
        // which also guarantees the non-null assertion in loadInterstitialAd.
        if (AdUtils.isAdsEnabled(this)
            && AdUtils.adConfig?.adStatus == 1) {
            loadInterstitialAd()
        }
        binding.sizeRecycler.setSlideOnFling(true)
        binding.sizeRecycler.addOnItemChangedListener(this)
        binding.sizeRecycler.addScrollStateChangeListener(this)
        // Asks for index 1, the Instagram Story preset, as the starting item.
        binding.sizeRecycler.scrollToPosition(1)
        binding.sizeRecycler.setItemTransitionTimeMillis(100)
        // Items away from the center shrink toward 80 percent scale, anchored at their bottom
        // edge.
        binding.sizeRecycler.setItemTransformer(
                ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .setPivotY(Pivot.Y.BOTTOM)
                        .build())
        // Reading sizeData here makes mSizes the exact list the adapter displays.
        adapter = SizeAdapter(this, sizeData)

       binding.sizeRecycler.setAdapter(adapter)
        // Taps go to onClick, which routes them to the same ad-then-editor path as the done menu
        // item.
        findViewById<View>(R.id.ivButton).setOnClickListener(this)
    }

    private fun setupToolbar() {
        binding.toolbar.let { setSupportActionBar(it) }
        supportActionBar?.let {
            ViewUtil.setActionBarTitle(it, "Choose a Size")
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            AdUtils.setupToolbarNavigation(binding.toolbar, this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done_menu,menu)
        return true
    }

    /**
     * The home item goes back and the done item starts the ad-then-editor path; in both cases the
     * result still comes from the superclass call.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId==android.R.id.home)
        {
            onBackPressed()
        }else if(item.itemId==R.id.action_done)
        {
            showAdThenEditor()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openEditor(){

            if (!TextUtils.isEmpty(selectedRatio)) {

                // Color.WHITE masked with 0xFFFFFF leaves 0xFFFFFF, so this formats to "#FFFFFF".
                val myHex = String.format("#%06X", 0xFFFFFF and Color.WHITE)
                val intent = Intent(this, EditingActivity::class.java)
                // The editor gets the preset's ratio label and its pixel size as separate extras,
                // along with a white hex colour and an empty profile.
                intent.putExtra("ratio", selectedRatio)
                intent.putExtra("saveSize", selectedSaveSize)
                intent.putExtra("loadUserFrame", true)
                intent.putExtra("profile", "")
                intent.putExtra("hex", myHex)
                startActivity(intent)
                // Finishing removes this screen, so going back from the editor does not return to
                // the size picker.
                finish()
            }
    }
    /**
     * Loads an interstitial ad that is shown before the editor is opened.
     */
    private fun loadInterstitialAd() {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                    this,
                    AdUtils.adConfig!!.interstitialAdId,
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            // Storing the ad makes the next showAdThenEditor call show it instead
                            // of opening the editor at once.
                            interstitialAd = ad
                            ad.setFullScreenContentCallback(object : FullScreenContentCallback(){
                                override fun onAdDismissedFullScreenContent() {
                                    // Clearing it first means a later call to showAdThenEditor
                                    // goes straight to openEditor rather than reusing this ad.
                                    interstitialAd = null
                                    openEditor();
                                    Log.d("SizeSelectionActivity", "The ad was dismissed.")
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    super.onAdFailedToShowFullScreenContent(adError)
                                    // Cleared as on dismissal, and the editor opens at once.
                                    interstitialAd = null
                                    openEditor();
                                    Log.d("SizeSelectionActivity", "The ad failed to show.")
                                }

                                override fun onAdShowedFullScreenContent() {
                                    Log.d("SizeSelectionActivity", "The ad was shown.")
                                }
                            })

                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {

                            Log.i("SizeSelectionActivity", error.message)
                            // With no ad held, every tap opens the editor directly.
                            interstitialAd = null
                        }
                    })
    }

    private fun showAdThenEditor(){
        // When an ad is shown, the editor opens from its dismiss or failed-show callback, not here.
        if (interstitialAd != null) {
            interstitialAd?.show(this)
        } else {
            // here open Editor
            openEditor()
        }
    }

    // Called when the centered size item changes
    override fun onCurrentItemChanged(holder: SizeAdapter.SizeViewHolder?, i: Int) {
        // A null holder is ignored, so the previous selection, preview shape and labels stay as
        // they were.
        if (holder != null) {
            val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
            //Vibrate for 30 milliseconds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and above this is a 30 ms pulse at amplitude 10 on the 1 to 255 scale;
                // older devices get a 30 ms vibration at the default strength.
                v.vibrate(VibrationEffect.createOneShot(30,10))
            } else {
                v.vibrate(30)
            }
            holder.animateSelected()

            // The carousel position i is used directly as the index into mSizes.
            selectedRatio=mSizes[i].ratio

            // For the Blog Banner preset this yields "560:315".
            selectedSaveSize = "${mSizes[i].width}:${mSizes[i].heigh}"
            Log.e("data", "===$selectedSaveSize")

            val constraintSet = ConstraintSet()
            // The preview shape comes from pixel width and heigh, not the ratio label; Facebook Ad
            // gives "1200:628" here, which has the same proportions as its "300:157" label.
            val aspectRatio=   String.format("%d:%d",mSizes[i].width,mSizes[i].heigh)
            // The current constraints are copied, only rvLayout's dimension ratio is changed, and
            // the result is applied back to the parent.
            constraintSet.clone(binding.parentConstraint)
            constraintSet.setDimensionRatio(binding.rvLayout.id, aspectRatio)
            constraintSet.applyTo(binding.parentConstraint)

            binding.titleText.text=mSizes[i].title
          // For the Youtube Thumbnail preset this shows "1280X720".
          binding.txtSize.text= "${mSizes[i].width}X${mSizes[i].heigh}"
        }
    }

    // Scroll state callback, nothing to do here
    override fun onScrollStart(holder: SizeAdapter.SizeViewHolder, i: Int) {
    }

    // Scroll state callback, animates the holder back in
    override fun onScrollEnd(holder: SizeAdapter.SizeViewHolder, i: Int) {
        // Runs each time a scroll settles, and replays the entry animation on the holder it was
        // given.
        holder.animateIn()
    }

    // Scroll progress callback, unused
    override fun onScroll(
            OldItemAlpha: Float,
             from: Int,
             to: Int,
             fromHolder: SizeAdapter.SizeViewHolder?,
             toHolder: SizeAdapter.SizeViewHolder?) {

    }

    /**
     * Only ivButton is handled, and other view ids fall through the when with no effect.
     */
    override fun onClick(view: View) {
        val id = view.id
        when{
            id==R.id.ivButton->{
                showAdThenEditor()
            }
        }
    }

}
