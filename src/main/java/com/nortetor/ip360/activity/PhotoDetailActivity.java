/*
 * Shows one image in a zoomable view, with optional location and time rows, and a title button
 * that either downloads or saves the image depending on the launching intent. initView relies on
 * the fields that initData fills from the intent extras, so initData has to run first. With flag
 * 50006 the button downloads the image, and a certificate when infoPath is set, into app
 * directories through DownloadUtils, and records the download in RecordStore. With the save extra
 * it copies the image into the camera folder on a worker thread and reports the result back
 * through messageHandler.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dapp.guoli.internetnotaryoffice.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.nortetor.ip360.utils.BeanUtil;
import com.nortetor.ip360.utils.StringUtil;
import com.nortetor.ip360.utils.DownloadUtils;
import com.nortetor.ip360.utils.FileUtil;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.dao.RecordStore;
import shared.app.core.db.TaskStore;
import com.nortetor.ip360.toast.ToastUtil;
import com.nortetor.ip360.entity.KeepItem;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class PhotoDetailActivity extends BaseActivity {
    private PhotoView photoView;
    private Button rightButton;
    /**
     * Starts as the preview title and is replaced only when flag is 50006; getTitleText returns
     * whatever it holds at that moment.
     */
    private String titleText = "证据预览";
    /**
     * imagePath and certPath are assigned only in downloadImage and stay null until then; certUrl
     * and authName are read only for flag 50006.
     */
    private String imageUrl, location, time, imagePath, certPath, certUrl;
    /**
     * Defaults to 0 when the pkValue extra is missing, and is used as the key for both the
     * download check and the stored record.
     */
    private int recordId;
    private String authName;
    /**
     * False on every new activity instance, so the first save tap always asks for permission; only
     * onRequestPermissionsResult sets it.
     */
    private boolean permissionGranted;
    /**
     * Holds only the permission dialog, so showPermissionDialog can tell whether one is already on
     * screen.
     */
    private ConfirmDialog confirmDialog;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the Boolean returned by FileUtil.copyFile in saveImage. Either way
                    // a toast tells the result and the loading indicator is hidden.
                    if ((Boolean) msg.obj) {
                        ToastUtil.show(PhotoDetailActivity.this, "保存成功");
                        hideLoading();
                    } else {
                        ToastUtil.show(PhotoDetailActivity.this, "保存失败");
                        hideLoading();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initData() {
        showLoading("加载中");
        // A missing flag extra reads as 0, so only an explicit 50006 switches to the record view;
        // any other value leaves the title, recordId, certUrl and authName at their defaults.
        if (getIntent().getIntExtra("flag", 0) == 50006) {
            titleText = "存证详情";
            recordId = getIntent().getIntExtra("pkValue", 0);
            certUrl = getIntent().getStringExtra("infoPath");
            authName = getIntent().getStringExtra("authName");
        }
        // May be a remote URL or a local file path; initView calls startsWith on it, so the
        // launching intent must supply this extra.
        imageUrl = getIntent().getStringExtra("url");
        Log.e("预览图片", " --- " + imageUrl);
        location = getIntent().getStringExtra("fileLocation");
        time = getIntent().getStringExtra("time");
    }

    @Override
    public void initView() {
        LinearLayout locationParent = findViewById(R.id.mPhotoDetailLocationParent);
        LinearLayout timeParent = findViewById(R.id.mPhotoDetailTimeParent);
        TextView locationText = findViewById(R.id.mPhotoDetailLocation);
        TextView timeText = findViewById(R.id.mPhotoDetailTime);
        // Each row is made visible only when its text is non-empty; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(location)) {
            locationParent.setVisibility(View.VISIBLE);
            locationText.setText(location);
        }
        if (!TextUtils.isEmpty(time)) {
            timeParent.setVisibility(View.VISIBLE);
            timeText.setText(time);
        }
        photoView = findViewById(R.id.mPhotoDetailView);
        rightButton = findViewById(R.id.btn_title_right);
        // Flag 50006 wins over the save extra; when neither applies, the button keeps its layout
        // state and gets no listener.
        if (getIntent().getIntExtra("flag", 0) == 50006) { //下载
            rightButton.setText("下载");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored record and its file are checked first, so a repeated tap after a
                    // finished download shows a toast instead of downloading again.
                    if (isDownloaded(recordId)) {   //下载本地数据库中是否存
                        ToastUtil.show(PhotoDetailActivity.this, "文件已下载");
                    } else {
                        downloadImage();
                    }
                }
            });
        } else if (getIntent().getBooleanExtra("save", false)) {
            rightButton.setText("保存");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grant result comes back with request code 101 in
                    // onRequestPermissionsResult.
                    if (!permissionGranted) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    } else {
                        saveImage(imageUrl);
                    }
                }
            });
        }

        // The "http" prefix also matches "https". Remote images go through a GlideUrl so the
        // referer header is sent with the request; anything else, such as a file path, loads
        // directly with no headers and no cross-fade.
        if (imageUrl.startsWith("http")) {
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            builder.addHeader("referer", "https://evidence-viewer.example");
            LazyHeaders headers = builder.build();
            GlideUrl glideUrl = new GlideUrl(imageUrl, headers);
            Glide.with(this)
                    .load(glideUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ToastUtil.show(PhotoDetailActivity.this, "图片加载失败");
                            PhotoDetailActivity.this.hideLoading();
                            // Returning false keeps Glide's own handling of the result.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            PhotoDetailActivity.this.hideLoading();
                            return false;
                        }
                    }).transition(DrawableTransitionOptions.withCrossFade())
                    .into(photoView);
        } else {
            Glide.with(this).load(imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ToastUtil.show(PhotoDetailActivity.this, "图片加载失败");
                            PhotoDetailActivity.this.hideLoading();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            PhotoDetailActivity.this.hideLoading();
                            return false;
                        }
                    })
                    .into(photoView);
        }
    }

    private void downloadImage() {
        showLoading("下载中...");
        if (!StringUtil.isEmpty(imageUrl)) {
            // The file name is the last path segment before any query, so "…/dir/img42.png?sig=x/y"
            // and "…/dir/img42.png" both become "img42.png".
            String imageName = imageUrl.split("\\?")[0];
            // The name is appended to the download directory; a name with no slash gives
            // lastIndexOf -1, so substring(0) keeps the whole string.
            imagePath = AppConfig.FILE_DOWNLOAD_DIR + "/" + imageName.substring(imageName.lastIndexOf("/") + 1);
            // The thread returned here is handed to the certificate download below.
            Thread downloadThread = DownloadUtils.download(imageUrl, imagePath, new DownloadCallback() {
                @Override
                public void onStatus(int status) {
                    // Failure (2) is reported here, and so is success (1) when no certificate
                    // download follows; otherwise the certificate callback below reports the end.
                    // The toast and the dialog are shown on the main thread.
                    if (status == 2) {
                        PhotoDetailActivity.this.hideLoading();
                        runOnUiThread(() -> ToastUtil.show(PhotoDetailActivity.this, "文件下载失败"));
                    } else if (StringUtil.isEmpty(certUrl)) {
                        PhotoDetailActivity.this.hideLoading();
                        runOnUiThread(() -> PhotoDetailActivity.this.showDownloadCompleteDialog());
                    }
                }
            });
            // The certificate is named the same way as the image, but goes into the certificate
            // directory.
            if (!StringUtil.isEmpty(certUrl)) {
                String certName = certUrl.split("\\?")[0];
                certPath = AppConfig.CERT_DOWNLOAD_DIR + "/" + certName.substring(certName.lastIndexOf("/") + 1);
                Log.e("证书地址", " - " + certPath);
                DownloadUtils.downloadWithThread(certUrl, certPath, downloadThread, new DownloadCallback() {
                    @Override
                    public void onStatus(int status) {
                        // The loading indicator is hidden for any status, but only 1 and 2 produce
                        // a dialog or a toast.
                        PhotoDetailActivity.this.hideLoading();
                        runOnUiThread(() -> {
                            if (status == 1) {
                                PhotoDetailActivity.this.showDownloadCompleteDialog();
                            } else if (status == 2) {
                                ToastUtil.show(PhotoDetailActivity.this, "证书下载失败");
                            }
                        });
                    }
                });
            }
        }
        // The record is built from the paths chosen above and stored right after the download
        // calls return, before their callbacks report. If imageUrl is empty, imagePath keeps its
        // earlier value, which is null on the first tap.
        KeepItem item = new KeepItem();
        item.setFilePath(imagePath);
        item.setCertificatePath(certPath);
        item.setAuthName(authName);
        item.setDataType(50006);
        item.setSourceType(50006);
        item.setStatus(0);
        item.setPkValue(recordId);
        item.setFormat("png");
        // Values never set on item, such as file name, size, URL, create time and location, are
        // passed as whatever KeepItem holds by default.
        RecordStore.getInstance().insertDownloadRecord(
                item.getFilePath(),
                item.getCertificatePath(),
                item.getAuthName(),
                item.getFileName(),
                item.getDataType(),
                item.getSourceType(),
                item.getStatus(),
                item.getPkValue(),
                item.getFormat(),
                item.getFileSize(),
                0,
                item.getFileUrl(),
                item.getCreateTime(),
                item.getLocation());
        // The download time is stored as text in the form yyyy-MM-dd HH:mm:ss, taken from a
        // calendar for the China locale, against "0" and the record id as a string.
        RecordStore.getInstance().updateDownloadTime("0", recordId + "", new DateFormat().format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance(Locale.CHINA)).toString());
    }

    /**
     * Returns true only when a record exists for the id, its file path is non-null and that file
     * is still on disk. A record whose file was deleted therefore counts as not downloaded, which
     * allows a fresh download.
     */
    private boolean isDownloaded(int pkValue) {
        KeepItem item = RecordStore.getInstance().findByResourceId(pkValue);
        TaskStore.getInstance().checkTask(pkValue);
        if (!BeanUtil.isEmpty(item) && item.getFilePath() != null && FileUtil.exists(item.getFilePath())) {
            return true;
        }
        return false;
    }

    private void saveImage(String imageUrl) {
        // The copy goes into DCIM/Camera on external storage and keeps the source's file name.
        final String imageDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        // Here imageUrl is treated as a local file path, not a URL.
        final File source = new File(imageUrl);
        final File target = new File(imageDir, source.getName());
        // When the target already exists, only a toast is shown: no copy is made and the loading
        // indicator never appears.
        if (target.exists()) {
            ToastUtil.show(this, "文件已存在");
            return;
        }
        showLoading("正在保存");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean b = FileUtil.copyFile(source, target);
                // The copy result goes to messageHandler; the media-scan broadcast below is sent
                // whether or not the copy succeeded.
                Message message = messageHandler.obtainMessage(1, b);
                messageHandler.sendMessage(message);

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(target);
                intent.setData(uri);
                sendBroadcast(intent); //更新图库缓存
            }
        }).start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_detail;
    }

    @Override
    public String getTitleText() {
        return titleText;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 101 matches the request made from the save button. A grant only sets the
        // flag, so the save runs on the next tap. An interrupted request has no results.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        } else if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A denial opens a dialog whose confirm button leads to the app's settings page.
            showPermissionDialog("保存需要开启读写手机存储权限");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPermissionDialog(String message) {
        // Prevents a second permission dialog from stacking over one that is still showing.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(message);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI targets this app's own details screen in system settings.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        confirmDialog.show();
    }

    /**
     * Built fresh on each call; only the confirm button has a listener, and it opens the download
     * list, while cancel just closes the dialog.
     */
    public void showDownloadCompleteDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("下载完成，前往下载列表查看？");
        confirmDialog.setConfirmText("是");
        confirmDialog.setCancelText("否");
        confirmDialog.setConfirmColor(0xff3d79fb);
        confirmDialog.setCancelColor(0xff3d79fb);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(PhotoDetailActivity.this, DownLoadListActivity.class);
                startActivity(intent);
            }
        });
        confirmDialog.show();
    }

    // status: 1 成功, 2 失败
    public interface DownloadCallback {
        void onStatus(int status);
    }
}
