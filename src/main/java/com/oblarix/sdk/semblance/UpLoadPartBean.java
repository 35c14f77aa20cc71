/*
 * Holds one game role's details, collected through chained setters and sent to the server's
 * "/role" endpoint. createRole, logIn and upLoad set the state code. submitting first requires a
 * login and opens the login flow otherwise. It turns the fields into request parameters, copies
 * them into GamePartDelegate and posts them. When the raw response arrives it records an analytics
 * event that depends on state.
 */
package com.oblarix.sdk.semblance;

import android.app.Activity;
import android.util.Log;

import com.auth.app16.cores.api_helper.HttpHelper;
import com.auth.app16.cores.api_helper.JavaResultHandlerImp;
import com.auth.app16.cores.data_clzz.AuthInfo;
import com.auth.app16.cores.data_clzz.AuthUser;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.oblarix.sdk.tingle.AppHolder16;
import com.oblarix.sdk.utils.data_pool.AnalyticsEventUtil;

import java.util.Map;

public class UpLoadPartBean {
    private final static String TAG = "UpLoadPartBean";
    /**
     * These codes go out as the "state" parameter, and the response handler branches on them.
     */
    public static final String createRole = "1";
    public static final String login = "2";
    public static final String upLoad = "3";

    /**
     * The SerializedName keys become the request parameter names once submitting serialises this
     * object.
     */
    @SerializedName("name")
    private String name = "";       //名字
    @SerializedName("server")
    private String server = "";    //服务器id
    @SerializedName("level")
    private String level = "";      //等级
    @SerializedName("gid")
    private String gid = "";        //角色ID
    @SerializedName("area")
    private String area = "";        //区
    @SerializedName("state")
    private String state = "";      //角色状态

    private String userId() {
        AuthUser user = AuthInfo.getLogInUser();
        String uId = user == null ? "" : user.getUserid();
        return uId == null ? "" : uId;
    }

    private String userToken() {
        AuthUser user = AuthInfo.getLogInUser();
        return user == null ? "" : user.getToken();
    }

    public UpLoadPartBean() {

    }

    /**
     * Returns right away; the analytics event fires later in the response callback, and a failure
     * is only logged.
     */
    public void submitting(final Activity mActivity) {
        if (AppHolder16.userEvent().isLogOut()) {
            AppHolder16.userEvent().onLogin(mActivity, null);
            return;
        }

        // Round-tripping through JSON turns the instance fields into a Map keyed by their
        // serialized names. Gson skips static fields, so TAG and the state constants are not
        // included.
        Map params = GsonUtils.fromJson(GsonUtils.toJson(this), Map.class);

        GamePartDelegate.getInstance().roleInfoGid(gid);
        GamePartDelegate.getInstance().roleInfoRoleName(name);
        GamePartDelegate.getInstance().roleInfoLevel(level);
        // The area value goes to roleInfoServer and the server value to roleInfoServerId.
        GamePartDelegate.getInstance().roleInfoServer(area);
        GamePartDelegate.getInstance().roleInfoServerId(server);

        HttpHelper.newInstance()
                .url("/role")
                .addParam(params)
                .postString(null, true, new JavaResultHandlerImp<String>() {
                    @Override
                    public void onResultRaw(String value) {
                        super.onResultRaw(value);
                        Log.d(TAG, "onResultRaw: ");

                        // For example, state "1" records a create-role event. State "2" with level
                        // "15" calls roleEvent(15). Level "" throws NumberFormatException, which
                        // is caught, so no event is recorded.
                        if (createRole.equals(state)) {
                            AnalyticsEventUtil.getInstance().createRoleEvent();
                        } else {
                            try {
                                AnalyticsEventUtil.getInstance().roleEvent(Integer.parseInt(level));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failure(com.auth.app16.cores.api_helper.Error error) {
                        super.failure(error);
                        Log.d(TAG, "onError: " + error.getMsg());
                    }
                });
    }

    public UpLoadPartBean createRole() {
        this.state = createRole;
        return this;
    }

    public UpLoadPartBean logIn() {
        this.state = login;
        return this;
    }

    public UpLoadPartBean upLoad() {
        this.state = upLoad;
        return this;
    }

    /**
     * Most getters turn a null (possible through the setters) into "", while getName returns the
     * field as is.
     */
    public String getArea() {
        return area == null ? "" : area;
    }

    public String getGid() {
        return gid == null ? "" : gid;
    }

    public String getLevel() {
        return level == null ? "" : level;
    }

    public String getName() {
        return name;
    }

    public String getServer() {
        return server == null ? "" : server;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public UpLoadPartBean setArea(String area) {
        this.area = area;
        return this;
    }

    public UpLoadPartBean setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public UpLoadPartBean setLevel(String level) {
        this.level = level;
        return this;
    }

    public UpLoadPartBean setName(String name) {
        this.name = name;
        return this;
    }

    public UpLoadPartBean setServer(String server) {
        this.server = server;
        return this;
    }

    /**
     * Any string is accepted; every value other than "1" takes the level-event branch after
     * upload.
     */
    public UpLoadPartBean setState(String state) {
        this.state = state;
        return this;
    }
}
