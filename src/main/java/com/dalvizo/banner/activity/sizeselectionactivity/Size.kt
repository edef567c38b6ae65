/*
 * Holds one canvas preset: its ratio label, pixel width and heigh, icon resource, title and a
 * selection flag.
 */
package com.dalvizo.banner.activity.sizeselectionactivity

import androidx.annotation.Keep

@Keep
data class Size( var ratio: String,
                 var width: Int,
                 var heigh: Int,
                 var iconDrawable: Int,
                 var title: String,
                 var isSelected: Boolean = false )
