/*
 * Loads a URL into an ImageView with Glide, cross-fading in the result, with an optional circle
 * crop. Requests use the application context, so they are not tied to an activity or fragment
 * lifecycle.
 */
package thousand.group.alcovitamobile.global.extentions

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.ViewTarget

fun ImageView.setImageUrl(url:String?): ViewTarget<ImageView, Drawable> {
    return Glide.with(this.context.applicationContext)
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}


/**
 * optionalCircleCrop skips the crop for resource types it cannot transform rather than failing.
 * The returned target can be passed to Glide to cancel.
 */
fun ImageView.setCirculeImageUrl(url:String?): ViewTarget<ImageView, Drawable> {
    return Glide.with(this.context.applicationContext)
        .load(url)
        .optionalCircleCrop()
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}
