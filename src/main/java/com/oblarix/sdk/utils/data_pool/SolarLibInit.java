/*
 * Wraps the analytics engine library in a lazily created singleton that initializes it once and
 * forwards login, registration, order, purchase and custom events to it. onInit reads the app key
 * from manifest meta-data, builds the engine config and starts initialization. fillInit then polls
 * on the main thread until the engine is ready, and sets the device id and preset properties one
 * time. Each method that talks to the engine first calls isInited, which caches the engine's own
 * init flag in isInit, and returns silently while the engine is not ready. Event properties arrive
 * as string maps and are turned into JSONObject by mapToJson.
 */
package com.oblarix.sdk.utils.data_pool;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.auth.app16.cores.api_helper.HttpHelper;
import com.auth.app16.cores.api_helper.JavaResultHandlerImp;
import com.auth.app16.cores.data_clzz.AuthInfo;
import com.auth.app16.cores.data_clzz.AuthUser;
import com.auth.app16.cores.utils.AppInfo;
import com.auth.app16.cores.utils.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.reyun.solar.engine.OnAttributionListener;
import com.reyun.solar.engine.OnInitializationCallback;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.solar.engine.config.RemoteConfig;
import com.reyun.solar.engine.infos.PresetEventType;
import com.reyun.solar.engine.infos.SEAppLoginFirstEventModel;
import com.reyun.solar.engine.infos.SEAppRegisterFirstEventModel;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEOrderEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;
import com.oblarix.sdk.tingle.AppHolder16;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SolarLibInit {

    private static final String TAG = "SolarLibInit";

    /**
     * Set by the init callback from its result code, or by isInited once the engine's own flag is
     * true; the tracking calls are gated on it.
     */
    private boolean isInit = false;

    /**
     * Keeps the visitor id and preset setup to one run, because fillInit is reached from both the
     * poll loop and the init callback.
     */
    private boolean isFillInit = false;

    private SolarLibInit() {

    }

    /**
     * Bound to the main looper, so the fillInit polling runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is built when Holder is first loaded, on the first call here, and
     * JVM class initialization makes that happen once across threads.
     */
    public static SolarLibInit getInstance() {
        return Holder.mInstance;
    }

    private static class Holder {
        private static final SolarLibInit mInstance = new SolarLibInit();
    }

    public void onInit() {
        iniSolar();
    }

    private void iniSolar() {
        // After the engine has been seen as initialized, repeated onInit calls do nothing.
        if (isInit) {
            return;
        }

        Application application = AppHolder16.getContext();

        SolarEngineManager instance = SolarEngineManager.getInstance();
        // The channel is set on the manager before preInit and initialize run.
        instance.setChannel(AppInfo.gameChannel(application));
        String appKey = MetaDataUtils.getMetaDataInApp("Solar_appKey");

        Log.d(TAG, "iniSolar: " + appKey);
        // Missing "Solar_appKey" meta-data yields null, which is replaced so preInit and
        // initialize receive a non-null string.
        if (appKey == null) {
            appKey = "";
        }
        instance.preInit(application, appKey);

        SolarEngineConfig.Builder config = new SolarEngineConfig.Builder();
        config.logEnabled();
        config.enable2GReporting(true);
        config.isGDPRArea(false);
        RemoteConfig remoteConfig = new RemoteConfig();
        remoteConfig.setEnable(true);
        remoteConfig.setMergeType(RemoteConfig.MergeType.WITH_CACHE);
        config.withRemoteConfig(remoteConfig);
        SolarEngineConfig build = config.build();
        // isDebug is read only here, so setDebug has to be called before onInit to reach the
        // engine config.
        build.setDebugModel(isDebug);
        build.setOnAttributionListener(new OnAttributionListener() {
            @Override
            public void onAttributionSuccess(JSONObject jsonObject) {
                Log.d(TAG, "onAttributionSuccess: " + jsonObject);
            }

            @Override
            public void onAttributionFail(int i) {
                Log.d(TAG, "onAttributionFail: " + i);
            }
        });

        OnInitializationCallback oninit = new OnInitializationCallback() {
            @Override
            public void onInitializationCompleted(int i) {
                // Code 0 counts as success; any other code leaves isInit false, and the poll loop
                // keeps running until isInited sees the engine's own flag.
                isInit = i == 0;
                LogUtils.d(TAG, "iniSolar: " + i);
                if (isInit) {
                    fillInit();
                }
            }
        };
        instance.initialize(application, appKey, build, oninit);
        // Polling starts at once instead of waiting for the callback, so readiness is caught
        // either way; isFillInit stops both paths from running the setup.
        fillInit();
    }

    // Polls every 500 ms until the engine is initialized, then sets the visitor id and preset properties once
    private void fillInit() {

        // The result of isInited is ignored, but it flips isInit when the engine is ready, so the
        // next tick proceeds. Example: engine ready at 1.2 s; ticks at 0, 0.5 and 1.0 s find
        // nothing, the 1.5 s tick sets isInit and reschedules, the 2.0 s tick does the setup.
        if (!isInit) {
            isInited();
            mHandler.postDelayed(this::fillInit, 500L);
            return;
        }

        if (isFillInit) {
            return;
        }

        isFillInit = true;

        // The visitor id is the same device UUID that setPresetProperties attaches as
        // app_deviceId.
        setVisitorID(deviceId());
        setPresetProperties();
    }

    public void login(String name) {
        if (!isInited()) {
            return;
        }
        SolarEngineManager instance = SolarEngineManager.getInstance();
        instance.login(name);
    }

    public void setVisitorID(String id) {
        if (!isInited()) {
            return;
        }
        SolarEngineManager instance = SolarEngineManager.getInstance();
        instance.setVisitorID(id);
    }

    public String deviceId() {
        return DeviceUtil.getUUID(AppHolder16.getContext());
    }

    public void logout() {
        if (!isInited()) {
            return;
        }
        SolarEngineManager instance = SolarEngineManager.getInstance();
        instance.logout();
    }

    public void setPresetProperties() {
        if (!isInited()) {
            return;
        }

        Application application = AppHolder16.getContext();
        SolarEngineManager instance = SolarEngineManager.getInstance();

        HashMap<String, String> properties = new HashMap<>();

        String deviceId = DeviceUtil.getUUID(application);
        properties.put("app_deviceId", deviceId);

        instance.setPresetEventProperties(PresetEventType.All, mapToJson(properties));
    }

    public void purchaseSuccess(String orderId,
                                double tradeAmount,
                                String currencyType,
                                String productId,
                                String productName,
                                String productType) {
        // Fixed values: quantity 1, status 1 (success), empty revenue type and no custom
        // properties.
        purchase(orderId, tradeAmount, currencyType, productId, productName, productType, 1, 1, "", null);
    }

    public void purchaseFailed(String orderId,
                               double tradeAmount,
                               String currencyType,
                               String productId,
                               String productName,
                               String productType) {
        // Same defaults as purchaseSuccess except status 2, a failed payment.
        purchase(orderId, tradeAmount, currencyType, productId, productName, productType, 1, 2, "", null);
    }

    public void purchase(String orderId,
                         double tradeAmount,
                         String currencyType,
                         String productId,
                         String productName,
                         String productType,
                         int productNum,
                         int paymentStatus,
                         String revenueType,
                         JSONObject customProperties) {

        if (!isInited()) {
            return;
        }
        SolarEngineManager instance = SolarEngineManager.getInstance();

        instance.trackPurchase(new SEPurchaseEventModel(
                orderId, // 购买记录id
                tradeAmount, // 支付金额
                currencyType, // 支付玩家的币种
                productId, // 商品id
                productName, //商品名称
                productType, // 商品类型
                productNum, // 商品数量
                paymentStatus, //支付状态，1:成功，2:失败
                revenueType, //货币支付类型
                customProperties)); // 自定义事件属性
    }

    public void createOrder(String orderId, double tradeAmount, String currencyType, String productId) {
        if (!isInited()) {
            return;
        }
        SolarEngineManager instance = SolarEngineManager.getInstance();
        // The last two order fields are sent as an empty string and null.
        instance.trackOrder(new SEOrderEventModel(orderId,
                tradeAmount,
                currencyType,
                productId,
                "",
                null));
    }

    public void onFirstLogin(String loginAccount, String loginType, Map<String, String> maps) {
        if (!isInited()) {
            return;
        }
        AuthUser authUser = AppHolder16.userEvent().loginUserInfo();
        // Without a logged-in user there is no account to tie the event to, so nothing is tracked.
        if (authUser ==  null) {
            return;
        }

        String u = "userid_" + authUser.getUserid();

        // A null user id concatenates to "userid_null", which this check catches; user id 1024
        // gives the engine account "userid_1024".
        if (u.endsWith("null")) {
            return;
        }

        // The engine account is switched to this user before the first-login event is tracked.
        login(u);
        SEAppLoginFirstEventModel firstEventModel = new SEAppLoginFirstEventModel();
        firstEventModel.setCheckId(loginAccount);
        firstEventModel.setLoginType(loginType);
        firstEventModel.setCustomProperties(mapToJson(maps));
        SolarEngineManager.getInstance().trackFirstEvent(firstEventModel);
    }


    public void onLogin(String loginAccount, String loginType, Map<String, String> maps) {

        if (!isInited()) {
            return;
        }
        AuthUser authUser = AppHolder16.userEvent().loginUserInfo();
        if (authUser == null) {
            return;
        }
        // Same naming and null check as onFirstLogin, but this path tracks the regular login
        // event.
        String u = "userid_" + authUser.getUserid();
        if (u.endsWith("null")) {
            return;
        }
        login(u);
        SolarEngineManager.getInstance().trackAppLogin(new SELoginEventModel(loginAccount, loginType, mapToJson(maps)));
    }

    public void onFirstRegister(
            String loginAccount,
            String regType,
            Map<String, String> maps) {

        if (!isInited()) {
            return;
        }

        SEAppRegisterFirstEventModel firstEventModel = new SEAppRegisterFirstEventModel();
        firstEventModel.setCheckId(loginAccount);
        firstEventModel.setRegType(regType);
        firstEventModel.setCustomProperties(mapToJson(maps));
        SolarEngineManager.getInstance().trackFirstEvent(firstEventModel);

        // After tracking, posts an empty request to /engineReg through HttpHelper; the outcome is
        // only logged and does not affect the engine event.
        HttpHelper.newInstance()
                .url("/engineReg")
                .postString(null, true, new JavaResultHandlerImp<String>() {
                    @Override
                    public void failure(com.auth.app16.cores.api_helper.Error error) {
                        Log.d(TAG, "onError: " + error.getMsg());
                    }

                    @Override
                    public void onResultRaw(String data) {
                        Log.d(TAG, "onResultRaw: /engineReg == yes");
                    }
                });
    }

    public void onRegister(String loginAccount, String regType, Map<String, String> maps) {
        if (!isInited()) {
            return;
        }
        // The engine account is named as onLogin names it, so one user is one account; without a
        // user id it is not set.
        String u = "userid_" + AuthInfo.getUserid();
        // Unlike onLogin, the id comes from AuthInfo, and a missing id still lets the register
        // event below be tracked.
        if (!u.endsWith("null")) {
            login(u);
        }
        SolarEngineManager instance = SolarEngineManager.getInstance();
        instance.trackAppRegister(new SERegisterEventModel(loginAccount, regType, mapToJson(maps)));

        // Sends the same /engineReg request as onFirstRegister.
        HttpHelper.newInstance()
                .url("/engineReg")
                .postString(null, true, new JavaResultHandlerImp<String>() {
                    @Override
                    public void failure(com.auth.app16.cores.api_helper.Error error) {
                        Log.d(TAG, "onError: " + error.getMsg());
                    }

                    @Override
                    public void onResultRaw(String data) {
                        Log.d(TAG, "onResultRaw: /engineReg == yes");
                    }
                });

    }

    public void customEvent(String eventName) {
        // Sends the event with an empty property object.
        customEvent(eventName, new HashMap<String, String>());
    }

    public void customEvent(String name, Map<String, String> maps) {
        if (!isInited()) {
            return;
        }
        SolarEngineManager instance = SolarEngineManager.getInstance();
        instance.track(name, mapToJson(maps));
    }

    private boolean isInited() {
        // The cached flag answers first; otherwise the engine's public isInit field is read and,
        // when true, copied into isInit so later checks stop at the first branch.
        if (isInit) {
            Log.d(TAG, "iniSolar: ok");
            return true;
        }

        if (!SolarEngineManager.getInstance().isInit) {
            Log.d(TAG, "iniSolar: no");
            return false;
        }

        isInit = true;
        Log.d(TAG, "iniSolar: yes");
        return true;
    }

    /**
     * A null map throws inside the try and yields an empty object; on Android's JSONObject a null
     * value removes its key instead of storing it.
     */
    private JSONObject mapToJson(Map<String, String> maps) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private boolean isDebug = false;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }
}
