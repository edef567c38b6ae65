package com.dalvizo.banner.activity.editingactivity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.doOnLayout
import adapter.FontAdapter
import callback.EditingCallback
import com.dalvizo.banner.R
import com.dalvizo.banner.ToolType
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.model.TemplateInfoUR
import com.dalvizo.banner.model.Text_info
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.b_2
import com.xiaopo.flying.sticker.d_2
import com.xiaopo.flying.sticker.g_2
import content.DataHolder
import app.async.TemplateContent
import app.databinding.DalviZoBinding
import element.ElementInfo
import fragment.LayerListFragment
import fragment.LayerPanel
import java.io.File
import listener.ColorChangeListener
import utils.AdUtils
import utils.AppConfig
import utils.Preferences
import utils.StorageHelper

@Suppress("DEPRECATION")
class EditingActivity : BaseActivity(), View.OnClickListener, ColorChangeListener, BottomToolView.BottomToolListener {

    private lateinit var binding: DalviZoBinding
    private var textInfos: ArrayList<Text_info>? = ArrayList()
    private var templateInfos: ArrayList<TemplateInfoUR>? = null
    private var elementInfos: ArrayList<ElementInfo>? = null

    private var colorPicker: TemplateContent? = null
    private var backgroundEffect: String? = null
    private var maxY = 0
    private var imageUri: Uri? = null

    private var catId = 0
    private var showAnimation: Animation? = null

    private var hideAnimation: Animation? = null

    private var effectAlpha = 0
    private var currentIndex = 0
    private var ratio: String? = null
    var layerListFragment: LayerListFragment? = null

    private var fadeAnimation: Animation? = null
    private var collapseAnimation: Animation? = null

    var fontAdapter: FontAdapter? = null

    private var isChangingText = false
    private var bitmapCopyAvailable = false
    private var canRetryCapture = false
    private var uiReady = false

    private var bitmap: Bitmap? = null
    private var itemNames: Array<String>? = null

    private var elementList: ArrayList<EditingCallback>? = null

    private var bitmapOptions: BitmapFactory.Options? = null
    private val dialogHelper: AppConfig = AppConfig()
    private var dialogHelper2: Preferences? = null
    private var layerPanel: LayerPanel? = null

    private var templateList: ArrayList<TemplateContent>? = null

    private var backgroundColor: String? = null

    private var currentFont: String? = null
    private var position: String? = null
    private var author: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DalviZoBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        stickerView = binding.mainStickerView
        binding.toolbar.setTitle("")

        ConstraintSet()
        ConstraintSet()

        frameLayout = findViewById(R.id.layerListView)
        dialogHelper2 = Preferences(this)

        // The interstitial loads only with a network connection and an ad config whose status
        // equals 1.
        if (AdUtils.isNetworkAvailable(this)) {
            val adConfig = AdUtils.adConfig
            if (adConfig != null && adConfig.status == 1) {
                loadInterstitialAd()
            }
        }

        bitmapOptions = BitmapFactory.Options()
        // Keeps decoded bitmaps at their stored pixel size instead of letting BitmapFactory
        // rescale them to the screen density.
        bitmapOptions!!.inScaled = false

        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(R.string.taxt_edit)

        AdUtils.styleToolbar(binding.toolbar, this)

        fadeAnimation = AdUtils.loadFadeAnimation(this)
        collapseAnimation = AdUtils.loadCollapseAnimation(this)
        showAnimation = AdUtils.loadShowAnimation(this)
        hideAnimation = AdUtils.loadHideAnimation(this)

        DataHolder<Any>()

        catId = getIntent().getIntExtra("cat_id", 0)

        getIntent().getIntExtra("cat_id", 0)

        // Defaults to 0 when "pos_id" is not supplied.
        maxY = getIntent().getIntExtra("pos_id", 0)

        binding.removeLayout.setOnClickListener(this)

        // A non-zero "cat_id" means the editor starts from a template passed in the intent.
        // Otherwise it builds from the "ratio", "hex" and "position" extras.
        if (catId != 0) {
            templateList = intent.getParcelableArrayListExtra<TemplateContent>("template")

            textInfos = getIntent().getParcelableArrayListExtra("text")

            getIntent().getParcelableArrayListExtra<Parcelable>("sticker")
            // If the "profile" extra is missing, the result is the text "null" rather than a null
            // reference.
            author = getIntent().getStringExtra("profile")?.let { it }.toString()

            if (intent.hasExtra("saveSize")) {
                currentFont = intent.getStringExtra("saveSize")
            }

            val templates = templateList
            if (templates != null) {
                // Only the first template in the list is read, so the "template" extra must hold
                // at least one entry, or indexing throws.
                overlayHelper = templates[0]
                val content = overlayHelper
                if (content != null) {
                    textInfoList = content.textInfos
                    consumeStickers(content.stickers)
                    templateMaxY = content.maxY
                    fontName = StorageHelper.getTemplateDir(this).path + "/" + content.fileName
                    Log.e("temp", "===$fontName")
                    ratio = content.ratio
                }
            }

            dialogHelper.showProgress(this, resources.getString(R.string.plzwait))
        } else {
            if (intent.hasExtra("saveSize")) {
                currentFont = intent.getStringExtra("saveSize")
            }
            ratio = getIntent().getStringExtra("ratio").toString()
            author = getIntent().getStringExtra("profile")?.let { it }.toString()
            if (intent.hasExtra("saveSize")) {
                currentFont = intent.getStringExtra("saveSize")
            }

            if (getIntent().hasExtra("hex")) {
                val string = getIntent().getStringExtra("hex").toString()
                // An empty "hex" value is kept as an empty string. When the extra is absent,
                // backgroundColor stays null.
                backgroundColor = if (string.isNotEmpty()) string else ""
            }

            // Stored as decimal text. It is "0" when the extra is missing.
            position = getIntent().getIntExtra("position", 0).toString()
        }

        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.removeLayout)
        // The ratio string comes from the template when catId is non-zero, otherwise from the
        // "ratio" extra.
        constraintSet.setDimensionRatio(binding.mainLayoutContainer.id, ratio)
        constraintSet.connect(binding.removeLayout.id, 3, binding.removeLayout.id, 3, 0)
        constraintSet.connect(binding.removeLayout.id, 6, binding.removeLayout.id, 6, 0)
        constraintSet.connect(binding.removeLayout.id, 4, binding.removeLayout.id, 4, 0)
        constraintSet.applyTo(binding.removeLayout)

        // The sticker view's size is only known once it has been laid out
        binding.mainStickerView.doOnLayout {
            // Runs after layout, so the sticker view's width and height are its real measured size
            // rather than 0.
            setPivotX(binding.mainStickerView.width.toFloat())
            setPivotY(binding.mainStickerView.height.toFloat())

            // Order matters here: a non-zero getMinX() takes priority over the "loadUserFrame"
            // extra, and only when neither applies is the preview refreshed.
            if (getMinX() != 0) {
                loadCreatedTemplate(overlayPath, tempPath, "created")
            } else if (intent.getBooleanExtra("loadUserFrame", false)) {
                loadUserTemplate(overlayPath, tempPath, "nonCreated")
            } else {
                refreshPreview()
            }
        }

        layerPanel = LayerPanel.newInstance(effectAlpha)
        binding.controlsMaskingLayout.setOnClickListener(this)
        binding.controlEditLayout.setOnClickListener(this)
        binding.controlColorLayout.setOnClickListener(this)
        binding.controlZoomLayout.setOnClickListener(this)
        binding.controlRotateLayout.setOnClickListener(this)
        binding.controlOpacityLayout.setOnClickListener(this)
        binding.controlsControlLayout.setOnClickListener(this)
        binding.controlFontLayout.setOnClickListener(this)
        binding.fontsControlLayout.setOnClickListener(this)
        binding.fontsAlignmentLayout.setOnClickListener(this)
        binding.fontsSpacingLayout.setOnClickListener(this)
        binding.fontsOpacityLayout.setOnClickListener(this)
        binding.shadowControlLayout.setOnClickListener(this)
        binding.zoomControlLayout.setOnClickListener(this)
        binding.rotationLayout.setOnClickListener(this)
        binding.fontsCurveControlLayout.setOnClickListener(this)
        binding.imageView.setOnClickListener(this)
        binding.layersImage.setOnClickListener(this)
        binding.gridImage.setOnClickListener(this)
        binding.lockImage.setOnClickListener(this)
        binding.undoImage.setOnClickListener(this)
        binding.redoImage.setOnClickListener(this)
        binding.designToolView.setDesignToolViewListener(this)

        binding.mainStickerView.X(false)
        binding.mainStickerView.V(true)
        binding.mainStickerView.setDispatchToChild(false)
        binding.mainStickerView.Y(object : StickerView.e_2 {
            override fun a(sticker: d_2) {
                refreshEditor()

                refreshView()
                onStickerChanged(sticker)
            }

            override fun b(sticker: d_2) {
                refreshEditor()
            }

            override fun c(sticker: d_2) {
                refreshEditor()
            }

            override fun d(sticker: d_2) {
                // Only g_2 stickers are forwarded. Other sticker types are ignored here.
                if (sticker is g_2) {
                    onStickerSelectedStatic(sticker)
                }
            }

            override fun e(sticker: d_2) {
                // Refreshes only once isHasSaved is set.
                if (isHasSaved) {
                    refreshEditor()
                }
            }

            override fun f(sticker: d_2) {
                refreshEditor()
                // While any tool other than NONE is active, the selection is also cleared.
                if (binding.designToolView.currentTool != ToolType.NONE) {
                    clearSelection()
                }
            }

            override fun g() {
                clearSelection()
                refreshLayout2()

                binding.mainStickerView.invalidate()
            }

            override fun h(sticker: d_2) {
                refreshEditor()
            }

            override fun i(sticker: d_2) {
                refreshView()
                onStickerChanged(sticker)
                refreshLayout2()
            }

            override fun j(sticker: d_2) {

            }

        })
        showLayerList()

        setupViews()
    }

    override fun onDestroy() {
        // Bitmaps are released before super.onDestroy().
        releaseBitmaps()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, so the sticker view always draws through a software layer.
        binding.mainStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Passes the same value to both setters of the current sticker, then redraws.
     */
    fun applyToCurrentSticker(value: Int) {
        val currentSticker = binding.mainStickerView.currentSticker
        // Only g_2 and b_2 stickers take the value. With no current sticker or another type, the
        // method returns without invalidating.
        if (currentSticker is g_2) {
            currentSticker.R0(value)
            currentSticker.S(value)
        } else if (currentSticker is b_2) {
            currentSticker.e0(value)
            currentSticker.S(value)
        } else {
            return
        }
        binding.mainStickerView.invalidate()
    }

    override fun onBackgroundSelected(name: String?) {
        if (name != null) {
            backgroundEffect = name
            backgroundName = name
            // getIdentifier returns 0 when no drawable of that name exists in this package.
            applyBackground(resources.getIdentifier(backgroundEffect, "drawable", packageName))
        }
    }

    /**
     * Forwards the value to the sticker view and redraws it immediately.
     */
    fun applyStickerViewSetting(value: Float) {
        binding.mainStickerView.S(value)
        binding.mainStickerView.invalidate()
    }

    /**
     * Forwards the flag to the sticker view and redraws it immediately.
     */
    fun toggleStickerViewOption(enabled: Boolean) {
        binding.mainStickerView.d0(enabled)
        binding.mainStickerView.invalidate()
    }

    override fun onEffectToolSelected() {
        clearSelection()
        binding.designToolView.currentTool = ToolType.EFFECT
        openToolFragment(layerPanel)
        // Animates only when the panel is hidden, so selecting the tool again does not replay the
        // show animation.
        if (binding.effectContainer.visibility == View.GONE) {
            binding.effectContainer.startAnimation(showAnimation)
            binding.effectContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Applies only when the current sticker is a g_2. Otherwise nothing changes and no redraw
     * happens.
     */
    fun setTextStickerValue(value: Int) {
        if (binding.mainStickerView.currentSticker is g_2) {
            if ((binding.mainStickerView.currentSticker as g_2?) != null) {
                val currentSticker = binding.mainStickerView.currentSticker as g_2?
                currentSticker!!.S0(value)
                binding.mainStickerView.invalidate()
            }
        }
    }

    fun hideEffectPanel() {
        // The hide animation plays only if the panel is visible, but the selection is cleared
        // either way.
        if (binding.effectContainer.visibility == View.VISIBLE) {
            binding.effectContainer.startAnimation(hideAnimation)
            binding.effectContainer.visibility = View.GONE
        }
        clearSelection()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var stickerView: StickerView

        var frameLayout: FrameLayout? = null

        // Deletes a file or a whole directory tree; stops at the first entry that can't be removed
        private fun deleteDir(file: File?): Boolean {
            var deleted = false
            if (file != null && file.isDirectory) {
                val children: Array<String> = file.list()
                for (child in children) {
                    if (!deleteDir(File(file, child))) {
                        return false
                    }
                }
                // The directory is deleted after its children, because File.delete fails on a
                // non-empty directory.
                deleted = file.delete()
            } else if (file != null && file.isFile && file.delete()) {
                deleted = true
            }
            return deleted
        }

        fun clearCache(context: Context) {
            try {
                // Removes the cache directory itself as well as its contents.
                deleteDir(context.cacheDir)
            } catch (e: Exception) {
                // clearing the cache is best-effort
            }
        }

        /**
         * Uses a strict comparison, so on equal lengths the earliest string wins. For example,
         * ["ab", "cd", "e"] gives "ab". An empty list, or one holding only empty strings, gives
         * null.
         */
        fun getLongestString(array: List<String>): String? {
            var maxLength = 0
            var longest: String? = null
            for (item in array) {
                if (item.length > maxLength) {
                    maxLength = item.length
                    longest = item
                }
            }
            return longest
        }
    }
}
