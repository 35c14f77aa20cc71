/*
 * Contract for a payment channel. init binds it to an activity, and getPayListChannel reports an
 * order's channel list or an error code and message. toPay starts the payment, and outcomes go to
 * the listener set here.
 */
package com.auth.app16.cores.bargains

import android.app.Activity
import android.content.Context
import com.auth.app16.cores.data_clzz.play_param.PlayingParam

/** A payment channel helper; T is its channel list. */
interface BargainHelper<T> {
    fun init(activity: Activity)
    fun getPayListChannel(mParam: PlayingParam?, mISuccess: (T) -> Unit, mIError: (Int, String) -> Unit)
    fun isImmediacyToPay(): Boolean
    fun toPay(mContext: Context?, mParam: PlayingParam?)
    fun onDestroy()
    fun setPlayResultListener(playResultListener: OnBargainResultListener?)
    fun getPlayResListener(): OnBargainResultListener?
    fun onPayingVersion(mVersion: Int)
    fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean)
}
