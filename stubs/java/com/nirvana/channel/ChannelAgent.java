// Stand-in for the host's com.nirvana.channel.ChannelAgent: the channel plug-in base; events go to the game.
package com.nirvana.channel;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class ChannelAgent {
    // Events the game received, e.g. "login {...}", in order.
    public static final List<String> EVENTS = new ArrayList<>();

    private static void event(String event) {
        System.out.println("game event: " + event);
        EVENTS.add(event);
    }

    public void triggerInitializedEvent(boolean success) { event("initialized " + success); }
    public void triggerLoginEvent(String data) { event("login " + data); }
    public void triggerLogoutEvent() { event("logout"); }
    public void triggerExitEvent() { event("exit"); }

    public void initialize() { }
    public void login(String customParams) { }
    public void logout(String customParams) { }
    public void pay(String userInfo, String orderId, String productId, double price) { }
    public void onExit() { }
    public void reportCreateRole(String userInfo) { }
    public void reportLoginRole(String userInfo) { }
    public void reportLevelUp(String userInfo) { }
    public void reserveCallback(String s) { }
    public void onCreate(Bundle savedInstanceState) { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onNewIntent(Intent intent) { }
    public void onBackPressed() { }
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
    public void onConfigurationChanged(Configuration newConfig) { }
    public void onSaveInstanceState(Bundle outState) { }
    public void onStart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    public void onRestart() { }
    public void onDestroy() { }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
}
