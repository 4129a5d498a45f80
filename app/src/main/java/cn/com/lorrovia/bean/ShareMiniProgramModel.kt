/*
 * Parcelable data for sharing a mini program; @Parcelize generates the Parcel write and read code.
 */
package cn.com.lorrovia.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ShareMiniProgramModel(
    val title: String,

    val path: String,

    val webUrl: String,

    val imageUrl: String,

    val description: String
) : Parcelable
