/*
 * Full-screen image viewer whose pages are ImageViews loaded by Glide from the URL list in the
 * launch intent. A text shows the current page number out of the total, and tapping any image
 * closes the screen.
 */
package com.hjq.demo.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity
import com.hjq.demo.http.glide.GlideApp

/**
 * Shows pictures full screen, one page each; a tap closes.
 */
class ImagePreviewActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IMAGES = "images"
        private const val INTENT_KEY_INDEX = "index"

        fun start(activity: Activity, urls: List<String?>, index: Int) {
            // An empty list starts nothing.
            if (urls.isEmpty()) return
            activity.startActivity(
                Intent(activity, ImagePreviewActivity::class.java)
                    .putStringArrayListExtra(INTENT_KEY_IMAGES, ArrayList(urls))
                    .putExtra(INTENT_KEY_INDEX, index)
            )
        }
    }

    private val viewPager: ViewPager by lazy { findViewById(R.id.vp_image_preview) }
    private val indexView: TextView by lazy { findViewById(R.id.tv_image_preview_index) }

    override fun getLayoutId(): Int = R.layout.base_image_preview_activity

    override fun isStatusBarEnabled(): Boolean = false

    override fun initView() {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Updated on each page change; the first page shown gets its text from initData,
                // because selecting the starting page need not fire this.
                indexView.text = "${position + 1}/${viewPager.adapter?.count ?: 0}"
            }
        })
    }

    override fun initData() {
        val images = intent.getStringArrayListExtra(INTENT_KEY_IMAGES) ?: arrayListOf()
        viewPager.adapter = object : PagerAdapter() {
            // Read from the intent's list, which is empty when the extra is missing.
            override fun getCount(): Int = images.size
            // instantiateItem returns the view itself, so a page matches only by identity.
            override fun isViewFromObject(view: View, item: Any): Boolean = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                imageView.setOnClickListener { finish() }
                // Tied to this activity's lifecycle, so loads stop when it goes away.
                GlideApp.with(this@ImagePreviewActivity).load(images[position]).into(imageView)
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        // Keeps the start index within the list: with 3 images, 5 becomes 2 and -1 becomes 0.
        val index = intent.getIntExtra(INTENT_KEY_INDEX, 0).coerceIn(0, maxOf(0, images.size - 1))
        viewPager.currentItem = index
        indexView.text = "${index + 1}/${images.size}"
    }
}
