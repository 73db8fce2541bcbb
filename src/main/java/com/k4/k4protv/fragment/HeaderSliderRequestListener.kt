/*
 * Glide listener for the header slider image. On a failed load and on a successful one, it checks
 * the radio at selectedIndex - 1 in indicatorGroup and refreshes the slider info for that same
 * index. On success it first starts the slide_left2 animation on sliderImageView1. Each step has
 * its own try block, so a failing step does not stop the later ones. A null binding skips the view
 * steps without error.
 */
package com.k4.k4protv.fragment

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class HeaderSliderRequestListener(
    private val fragment: HomeFragment
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {

        try {
            fragment.binding?.indicatorGroup?.check(fragment.selectedIndex - 1)
        } catch (_: Exception) {
        }

        try {
            fragment.setSliderInfo(fragment.selectedIndex - 1)
        } catch (_: Exception) {
        }

        // Returning false keeps Glide's own failure handling, so the target still gets any error
        // drawable set on the request.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {

        try {
            fragment.binding?.sliderImageView1?.startAnimation(fragment.slide_left2)
        } catch (_: Exception) {
        }

        try {
            fragment.binding?.indicatorGroup?.check(fragment.selectedIndex - 1)
        } catch (_: Exception) {
        }

        try {
            fragment.setSliderInfo(fragment.selectedIndex - 1)
        } catch (_: Exception) {
        }

        // Returning false lets Glide put the loaded drawable into the target as usual.
        return false
    }
}
