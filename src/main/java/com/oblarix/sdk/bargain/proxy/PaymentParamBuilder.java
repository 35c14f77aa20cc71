/*
 * Collects payment fields through chained setters, validates them and opens the payment screen
 * with a PlayingParam built from them. Each setter stores one value and returns the same builder.
 * startPaying is the final call: it sends a logged-out user to login, shows a toast when checkInfo
 * finds an empty field, and otherwise records an analytics click and then launches
 * PaymentTinActivity.
 */
package com.oblarix.sdk.bargain.proxy;

import android.app.Activity;

import com.auth.app16.cores.data_clzz.AuthInfo;
import com.auth.app16.cores.data_clzz.play_param.PlayingParam;
import com.auth.app16.cores.utils.ToastView;
import com.blankj.utilcode.util.LogUtils;
import com.oblarix.sdk.R;
import com.oblarix.sdk.bargain.PaymentTinActivity;
import com.oblarix.sdk.tingle.AppHolder16;
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil;

public class PaymentParamBuilder {
    /**
     * Required fields start empty so checkInfo can detect any setter that was skipped; pay type,
     * ext, user id and token are not among the checked fields.
     */
    private String mPayId = "";
    private String mOrder = "";
    private String mPayType = "";
    private String mMoney = "";
    private String mLevel = "";
    private String mRoleName = "";
    private String mRoleId = "";
    private String mServer = "";
    private String mInfo = "";
    /**
     * Ext defaults to "$" rather than empty, and that value goes to both analytics and the param
     * unless ext() replaces it.
     */
    private String mExt = "$";
    /**
     * User id and token are read from AuthInfo once, when the builder is constructed; a login
     * after that is not picked up unless uId or token is set explicitly.
     */
    private String mUId = AuthInfo.getUserid();
    private String mToken = AuthInfo.getToken();
    /**
     * When true, checkInfo skips every field check and payment proceeds with whatever values are
     * set.
     */
    private boolean mOnlyQueryHistory = false;

    /**
     * Builds a new PlayingParam from the current fields on each call; note the argument order puts
     * info and ext before server, unlike the field order.
     */
    private PlayingParam create() {
        return new PlayingParam(this.mPayId, this.mOrder, this.mPayType, this.mMoney, this.mLevel, this.mRoleName, this.mRoleId, this.mInfo, this.mExt, this.mServer, this.mUId, this.mToken, this.mOnlyQueryHistory);
    }

    public String startPaying(Activity context) {
        // A logged-out user is routed to login with the payment listener, and "" is returned just
        // as after a successful launch, so the return value alone cannot tell these outcomes
        // apart.
        if (AppHolder16.userEvent().isLogOut()) {
            AppHolder16.userEvent().onLogin(context, AppHolder16.onPaying().getIPayListener());
            return "";
        }
        String missingInfo = checkInfo();
        // A non-empty result means some required field is empty; the toast shows a generic text
        // while the specific message is returned to the caller.
        if (missingInfo.length() > 0) {
            ToastView.toastHint(context, AppHolder16.getContext().getString(R.string.tingle_the_oder_info_not_in_all));
            return missingInfo;
        }
        // Analytics records the click only after validation passes, so rejected attempts are not
        // counted.
        AnalyticsEventUtil.getInstance().clickPayDialog(this.mMoney, this.mExt, this.mOrder, this.mPayType);
        PaymentTinActivity.entry(context, create());
        return "";
    }

    /** Returns a message naming the last missing field, or "" if all required fields are set. */
    private String checkInfo() {
        PlayingParam param = create();
        if (param.isOnlyQueryHistory()) {
            return "";
        }
        String message = param.getPayId().isEmpty() ? "what is the PayId" : "";
        // With both Order and Server empty, this check sets its message, then the Server check
        // overwrites it, giving "what is the Server".
        if (param.getOrder().isEmpty()) {
            message = "what is the Order";
        }
        if (param.getMoney().isEmpty()) {
            message = "what is the Money";
        }
        if (param.getLevel().isEmpty()) {
            message = "what is the Level";
        }
        if (param.getRoleName().isEmpty()) {
            message = "what is the RoleName";
        }
        if (param.getRoleId().isEmpty()) {
            message = "what is the RoleId";
        }
        if (param.getInfo().isEmpty()) {
            message = "what is the Info";
        }
        if (param.getServer().isEmpty()) {
            message = "what is the Server";
        }
        // The message is logged on every validated call, including the empty one on success.
        LogUtils.d(message);
        return message;
    }

    /**
     * Values are stored as given; a null in any checked field makes its isEmpty call in checkInfo
     * throw.
     */
    public PaymentParamBuilder payId(String payId) {
        this.mPayId = payId;
        return this;
    }

    public PaymentParamBuilder order(String order) {
        this.mOrder = order;
        return this;
    }

    public PaymentParamBuilder payType(String payType) {
        this.mPayType = payType;
        return this;
    }

    public PaymentParamBuilder money(String money) {
        this.mMoney = money;
        return this;
    }

    public PaymentParamBuilder level(String level) {
        this.mLevel = level;
        return this;
    }

    public PaymentParamBuilder roleName(String roleName) {
        this.mRoleName = roleName;
        return this;
    }

    public PaymentParamBuilder roleId(String roleId) {
        this.mRoleId = roleId;
        return this;
    }

    public PaymentParamBuilder server(String server) {
        this.mServer = server;
        return this;
    }

    public PaymentParamBuilder info(String info) {
        this.mInfo = info;
        return this;
    }

    public PaymentParamBuilder ext(String ext) {
        this.mExt = ext;
        return this;
    }

    public PaymentParamBuilder uId(String uId) {
        this.mUId = uId;
        return this;
    }

    public PaymentParamBuilder token(String token) {
        this.mToken = token;
        return this;
    }

    /**
     * Only this flag bypasses validation; all other values are still passed to the payment screen
     * unchanged.
     */
    public PaymentParamBuilder onlyQueryHistory(boolean onlyQueryHistory) {
        this.mOnlyQueryHistory = onlyQueryHistory;
        return this;
    }
}
