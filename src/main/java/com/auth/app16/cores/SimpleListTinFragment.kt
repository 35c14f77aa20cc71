/*
 * Builds a list page in code and drives its loading from the lifecycle. onCreateView puts a
 * RecyclerView in a vertical LinearLayout, and onViewCreated attaches an adapter, which hands row
 * binding to the subclass, and the empty view. Each onResume may then call onNetRequest, and the
 * subclass passes the fetched rows to loadListDate.
 */
package com.auth.app16.cores

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.cores.widgets.loading_layout.LoadingLayout
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * A one-page list: fixed headers over a RecyclerView whose adapter hands each item to convertItem.
 * The empty view (getListEmptyView, a LoadingLayout at its root is mLoading) shows while the list is
 * empty. onNetRequest runs when the page is first shown, or every time with setAlwaysRefresh(true).
 */
abstract class SimpleListTinFragment<T> : Fragment() {
    protected lateinit var _mActivity: Context
    protected var mRecyclerView: RecyclerView? = null
    protected var mAdapter: BaseQuickAdapter<T, TinsBaseViewHolder>? = null
    protected var mLoading: LoadingLayout? = null
    @JvmField
    protected var listEmptyView: View? = null
    protected val mData: List<T> get() = mAdapter?.data ?: emptyList()
    private var mRoot: LinearLayout? = null
    /**
     * Starts true, so every resume reloads. With setAlwaysRefresh(false), only the first resume
     * after the view exists loads, until setLoaded(false) allows one more.
     */
    private var mAlwaysRefresh = true
    private var mLoaded = false
    private var mInitView = false

    abstract fun getItemLayout(): Int
    abstract fun getListEmptyView(): Int
    abstract fun convertItem(holder: TinsBaseViewHolder?, item: T)
    abstract fun onNetRequest()
    open fun onInitView(view: View, savedInstanceState: Bundle?) {}
    open fun addHeaderAndFooterInList() {}
    open fun preEmptyView() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        mRecyclerView = RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            // Width -1 fills the parent, and height 0 with weight 1 gives the list all the height
            // the fixed headers leave over.
            root.addView(it, LinearLayout.LayoutParams(-1, 0, 1f))
        }
        mRoot = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mAdapter = object : BaseQuickAdapter<T, TinsBaseViewHolder>(getItemLayout()) {
            override fun convert(holder: TinsBaseViewHolder, item: T) = convertItem(holder, item)
        }
        mRecyclerView?.adapter = mAdapter
        // Subclass hooks run after the adapter is attached, so mAdapter is usable in them, and
        // before the empty view is set.
        onInitView(view, savedInstanceState)
        addHeaderAndFooterInList()
        // The RecyclerView is passed only for layout params and the view is not attached. mLoading
        // stays null when the layout's root is not a LoadingLayout.
        listEmptyView = layoutInflater.inflate(getListEmptyView(), mRecyclerView, false).also {
            mLoading = it as? LoadingLayout
            mAdapter?.setEmptyView(it)
        }
        // Until this flag is set, onSupportVisible does nothing. The first onResume comes after
        // onViewCreated, so it makes the first load.
        setInitView(true)
    }

    override fun onResume() {
        super.onResume()
        onSupportVisible()
    }

    override fun onPause() {
        super.onPause()
        onSupportInvisible()
    }

    open fun onSupportVisible() {
        if (mInitView && (mAlwaysRefresh || !mLoaded)) {
            // Set before the request, so a failed request still counts as loaded and is not
            // repeated on the next resume when always-refresh is off.
            mLoaded = true
            onNetRequest()
        }
    }

    open fun onSupportInvisible() {}

    /** Adds a fixed (non-scrolling) header above the list. */
    fun addFixedHeader(layoutId: Int) {
        // The RecyclerView is always the last child, so inserting at childCount - 1 stacks headers
        // above it in call order: A then B gives [A, B, list]. Before onCreateView this does
        // nothing.
        mRoot?.let { it.addView(layoutInflater.inflate(layoutId, it, false), it.childCount - 1) }
    }

    /** Shows the list; an empty one gets preEmptyView first. */
    fun loadListDate(list: List<T>) {
        if (list.isEmpty()) preEmptyView()
        mAdapter?.setList(list)
    }

    fun setAlwaysRefresh(alwaysRefresh: Boolean) {
        mAlwaysRefresh = alwaysRefresh
    }

    fun setLoaded(loaded: Boolean) {
        mLoaded = loaded
    }

    fun setInitView(initView: Boolean) {
        mInitView = initView
    }

    /** The list is one page: there is no load-more. */
    fun setEnableLoadMore(enable: Boolean) {}

    /** Back is left to the activity. */
    fun setMSuperBackPressedSupport(support: Boolean) {}
}
