package com.dalvizo.banner.activity.editingactivity

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import callbacks.EditorListener
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.view.BottomToolView
import com.xiaopo.flying.sticker.b_2
import common.StickerIds
import database.EditingCallback
import database.TemplateDatabase
import app.databinding.DalviZoBinding
import model.ElementInfo
import utils.AdUtils
import utils.AppConfig
import utils.BitmapUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class EditingActivity : BaseActivity(), View.OnClickListener, EditorListener, BottomToolView.OnToolClickListener {
    private var canvasHeight: Float = 0f
    private var canvasHeight2: Float = 0f
    private lateinit var binding: DalviZoBinding
    private var backgroundColor: String?= null
    private var seekValue: Int= 0
    private var extraInfo: String? = null
    private  var effectAlpha: Int = 0
    private var ratio: String?= null
    private var caption: String=""
    private var fontName: String?= null
    private var author:String?= null

    private var imageUri: Uri?= null

    private val dialogHelper = AppConfig()

    // Writes the bitmap to DCIM/Poster Design, through MediaStore on Android 10 and later.
    @Throws(IOException::class)
    private fun saveBitmapToGallery(
        bm: Bitmap,
        filename: String,
        isPngFormat: Boolean = false
    ): Boolean {
        // PNG is lossless and ignores this value; it only affects JPEG output.
        val compressionQuality = 100
        val fos: OutputStream?
        val imagesDir: String?
        var isCompressed = false
        val compressType = if (isPngFormat) {
            Bitmap.CompressFormat.PNG
        } else {
            Bitmap.CompressFormat.JPEG
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, if (isPngFormat) "image/png" else "image/jpg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Poster Design")
            }
            val uri: Uri?
            val contentResolver = contentResolver
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            fos = uri?.run { contentResolver.openOutputStream(this) }
            // If MediaStore insert or openOutputStream returns null, this throws a
            // NullPointerException instead of returning false.
            isCompressed = bm.compress(compressType, compressionQuality, fos!!)
            imageUri = uri

        } else {
            imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Poster Design"
            val file = File(imagesDir)
            if (!file.exists()) {
                // mkdir creates only the last folder, so it relies on DCIM already existing.
                file.mkdir ()
            }

            val image = File(imagesDir, "$filename.${if(isPngFormat) "png" else "jpg"}")
            fos = FileOutputStream(image)
            isCompressed = bm.compress( compressType, compressionQuality, fos )
            imageUri = Uri.fromFile(image)
            // Files written straight to disk are not indexed, so the scan makes the image appear
            // in gallery apps.
            MediaScannerConnection.scanFile(this, arrayOf(image.absolutePath), null, null)
        }
        // Both branches leave fos non-null, so one flush and close covers either path.
        fos.flush(); fos.close()
        return isCompressed
    }

    private fun normalizeLines(text: String): String {
        fun getLines(str: String): List<String> {
            // This splits on a line break plus any whitespace around it, and a limit of 0 means no
            // limit. For example, "ab \n  cde" gives ["ab", "cde"].
            return Regex("\\s*\\r?\\n\\s*")
                .split(str, 0)
        }
        var lines = getLines(text)
        if (lines.size > 1) {
            return findLongestString(lines)
        }
        // Single-line input, including an empty string, is returned unchanged.
        return text
    }

    private fun savePoster(){
        val stickerBitmap = captureViewBitmap(binding.mainRel)
        val fontFileName: String?= cachedBitmap2?.let {poster ->
            saveBitmapToFile(poster)
        }

        // A null fontFileName becomes the four-letter string "null" here, not a null value.
        fontName = fontFileName.toString()

        var db: TemplateDatabase ?= null

        try {
            // A null from resizeBitmap throws here, and the catch below only dismisses the dialog.
            val resizedBitmap2 = BitmapUtils.resizeBitmap(stickerBitmap, canvasHeight2.toInt(), canvasHeight.toInt())!!
            val imagePathName: String? = AdUtils.saveBitmap(this, resizedBitmap2)
            if(imagePathName != null && imagePathName.isNotEmpty()){
                val quoteObj = EditingCallback().apply {
                    setImagePath(imagePathName)
                    setName(caption)
                    setQuote(caption)
                    setAspectRatio(ratio)
                    setAuthorName(author)
                    setSeekProgress(seekValue.toString())
                    setCategory("USER")
                    setFontPath(fontName)
                    // This later setQuote call wins, so the stored quote is empty while name still
                    // holds caption.
                    setQuote("")
                    setBgColor(backgroundColor)
                    setExtra(extraInfo)
                    setAlphaValue(effectAlpha)
                    setFavorite(0)
                }
                db = TemplateDatabase.getInstance(applicationContext)
                val rowId: Long = db.insertTemplate(quoteObj)
                applyDuration(rowId, db)
            }
            // db is still null when saveBitmap gave no path, so close runs only after an insert.
            db?.close()

        } catch (e: Exception) {
            val gradientDialog = dialogHelper.getDialog()
            if (gradientDialog != null) {
                if(gradientDialog.isShowing) gradientDialog.dismiss()
            }
        }
    }

    private fun addSticker(textInfo: ElementInfo) {
        val path = textInfo.path
        Log.e("sticker", "===$path")
        val bitmap =
            BitmapFactory.decodeFile(path, BitmapFactory.Options())
        val resBitmap: Drawable = BitmapDrawable(resources, bitmap)
        val widthHeight = textInfo.width
        val m_width = textInfo.height

        val stickerWith = b_2(
            resBitmap, widthHeight.toInt(), m_width.toInt()
        )

        val stickerAlpha = textInfo.order
        stickerWith.X(stickerAlpha.toInt())
        stickerWith.T(textInfo)
        // This is false only for types 0 and 2.
        stickerWith.r = !(textInfo.type == 2 || textInfo.type == 0)
        // A color of 0 removes any tint instead of tinting to transparent.
        if (textInfo.color == 0) {
            stickerWith
                .t()
                .mutate()
                .clearColorFilter()
        } else {
            // BlendModeColorFilter needs API 29, so older devices use the PorterDuff form.
            if (Build.VERSION.SDK_INT >= 29) {
                stickerWith
                    .t()
                    .mutate()
                    .colorFilter = BlendModeColorFilter(
                    textInfo.color,
                    BlendMode.SRC_IN
                )
            } else {
                stickerWith
                    .t()
                    .mutate()
                    .setColorFilter(textInfo.color, PorterDuff.Mode.SRC_IN)
            }
        }
        stickerWith.e0(textInfo.alpha)
        stickerWith.S(textInfo.alpha)
        val xPt = textInfo.posX
        val yPt = textInfo.posY
        binding.mainRel
            .b(
                stickerWith,
                textInfo.order.toInt(), binding.mainRel.width.toFloat(),binding.mainRel.height.toFloat(), xPt, yPt, StickerIds.next(),textInfo.rotation, false
            )
        binding.mainRel.invalidate()
        binding.mainRel.W()
    }

    /**
     * For example, with a width of 1080 px, 50 gives 540.
     */
    private fun percentToWidth(percentage: Float): Float = binding.mainRel.width * percentage / 100

    companion object{
        /**
         * Being in the companion, this is shared by every instance and outlives any single
         * activity.
         */
        private var cachedBitmap2: Bitmap?= null
    }
}
