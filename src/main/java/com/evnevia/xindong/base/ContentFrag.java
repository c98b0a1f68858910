/*
 * Fragment base that frees memory when a local broadcast asks for it. The receiver is registered
 * on LocalBroadcastManager when the view is created and unregistered when the view is destroyed,
 * so it listens only while the fragment has a view. On receipt the subclass's cleanMemory runs.
 */
package com.evnevia.xindong.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dalrovex.tools.util.DebugLog;

public abstract class ContentFrag extends BaseFrag {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        broadcastManager=LocalBroadcastManager.getInstance(mActivity);
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts sent with exactly this action reach the receiver.
        intentFilter.addAction("com.instar.xingdong.cleanMemory");
        broadcastManager.registerReceiver(cleanMemoryBroadcastReceiver,intentFilter);
        DebugLog.i("broadcastManager.registerReceiver");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    LocalBroadcastManager broadcastManager;
    BroadcastReceiver cleanMemoryBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.i("broadcastManager.onReceive");
            cleanMemory();
            // Clearing hasUpdate lets the next firstUpdate call run update(true) again and rebuild
            // what cleanMemory released.
            hasUpdate=false;
        }
    };

    @Override
    public void onDestroyView() {
        // broadcastManager stays null if onCreateView never ran, in which case nothing was
        // registered.
        if(broadcastManager!=null){
            broadcastManager.unregisterReceiver(cleanMemoryBroadcastReceiver);
            DebugLog.i("broadcastManager.unregisterReceiver");
        }
        super.onDestroyView();
    }

    /**
     * Called on the main thread by the receiver; subclasses release whatever they can rebuild
     * later.
     */
    protected abstract void cleanMemory();
}
