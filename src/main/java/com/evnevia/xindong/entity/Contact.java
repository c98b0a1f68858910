/*
 * call only writes a debug line and ignores phone; showcontacts is empty.
 */
package com.evnevia.xindong.entity;

import me.dalrovex.tools.util.DebugLog;

public final class Contact {
    public void call(String phone){
        DebugLog.i("打电话！！");
    }

    public void showcontacts(){

    }

}
