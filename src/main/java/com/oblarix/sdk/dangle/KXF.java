/*
 * Keeps one floating icon over the app's top activity, plus a one-off user-info toast and notice
 * popup. onCreate builds the icon only when isFloatingBlocked passes. onDestroy tears it down and
 * queues mFloatingRun, which calls onCreate again every 555 ms on the main looper until the icon
 * shows. isShowFloating and mIconFloatView are the shared state that all three read. hintUserInfo
 * shows the toast when a caller has set mHintUserInfo, and shows the notice text stored by
 * setNotice.
 */
package com.oblarix.sdk.dangle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.auth.app16.cores.TinBaseActivity;
import com.auth.app16.cores.data_clzz.AuthInfo;
import com.auth.app16.cores.data_clzz.AuthUser;
import com.auth.app16.cores.utils.ToastView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.oblarix.sdk.floats.FloatViewHelper;
import com.oblarix.sdk.floats.KKIconFloatView;
import com.oblarix.sdk.floats.KKNoticeFloating;
import com.oblarix.sdk.gift_in.PresentPackActivity;
import com.oblarix.sdk.tingle.AppHolder16;

import kotlin.Unit;

public class KXF {
    /**
     * Lazily created through the holder class, so the JVM's class initialisation yields a single
     * instance without locking.
     */
    public static KXF getInstance() {
        return ManagerHolder.HOLDER;
    }
    
    private KXF() {
    }
    
    private KKIconFloatView mIconFloatView;
    /**
     * An empty string means no notice is pending; the notice popup's close callback resets it to
     * empty.
     */
    private String mNotice = "";
    
    public void onCreate() {
        // If any precondition fails, including an icon that is showing over another activity, the
        // flag is cleared. onDestroy then closes any icon and has mFloatingRun retry 555 ms later.
        // An icon already showing over the top activity is kept as it is.
        if (isFloatingBlocked()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }
        
        if (isShowFloating) {
            return;
        }
        
        // onCreate only gets here with isShowFloating false, so this removes any leftover icon
        // before a new one is built.
        close();
        
        AuthUser logInUser = AuthInfo.getLogInUser();
        
        Activity topActivity = ActivityUtils.getTopActivity();
        mIconFloatView = new KKIconFloatView(topActivity);
        mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);
        onRead();
        // On tap, a logged-out user gets a teardown and the retry loop instead of the gift screen.
        // Otherwise the icon is refreshed and PresentPackActivity opens over whatever activity is
        // on top at tap time, debounced on this view so rapid taps open it once.
        mIconFloatView.setClickFloat(() -> {
            mIconFloatView.readIcon().setVisibility(View.GONE);
            if (AppHolder16.userEvent().isLogOut()) {
                onDestroy(null);
                return;
            }
            mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);
            if (DebouncingUtils.isValid(mIconFloatView))
                PresentPackActivity.entry(ActivityUtils.getTopActivity());
            
        });
        
        int size = SizeUtils.dp2px(50);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        mIconFloatView.setLayoutParams(layoutParams);
        // The same params object is handed to createFloatView below, so the centred gravity still
        // reaches it although it is set after setLayoutParams.
        layoutParams.gravity = Gravity.CENTER;
        
        // The icon counts as shown only if createFloatView reports success. On failure the flag
        // stays false, so a running mFloatingRun posts again.
        isShowFloating = FloatViewHelper.getInstance().createFloatView(mIconFloatView, layoutParams);
        if (isShowFloating) {
            mHandler.removeCallbacks(mFloatingRun);
        }
    }
    
    /**
     * Destruction of a TinBaseActivity is ignored. Callers inside this class pass null to force
     * the teardown.
     */
    public void onDestroy(Activity activity) {
        if (activity instanceof TinBaseActivity) {
            return;
        }
        
        // With nothing on screen, only the retry loop is restarted, 555 ms out.
        if (!isShowFloating && mIconFloatView == null) {
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
            
            return;
        }
        
        close();
        // Nulling the view sends the next onDestroy to the branch above and makes setFloat a
        // no-op.
        mIconFloatView = null;
        isShowFloating = false;
        mHandler.removeCallbacks(mFloatingRun);
        mHandler.postDelayed(mFloatingRun, 555);
    }
    
    
    private void close() {
        FloatViewHelper.getInstance().closeFloatView(mIconFloatView);
    }
    
    
    /**
     * A logged-out user is sent to the login flow; a logged-in one goes to the user centre.
     */
    public void floatClick(Activity activity, String position) {
        if (AuthInfo.isLoginOut()) {
            AppHolder16.userEvent().onLogin(activity, null);
            return;
        }
        AppHolder16.userEvent().enterUserCenter(activity);
    }
    
    /**
     * Ignored while no icon exists; a later onCreate takes the values from the logged-in user
     * instead.
     */
    public void setFloat(int index, int level) {
        if (mIconFloatView != null) {
            mIconFloatView.setIcon(index, level, false, true);
        }
    }
    
    /**
     * True means the icon must not show: configurator not ready, no game background, no top
     * activity, a TinBaseActivity on top, an icon over another activity, or a logged-out user.
     */
    private boolean isFloatingBlocked() {
        //没有初始化
        if (!AppHolder16.getConfigurator().isReady()) {
            return true;
        }
        
        if (AppHolder16.getConfigurator().getGameBackground() == null) {
            return true;
        }
        Activity topActivity = ActivityUtils.getTopActivity();
        //没有Activity
        if (topActivity == null) {
            return true;
        }
        //当前是在Tingle Activity
        if (topActivity instanceof TinBaseActivity) {
            return true;
        }
        //浮标已经存在
        // Only an icon over another activity counts; it comes down, to be rebuilt over this one.
        if (isShowFloating && mIconFloatView.getContext() != topActivity) {
            return true;
        }
        
        //登录了吗？
        return AppHolder16.userEvent().isLogOut();
    }
    
    /**
     * The same checks as isFloatingBlocked, minus the configurator ones, plus the caller's
     * mHintUserInfo request.
     */
    private boolean isHintUserInfoBlocked() {
        Activity topActivity = ActivityUtils.getTopActivity();
        //没有Activity
        if (topActivity == null) {
            return true;
        }
        //当前是在Tingle Activity
        if (topActivity instanceof TinBaseActivity) {
            return true;
        }
        if (!mHintUserInfo) {
            return true;
        }
        
        //登录了吗？
        return AppHolder16.userEvent().isLogOut();
    }
    
    
    private static final class ManagerHolder {
        private static final KXF HOLDER = new KXF();
    }
    
    
    /**
     * True only after createFloatView succeeded; onCreate, onDestroy and mFloatingRun all read it.
     */
    private boolean isShowFloating = false;
    /**
     * Bound to the main looper, so retries and view creation run on the UI thread whichever thread
     * calls onDestroy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The retry loop, e.g. while the configurator is not ready: onCreate is blocked, calls
     * onDestroy(null), and this run reposts, repeating every 555 ms until an icon appears.
     */
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            KXF.this.onCreate();
            if (!isShowFloating) {
                mHandler.postDelayed(mFloatingRun, 555);
            } else {
                // Once shown, any runs queued during this pass are dropped so the loop stops.
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    };
    
    
    //添加通知on
    private KKNoticeFloating mNoticeFloating = null;
    
    
    /**
     * Callers set this to ask for one toast; hintUserInfo clears it after showing, so each request
     * yields at most one toast.
     */
    public boolean mHintUserInfo = false;
    
    public void hintUserInfo() {
        if (isHintUserInfoBlocked()) {
            return;
        }
        Activity topActivity = ActivityUtils.getTopActivity();
        AuthUser user = AppHolder16.userEvent().loginUserInfo();
        // Also checks for a null user, which isHintUserInfoBlocked does not.
        if (AppHolder16.userEvent().isLogOut() || user == null) {
            return;
        }
        ToastView.toastUserInfo(topActivity, user.getTips());
        mHintUserInfo = false;
        
        // The toast has already shown; the notice popup is added only when none is open and the
        // text is non-empty.
        if (mNoticeFloating != null || "".equals(mNotice) || mNotice == null) {
            return;
        }
        mNoticeFloating = new KKNoticeFloating(topActivity);
        mNoticeFloating.setContent(mNotice);
        // Closing removes the popup, empties mNotice so the same text is not shown again, and
        // frees the field for a new notice. The Kotlin lambda must return Unit.
        mNoticeFloating.onCloseView(() -> {
            FloatViewHelper.getInstance().closeFloatView(mNoticeFloating);
            mNotice = "";
            mNoticeFloating = null;
            return Unit.INSTANCE;
        });
        FloatViewHelper.getInstance().createFloatView(mNoticeFloating,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        
    }
    
    private void onRead() {
    }
    
    /**
     * A null notice is ignored and keeps the previous text; passing "" clears it.
     */
    public void setNotice(String notice) {
        if (notice == null) {
            return;
        }
        this.mNotice = notice;
    }
}
