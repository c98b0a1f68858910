package com.evnevia.xindong.util;

import java.io.File;

/**
 * Callbacks for one download; onStart reports the total size, onProgress reports progress, and
 * onSuccess hands over the finished file.
 */
public interface DownloadListener {
    /**
     * 开始文件下载,获得文件大小
     *
     * @param size
     */
    void onStart(int size);

    /**
     * 下载成功
     */
    void onSuccess(File file);

    /**
     * 下载错误
     */
    void onFail();

    /**
     * 下载进度
     *
     * @param progress
     */
    void onProgress(int progress);

    /**
     * 暂停下载
     */
    void onPause();

    /**
     * 继续下载
     */
    void onResume();

    /**
     * 取消下载
     */
    void onCancel();
}
