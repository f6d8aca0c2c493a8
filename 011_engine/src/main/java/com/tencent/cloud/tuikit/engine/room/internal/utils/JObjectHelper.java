/*
 * Passes straight through to TUIRoomEngineJni to get the address of the native jobject made for a
 * Java object, and to free it by that address.
 */
package com.tencent.cloud.tuikit.engine.room.internal.utils;

import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineJni;

/**
 * 根据对象获取该对象在cpp层创建的jobject对象的地址，以及按地址释放该jobject对象
 */
public class JObjectHelper {
    public static long getJObjectAddress(Object object) {
        return TUIRoomEngineJni.getJObjectAddress(object);
    }

    //如果本地有创建jobject对象的话，用该接口传jobject的地址去将对象在jni层删除掉
    public static void freeJObjectByAddress(long jobjectAddress) {
        TUIRoomEngineJni.freeJObjectByAddress(jobjectAddress);
    }
}
