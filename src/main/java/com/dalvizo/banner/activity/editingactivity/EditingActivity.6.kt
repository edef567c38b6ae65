package com.dalvizo.banner.activity.editingactivity

import android.text.Layout
import android.text.TextPaint
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import ads.AdUtils
import app.databinding.DalviZoBinding
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.model.TemplateInfoUR
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.f_2
import com.xiaopo.flying.sticker.g_2
import util.StickerDefaults

@Suppress("NAME_SHADOWING")
class EditingActivity : BaseActivity(), View.OnClickListener, listener.ColorChangeListener,
    BottomToolView.BottomToolListener {
    private var stickers: ArrayList<com.xiaopo.flying.sticker.f_2>? = null
    private var canUndo: Boolean = false
    private lateinit var binding : DalviZoBinding
    private var colorItems: ArrayList<model.ElementInfo>? = null
    private var fadeAnimation: Animation? = null

    /**
     * Held in the companion, so one value is shared by every instance of this activity.
     */
    companion object {
        var frameLayout: FrameLayout? = null
    }

    private fun addTextSticker(textInfo: f_2) {
        // With canUndo set, every value is copied from textInfo as stored. Otherwise the size is
        // refitted with fitTextSize, Y is forced to 1f, and the last argument to b is true rather
        // than false.
        if (canUndo) {
            val textSticker = g_2(this)
            var letter_spacing: Float
            textSticker.Z(textInfo)
            textSticker.Z0(textInfo.z())
            textSticker.K0(textInfo.l())
            textSticker.M0(textInfo.m())
            textSticker.L0(textInfo.m(), 1f)
            run {
                textSticker.c1(textInfo.B())
                // Example: n() = 2 and e() = 1.5 give pxToDp(3f). The same value goes to both P0
                // and O0.
                letter_spacing = pxToDp(textInfo.n() * textInfo.e())
            }
            textSticker.P0(letter_spacing)
            textSticker.O0(letter_spacing)
            val typeface2 = loadFont(textInfo.g())
            textSticker.g1(typeface2)
            textSticker.f1(loadFont(textInfo.g()))
            // Only codes 1, 2 and 3 map to an alignment. Any other code leaves the sticker's
            // alignment unchanged.
            when (textInfo.h().toInt()) {
                1 -> textSticker.a1(Layout.Alignment.ALIGN_NORMAL)
                2 -> textSticker.a1(Layout.Alignment.ALIGN_CENTER)
                3 -> textSticker.a1(Layout.Alignment.ALIGN_OPPOSITE)
            }
            textSticker.t = textInfo.o()
            textSticker.X(textInfo.o())
            textSticker.Y(textInfo.e())
            textSticker.Y0(textInfo.x() != 0)
            textSticker.R0(textInfo.p())
            textSticker.Q0(textInfo.p())
            textSticker.e1(textInfo.D() != 0)
            // Two flags packed into one value: d() == 1 and k() == 1 gives 3, only k() gives 2,
            // only d() gives 1, and neither gives 0.
            val arcVal = if (textInfo.d() == 1 && textInfo.k() == 1) 3 else if (textInfo.k() == 1) 2 else if (textInfo.d() == 1) 1 else 0
            textSticker.d1(arcVal)
            textSticker.b1(textInfo.i())
            textSticker.U0(textInfo.t())
            textSticker.S0(textInfo.u())
            textSticker.T0(textInfo.v(), textInfo.w())
            textSticker.Q0(textInfo.p())
            Log.e("data", "===" + textSticker.o0())
            // True for any F() other than 0 and 2, so 1 or 3 both give true.
            textSticker.r = textInfo.F() != 2 && textInfo.F() != 0
            textSticker.G0()
            val x = textInfo.q()
            val y = textInfo.r()
            // Must run after the view is laid out, since width and height read 0 before layout.
            binding.mainStickerView.b(
                textSticker,
                textInfo.o(),
                binding.mainStickerView.width
                    .toFloat(),
                binding.mainStickerView.height
                    .toFloat(),
                x,
                y,
                StickerDefaults.position(),
                textInfo.s(), false
            )
            val curve_text = textInfo.f()
            textSticker.I0(curve_text.toFloat())
            binding.mainStickerView.invalidate()
        } else {
            val textSticker = g_2(this)
            textSticker.Z(textInfo)
            textSticker.t = textInfo.o()
            textSticker.X(textInfo.o())
            textSticker.Y(1f)
            textSticker.Z0(textInfo.z())
            textSticker.K0(textInfo.l())
            textSticker.L0(textInfo.m(), 1f)
            run {
                textSticker.c1(textInfo.B())
                val typeface = loadFont(textInfo.g())
                val paint = TextPaint()
                // The size is fitted against a fresh TextPaint, not the sticker's own paint.
                val textsize = fitTextSize(paint, textInfo.E(), textInfo.z(),textInfo)
                textSticker.O0(textsize)
                textSticker.f1(typeface)
            }
            when (textInfo.h().toInt()) {
                1 -> textSticker.a1(Layout.Alignment.ALIGN_NORMAL)
                2 -> textSticker.a1(Layout.Alignment.ALIGN_CENTER)
                3 -> textSticker.a1(Layout.Alignment.ALIGN_OPPOSITE)
            }
            textSticker.Y0(textInfo.x() != 0)
            textSticker.Q0(textInfo.p())
            textSticker.e1(textInfo.D() != 0)
            val arcVal = if (textInfo.d() == 1 && textInfo.k() == 1) 3 else if (textInfo.k() == 1) 2 else if (textInfo.d() == 1) 1 else 0
            textSticker.d1(arcVal)
            textSticker.b1(textInfo.i())
            textSticker.U0(textInfo.t())
            textSticker.S0(textInfo.u())
            textSticker.Y(1f)
            textSticker.r = textInfo.F() != 2 && textInfo.F() != 0
            textSticker.X0(textInfo.E().toInt(), textInfo.j().toInt())
            textSticker.E0()
            textSticker.G0()
            val x = textInfo.q()
            val y = textInfo.r()
            binding.mainStickerView.b(
                textSticker,
                textInfo.o(),
                binding.mainStickerView.width
                    .toFloat(),
                binding.mainStickerView.height
                    .toFloat(),
                x,
                y,
                StickerDefaults.position(),
                textInfo.s(), true
            )
            binding.mainStickerView.invalidate()
        }
        // Runs after both branches, once the sticker has been added and invalidated.
        binding.mainStickerView.W()
    }

    /**
     * The load is asynchronous, so the stored ad stays unset until one of the callbacks runs.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()


        InterstitialAd.load(this, AdUtils.interstitialAdUnitId(), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // The ad is stored before its full-screen callback is attached.
                setInterstitialAd(interstitialAd)
                interstitialAd.fullScreenContentCallback =
                    AdFullScreenCallback(this@EditingActivity)

            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.i(
                    "CreatePosterActivityNew",
                    loadAdError.message
                )
                // Cleared on failure, so no earlier ad is kept after a failed load.
                setInterstitialAd(null)
            }

        })
    }

    /**
     * Builds the sticker without adding it to mainStickerView. The caller decides where it goes.
     */
    private fun createTextSticker(textInfo: f_2): g_2 {
        var letter_spacing: Float
        val textSticker2 = g_2(this)
        textSticker2.Z0(textInfo.z())
        textSticker2.K0(textInfo.l())
        run {
            textSticker2.c1(textInfo.B())
            letter_spacing = pxToDp(textInfo.n() * textInfo.e())
        }
        textSticker2.P0(letter_spacing)
        textSticker2.O0(letter_spacing)
        when (textInfo.h().toInt()) {
            1 -> textSticker2.a1(Layout.Alignment.ALIGN_NORMAL)
            2 -> textSticker2.a1(Layout.Alignment.ALIGN_CENTER)
            3 -> textSticker2.a1(Layout.Alignment.ALIGN_OPPOSITE)
        }
        textSticker2.e1(textInfo.D() != 0)
        val arcVal2 = if (textInfo.d() == 1 && textInfo.k() == 1) 3 else if (textInfo.k() == 1) 2 else if (textInfo.d() == 1) 1 else 0
        textSticker2.f1(loadFont(textInfo.g()))
        textSticker2.d1(arcVal2)
        textSticker2.b1(textInfo.i())
        textSticker2.X(textInfo.o())
        textSticker2.Z(textInfo)
        textSticker2.Y0(textInfo.x() != 0)
        textSticker2.Q0(textInfo.p())
        val curve_text = textInfo.f()
        textSticker2.I0(curve_text.toFloat())
        textSticker2.f1(loadFont(textInfo.g()))
        textSticker2.V0(textInfo.u(), textInfo.t())
        textSticker2.T0(textInfo.v(), textInfo.w())
        textSticker2.G0()
        textSticker2.r = textInfo.F() != 2 && textInfo.F() != 0
        return textSticker2
    }

    /**
     * A null list in the template keeps the previous stickers or colorItems instead of clearing
     * them. loadElementsAndTexts runs either way.
     */
    private fun applyTemplate(newTemplate: TemplateInfoUR) {
        val textInfoArrayList = newTemplate.textInfoArrayList
        if (textInfoArrayList != null) {
            stickers = textInfoArrayList
        }
        val elementInfoArrayList = newTemplate.elementInfoArrayList
        if (elementInfoArrayList != null) {
            colorItems = elementInfoArrayList
        }

        loadElementsAndTexts()
    }
}
