/*
 * Process-wide settings singleton. Chained with and set calls store values, then configure marks
 * setup as done and records whether this is the install's first launch. Game id and base URL are
 * read through the GameParamDecrypt given earlier, so it must be set before they are used. Remote
 * config objects are stored here once fetched and read back later.
 */
package com.auth.app16.cores.jin_equips;

import com.auth.app16.cores.data_clzz.ApiEntity;
import com.auth.app16.cores.utils.GameConfigBean;
import com.auth.app16.cores.utils.MenuButtonReadStatusWrapper;
import com.auth.app16.cores.utils.SpUtils;
import com.oblarix.sdk.analytics.https.VFHttpListener;
import com.oblarix.sdk.utils.GameParamDecrypt;

/** The SDK's settings (from GameParamDecrypt) and the remote config it has fetched. */
public class TinsEquips {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final TinsEquips INSTANCE = new TinsEquips();
    private static final String KEY_LAUNCHED = "tins_launched";

    private int mLoadingLayoutId;
    private int mRequestWaitingMsgId;
    private GameParamDecrypt mGameParamDecrypt;
    private VFHttpListener mHttpListener;
    private boolean mReady;
    private boolean mFirstLaunched;
    private GameConfigBean mGameBackground;
    private MenuButtonReadStatusWrapper mGameMsgRead;
    private ApiEntity mGameApiUrl;

    public static TinsEquips getInstance() {
        return INSTANCE;
    }

    public TinsEquips withLoadingLayoutId(int id) {
        mLoadingLayoutId = id;
        return this;
    }

    public TinsEquips withRequestWaitingMsgId(int id) {
        mRequestWaitingMsgId = id;
        return this;
    }

    public TinsEquips setGameParamDecrypt(GameParamDecrypt decrypt) {
        mGameParamDecrypt = decrypt;
        return this;
    }

    public TinsEquips setHttpListener(VFHttpListener listener) {
        mHttpListener = listener;
        return this;
    }

    /** Ends the setup. The first configure on this install counts as the first launch. */
    public void configure() {
        // The marker is read before it is written, so only the very first configure on the install
        // finds it missing. Later ones, even after a restart, give false.
        mFirstLaunched = SpUtils.getInstance().getCustomAppProfile(KEY_LAUNCHED).isEmpty();
        SpUtils.getInstance().addCustomAppProfile(KEY_LAUNCHED, "1");
        mReady = true;
    }

    public boolean isReady() {
        return mReady;
    }

    /** True once: the first-launch agreement shows before one login only. */
    public boolean isFirstLaunched() {
        boolean first = mFirstLaunched;
        mFirstLaunched = false;
        return first;
    }

    public int getLoadingLayoutId() {
        return mLoadingLayoutId;
    }

    public String getGameId() {
        // Throws NullPointerException if setGameParamDecrypt was never called, and getBaseUrl
        // behaves the same.
        return mGameParamDecrypt.getGameId();
    }

    public String getBaseUrl() {
        return mGameParamDecrypt.getBaseUrl();
    }

    public TinsEquips withGameBackground(GameConfigBean bean) {
        mGameBackground = bean;
        return this;
    }

    public GameConfigBean getGameBackground() {
        return mGameBackground;
    }

    public TinsEquips withGameMsgRead(MenuButtonReadStatusWrapper read) {
        mGameMsgRead = read;
        return this;
    }

    public TinsEquips withGameApiUrl(ApiEntity api) {
        mGameApiUrl = api;
        return this;
    }

    public ApiEntity getGameApiUrl() {
        return mGameApiUrl;
    }
}
