/*
 * A FrameLayout holding a 90 dp horizontal RecyclerView fed by its own PresentPackHeaderAdapter;
 * callers fill the adapter and set its clicks through the adapter property.
 */
package com.oblarix.sdk.gift_in.sub_page.bag

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/** The banner row above the gift list. */
class PresentPackFragmentHeader(context: Context) : FrameLayout(context) {
    /**
     * It is created with the header and shared with the RecyclerView, so banners added to it show
     * at once.
     */
    val adapter: PresentPackHeaderAdapter? = PresentPackHeaderAdapter()

    init {
        val banner = RecyclerView(context)
        banner.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        banner.adapter = adapter
        addView(banner, LayoutParams(-1, SizeUtils.dp2px(90f)))
    }

    fun setBannerVisibility(visibility: Int) {
        this.visibility = visibility
    }
}
