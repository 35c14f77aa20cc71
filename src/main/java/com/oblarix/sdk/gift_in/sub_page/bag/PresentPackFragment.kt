/*
 * A single-page fragment that lists gift packages, with a banner header above the list and a fixed
 * header showing the title and an optional notice text. onNetRequest posts the package request; a
 * success fills the list and then fetches the banners, which show or hide the header's banner.
 * Tapping an item's get button opens a popup for that gift id. Tapping a banner opens its URL in
 * an outside app or in the in-app web view. The header is kept in mHeader, so the banner request
 * has to run after addHeaderAndFooterInList has created it.
 */
package com.oblarix.sdk.gift_in.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import com.auth.app16.cores.SimpleListTinFragment
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.goneAlphaAnimation
import com.auth.app16.cores.utils.visibleAlphaAnimation
import com.auth.app16.cores.widgets.loading_layout.LoadingLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.auth.app16.libls.xpopup.XPopup
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.oblarix.sdk.dangle.KXF
import com.oblarix.sdk.gift_in.sub_page.PresentPackSubPageIdeal
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackBannerBean
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackBannerBeanLs
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackEntity
import com.oblarix.sdk.tingle.AppHolder16

private const val TAG = "PresentPackFragment"

internal class PresentPackFragment : SimpleListTinFragment<PresentPackEntity.GiftBagPackage>() ,
    PresentPackSubPageIdeal, OnItemChildClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This turns off back-press handling, forced refreshing and load-more, so the whole list
        // arrives in one request.
        setMSuperBackPressedSupport(false)
        setAlwaysRefresh(false)
        setEnableLoadMore(false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The title and notice views are looked up on the root view after the fixed header has
        // been added.
        addFixedHeader(R.layout.tingle_gift_bag_v2_fragment_fixed_header)
        view.findViewById<TextView>(R.id.mTitle)?.let {
            it.setText(title())
        }
        (mRecyclerView?.itemAnimator as DefaultItemAnimator)
            .supportsChangeAnimations = false
        val target = AppHolder16.getConfigurator().getGameBackground()
        val broadHorn = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        // The notice fades in only when the game background has a non-empty gamePackageDes. A null
        // target, or null or empty text, fades it out.
        if (!target?.gamePackageDes.isNullOrEmpty()){
            broadHorn?.text = target?.gamePackageDes
            broadHorn.visibleAlphaAnimation()
        }else{
            broadHorn.goneAlphaAnimation()
        }
        // The get button is the only child view registered here, so onItemChildClick fires only
        // for it.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // This keeps the banner header on screen even when the list is empty and the empty view is
        // showing.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false
    }

    override fun convertItem(holder: TinsBaseViewHolder?, item: PresentPackEntity.GiftBagPackage) {
        // Every row gets the same icon resource; only the title and info text change per item.
        holder?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.tingle_july_gift_icon)
    }

    /**
     * This stays null until addHeaderAndFooterInList runs; the banner callbacks use null-safe
     * calls on it.
     */
    private var mHeader : PresentPackFragmentHeader? = null

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mAdapter?.addHeaderView(
            PresentPackFragmentHeader(_mActivity).also { header->
                mHeader = header
                // The banner starts hidden and is only shown once getGiftBanner receives a
                // non-empty list.
                header.setBannerVisibility(View.GONE)
            }.also { header->
                header.adapter?.setItemClick(object : PresentPackHeaderAdapter.ItemClick {
                    override fun onItemClick(data: PresentPackBannerBean?) {
                        onHandlerItemClick(data)
                    }
                })
            }
        )
    }

    /**
     * This starts as true and is changed only through onPageOpenedStatus.
     */
    private var onViewOpened = true

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun pageId(): Int = 1

    override fun getItemLayout() = R.layout.tingle_gift_bag_fragment_list_item

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when(view.id) {
            R.id.cs_gb_item_get->{
                // Repeat taps on the same view within the debounce window are ignored, so a double
                // tap opens only one popup.
                if (DebouncingUtils.isValid(view) ){
                    LogUtils.d("position $position",TAG)
                    getGift(mData[position].id)
                }
            }
        }
    }

    private fun getGift(mId: String?) {
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(PresentPackPop(_mActivity).setGiftId(mId ?: "")).show()
    }



    /**
     * On success the list loads first, then the banner request runs, then the user's vip and yz
     * values go to KXF, each defaulting to 0 when missing. A failure shows the server's message
     * and skips the banner. A cancel still fetches the banner but shows the no-network error.
     */
    override fun onNetRequest() {
        HttpHelper.newInstance().url("/package").post(
            clazz = ClazzParse(PresentPackEntity::class.java)
        ) { call ->
            call.success{
                // A null gift list loads as an empty list, which leads to the empty view.
                loadListDate(it.gift?: emptyList())
                getGiftBanner()
                KXF.getInstance().setFloat(it.user?.vip ?:0,it.user?.yz?:0)
            }
            call.failure()
            {
                mLoading?.errorText = it.msg
                mLoading?.showError()
            }
            call.cancel{
                getGiftBanner()
                mLoading?.errorText = AppHolder16.getContext().getString(R.string.tingle_str_not_network)
                mLoading?.showError()
            }
        }
    }

    override fun preEmptyView() {
        // The empty layout must contain a LoadingLayout with id mStateLayout; otherwise no empty
        // message is shown.
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.let {
            it.setMEmptyText(AppHolder16.getContext().getString(R.string.tingle_str_not_gift_bag))
            it.showEmpty()
        }
    }
    override fun getListEmptyView(): Int = R.layout.tingle_gift_bag_v2_july_list_empty_view

    private fun getGiftBanner(){
        Log.d("getGiftBanner","onSuccess")
        HttpHelper.newInstance().url("/packageGameBanner").post(
            clazz = ClazzParse(PresentPackBannerBeanLs::class.java)
        ) { call->
            call.success{
                // An empty banner list hides the banner. A non-empty list shows it and adds the
                // entries to the header adapter's current items.
                if (it.list.isEmpty()){
                    mHeader?.setBannerVisibility(View.GONE)
                }else {
                    mHeader?.setBannerVisibility(View.VISIBLE)
                    mHeader?.adapter?.addAll(it.list)
                }
            }
            // Both failure and cancel hide the banner, so a failed banner request never leaves an
            // empty banner area on screen.
            call.failure{
                mHeader?.setBannerVisibility(View.GONE)
            }
            call.cancel{
                mHeader?.setBannerVisibility(View.GONE)
            }

            }

    }

    /**
     * Support visibility changes are passed on to the sub-page helpers from
     * PresentPackSubPageIdeal.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun icon(): Int = R.drawable.tingle_gift_floating_gift_bag
    override fun title(): Int = R.string.tingle_gift_floating_gift_bag
    override fun onRootView(): View = requireView()


    /**
     * The init and loaded flags are cleared so that the next creation sets up the view and loads
     * the data again.
     */
    override fun onDestroy() {
        super.onDestroy()
        setInitView(false)
        setLoaded(false)
    }


    companion object {
        fun newInstance(): PresentPackFragment {
            // The arguments bundle is empty; the fragment reads no arguments.
            val args = Bundle()
            val fragment = PresentPackFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun onHandlerItemClick(data: PresentPackBannerBean?) {
        val type = data?.type
        // The URL is built from data.url plus the banner's toMap parameters. For "web", it opens
        // in whichever outside app handles ACTION_VIEW. If no app resolves, a toast is shown
        // instead of calling startActivity, which would throw.
        if (data != null && type == "web"){
            val web = HttpHelper.newInstance().url(data.url).addParam(data.toMap()).webUrl()
            LogUtils.dTag(TAG,web)
            val uri = Uri.parse(web)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (intent.resolveActivity(requireContext().packageManager) != null){
                requireContext().startActivity(intent)
            }else{
                ToastView.toastInfo(
                    AppHolder16.getContext(),
                    AppHolder16.getContext().getString(R.string.tingle_str_url_error_and_retry_hint)
                )
            }
        }else if (data != null && type == "webview"){
            // For "webview", the same URL opens inside WebViewActivity along with the app name.
            // Null data or any other type is ignored.
            val web = HttpHelper.newInstance().url(data.url).addParam(data.toMap()).webUrl()
            LogUtils.dTag(TAG,web)
            WebViewActivity.entry(requireContext(),AppUtils.getAppName(),url = web)
        }

    }
}
