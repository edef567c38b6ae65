package com.dalvizo.banner.activity.editingactivity

import adapter.FontAdapter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Animation
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.dalvizo.banner.R
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.model.TemplateInfoUR
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.TextSticker
import com.xiaopo.flying.sticker.f_2
import app.databinding.DalviZoBinding
import fragment.ToolFragment
import listener.ColorChangeListener
import java.io.File

class EditingActivity : BaseActivity(), View.OnClickListener, ColorChangeListener, BottomToolView.BottomToolListener {
    private var cachedBitmap: Bitmap? = null
    private lateinit var binding: DalviZoBinding
    private var autoSave = false
    private var templatingR = ArrayList<TemplateInfoUR?>()
    private var redoHistory = ArrayList<TemplateInfoUR?>()
    private var stickers = ArrayList<f_2>()
    private var fontName = ""
    private var collapseAnimation: Animation? = null
    private var backgroundColor = ""
    private var selectedIndex = 0
    private var drawableLocked = false
    private var bgOpacity = 0
    private var lastX = 0f
    private var curveValue = 0f
    private var canvasHeight = 0f
    private var canvasHeight2 = 0f
    private var shadowChanged = false
    private var drawableRotationChanged = false

    private fun updateIconStates(sticker: Sticker) {
        try {
            if (sticker is TextSticker) {
                // Values 1, 2 and 3 light exactly one alignment button; any other value leaves all
                // three as they were.
                when (sticker.textInfo.h()) {
                    1 -> {
                        binding.leftAlignmentButton.setIconEnabled(true)
                        binding.centerAlignmentButton.setIconEnabled(false)
                        binding.rightAlignmentButton.setIconEnabled(false)
                    }
                    2 -> {
                        binding.leftAlignmentButton.setIconEnabled(false)
                        binding.centerAlignmentButton.setIconEnabled(true)
                        binding.rightAlignmentButton.setIconEnabled(false)
                    }
                    3 -> {
                        binding.leftAlignmentButton.setIconEnabled(false)
                        binding.centerAlignmentButton.setIconEnabled(false)
                        binding.rightAlignmentButton.setIconEnabled(true)
                    }
                }
                binding.underlineFontButton.setIconEnabled(sticker.textInfo.D() != 0)
                val bold = sticker.textInfo.d()
                val italic = sticker.textInfo.k()
                // Bold alone, italic alone, both, or neither each map to their own button pair;
                // only the value 1 counts as on.
                when {
                    bold == 1 && italic == 1 -> {
                        binding.boldFontButton.setIconEnabled(true)
                        binding.italicFontButton.setIconEnabled(true)
                    }
                    italic == 1 -> {
                        binding.boldFontButton.setIconEnabled(false)
                        binding.italicFontButton.setIconEnabled(true)
                    }
                    else -> {
                        binding.boldFontButton.setIconEnabled(bold == 1)
                        binding.italicFontButton.setIconEnabled(false)
                    }
                }
                binding.strikeFontButton.setIconEnabled(sticker.textInfo.x() != 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadBackgroundImage(str: String, str2: String, str3: String) {
        if (File(fontName).exists()) {
            // The decode is bounded by the larger of the two heights; with canvasHeight 900 and
            // canvasHeight2 1200 the bound is 1200. Nothing loads unless a file exists at
            // fontName. Skipping the memory cache forces a fresh decode on every call.
            Glide.with(applicationContext).asBitmap().apply(RequestOptions().skipMemoryCache(true)).load(fontName).apply(RequestOptions().override((if (canvasHeight2 > canvasHeight) canvasHeight2 else canvasHeight).toInt())).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    applyResource(this@EditingActivity, str, str2, bitmap, str3)
                }

                override fun onLoadCleared(drawable: Drawable?) {}
            })
        }
    }

    /**
     * Text stickers take the first branch and return; drawable stickers take the second; any other
     * sticker type changes nothing.
     */
    private fun openPreview() {
        if (binding.mainStickerView.getCurrentSticker() != null) {
            if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
                val currentSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
                if (currentSticker == null) return
                if (getToolController() != null) {
                    getToolController()!!.selectFont(currentSticker.textInfo.fonT_NAME)
                }
                if (binding.mainStickerView.getCurrentSticker() != null) {
                    setColorIndex(currentSticker.textInfo.B())
                }
                if (binding.mainStickerView.getCurrentSticker() != null) {
                    setMaxX(currentSticker.textInfo.t())
                }
                updateIconStates(currentSticker)
                try {
                    shadowChanged = false
                    binding.shadowSeekBar.progress = currentSticker.s0()
                    setHasLoadedAd(false)
                    binding.opacitySeekBar.progress = currentSticker.o0()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                autoSave = false
                // Float values are truncated for the seek bars, so 45.7 becomes 45.
                binding.rotationSeekBar.progress = currentSticker.L().toInt()
                binding.letterSpacingSeekBar.progress = currentSticker.textInfo.l().toInt()
                binding.lineSpacingSeekBar.progress = currentSticker.textInfo.m().toInt()
                return
            }
            if (binding.mainStickerView.getCurrentSticker() == null) return
            if (binding.mainStickerView.getCurrentSticker() !is DrawableSticker) return
            drawableRotationChanged = false
            if (binding.mainStickerView.getCurrentSticker() !is DrawableSticker) return
            val drawableSticker = binding.mainStickerView.getCurrentSticker() as DrawableSticker
            binding.rotationSeekBar.progress = drawableSticker.L().toInt()
            selectedIndex = drawableSticker.c0()
            drawableLocked = false
            binding.shadowStickerOpacitySeekBar.progress = drawableSticker.b0()
        }
    }

    private fun applyBackground(str: String, str2: String, str3: String) {
        // An empty backgroundColor means an image background, loaded from str2 at full size.
        // Otherwise Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (backgroundColor == "" || backgroundColor.isEmpty()) {
            Glide.with(applicationContext).asBitmap().apply(RequestOptions().skipMemoryCache(true)).load(str2).apply(RequestOptions().override(Target.SIZE_ORIGINAL)).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    applyResource(this@EditingActivity, str, "Background", bitmap, str3)
                }

                override fun onLoadCleared(drawable: Drawable?) {}
            })
        } else {
            binding.backgroundImage.setBackgroundColor(Color.parseColor(backgroundColor))
            // The blur is applied only for the "created" mode, and only on the color branch.
            if (str3 == "created") {
                applyBlurBackground(this, binding.backgroundBlur)
            }
        }
    }

    private fun showToolFragment(fragmentPro: ToolFragment?) {
        // A null fragment throws NullPointerException here, before any transaction begins.
        fragmentPro!!.isCreated
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.p(R.id.frame_toolss, fragmentPro)
        beginTransaction.t(fragmentPro)
        // A failed commit is only printed, leaving the tool frame unchanged.
        try {
            beginTransaction.i()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releaseBitmaps() {
        // Each bitmap is recycled and then nulled, so no later call recycles or draws an already
        // recycled bitmap.
        val bitmap = cachedBitmap
        if (bitmap != null) {
            bitmap.recycle()
            cachedBitmap = null
        }
        val bitmap2 = cachedBitmap2
        if (bitmap2 != null) {
            bitmap2.recycle()
            cachedBitmap2 = null
        }
        val bitmap3 = sharedBitmap
        if (bitmap3 != null) {
            bitmap3.recycle()
            sharedBitmap = null
        }
        try {
            // Glide requires clearDiskCache to run off the main thread, hence the worker thread.
            // clearMemory must run on the main thread, so it stays outside.
            Thread {
                try {
                    Glide.get(this).clearDiskCache()
                    Thread.sleep(100L)
                } catch (e2: InterruptedException) {
                    e2.printStackTrace()
                }
            }.start()
            Glide.get(this).clearMemory()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        clearCache(this)
        Runtime.getRuntime().runFinalization()
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
    }

    /**
     * Values 0 and 1 add +1 and -1 to the first argument, 2 adds +1 to the second, and any other
     * value adds -1 to the second. Non-text stickers are ignored.
     */
    private fun nudgeSticker(i: Int) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker
            when (i) {
                0 -> (binding.mainStickerView.getCurrentSticker() as TextSticker).T0(textSticker.q0() + 1.0f, textSticker.r0())
                1 -> (binding.mainStickerView.getCurrentSticker() as TextSticker).T0(textSticker.q0() - 1.0f, textSticker.r0())
                2 -> (binding.mainStickerView.getCurrentSticker() as TextSticker).T0(textSticker.q0(), textSticker.r0() + 1.0f)
                else -> (binding.mainStickerView.getCurrentSticker() as TextSticker).T0(textSticker.q0(), textSticker.r0() - 1.0f)
            }
            binding.mainStickerView.invalidate()
        }
    }

    /**
     * Bitmap.createBitmap throws for a zero width or height, such as a view not yet laid out; that
     * case returns null here. OutOfMemoryError is not an Exception and still propagates.
     */
    private fun captureView(view: View): Bitmap? {
        return try {
            val createBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(createBitmap))
            createBitmap
        } catch (e: Exception) {
            null
        }
    }

    private fun flipStickerHorizontal(i: Int) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            if (textSticker != null) {
                // Any nonzero i counts as set; it is stored as 1 or 0 and passed as a boolean.
                val z = i != 0
                textSticker.textInfo.g0(if (i != 0) 1 else 0)
                textSticker.Y0(z)
                binding.mainStickerView.invalidate()
            }
        }
    }

    /**
     * Unlike captureView, a zero-sized view makes this throw.
     */
    private fun captureViewBitmap(view: View): Bitmap {
        val createBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(createBitmap))
        return createBitmap
    }

    private fun flipStickerVertical(i: Int) {
        if (binding.mainStickerView.getCurrentSticker() is TextSticker) {
            val textSticker = binding.mainStickerView.getCurrentSticker() as TextSticker?
            if (textSticker != null) {
                // Any nonzero i counts as set; it is stored as 1 or 0 and passed as a boolean.
                val z = i != 0
                textSticker.textInfo.n0(if (i != 0) 1 else 0)
                textSticker.e1(z)
                binding.mainStickerView.invalidate()
            }
        }
    }

    /**
     * The last entry of templatingR is the state on screen. Undo applies the one before it and
     * moves the last to redoHistory; for [A, B, C], B is applied, C goes to redo and [A, B]
     * remains. With one entry or none nothing is undone, but saveDraft still runs.
     */
    private fun undoTemplate2() {
        if (templatingR.size > 1) {
            applyTemplate(templatingR.get(templatingR.size - 2)!!)
            this.redoHistory.add(templatingR.get(templatingR.size - 1))
            templatingR.remove(templatingR.get(templatingR.size - 1))
        }
        saveDraft()
    }

    /**
     * These bitmaps belong to the class, not to one activity instance, so they outlive it until
     * releaseBitmaps clears them.
     */
    companion object {
        private var sharedBitmap: Bitmap? = null
        private var cachedBitmap2: Bitmap? = null
    }
}
