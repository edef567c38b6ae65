package com.dalvizo.banner.activity.editingactivity

import android.app.Dialog
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import coroutine.executeAsyncTask
import app.databinding.DalviZoBinding
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.TextInfo
import com.xiaopo.flying.sticker.g_2
import database.EditingCallback
import database.TemplateDatabase
import element.ElementInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.ColorChangeListener
import utils.AppConfig
import utils.StorageHelper
import java.io.File

class EditingActivity : BaseActivity(), View.OnClickListener, ColorChangeListener, BottomToolView.BottomToolListener {
    companion object {
        /**
         * Because this lives in the companion object, every EditingActivity instance shares one
         * FrameLayout reference.
         */
        private var frameLayout: FrameLayout? = null
    }

    private var fadeAnimation: Animation? = null

    private var canvasWidth = 0f

    private lateinit var binding: DalviZoBinding

    private var position: String? = null
    var minX: Int = 0
    private var elementList = ArrayList<EditingCallback>()
    private var stickers = ArrayList<TextInfo>()
    private var templateType = ""
    private var backgroundName = ""
    private val dialogHelper = AppConfig(this)

    /**
     * Loads the stickers and texts of a template and adds them to the editing canvas in their saved order.
     */
    private fun loadTemplate(templateId: Int) {
        lifecycleScope.executeAsyncTask({}, {
            var textInfoList = ArrayList<TextInfo>()
            var myList: ArrayList<ElementInfo> = ArrayList()
            val db = TemplateDatabase.getInstance(applicationContext)

            // A minX of 0 loads the saved template from the database and marks loading as started.
            // Any other value rebuilds the layers from getTextInfos(), and isLoading is left
            // unchanged in that case.
            if (minX == 0) {
                isLoading = true
                textInfoList = db.getTextInfoLists(templateId)
                myList = db.getComponentInfoLists(templateId, "STICKER")
            } else {
                val imagePath: File = StorageHelper.getStorageDirectory(this@EditingActivity)
                val data = getTextInfos()

                if (data != null) {
                    // Sticker fields come in as strings, and toInt/toFloat throw
                    // NumberFormatException on non-numeric values. Only an empty rotation is
                    // tolerated, and it becomes 0f.
                    for (get in 0 until data.stickers.size) {
                        Log.e("data", "=" + imagePath.path + "/" + data.stickers.get(get).st_image)
                        // The image path is the storage directory plus st_image with
                        // "upload/sticker/" removed, so "upload/sticker/a.png" becomes
                        // "<dir>/a.png".
                        myList.add(
                            ElementInfo(
                                bottomSpace,
                                convertWidth(data.stickers.get(get).st_x_pos.toFloat()),
                                convertHeight(data.stickers.get(get).st_y_pos.toFloat()),
                                convertWidth(data.stickers.get(get).st_width.toFloat()).toInt(),
                                convertHeight(data.stickers.get(get).st_height.toFloat()).toInt(),
                                (if (data.stickers.get(get).st_rotation != "") data.stickers.get(get).st_rotation.toFloat() else 0f),
                                0f,
                                "",
                                "STICKER",
                                data.stickers.get(get).st_order.toInt(),
                                0,
                                255,
                                0,
                                0,
                                0,
                                0,
                                imagePath.path + "/" + data.stickers.get(get).st_image.replace("upload/sticker/", ""),
                                "colored",
                                0, 0, data.stickers.get(get).st_field2, "", "", null, null,
                                0
                            )
                        )
                    }

                    for (getText in 0 until data.texts.size) {
                        // Rotation, font, colours and spacing are read from textList at the same
                        // index as data.texts, so textList must be non-null and hold at least
                        // data.texts.size entries. Empty values fall back to size 0f, shadow
                        // colour "#000000", shadow 0, line spacing 1f and letter spacing 0f.
                        // Color.parseColor throws on a malformed colour.
                        textInfoList.add(
                            TextInfo(
                                bottomSpace,
                                data.texts.get(getText).txt_order.toInt(),
                                data.texts.get(getText).text,
                                if (data.texts.get(getText).text_size == "") 0f else data.texts.get(getText).text_size.toFloat(),
                                data.texts.get(getText).fontstyle.toInt(),
                                data.texts.get(getText).bold.toInt(),
                                data.texts.get(getText).italic.toInt(),
                                data.texts.get(getText).strick.toInt(),
                                data.texts.get(getText).underline.toInt(),
                                data.texts.get(getText).lockUnlock.toInt(),
                                255,
                                convertWidth(
                                    data.texts.get(getText).txt_x_pos.toFloat()
                                ),
                                convertHeight(
                                    data.texts.get(getText).txt_y_pos.toFloat()
                                ),
                                percentWidth(0f,
                                    data.texts.get(getText).txt_width.toFloat()
                                ),
                                percentHeight(0f,
                                    data.texts.get(getText).txt_height.toFloat()
                                ),
                                textList!!.get(getText).txt_rotation.toFloat(),
                                textList!!.get(getText).font_family,
                                Color.parseColor("#" + textList!!.get(getText).txt_color),
                                Color.parseColor(
                                    if (textList!!.get(getText).shadow_color == "") "#000000" else "#" + textList!!.get(
                                        getText
                                    ).shadow_color
                                ), (if (textList!!.get(getText).shadow_progress == "") 0 else textList!!.get(getText).shadow_progress.toInt()),
                                (if (textList!!.get(getText).vertical_spacing == "") 1f else textList!!.get(getText).vertical_spacing.toFloat()),
                                (if (textList!!.get(getText).letter_spacing == "") 0f else textList!!.get(getText).letter_spacing.toFloat()),
                                textList!!.get(getText).alignment.toInt()
                            )
                        )
                    }
                }
            }

            // Layers are keyed by their order. Texts go in first, so a sticker with the same order
            // replaces the text, and only one layer per order value survives.
            val hashMap = HashMap<Int, Any>()
            for (obj in textInfoList) {
                hashMap.put(obj.o(), obj)
            }
            for (myObject in myList) {
                hashMap.put(myObject.order.toInt(), myObject)
            }

            return@executeAsyncTask hashMap
        }, { stickerObject ->
            val keys = ArrayList<Int>(stickerObject.keys)
            // Ascending order means layers are added from the lowest order value to the highest.
            keys.sort()
            for (key in 0 until keys.size) {
                when (stickerObject.get(keys[key])) {
                    is ElementInfo -> {
                        val itemObj: ElementInfo = stickerObject.get(keys[key]) as ElementInfo
                        // A sticker with a blank path is skipped and is not counted in
                        // loadedCount.
                        if (itemObj.stickerPath.isBlank()) continue
                        addStickerWith(itemObj)
                    }
                    is TextInfo -> {
                        val itemObj: TextInfo = stickerObject.get(keys[key]) as TextInfo
                        addTextWith(itemObj)
                    }
                    else -> continue
                }
                // Only layers that were actually added are counted. Skipped or unknown entries
                // leave the count below the map size.
                loadedCount = loadedCount + 1
            }
            // The shake only plays when every collected layer was added.
            if (stickerObject.size == loadedCount) {
                val shakeAnimator = YoYo.with(Techniques.Shake).duration(700).repeat(1)
                shakeAnimator.playOn(binding.p0)
            }
            refreshEditor()
            val dialog: Dialog? = dialogHelper.getDialog()
            if (dialog != null && dialog.isShowing) dialog.dismiss()
            // These flags are set only after all layers are added and the dialog is closed.
            hasSaved = true
            isLoading = false
        })
    }

    /**
     * Adds the given layers to the canvas in the order of the sorted keys.
     */
    private fun addLayersInOrder(keys: ArrayList<Int>, items: HashMap<Int, Any>) {
        val layers = ArrayList<Any>()
        // Layers are gathered off the main thread, but views are only added on Main because
        // Android views must be changed on the UI thread.
        lifecycleScope.launch(Dispatchers.IO) {
            for (key in keys) {
                items[key]?.let { layers.add(it) }
            }
            withContext(Dispatchers.Main) {
                for (layer in layers) {
                    when (layer) {
                        is ElementInfo -> addStickerWith(layer)
                        is TextInfo -> addTextWith(layer)
                    }
                }
            }
        }
    }

    /**
     * Collects the current texts and elements by their order and lays them out again.
     */
    private fun reloadLayers() {
        lifecycleScope.executeAsyncTask({}, {
            // The same order-keyed map as in loadTemplate is used here, so an element replaces a
            // text that shares its order.
            val hashMap = HashMap<Int, Any>()
            for (obj in stickers) {
                hashMap.put(obj.o(), obj)
            }
            for (myObject in elementaryR) {
                hashMap.put(myObject.order.toInt(), myObject)
            }
            return@executeAsyncTask hashMap
        }, { stickerObject ->
            val keys = ArrayList<Int>(stickerObject.keys)
            keys.sort()
            addLayersInOrder(keys, stickerObject)
        })
    }

    /**
     * Reads the user's saved template at the selected position and opens it.
     */
    private fun loadSavedTemplate() {
        lifecycleScope.executeAsyncTask({}, {
            val db = TemplateDatabase.getInstance(applicationContext)
            elementList = db.getTemplateListDes("USER")
            Log.e("position", "==" + position)
            // position must hold a decimal index within the "USER" list. Otherwise parseInt or get
            // throws and nothing is opened.
            val template: EditingCallback? = elementList.get(Integer.parseInt(position))
            template?.let {
                templateId = it.templateId
                // These fields are assigned on the background block. The !! reads throw if ratio,
                // backgroundName, templateType or seekValue is null.
                ratio = it.ratio!!
                templatePath = it.temP_PATH
                backgroundName = it.backgroundName!!
                templateType = it.templateType!!
                templateColor = it.tempcolor
                overlayName = it.overlaY_NAME
                overlayOpacity = it.overlayOpacity
                seekValue = Integer.parseInt(it.seekValue!!)
            }
            return@executeAsyncTask template
        }, { templates ->
            if (templates != null) {
                val name = templates.backgroundName
                // The image is only loaded when the template has a background name.
                if (name != null) {
                    loadTemplateImage(name, templates.temP_PATH, "created")
                }
            }
        })
    }

    // Pan buttons — moving stickers
    private fun nudgeUp(view: View) {
        // Each press moves the selected sticker by 2 units, and invalidate() redraws the canvas
        // with the new offset.
        binding.p0.c0(0f, -2f)
        binding.p0.invalidate()
    }
    private fun nudgeDown(view: View) {
        binding.p0.c0(0f, 2f)
        binding.p0.invalidate()
    }
    private fun nudgeRight(view: View) {
        binding.p0.c0(2f, 0f)
        binding.p0.invalidate()
    }

    private fun nudgeLeft(view: View) {
        binding.p0.c0(-2f, 0f)
        binding.p0.invalidate()
    }

    private fun onModeZeroClick(view: View) {
        applyModeChange(0)
    }

    private fun onModeOneClick(view: View) {
        applyModeChange(1)
    }

    private fun onModeTwoClick(view: View) {
        applyModeChange(2)
    }

    private fun onModeThreeClick(view: View) {
        applyModeChange(3)
    }

    /**
     * Sets the current sticker's mode (0-3) and redraws the canvas.
     */
    private fun applyAlignment(mode: Int) {
        val current = binding.p0.getCurrentSticker()
        // Only g_2 stickers are changed, and any other selection is ignored.
        if (current is g_2) {
            // Mode 1 sets J to 1 and Q to 0, mode 2 sets the reverse, and mode 3 sets both to 1.
            // Every other value, including 0, clears both.
            when (mode) {
                1 -> {
                    current.M().J(1)
                    current.M().Q(0)
                }
                2 -> {
                    current.M().J(0)
                    current.M().Q(1)
                }
                3 -> {
                    current.M().J(1)
                    current.M().Q(1)
                }
                else -> {
                    current.M().J(0)
                    current.M().Q(0)
                }
            }
            current.d1(mode)
            binding.p0.invalidate()
        }
    }

    private fun setImageMode(i: Int) {
        applyImageMode(i)
    }


    private fun onItemSelected(position: Int) {
        onToolSelected(position)
    }


    private fun hideLayoutAnimated() {
        // The !! throws if frameLayout has not been assigned before this is called.
        frameLayout!!.visibility = View.GONE
    }

}
