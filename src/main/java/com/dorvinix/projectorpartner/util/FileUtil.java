/*
 * Lists, renames and deletes files on storage, and passes each change to MediaScanner. Renaming
 * starts from a dialog whose confirm button runs a RenameTask. The task calls renameFile in the
 * background, then on the main thread shows a toast for the 0, -1 or -2 result, or on success
 * closes the dialog and notifies the callback. Deleting runs deleteFiles in a DeleteTask, which
 * removes each file or folder recursively through deleteFile and then scans the same list.
 * getFileListOnPath sorts a folder's entries newest first with FileComparator.
 */
package com.dorvinix.projectorpartner.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dorvinix.projectorpartner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 获取一个文件夹中的文件(按修改时间从最新到最旧)
     *
     * @param folderPath 文件夹路径
     */
    public static List<File> getFileListOnPath(String folderPath) {
        File file = new File(folderPath);
        // listFiles returns null when the path is not a readable directory, and that case and an
        // empty folder both make this method return null instead of an empty list.
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            // Arrays.asList wraps the array in a fixed-size list, so callers cannot add to or
            // remove from the returned list; the sort reorders it in place.
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new FileComparator());
            return fileList;
        }
        return null;
    }


    /**
     * 重命名文件
     *
     * @param oldFile 待重命名的文件
     * @param newFileName 新的文件名
     */
    public static int renameFile(Context context, File oldFile, String newFileName) {
        // The new path is the old file's parent folder joined with the new name by "/".
        String newFileStr = oldFile.getParent() + "/" + newFileName;
        LogUtil.i(TAG, "重命名文件 [" + oldFile.getAbsolutePath() +"] 为 [" + newFileStr +"]");
        if (oldFile.getName().equals(newFileName)) {    // 文件名未发生变化，不耗费时间执行重命名操作，返回 0
            return 0;
        }
        File newFile = new File(newFileStr);
        // Checked before renameTo so that an existing file is reported as -1 instead of being
        // overwritten or producing a generic failure.
        if (newFile.exists()) {     // 文件名重复，返回 -1
            return -1;
        } else {        // 重命名成功，返回 1
            if (!oldFile.renameTo(new File(newFileStr))) {     // 重命名失败，返回 -2
                return -2;
            }
            // Both the old path and the new path go to the scanner, so it re-examines the name
            // that no longer exists as well as the new one.
            ArrayList<File> list = new ArrayList<>();
            list.add(oldFile);
            list.add(new File(oldFile.getParent() + "/" + newFileName));
            MediaScanner.getInstance().scanFile(context, list, null);
        }
        return 1;
    }

    /**
     * 重命名回调
     */
    public interface RenameCallback {
        // 重命名完成
        void onRenameFinish();

        // 重命名取消
        void onRenameCancel();
    }

    /**
     * 执行重命令任务
     *
     * @param context 上下文
     * @param oldFile 待更改名称的文件
     * @param callback 回调
     */
    public static void commitRenameTask(Context context, final File oldFile, final RenameCallback callback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);

        // Pre-filled with the current name; confirming without editing makes renameFile return 0
        // and keeps the dialog open.
        final EditText editText = ButterKnife.findById(contentView, R.id.edit);
        editText.setText(oldFile.getName());

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rename)
                .setView(contentView)
                .create();
        dialog.show();

        // Each press starts a new RenameTask, and the dialog stays open until a task finishes with
        // result 1, so the user can correct a duplicate or failed name and try again.
        ButterKnife.findById(contentView, R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newFileName = editText.getText().toString();
                new RenameTask(context, oldFile, newFileName, dialog).setCallback(callback).execute();
            }
        });

        ButterKnife.findById(contentView, R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRenameCancel();
                }
                dialog.dismiss();
            }
        });
    }


    //--------------------------------------------- 删除文件 ----------------------------------------------------------------------------------------

    /**
     * 删除一组文件
     *
     * @param context 上下文
     * @param fileList 待删除的文件列表
     */
    public static void deleteFiles(Context context, List<File> fileList) {
        // Every entry is deleted before the list is scanned, so the scanner sees the paths after
        // they are gone.
        for (int i = 0; i < fileList.size(); i++) {
            File file = fileList.get(i);
            deleteFile(file);
        }
        MediaScanner.getInstance().scanFile(context, fileList, null);
    }

    /**
     * 删除一个文件或文件夹
     *
     * @param file 待删除的文件或文件夹
     */
    public static void deleteFile(File file) {
        // Folders are emptied depth first before being deleted themselves; when listFiles returns
        // null the folder itself is still deleted directly.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files == null){
                file.delete();
            }else{
                for(int i = 0; i<files.length;i++){
                    File temp = files[i];
                    deleteFile(temp);
                }
                LogUtil.i(TAG, "删除文件夹 [" + file.getAbsolutePath() + "]");
                file.delete(); // 将该文件夹也删除
            }
        } else {
            LogUtil.i(TAG, "删除文件 [" + file.getAbsolutePath() +"]");
            file.delete();  // 文件直接删除
        }
    }

    /**
     * 删除回调
     */
    public interface DeleteCallback {
        void onDeleteFinish();
    }

    /**
     * 执行删除任务
     *
     * @param context 上下文
     * @param fileList 待删除的文件列表
     * @param callback 回调
     */
    public static void commitDeleteTask(Context context, List<File> fileList, DeleteCallback callback) {
        // The list is passed through execute, and doInBackground receives it as arrayLists[0].
        new DeleteTask(context).setCallback(callback).execute(fileList);
    }

    // 重命名任务
    private static class RenameTask extends AsyncTask<Void, Void, Integer> {

        private Context context;
        private File oldFile;
        private String newFileName;
        private DialogInterface dialog;
        RenameCallback callback;

        public RenameTask(Context context, File oldFile, String newFileName, DialogInterface dialog) {
            this.context = context;
            this.oldFile = oldFile;
            this.newFileName = newFileName;
            this.dialog = dialog;
        }

        public RenameTask setCallback(RenameCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs on a background thread, so the file rename and the scan request stay off the UI
            // thread.
            return FileUtil.renameFile(context, oldFile, newFileName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Integer value) {
            super.onPostExecute(value);
            // Runs on the main thread. 1 is the only value that reaches the final branch, because
            // renameFile returns nothing else.
            if (value == 0) {       // 文件名未发生改变
                Toast.makeText(context, context.getString(R.string.rename_no_change), Toast.LENGTH_SHORT).show();
            } else if (value == -1) {   // 文件名重复了
                Toast.makeText(context, context.getString(R.string.rename_duplicate), Toast.LENGTH_SHORT).show();
            } else if (value == -2) {   // 重命名失败
                Toast.makeText(context, context.getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
            } else {    // 重命名完成
                dialog.dismiss();
                if (callback != null) {
                    callback.onRenameFinish();
                }
                // The context reference is released only after success. On 0, -1 or -2 it is kept,
                // because the dialog is still open for another attempt.
                context = null;
            }
        }
    }

    /**
     * 删除任务类，异步执行
     */
    private static class DeleteTask extends AsyncTask<List<File>, Void, Boolean> {

        private Context context;
        DeleteCallback callback;

        public DeleteTask(Context context) {
            this.context = context;
        }

        public DeleteTask setCallback(DeleteCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected Boolean doInBackground(List<File>... arrayLists) {
            // The result is always null and onPostExecute ignores it; completion is signalled
            // through the callback instead.
            FileUtil.deleteFiles(context, arrayLists[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (callback != null) {
                callback.onDeleteFinish();
            }

            // Dropping the context after the callback stops the finished task from holding a
            // reference to it.
            context = null;
        }

    }

    // 文件修改时间比较器
    private static class FileComparator implements Comparator<File> {
        /**
         * 根据 {@link File#lastModified()} 来比较，返回最大的数据在前面，后续用于时间排序
         */
        @Override
        public int compare(File o1, File o2) {
            // The arguments are reversed so that newer files sort first: a file modified at 200
            // against one at 100 gives compare(200,100) = 1, placing the file at 100 after the
            // file at 200.
            return Long.compare(o2.lastModified(), o1.lastModified());
        }

    }

}
