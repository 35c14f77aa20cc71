/*
 * Connects the game's channel agent callbacks to the AppHolder16 account, payment and role-report
 * SDK. Login first tries the stored user info and otherwise opens the SDK login flow; either way
 * it pulls userid, time, sign and msg out of the "info" object and passes them to
 * triggerLoginEvent. Payment depends on dollarMap, which reserveCallback fills from a
 * "dollar_json" message, so that message has to arrive before pay is called for a given price. SDK
 * calls are posted to the current activity's UI thread, and parse errors are printed rather than
 * reported to the game.
 */
package com.rensarix.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.nirvana.android.ActivityManager;
import com.nirvana.channel.ChannelAgent;
import com.oblarix.sdk.bargain.proxy.PaymentListener;
import com.oblarix.sdk.testimony.proxy.AuthCallback;
import com.oblarix.sdk.testimony.proxy.AuthExit;
import com.oblarix.sdk.tingle.AppHolder16;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAgent extends ChannelAgent {

    private void logs(String content) {
        Log.i("sdk", content);
    }

    @Override
    public void initialize() {
        // 这里游戏在初始化时不需要做什么就直接执行以下语句返回初始化成功消息
        triggerInitializedEvent(true);
    }

    @Override
    public void login(String customParams) {

        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty stored string means a session exists, so the login event is raised
                // without opening the login screen.
                String loginuserinfo = AppHolder16.userEvent().loginUserInfoStr();
                Log.i("===loginuser", String.valueOf(loginuserinfo));
                if (loginuserinfo != null && !TextUtils.isEmpty(loginuserinfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The "info" object must hold all four keys; JSONObject.get throws on a
                        // missing one, the catch prints it, and no login event is raised.
                        loginuserinfo = new JSONObject(loginuserinfo).getJSONObject("info").toString();
                        JSONObject object = new JSONObject(loginuserinfo);
                        jsonObject.put("userid", object.get("userid"));
                        jsonObject.put("time", object.get("time"));
                        jsonObject.put("sign", object.get("sign"));
                        jsonObject.put("msg", object.get("msg"));
                        triggerLoginEvent(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No stored session: the SDK login flow runs, and only its success result is
                    // handled, through the same four-field extraction.
                    AppHolder16.userEvent().onLogin(ActivityManager.getActivity(), new AuthCallback() {
                        @Override
                        public void onLoginSuccess(String data) {
                            try {
                                Log.i("===login", data);
                                JSONObject jsonObject = new JSONObject();

                                // Example:
                                // {"info":{"userid":"42","time":123,"sign":"s","msg":"m","x":1}}
                                // becomes {"userid":"42","time":123,"sign":"s","msg":"m"}; extra
                                // keys are dropped.
                                data = new JSONObject(data).getJSONObject("info").toString();
                                JSONObject object = new JSONObject(data);
                                jsonObject.put("userid", object.get("userid"));
                                jsonObject.put("time", object.get("time"));
                                jsonObject.put("sign", object.get("sign"));
                                jsonObject.put("msg", object.get("msg"));
                                triggerLoginEvent(jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });

    }

    @Override
    public void logout(String customParams) {
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK logout runs first and the game is told straight after, without waiting
                // for any SDK callback.
                AppHolder16.userEvent().onExitLogin(ActivityManager.getActivity());
                triggerLogoutEvent();
            }
        });

    }


    private boolean isLogin = false;
    private JSONObject loginData = null;
    /**
     * Maps the game's whole-number price, as a string, to a dollar amount string; reserveCallback
     * fills it and nothing here clears it, so later messages add or overwrite keys.
     */
    private HashMap<String, String> dollarMap = new HashMap<>();
    /**
     * Dollar amount looked up by the latest pay call.
     */
    private String dollar;
    /**
     * Store product id built by the latest pay call.
     */
    private String productid;
    private static Boolean is_debug = false;
    // 支付

    @Override
    public void pay(String userInfo, String orderId, String productId, double price) {
        try {
            Log.i("productID", "productID=====================" + productId);
            // Every key read below must be present in userInfo, or getString/getInt throws, the
            // catch prints it, and no payment starts.
            JSONObject res = new JSONObject(userInfo);

            String ProductDesc = res.getString("ProductDesc");
            String ZoneID = res.getString("ZoneID");

            String RoleLevel = res.getString("RoleLevel");
            String RoleName = res.getString("RoleName");
            String ZoneName = res.getString("ZoneName");

            String ProductName = res.getString("ProductName");
            String GuildName = res.getString("GuildName");

            String RoleID = res.getString("RoleID");

            int CreateTime = res.getInt("CreateTime");
            String VIP = res.getString("VIP");
            String UserID = res.getString("UserID");

            int Ratio = res.getInt("Ratio");
            int Diamond = res.getInt("Diamond");

            // The cast truncates: 6.99 becomes 6, so the lookup key is "6".
            int priceKey = (int) price;
            Log.i("=========pay", priceKey + "");
            if (dollarMap != null) {
                // A price with no entry sets dollar to null; the BigDecimal constructor below then
                // throws and the call ends in the catch.
                dollar = dollarMap.get(String.valueOf(priceKey));
            }

            BigDecimal dollarAmount = new BigDecimal(dollar);
            // Example: "0.985" rounds half up to 0.99, and "1" becomes 1.00.
            BigDecimal roundedAmount = dollarAmount.setScale(2, BigDecimal.ROUND_HALF_UP); // 保留2位小数
            double amount = roundedAmount.doubleValue();

            // Locale.CHINA formats with a dot as decimal separator, which the replace below relies
            // on.
            String money = String.format(Locale.CHINA, "%.2f", amount);

            // Removing the dot gives the product id: 0.99 becomes "com.elvozo.riakkjl.099", 19.99
            // becomes "com.elvozo.riakkjl.1999".
            productid = "com.elvozo.riakkjl." + money.replace(".", "");
            Log.i("=======", productid + "======" + price);
            // The builder is fed the rounded amount string money, not the game's own price.
            ActivityManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The game's orderId becomes the SDK order and ZoneID is passed as the server.
                    AppHolder16.onPaying()
                            .onPlayingParam(new PaymentListener() {
                                @Override
                                public void success() {

                                }

                                @Override
                                public void error() {

                                }
                            })
                            .payId(productid)
                            .info(ProductDesc)
                            .money(money)
                            .level(RoleLevel)
                            .roleName(RoleName)
                            .roleId(RoleID)
                            .order(orderId)
                            .server(ZoneID)
                            .startPaying(ActivityManager.getActivity());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 退出游戏时回调
    @Override
    public void onExit() {
        triggerExitEvent();
    }

    // 上报角色信息
    @Override
    public void reportCreateRole(String userInfo) { // 角色创建时触发
        // 此处把上传角色的数据拿过来处理并上传至渠道
        submitExtraData("1", userInfo);
    }

    @Override
    public void reportLoginRole(String userInfo) { // 角色登录时触发/用户提交角色信息
        // 此处把上传角色的数据拿过来处理并上传至渠道
        submitExtraData("2", userInfo);
    }

    @Override
    public void reportLevelUp(String userInfo) { // 角色升级时触发
        // 此处把上传角色的数据拿过来处理并上传至渠道
        submitExtraData("3", userInfo);
    }

    /**
     * Every key read here must be present, roleCapability included, or getString/getInt throws and
     * nothing is uploaded; the log line at the end runs either way.
     */
    private void submitExtraData(final String type, String userInfo) {
        try{
            JSONObject res = new JSONObject(userInfo);
            final String RoleID = res.getString("RoleID");

            final String RoleLevel = res.getString("RoleLevel");
            final String RoleName = res.getString("RoleName");
            final String ZoneID = res.getString("ZoneID");
            final String ZoneName = res.getString("ZoneName");

            String VIP = res.getString("VIP");
            int CreateTime = res.getInt("CreateTime");
            String GuildName = res.getString("GuildName");
            String UserID = res.getString("UserID");
            int Diamond = res.getInt("Diamond");
            String roleCapability = res.getString("roleCapability");
            // The values were copied into final locals so this runnable, which runs later on the
            // UI thread, can read them.
            ActivityManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AppHolder16.onGameRole().onUpLoadRole()
                            .setLevel(RoleLevel)    // 等级
                            .setGid(RoleID)        // id
                            .setName(RoleName)      // 角色名
                            .setServer(ZoneID)     // 服务区id
                            .setArea(ZoneName)     // 服务区名
                            .setState(type)  // 上传状态，1:创建角色、2:角色登录、3:角色升级
                            .submitting(ActivityManager.getActivity());

                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
        logs("type : "+type+" userInfo : "+ userInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers a listener so a logout started from the SDK side also raises the game's logout
        // event.
        AppHolder16.userEvent().setUserLoginExit(new AuthExit() {
            @Override
            public void onLoginExit() {
                triggerLogoutEvent();
            }
        });
    }

    /**
     * This and the lifecycle hooks below only forward to ChannelAgent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() { // 切回游戏时调用
        super.onResume();
    }

    @Override
    public void onPause() { // 切出游戏时调用
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() { // 游戏Activity退出时调用
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void reserveCallback(String s) {
        // Expects a message such as {"y_type":"dollar_json","data":"{\"6\":\"0.99\"}"}; other
        // y_type values are ignored.
        super.reserveCallback(s);
        Log.i("========",s);
        try {
            JSONObject obj = new JSONObject(s);
            // A missing y_type or data key throws JSONException, which the catch below prints,
            // leaving dollarMap as it was.
            if (obj.getString("y_type").equals("dollar_json")) {
                // getString returns the text of data whether it arrives as a quoted string or as a
                // nested object, so both forms parse below.
                String o = obj.getString("data");
                JSONObject jsonObject = new JSONObject(o);
                Iterator<String> iterator = jsonObject.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    dollarMap.put(key,value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
