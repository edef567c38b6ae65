package com.dalvizo.banner.activity.editingactivity

import listener.ColorChangeListener
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.text.Layout
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.TextView
import app.async.TemplateContent
import app.databinding.DalviZoBinding
import com.dalvizo.banner.R
import com.dalvizo.banner.ToolType
import com.dalvizo.banner.activity.BaseActivity
import com.dalvizo.banner.activity.shareactivity.ShareImageActivity
import com.dalvizo.banner.model.TemplateInfoUR
import com.dalvizo.banner.view.BottomToolView
import com.dalvizo.banner.view.FitEditText
import com.xiaopo.flying.sticker.g_2
import helper.AppConfig
import helper.Preferences
import adapter.FontAdapter
import fragment.LayerListFragment
import callback.EditingCallback

class EditingActivity : BaseActivity(), BottomToolView.BottomToolListener, View.OnClickListener,
    ColorChangeListener {
    private lateinit var binding: DalviZoBinding
    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    private var selectedIndex = 0
    var elementList: ArrayList<EditingCallback>? = null
    var drawableLocked = false
    private var backgroundEffect: String? = null
    private var effectAlpha = 0
    private var imageUri: Uri? = null
    var fadeAnimation: Animation? = null
    var extraInfo: String? = null
    private var dialogHelper2: Preferences? = null
    var redoHistory: ArrayList<TemplateInfoUR> = ArrayList()
    private var bitmapOptions: BitmapFactory.Options? = null
    var redoStack: ArrayList<TemplateInfoUR> = ArrayList()
    private var position: String? = null
    private var currentFont: String? = null
    private var adLoaded = false
    private var hasLoadedAd = false
    private lateinit var dialogHelper: AppConfig
    private var lastX = 0f
    private var curveValue = 0f
    private var pendingIndex = 0
    var canvasHeight2 = 0f
    private var fontAdapter: FontAdapter? = null
    var layerController: LayerListFragment? = null
    private var colorPicker: TemplateContent? = null


    /**
     * Opens the add-text dialog with text already filled in. Confirm always adds a new sticker and
     * never changes an existing one.
     */
    private fun setPendingText(text: String) {
        val dialog = Dialog(this@EditingActivity, R.style.ThemeWithCorners)
        dialog.setContentView(R.layout.add_text_popup)
        // The dialog cannot be closed with back or an outside tap. Only the two buttons close it,
        // so one of the handlers below always runs.
        dialog.setCancelable(false)
        val textView = dialog.findViewById<TextView>(R.id.txtTitle)
        val editText: FitEditText = dialog.findViewById(R.id.auto_fit_edit_text)
        val button = dialog.findViewById<Button>(R.id.btnCancelDialog)
        val button2 = dialog.findViewById<Button>(R.id.btnAddTextSDialog)
        editText.setText(text)
        textView.typeface = titleTypeface
        editText.typeface = bodyTypeface
        button.typeface = bodyTypeface
        button2.typeface = bodyTypeface
        // The handlers get the activity and the dialog passed in, because they live in the
        // companion and have no receiver of their own.
        button.setOnClickListener { view: View -> onTextDialogCancel(this, dialog, view) }
        button2.setOnClickListener { view: View ->
            onAddTextConfirm(
                this,
                editText,
                dialog,
                view
            )
        }
        dialog.show()
    }

    // Enables or disables the undo and redo buttons depending on the history sizes.
    private fun saveDraft() {
        // Undo needs at least two entries in redoStack, while redo needs just one in redoHistory.
        // The clickable flag and the icon are always changed together, so the icon matches the
        // button state.
        if (redoStack.size > 1) {
            binding.undoImage.isClickable = true
            binding.undoImage.setImageResource(R.drawable.ic_baseline_undo_visible_24)
        } else {
            binding.undoImage.isClickable = false
            binding.undoImage.setImageResource(R.drawable.ic_baseline_undo_24)
        }
        if (redoHistory.size > 0) {
            binding.redoImage.isClickable = true
            binding.redoImage.setImageResource(R.drawable.ic_baseline_redo_visible_24)
        } else {
            binding.redoImage.isClickable = false
            binding.redoImage.setImageResource(R.drawable.ic_baseline_redo_24)
        }
    }

    private fun openShareScreen() {
        val intent = Intent(this@EditingActivity, ShareImageActivity::class.java)
        // imageUri may still be null here, in which case the intent carries no data.
        intent.data = imageUri
        intent.putExtra("way", "Poster")
        startActivity(intent)
    }

    /**
     * These static helpers take the activity as a parameter. Code outside the class can then reach
     * private members like binding, lastX and curveValue through them.
     */
    companion object {
        @JvmStatic
        fun loadbackgroudDetails(
            editingActivity: EditingActivity,
            str: String?,
            str2: String,
            str3: String
        ) {
            editingActivity.loadBackgroundImage(str, str2, str3)
        }

        @JvmStatic
        fun bindingg(editingActivity: EditingActivity): DalviZoBinding {
            return editingActivity.binding
        }

        @JvmStatic
        fun textCon(editingActivity: EditingActivity): Float {
            return editingActivity.lastX
        }

        @JvmStatic
        fun getCurveValue(editingActivity: EditingActivity): Float {
            return editingActivity.curveValue
        }

        @JvmStatic
        fun toolss(
            editingActivity: EditingActivity,
            str: String?,
            str2: String,
            str3: String
        ) {
            editingActivity.applyBackground(str, str2, str3)
        }

        private fun onTextDialogCancel(
            editingActivity: EditingActivity,
            dialog: Dialog,
            view: View
        ) {
            // Cancelling while the text tool is active leaves the selection as it is. From any
            // other tool the selection is cleared.
            if (editingActivity.binding.designToolView.currentTool != ToolType.TEXT) {
                editingActivity.clearSelection()
            }
            dialog.dismiss()
        }

        private fun onAddTextConfirm(
            editingActivity: EditingActivity,
            editText: FitEditText,
            dialog: Dialog,
            view: View
        ) {
            // Stickers are appended with f(), so the last list entry is the newest one added.
            if (editingActivity.binding.mainStickerView.stickers != null && editingActivity.binding.mainStickerView.stickers.size > 0) {
                val stricker =
                    editingActivity.binding.mainStickerView.stickers[editingActivity.binding.mainStickerView.stickers.size - 1]
                val stickerModel = com.xiaopo.flying.sticker.f_2()
                stickerModel.i0(editText.text.toString())
                stickerModel.k0(Color.BLACK)
                // The new model's X is one above the last sticker's K(). When there are no
                // stickers, the else branch uses X(0) instead.
                stickerModel.X(stricker.K() + 1)
                stickerModel.W(80f)
                stickerModel.M("Poppins-Regular.ttf")
                stickerModel.N(2)
                stickerModel.K(1f)
                stickerModel.j0(255)
                stickerModel.b0(0f)
                stickerModel.R(0f)
                stickerModel.S(1f)

                val flying = g_2(editingActivity.applicationContext)

                // The text and font go on before the remaining style values and before Z()
                // attaches the model.
                flying.Z0(stickerModel.z())
                flying.f1(editingActivity.loadFont(stickerModel.g()))

                flying.c1(stickerModel.B())
                flying.O0(stickerModel.n())
                flying.P0(stickerModel.n())
                flying.K0(stickerModel.l())
                flying.N0(stickerModel.m())
                flying.Y(stickerModel.e())
                // Only h() values 1, 2 and 3 set an alignment. Any other value leaves the new
                // sticker's alignment at whatever g_2 starts with.
                if (stickerModel.h() == 2) {
                    flying.a1(Layout.Alignment.ALIGN_CENTER)
                } else if (stickerModel.h() == 1) {
                    flying.a1(Layout.Alignment.ALIGN_NORMAL)
                } else if (stickerModel.h() == 3) {
                    flying.a1(Layout.Alignment.ALIGN_OPPOSITE)
                }
                flying.Z(stickerModel)
                flying.F0()
                flying.F0()
                editingActivity.binding.mainStickerView.f(flying)
                // Opening the text tool strip also hides the sticker strip, so the two are never
                // shown together from here.
                if (editingActivity.binding.hsvText.visibility == View.GONE) {
                    editingActivity.binding.hsvText.visibility = View.VISIBLE
                    editingActivity.binding.textEditingLayout.visibility = View.VISIBLE
                    editingActivity.binding.hsvSticker.visibility = View.GONE
                    editingActivity.binding.stickerEditingLayout.visibility = View.GONE
                }
                // The show animation plays only when frameTools is hidden, so adding several texts
                // in a row does not replay it.
                if (editingActivity.binding.frameTools.visibility != View.VISIBLE) {
                    editingActivity.binding.frameTools.startAnimation(editingActivity.showAnimation)
                    editingActivity.binding.frameTools.visibility = View.VISIBLE
                }
                // Setting TEXT here makes a later cancel keep the current selection, because both
                // cancel handlers clear it only when the tool is not TEXT.
                editingActivity.binding.designToolView.currentTool = ToolType.TEXT
            } else {
                val stickerModel2 = com.xiaopo.flying.sticker.f_2()
                stickerModel2.i0(editText.text.toString())
                stickerModel2.k0(Color.BLACK)
                stickerModel2.X(0)
                stickerModel2.W(80f)
                stickerModel2.M("Poppins-Regular.ttf")
                stickerModel2.N(2)
                stickerModel2.K(1f)
                stickerModel2.j0(255)
                stickerModel2.b0(0f)
                stickerModel2.R(0f)
                stickerModel2.S(1f)

                val flying2 = g_2(editingActivity.applicationContext)
                flying2.Z0(stickerModel2.z())
                // The no-sticker path sets X(0) and Y(1f) directly on the sticker, where the other
                // path copies Y from the model.
                flying2.X(0)


                flying2.f1(editingActivity.loadFont(stickerModel2.g()))
                flying2.K0(stickerModel2.l())
                flying2.N0(stickerModel2.m())
                flying2.c1(stickerModel2.B())
                flying2.O0(stickerModel2.n())
                flying2.P0(stickerModel2.n())
                flying2.Y(1f)
                if (stickerModel2.h() == 2) {
                    flying2.a1(Layout.Alignment.ALIGN_CENTER)
                } else if (stickerModel2.h() == 1) {
                    flying2.a1(Layout.Alignment.ALIGN_NORMAL)
                } else if (stickerModel2.h() == 3) {
                    flying2.a1(Layout.Alignment.ALIGN_OPPOSITE)
                }
                flying2.Z(stickerModel2)
                flying2.F0()
                flying2.F0()
                editingActivity.binding.mainStickerView.f(flying2)
                if (editingActivity.binding.hsvText.visibility == View.GONE) {
                    editingActivity.binding.hsvText.visibility = View.VISIBLE
                    editingActivity.binding.textEditingLayout.visibility = View.VISIBLE
                    editingActivity.binding.hsvSticker.visibility = View.GONE
                    editingActivity.binding.stickerEditingLayout.visibility = View.GONE
                }
                if (editingActivity.binding.frameTools.visibility != View.VISIBLE) {
                    editingActivity.binding.frameTools.startAnimation(editingActivity.showAnimation)
                    editingActivity.binding.frameTools.visibility = View.VISIBLE
                }
                editingActivity.binding.designToolView.currentTool = ToolType.TEXT
            }
            dialog.dismiss()
        }

        /**
         * Same rule as onTextDialogCancel: the selection survives only while the text tool is
         * current.
         */
        private fun onEditTextCancel(
            editingActivity: EditingActivity,
            dialog: Dialog,
            view: View
        ) {
            if (editingActivity.binding.designToolView.currentTool != ToolType.TEXT) {
                editingActivity.clearSelection()
            }
            dialog.dismiss()
        }

        /**
         * After either branch the text tool is shown and selected, and the dialog is dismissed.
         * This runs even when blank input left the sticker unchanged.
         */
        private fun onEditTextConfirm(
            flying: g_2,
            editText: FitEditText,
            editingActivity: EditingActivity,
            dialog: Dialog,
            view: View
        ) {
            // When flying.t0() is non-empty, flying itself is updated, and only if the input has a
            // visible character. When t0() is empty, flying is left alone and a new sticker is
            // added instead. That branch has no blank check, so it adds even an empty text.
            if (!(flying.t0() == "")) {
                val obj: String = editText.text.toString()
                // Trims characters up to ' ' from both ends before checking for content
                var endIndex: Int = obj.length - 1
                var startIndex = 0
                var startFound = false
                while (startIndex <= endIndex) {
                    val index = if (!startFound) startIndex else endIndex
                    val match = obj[index] <= ' '
                    if (!startFound) {
                        if (!match) {
                            startFound = true
                        } else {
                            startIndex++
                        }
                    } else if (!match) {
                        break
                    } else {
                        endIndex--
                    }
                }
                // For "  ab " the loop stops with startIndex 2 and endIndex 3, giving "ab", so
                // hasText is true. For an empty or all-space input startIndex ends at endIndex +
                // 1, so subSequence returns "" and never throws. The sticker then keeps its old
                // text, but the dialog still closes below.
                val hasText = obj.subSequence(startIndex, endIndex + 1).toString().length > 0
                if (hasText) {
                    flying.Z0(editText.text.toString());
                    flying.G0()
                    // The text was changed on an existing sticker without re-adding it, so the
                    // view is told to redraw.
                    editingActivity.binding.mainStickerView.postInvalidate()
                }
            } else {
                if (editingActivity.binding.mainStickerView.stickers != null && editingActivity.binding.mainStickerView.stickers.size > 0) {
                    val flying3 =
                        editingActivity.binding.mainStickerView.stickers[editingActivity.binding.mainStickerView.stickers.size - 1]
                    val stickerModel = com.xiaopo.flying.sticker.f_2()
                    stickerModel.i0(editText.text.toString())
                    stickerModel.k0(Color.BLACK)
                    stickerModel.X(flying3.K() + 1)
                    stickerModel.W(80f)
                    stickerModel.M("Poppins-Regular.ttf")
                    stickerModel.N(2)
                    stickerModel.K(1f)
                    stickerModel.j0(255)
                    stickerModel.b0(0f)
                    stickerModel.R(0f)
                    stickerModel.S(1f)

                    val flying4 = g_2(editingActivity.applicationContext)


                    flying4.Z0(stickerModel.z())
                    flying4.f1(editingActivity.loadFont(stickerModel.g()))
                    flying4.c1(stickerModel.B())
                    flying4.O0(stickerModel.n())
                    flying4.P0(stickerModel.n())
                    flying4.K0(stickerModel.l())
                    flying4.N0(stickerModel.m())
                    flying4.Y(stickerModel.e())
                    if (stickerModel.h() == 2) {
                        flying4.a1(Layout.Alignment.ALIGN_CENTER)
                    } else if (stickerModel.h() == 1) {
                        flying4.a1(Layout.Alignment.ALIGN_NORMAL)
                    } else if (stickerModel.h() == 3) {
                        flying4.a1(Layout.Alignment.ALIGN_OPPOSITE)
                    }
                    // In the edit path G0() runs before Z() attaches the model, while the add path
                    // calls Z() first and F0() after it. Keep each order as it is.
                    flying4.G0()
                    flying4.Z(stickerModel)
                    editingActivity.binding.mainStickerView.f(flying4)
                } else {
                    val stickerModel2 = com.xiaopo.flying.sticker.f_2()
                    stickerModel2.i0(editText.text.toString())
                    stickerModel2.k0(Color.BLACK)
                    stickerModel2.X(0)
                    stickerModel2.W(80f)
                    stickerModel2.M("Poppins-Regular.ttf")
                    stickerModel2.N(2)
                    stickerModel2.K(1f)
                    stickerModel2.j0(255)
                    stickerModel2.b0(0f)
                    stickerModel2.R(0f)
                    stickerModel2.S(1f)

                    val flying5 = g_2(editingActivity.applicationContext)

                    flying5.Z0(stickerModel2.z())
                    flying5.X(0)


                    flying5.f1(editingActivity.loadFont(stickerModel2.g()))
                    flying5.K0(stickerModel2.l())
                    flying5.N0(stickerModel2.m())
                    flying5.c1(stickerModel2.B())
                    flying5.O0(stickerModel2.n())
                    flying5.P0(stickerModel2.n())
                    flying5.Y(1f)
                    if (stickerModel2.h() == 2) {
                        flying5.a1(Layout.Alignment.ALIGN_CENTER)
                    } else if (stickerModel2.h() == 1) {
                        flying5.a1(Layout.Alignment.ALIGN_NORMAL)
                    } else if (stickerModel2.h() == 3) {
                        flying5.a1(Layout.Alignment.ALIGN_OPPOSITE)
                    }
                    flying5.G0()
                    flying5.Z(stickerModel2)
                    editingActivity.binding.mainStickerView.f(flying5)
                }
            }
            if (editingActivity.binding.hsvText.visibility == View.GONE) {
                editingActivity.binding.hsvText.visibility = View.VISIBLE
                editingActivity.binding.textEditingLayout.visibility = View.VISIBLE
                editingActivity.binding.hsvSticker.visibility = View.GONE
                editingActivity.binding.stickerEditingLayout.visibility = View.GONE
            }
            if (editingActivity.binding.frameTools.visibility != View.VISIBLE) {
                editingActivity.binding.frameTools.startAnimation(editingActivity.showAnimation)
                editingActivity.binding.frameTools.visibility = View.VISIBLE
            }
            editingActivity.binding.designToolView.currentTool = ToolType.TEXT
            dialog.dismiss()
        }
    }
}
