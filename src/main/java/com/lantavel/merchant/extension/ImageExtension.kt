/*
 * Extension functions that load images into an ImageView through Glide or from app assets, tint it
 * by selection state, size it against the screen height, and write a Bitmap to the app's external
 * files directory as a full-quality JPEG. The functions share no state.
 */
package com.lantavel.merchant.extension

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

fun ImageView.onBindThumbnailImage(thumbnailUrl: String?) {
    // Glide is given the application context, so the load is not tied to an activity lifecycle.
    Glide.with(context.applicationContext)
        .asBitmap().load(thumbnailUrl).apply(RequestOptions()).into(this)
}

fun ImageView.onBindThumbnailImage(thumbnailUrl: String?, requestOptions: RequestOptions) {
    Glide.with(context.applicationContext)
        .asBitmap().load(thumbnailUrl).apply(requestOptions).into(this)
}

fun ImageView.onBindGifImage(url: String?) {
    Glide.with(context.applicationContext)
        .asGif().load(url).into(this)
}

fun ImageView.onBindAssetImage(fileName: String) {
    // The stream is closed in finally whether decoding succeeds or throws, and an error such as a
    // missing asset only prints a stack trace.
    var inputStream: InputStream? = null
    try {
        inputStream = context.assets.open(fileName)
        setImageDrawable(Drawable.createFromStream(inputStream, null))
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        inputStream?.close()
    }
}

fun ImageView.applyImageColorState(selectColor: Int, unSelectColor: Int) {
    // ColorStateList returns the first set that matches, so the selected entry must come before
    // the fallback. The empty set matches every state, while the compat branch spells out
    // not-selected with a negated attribute.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        this.imageTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(selectColor, unSelectColor)
        )
    else
        ImageViewCompat.setImageTintList(
            this,
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_selected)
                ),
                intArrayOf(selectColor, unSelectColor)
            )
        )
}

fun ImageView.updateHeight(height: Float = 0.35f) {
    val pm = layoutParams
    // Only a view inside a ConstraintLayout is resized: the default 0.35 on a 2000 px tall screen
    // gives 700 px.
    if (pm is ConstraintLayout.LayoutParams) {
        val screenHeight = resources.displayMetrics.heightPixels
        pm.height = (screenHeight.times(height)).toInt()
        layoutParams = pm
    }
}

fun Bitmap.saveImage(context: Context, fileName: String) {
    try {
        // use closes the stream even if compress throws, and compressed holds the Boolean that
        // compress returns.
        val compressed = FileOutputStream(context.getExternalFilesDir(null).toString() + File.separator + fileName).use { out ->
            compress(
                Bitmap.CompressFormat.JPEG,
                100,
                out
            )
        }
        Log.d("Bitmap", "####Bimtap_Saved = $compressed")
    } catch (e: IOException) {
        Log.d("Bitmap", "####Bitmap_Exception = $e")
        e.printStackTrace()
    }
}
