/*
 * Shows banners in a horizontal list, each as a 160 dp wide ImageView filling the row height;
 * addAll appends banners, and taps go to the registered ItemClick.
 */
package com.oblarix.sdk.gift_in.sub_page.bag

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.auth.app16.cores.utils.netUrl
import com.blankj.utilcode.util.SizeUtils
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackBannerBean

/** Banner pictures; a tap hands the banner to the ItemClick. */
class PresentPackHeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mData = mutableListOf<PresentPackBannerBean>()
    private var mItemClick: ItemClick? = null

    interface ItemClick {
        fun onItemClick(data: PresentPackBannerBean?)
    }

    fun setItemClick(itemClick: ItemClick) {
        mItemClick = itemClick
    }

    fun addAll(list: List<PresentPackBannerBean>) {
        mData.addAll(list)
        // Appending 3 banners to 2 notifies positions 2 to 4: the start is the new size 5 minus 3.
        notifyItemRangeInserted(mData.size - list.size, list.size)
    }

    override fun getItemCount() = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val image = ImageView(parent.context)
        image.layoutParams = RecyclerView.LayoutParams(SizeUtils.dp2px(160f), -1)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A missing img reaches netUrl as an empty string, together with the gift icon resource.
        val data = mData[position]
        (holder.itemView as ImageView).netUrl(data.img ?: "", R.mipmap.tingle_july_gift_icon)
        // The listener is set on every bind, so a recycled view always reports the banner it shows
        // now; with no ItemClick set, a tap does nothing.
        holder.itemView.setOnClickListener { mItemClick?.onItemClick(data) }
    }
}
