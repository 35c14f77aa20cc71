package com.auth.app16.cores.recycler_adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The SDK's list view holder. */
open class TinsBaseViewHolder(view: View) : BaseViewHolder(view)
