/*
 * Ticks once a second on the main looper. startTimer resets the count and runs the first tick at
 * once, and each tick reports to timerListener and then posts itself again until duration ticks
 * have passed.
 */
package com.auth.app16.cores.utils.timer

import android.os.Handler
import android.os.Looper

interface ITimerListener {
    fun onTimer(counter: Long)
}

interface EndTimerListener {
    fun onTheEnd()
}

/** A once-a-second timer on the main thread: counts [duration] seconds up, or down to 0, then ends. */
class TimerDelegate private constructor() {
    var timerListener: ITimerListener? = null
    var endTimerListener: EndTimerListener? = null
    var duration: Long = 0
    private var mCountDown = false
    private var mTick = 0L
    private val mHandler = Handler(Looper.getMainLooper())
    private val mRun = object : Runnable {
        override fun run() {
            if (mTick >= duration) {
                endTimerListener?.onTheEnd()
                return
            }
            // With duration 3, a countdown reports 3, 2, 1 and a count-up reports 0, 1, 2; the
            // next run ends the timer, so a countdown never reports 0.
            timerListener?.onTimer(if (mCountDown) duration - mTick else mTick)
            mTick++
            mHandler.postDelayed(this, 1000)
        }
    }

    fun setIsCountDown(countDown: Boolean) {
        mCountDown = countDown
    }

    fun startTimer() {
        // Removing the pending tick first keeps a restart from running two tick chains at once.
        stopTimer()
        mTick = 0
        mRun.run()
    }

    fun stopTimer() = mHandler.removeCallbacks(mRun)

    companion object {
        @JvmStatic
        fun newInstance() = TimerDelegate()
    }
}
