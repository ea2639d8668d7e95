/*
 * A five-column grid screen that browses the photo and video output folders, with Glide image
 * loading paused while the list is dragged or the menu is hiding. The onShow task sets both folder
 * paths and loads whichever tab isPhoto names. A long press on an item switches into select mode,
 * which shows a toolbar for sharing, renaming or deleting the selected files. The adapter's
 * selection callbacks, the edit toggle and the back button keep the toolbar icons, the "selected N
 * items" label and the isSelectAll flag in step. Rename and delete reload the current folder and
 * then leave select mode.
 */
package com.dorvinix.projectorpartner.ui.menu;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dorvinix.projectorpartner.R;
import com.dorvinix.projectorpartner.config.Parameter;
import com.dorvinix.projectorpartner.ui.UIManager;
import com.dorvinix.projectorpartner.ui.adapter.FolderAdapter;
import com.dorvinix.projectorpartner.ui.widget.GridSpacingItemDecoration;
import com.dorvinix.projectorpartner.util.FileUtil;
import com.dorvinix.projectorpartner.util.LogUtil;
import com.dorvinix.projectorpartner.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A Menu subclass whose view is built once in onCreateMenuView; every field below is bound there,
 * so onClick, onShow and the animations assume it has already run.
 */
public class FolderMenu extends Menu {

    RecyclerView rv_image;
    View toolBar;
    ImageView share;
    ImageView rename;
    ImageView delete;
    ImageView back;
    View title;
    TextView video;
    TextView photo;
    TextView edit;
    TextView selectCount;
    FolderAdapter folderAdapter;

    /**
     * Both paths stay null until the delayed task in onShow assigns them, and they are reassigned
     * on every show.
     */
    String photoFolderPath, videoFolderPath;
    /**
     * Says which tab is shown: it picks the folder reloaded after rename, delete or show, and the
     * MIME type used for sharing. It is never reset, so the last tab chosen is reopened on the
     * next show.
     */
    boolean isPhoto = true;
    boolean isSelectAll = true;//为true时点击编辑按钮执行全选

    public FolderMenu(Context context, UIManager uiManager) {
        super(context, uiManager);
        // Picks the translate style from the base class's AnimateType for showing and hiding this
        // menu.
        animateType = AnimateType.TRANSLATE;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateMenuView() {
        // Inflated with no parent, so the base class decides where the returned root is attached.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_folder, null);
        back = ButterKnife.findById(root, R.id.lf_back);
        edit = ButterKnife.findById(root, R.id.edit);
        // The edit toggle, the count label and the toolbar below start invisible and appear only
        // when a long press enters select mode.
        edit.setVisibility(View.INVISIBLE);
        selectCount = ButterKnife.findById(root, R.id.selectCount);
        selectCount.setVisibility(View.INVISIBLE);
        title = ButterKnife.findById(root, R.id.title);
        video = ButterKnife.findById(root, R.id.video);
        photo = ButterKnife.findById(root, R.id.photo);
        toolBar = ButterKnife.findById(root, R.id.toolbar);
        toolBar.setVisibility(View.INVISIBLE);
        share = ButterKnife.findById(toolBar, R.id.share);
        rename = ButterKnife.findById(toolBar,R.id.rename);
        delete = ButterKnife.findById(toolBar,R.id.delete);
        rv_image = ButterKnife.findById(root, R.id.lf_rv_image);
        // Five columns; the decoration is given the same count of 5, so both must change together.
        GridLayoutManager glm = new GridLayoutManager(context,5);
        rv_image.setLayoutManager(glm);
        rv_image.addItemDecoration(new GridSpacingItemDecoration(
                5,16,16 , true));
        // The isScroll flag means requests are resumed only after a drag paused them; settling
        // after a fling falls into default, so loading stays paused until the list is idle.
        rv_image.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isScroll;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //当前正在拖动，开始滚动时，通知变量
                        isScroll = true;
                        Glide.with(context).pauseRequests();
                        LogUtil.i("暂停Glide加载");
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //滚动停止后
                        if (isScroll) {
                            LogUtil.i("恢复Glide加载");
                            Glide.with(context).resumeRequests();
                        }
                        isScroll = false;
                        break;
                    default:
                        break;
                }
            }

        });
        int width = ScreenUtil.getScreenSize().getWidth();
        // Screen width less 96 pixels of gaps, split across five columns with integer division;
        // for example, a width of 1920 gives (1920-96)/5 = 364.
        int itemWidth = (width - 16 - 16 - 64)/5;
        rv_image.setHasFixedSize(true);
        // Sets the same GridLayoutManager instance again, so the layout stays as configured above.
        rv_image.setLayoutManager(glm);
        folderAdapter = new FolderAdapter(context,rv_image);
        folderAdapter.setItemWidth(itemWidth);
        folderAdapter.setOnItemClickListener(new FolderAdapter.OnItemClickListener() {
            @Override
            public void onClickVideo(File f) {
                if (uiCallback!=null) {
                    uiCallback.onClickVideo(f);
                }
            }

            @Override
            public void onClickPhoto(File f,int position) {
                if (uiCallback!=null) {
                    // Passes the adapter's whole current list and the tapped index, so the
                    // receiver sees the tapped photo among its neighbours.
                    uiCallback.onClickPhoto(f, folderAdapter.getFiles(),position);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onItemSelect(int count) {
                // Builds the label from two string resources with the count between them; the same
                // pattern is repeated wherever the count changes.
                selectCount.setText(context.getString(R.string.already_select)+count+context.getString(R.string.item));
                // Zero selected disables all three actions, and any selection enables share and
                // delete. Rename is enabled only when exactly one file is selected, because it
                // acts on a single file.
                if (count==0) {
                    share.setClickable(false);
                    share.setImageResource(R.mipmap.share);
                    rename.setClickable(false);
                    rename.setImageResource(R.mipmap.rename);
                    delete.setClickable(false);
                    delete.setImageResource(R.mipmap.delete);
                } else {
                    share.setClickable(true);
                    share.setImageDrawable(context.getDrawable(R.drawable.f_share));
                    delete.setClickable(true);
                    delete.setImageDrawable(context.getDrawable(R.drawable.f_delete));
                    if (count==1) {
                        rename.setClickable(true);
                        rename.setImageDrawable(context.getDrawable(R.drawable.f_rename));

                    } else if (count>1){
                        rename.setClickable(false);
                        rename.setImageResource(R.mipmap.rename);
                    }
                }


                // The edit label offers "select none" only when every item is selected; with an
                // empty list, 0 == 0 takes that branch and isSelectAll becomes false.
                if (count<folderAdapter.getItemCount()) {
                    edit.setText(context.getString(R.string.select_all));
                    isSelectAll = true;
                } else if (count==folderAdapter.getItemCount()) {
                    edit.setText(context.getString(R.string.select_none));
                    isSelectAll = false;
                }
            }
        });
        folderAdapter.setOnItemLongClickListener(new FolderAdapter.OnItemLongClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onItemLongClick() {
                back.setImageResource(R.mipmap.cancel);
                edit.setVisibility(View.VISIBLE);
                edit.setText(context.getString(R.string.select_all));
                int count = folderAdapter.getSelectCount();
                if (count<folderAdapter.getItemCount()) {
                    edit.setText(context.getString(R.string.select_all));
                    isSelectAll = true;
                } else if (count==folderAdapter.getItemCount()) {
                    edit.setText(context.getString(R.string.select_none));
                    isSelectAll = false;
                }
                selectCount.setVisibility(View.VISIBLE);
                selectCount.setText(context.getString(R.string.already_select)+count+context.getString(R.string.item));
                title.setVisibility(View.INVISIBLE);
                showToolbarAnimate();
                share.setClickable(true);
                share.setImageDrawable(context.getDrawable(R.drawable.f_share));
                rename.setClickable(true);
                rename.setImageDrawable(context.getDrawable(R.drawable.f_rename));
                delete.setClickable(true);
                delete.setImageDrawable(context.getDrawable(R.drawable.f_delete));
            }
        });
        // Hands the seven views to the base class's setOnClickListener; onClick below switches on
        // their ids.
        setOnClickListener(back, video , photo , edit,share,rename,delete);
        // The adapter is attached last, after both of its listeners are set.
        rv_image.setAdapter(folderAdapter);
        return root;
    }

    @Override
    public void onBeginHide() {
        super.onBeginHide();
        Glide.with(context).pauseRequests();
    }

    @Override
    public void onHide() {
        super.onHide();
        Glide.with(context).resumeRequests();
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.lf_back:
                // In select mode, back only leaves select mode and restores the normal header;
                // outside it, back closes the whole menu.
                if (folderAdapter.isSelectMode()) {
                    folderAdapter.cancelSelectMode();
                    back.setImageResource(R.mipmap.back);
                    title.setVisibility(View.VISIBLE);
                    selectCount.setVisibility(View.INVISIBLE);
                    // isSelectAll is set false while the label reads "select all"; the next long
                    // press recomputes the flag from the adapter's count before edit is visible
                    // again.
                    isSelectAll = false;
                    edit.setText(context.getString(R.string.select_all));
                    edit.setVisibility(View.INVISIBLE);
                    hideToolbarAnimate();
                } else {
                    hideMenu(null);
                }
                break;
            case R.id.video:
                // Each tab tap recolours both labels, rereads its folder from disk and switches
                // the adapter mode before handing it the list.
                photo.setTextColor(context.getColor(R.color.white));
                video.setTextColor(context.getColor(R.color.yellow));
                List<File> videoList = FileUtil.getFileListOnPath(videoFolderPath);
                folderAdapter.setMode(FolderAdapter.VIDEO);
                folderAdapter.setList(videoList);
                isPhoto = false;
                break;
            case R.id.photo:
                photo.setTextColor(context.getColor(R.color.yellow));
                video.setTextColor(context.getColor(R.color.white));
                List<File> photoList = FileUtil.getFileListOnPath(photoFolderPath);
                folderAdapter.setMode(FolderAdapter.PHOTO);
                folderAdapter.setList(photoList);
                isPhoto = true;
                break;
            case R.id.edit:
                // isSelectAll decides the direction of the toggle, and each branch flips it, so
                // repeated taps alternate between selecting everything and clearing the selection.
                if (isSelectAll) {
                    isSelectAll = false;
                    // Selecting all leaves a multiple selection unless the folder holds exactly
                    // one file, so rename is enabled only then; share and delete are enabled.
                    folderAdapter.selectAll();
                    share.setClickable(true);
                    share.setImageDrawable(context.getDrawable(R.drawable.f_share));
                    if (folderAdapter.getSelectCount() == 1) {
                        rename.setClickable(true);
                        rename.setImageDrawable(context.getDrawable(R.drawable.f_rename));
                    } else {
                        rename.setClickable(false);
                        rename.setImageResource(R.mipmap.rename);
                    }
                    delete.setClickable(true);
                    delete.setImageDrawable(context.getDrawable(R.drawable.f_delete));
                    edit.setText(context.getString(R.string.select_none));
                    selectCount.setText(context.getString(R.string.already_select) + folderAdapter.getSelectCount() + context.getString(R.string.item));
                } else {
                    // Clearing the selection disables every action and writes the count as a
                    // literal "0" instead of asking the adapter.
                    isSelectAll = true;
                    folderAdapter.selectNone();
                    share.setClickable(false);
                    share.setImageResource(R.mipmap.share);
                    rename.setClickable(false);
                    rename.setImageResource(R.mipmap.rename);
                    delete.setClickable(false);
                    delete.setImageResource(R.mipmap.delete);
                    edit.setText(context.getString(R.string.select_all));
                    selectCount.setText(context.getString(R.string.already_select) + "0" + context.getString(R.string.item));
                }
                break;
            case R.id.share:
                // The selected files go to the system's share sheet, typed by the tab shown.
                ArrayList<Uri> uris = new ArrayList<>();
                for (File file : folderAdapter.getSelectedFiles()) {
                    uris.add(Uri.fromFile(file));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // One MIME type covers the whole batch, taken from the tab rather than from each
                // file's extension.
                shareIntent.setType(isPhoto ? "image/jpeg" : "video/mp4");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // A null chooser title leaves the system's default heading.
                context.startActivity(Intent.createChooser(shareIntent, null));
                break;
            case R.id.rename:
                // Uses the first selected file, so at least one file must be selected when rename
                // is pressed.
                File renameFile = folderAdapter.getSelectedFiles().get(0);
                FileUtil.commitRenameTask(context, renameFile, new FileUtil.RenameCallback() {
                    @Override
                    public void onRenameFinish() {
                        // After a successful rename the current tab's folder is reread so the new
                        // name appears, and then select mode is left with the same header reset as
                        // the back button.
                        List<File> fileList ;
                        if (isPhoto) {
                            folderAdapter.setMode(FolderAdapter.PHOTO);
                            fileList = FileUtil.getFileListOnPath(photoFolderPath);
                        } else {
                            folderAdapter.setMode(FolderAdapter.VIDEO);
                            fileList = FileUtil.getFileListOnPath(videoFolderPath);
                        }
                        folderAdapter.setList(fileList);
                        folderAdapter.cancelSelectMode();
                        back.setImageResource(R.mipmap.back);
                        selectCount.setVisibility(View.INVISIBLE);
                        title.setVisibility(View.VISIBLE);
                        isSelectAll = false;
                        edit.setText(context.getString(R.string.select_all));
                        edit.setVisibility(View.INVISIBLE);
                        hideToolbarAnimate();
                        uiCallback.onDialogDismiss();
                    }

                    @Override
                    public void onRenameCancel() {
                        // A cancelled rename leaves the list as it is but still exits select mode;
                        // both outcomes notify uiCallback that the dialog closed.
                        folderAdapter.cancelSelectMode();
                        back.setImageResource(R.mipmap.back);
                        selectCount.setVisibility(View.INVISIBLE);
                        title.setVisibility(View.VISIBLE);
                        isSelectAll = false;
                        edit.setText(context.getString(R.string.select_all));
                        edit.setVisibility(View.INVISIBLE);
                        hideToolbarAnimate();
                        uiCallback.onDialogDismiss();
                    }
                });
                break;
            case R.id.delete:
                // The adapter's selected files are passed to the delete task; the list is rebuilt
                // from disk in onDeleteFinish rather than by removing entries one by one.
                List<File> deleteList = folderAdapter.getSelectedFiles();
                FileUtil.commitDeleteTask(context, deleteList, new FileUtil.DeleteCallback() {
                    @Override
                    public void onDeleteFinish() {
                        List<File> list;
                        if (isPhoto) {
                            folderAdapter.setMode(FolderAdapter.PHOTO);
                            list = FileUtil.getFileListOnPath(photoFolderPath);
                        } else {
                            folderAdapter.setMode(FolderAdapter.VIDEO);
                            list = FileUtil.getFileListOnPath(videoFolderPath);
                        }
                        folderAdapter.setList(list);
                        folderAdapter.cancelSelectMode();
                        back.setImageResource(R.mipmap.back);
                        selectCount.setVisibility(View.INVISIBLE);
                        title.setVisibility(View.VISIBLE);
                        isSelectAll = false;
                        edit.setText(context.getString(R.string.select_all));
                        edit.setVisibility(View.INVISIBLE);
                        hideToolbarAnimate();
                    }
                });
                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Loading runs 50 ms after onShow on a Handler bound to the calling thread's looper, so
        // the adapter and text colours change on that same thread.
        new Handler().postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void run() {
                photoFolderPath = Parameter.DEFAULT_PHOTO_OUTPUT_PATH;
                videoFolderPath = Parameter.DEFAULT_RECORD_OUTPUT_PATH;
                List<File> list;
                // Only the active tab's label is coloured yellow here; the other label keeps
                // whatever colour it had.
                if (isPhoto) {
                    folderAdapter.setMode(FolderAdapter.PHOTO);
                    list = FileUtil.getFileListOnPath(photoFolderPath);
                    photo.setTextColor(context.getColor(R.color.yellow));
                } else {
                    folderAdapter.setMode(FolderAdapter.VIDEO);
                    list = FileUtil.getFileListOnPath(videoFolderPath);
                    video.setTextColor(context.getColor(R.color.yellow));
                }
                folderAdapter.setList(list);
            }
        }, 50);
    }

    private void showToolbarAnimate() {
        // The toolbar is made visible before its alpha animates from 0 to 1 over 250 ms, so the
        // fade can be seen.
        toolBar.setVisibility(View.VISIBLE);
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha",0,1);
        ObjectAnimator.ofPropertyValuesHolder(toolBar,propertyValuesHolder).setDuration(250).start();

    }

    private void hideToolbarAnimate() {
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha",1,0);
        ObjectAnimator.ofPropertyValuesHolder(toolBar,propertyValuesHolder).setDuration(250).start();
        // Visibility is switched only after a delay equal to the 250 ms fade; hiding at once would
        // cut the fade-out short.
        toolBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolBar.setVisibility(View.INVISIBLE);
            }
        },250);
    }

}
