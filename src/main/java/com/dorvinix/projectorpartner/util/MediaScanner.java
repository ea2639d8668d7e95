package com.dorvinix.projectorpartner.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体扫描器类
 */
public class MediaScanner {

    private static MediaScanner scanner = null;
    private MediaScannerConnection mConn = null;
    private ScannerClient mClient = null;

    private List<File> mFileList = null;
    private String mMimeType = null;

    private MediaScanner() {
    }

    /**
     * 扫描客户端
     */
    class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        @Override
        public void onMediaScannerConnected() {
            if (mFileList == null) {
                return;
            }
            scanFiles(mFileList, mMimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            LogUtil.i("更新文件完成: [" + path + "]");
        }

        /**
         * 扫描多个文件
         *
         * @param fileList 文件列表
         * @param type 文件类型
         */
        private void scanFiles(List<File> fileList, String type) {
            for (int i = 0; i < fileList.size(); i++) {
                scan(fileList.get(i), type);
            }
            mConn.disconnect();
        }

        /**
         * 扫描单个文件
         *
         * @param file 文件
         * @param type 文件类型
         */
        private void scan(File file, String type) {
            if (file.isFile()) {
                LogUtil.i("更新文件: [" + file.getAbsolutePath() + "]");
                mConn.scanFile(file.getAbsolutePath(), null);
            } else {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for (File f : file.listFiles()) {
                    scan(f, type);
                }
            }
        }
    }

    /**
     * 返回该类的单例
     *
     * @return MediaScanner 对象
     */
    public static MediaScanner getInstance() {
        synchronized (MediaScanner.class) {
            if (scanner == null) {
                scanner = new MediaScanner();
            }
        }
        return scanner;
    }

    /**
     * 扫描多个文件
     *
     * @param context 上下文
     * @param fileList 文件列表
     * @param mimeType 文件类型
     */
    public void scanFile(Context context, List<File> fileList, String mimeType) {
        // The list is copied so the asynchronous connection callback scans the paths as they were
        // at call time, whatever the caller does to its list afterwards.
        final List<File> copyList = new ArrayList<>();
        copyList.addAll(fileList);
        // Each call replaces mConn. Each client keeps the connection made for it by this call,
        // and scans and disconnects on that one, even when a later call has replaced mConn.
        final MediaScannerConnection[] own = new MediaScannerConnection[1];
        mConn = own[0] = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            private MediaScannerConnection connection;

            @Override
            public void onMediaScannerConnected() {
                LogUtil.i("MediaScanner 连接成功");
                connection = own[0];
                if (copyList == null) {
                    return;
                }
                scanFiles(copyList, mimeType);
            }

            /**
             * Scans queued and not yet completed. The connection stays open until the last one has
             * completed: a scan still running when it closes fails.
             */
            private int pending;

            @Override
            public synchronized void onScanCompleted(String path, Uri uri) {
                LogUtil.i("更新文件完成: [" + path + "]");
                if (--pending == 0) {
                    connection.disconnect();
                }
            }

            /**
             * 扫描多个文件
             *
             * @param fileList 文件列表
             * @param type 文件类型
             */
            private synchronized void scanFiles(List<File> fileList, String type) {
                for (int i = 0; i < fileList.size(); i++) {
                    scan(fileList.get(i), type);
                }
                if (pending == 0) {
                    connection.disconnect();
                }
            }

            /**
             * 扫描单个文件
             *
             * @param file 文件
             * @param type 文件类型
             */
            private void scan(File file, String type) {
                // A path that no longer exists is treated as a file and passed to the scanner.
                // This is how deleted or renamed-away paths reach the scanner after deleteFiles
                // and renameFile.
                if (file.isDirectory() && file.exists()) {
                    File[] files = file.listFiles();
                    if(files == null){
                        return;
                    }
                    for (File f : file.listFiles()) {
                        scan(f, type);
                    }
                } else {
                    LogUtil.i("更新文件: [" + file.getAbsolutePath() + "]");
                    pending++;
                    connection.scanFile(file.getAbsolutePath(), null);
                }
            }
        });
        own[0].connect();
    }
}
