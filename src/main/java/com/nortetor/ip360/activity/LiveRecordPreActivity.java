/*
 * Shows the details of one finished audio recording passed in through the launching Intent, and
 * lets the user rename, keep, delete or preserve it. The intent extras are read in initData and
 * shown in initView, which also builds the KeepItem record and stores it at once through an
 * EvidenceManager. The save, delete and preserve actions then work on that stored record. The
 * file-name field only accepts characters that pass nameFilter. After the text goes past 50
 * characters, a length cap is added as well. Pressing back asks for confirmation and deletes the
 * record instead of simply leaving.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtil;
import com.nortetor.ip360.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.entity.KeepItem;
import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;
import app.base.core.service.EvidenceManager;
import com.nortetor.ip360.utils.LogUtil;
import com.nortetor.ip360.toast.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveRecordPreActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView timeText;
    private Button rightButton;
    private EditText fileNameEdit;
    private TextView fileSizeText;
    private TextView locationText;
    private TextView dateText;

    private ImageView leftButton;
    private Button leftTextButton;

    private RelativeLayout recordLayout;
    private Button preserveButton;

    private int minTime;

    private String fileName;
    private String recordDate;
    private String location;
    private String fileSize;
    private String fileTime;
    private String filePath;
    private KeepItem evidenceInfo;
    private ConfirmDialog confirmDialog;
    private String longLat;
    private double fileSizeBytes;
    private long fileSizeRounded;
    private EvidenceManager evidenceUploader;
    private int fileDuration;

    private String recordHash;

    // 首次点击文件名时把光标放到扩展名之前
    private boolean selectionPending = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_prerecord;
    }

    @Override
    public String getTitleText() {
        return "保全详情";
    }

    @Override
    public void initData() {
        fileName = getIntent().getStringExtra("fileName");
        recordDate = getIntent().getStringExtra("date");
        fileSize = getIntent().getStringExtra("fileSize");
        minTime = getIntent().getIntExtra("mintime", 0);
        fileTime = getIntent().getStringExtra("fileTime");
        filePath = getIntent().getStringExtra("filePath");
        location = getIntent().getStringExtra("loc");
        longLat = getIntent().getStringExtra("longlat");
        fileSizeBytes = getIntent().getDoubleExtra("fileSize_B", 0);
        fileDuration = getIntent().getIntExtra("fileDuration", 0);
        recordHash = getIntent().getStringExtra("hashCode");

        // The byte count arrives as a double and is rounded to the nearest whole number for the
        // record, so 1023.6 becomes 1024.
        fileSizeRounded = Math.round(fileSizeBytes);
        // A missing location, or the text "nullnull", is replaced by a fixed notice, and that
        // notice is also what the record stores.
        if (StringUtil.isEmpty(location) || location.equals("nullnull")) {
            location = "无法获取位置信息";
        }
    }

    @Override
    public void initView() {
        leftButton = findViewById(R.id.btn_title_left);
        leftButton.setVisibility(View.GONE);// 取消返回键事件

        leftTextButton = findViewById(R.id.btn_title_left_text);
        leftTextButton.setVisibility(View.VISIBLE);
        leftTextButton.setText("保存");
        leftTextButton.setOnClickListener(this);

        rightButton = findViewById(R.id.btn_title_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setText("删除");

        fileNameEdit = findViewById(R.id.tv_filename);
        fileNameEdit.setOnClickListener(this);
        locationText = findViewById(R.id.tv_loc);
        dateText = findViewById(R.id.tv_date);
        dateText.setText(recordDate);
        fileSizeText = findViewById(R.id.tv_filesize);
        timeText = findViewById(R.id.tv_time);

        recordLayout = findViewById(R.id.rl_record);
        recordLayout.setOnClickListener(this);

        preserveButton = findViewById(R.id.btn_preserved);
        preserveButton.setOnClickListener(this);

        fileNameEdit.setText(fileName);
        locationText.setText(location);
        dateText.setText(recordDate);
        fileSizeText.setText(fileSize);
        timeText.setText(fileTime);

        // The record is saved as soon as the screen is built, so it already exists before the user
        // picks save, delete or preserve. Delete removes it through deleteItem, and preserve only
        // saves it again if isSaved reports false.
        evidenceInfo = new KeepItem();
        evidenceInfo.setFileName(fileName);
        evidenceInfo.setFilePath(filePath);
        evidenceInfo.setFileSize(fileSizeRounded + "");
        // The same type code also starts the log entry that is written when the record is
        // preserved.
        evidenceInfo.setType(50002);
        evidenceInfo.setDate(recordDate);
        evidenceInfo.setFileTime(fileTime);
        evidenceInfo.setLocation(location);
        // The casts assume the RsaInfo preferences hold a String under priKey and an Integer under
        // rsaId. Otherwise the given defaults are used.
        evidenceInfo.setPriKey((String) SpUtils.get(this, "RsaInfo",
                "priKey", ""));
        evidenceInfo.setRsaId((Integer) SpUtils.get(this, "RsaInfo",
                "rsaId", 2));
        evidenceInfo.setLongLat(longLat);
        evidenceInfo.setMinTime(minTime);
        evidenceInfo.setHashCode(recordHash);

        evidenceUploader = new EvidenceManager(this);
        evidenceUploader.saveItem(evidenceInfo);

        fileNameEdit.setCursorVisible(false);
        // A View keeps only one click listener, so this one replaces the listener set on the name
        // field earlier. It forwards to onClick so that the tv_filename analytics event is still
        // sent.
        fileNameEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LiveRecordPreActivity.this.onClick(view);
                fileNameEdit.setCursorVisible(true);
                // Only on the first tap, the cursor goes four characters before the end. For
                // "rec1.wav" (length 8) it lands at 4, just before ".wav". This assumes fileName
                // has at least four characters.
                if (selectionPending)
                    fileNameEdit.setSelection(fileName.length() - 4);
                selectionPending = false;
            }
        });
        // nameFilter is a field initializer, so it is already set when initView runs, even though
        // it is declared further down.
        fileNameEdit.setFilters(new InputFilter[]{nameFilter});
        fileNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the text passes 50 characters, the length cap is set to 50, so no more can
                // be typed.
                // setFilters replaces every filter, so nameFilter has to be passed again or the
                // character check would be lost.
                if (editable.length() > 50) {
                    fileNameEdit
                            .setFilters(new InputFilter[]{
                                    new InputFilter.LengthFilter(50), nameFilter});
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * When any inserted character matches, the filter returns an empty string, which drops the
     * whole insertion and not only the bad character. Pasting "a b" therefore adds nothing,
     * because of the space. Returning null keeps the input as typed. Both the incoming text and
     * the current text are logged on each call.
     */
    private InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            LogUtil.log(source.toString());
            LogUtil.log(dest.toString());
            String specialChars = "[\\/:*?\"<>| ]|[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|["
                    + "\u2600-\u27ff" + "]";
            Pattern p = Pattern.compile(specialChars);
            Matcher m = p.matcher(source.toString());
            if (m.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * 检查文件是否存在
     */
    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the new name for an already stored item to the server. Both callbacks are empty, so
     * the result is not acted on and the screen does not wait for it.
     */
    private void updateFileName(int evidenceId, String newName) {
        ApiClient.getInstance().updateFileName(evidenceId, newName, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body,
                                  Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String body,
                                  BaseResponse baseResponse) {

            }
        });
    }

    /**
     * Each call makes a new dialog. Only the confirm path deletes the stored record and closes the
     * screen.
     */
    private void showConfirmDialog(String content) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(content);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                evidenceUploader.deleteItem();
                finish();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_right:
                MobclickAgent.onEvent(this, "tape_details_giveUp");
                showConfirmDialog("确认删除本次保全证据？");
                break;
            case R.id.btn_title_left_text:
                MobclickAgent.onEvent(this, "tape_details_saveRecord");
                // The name is trimmed, and ".wav" is added when it is missing, so "clip" becomes
                // "clip.wav". The check is case-sensitive, so "clip.WAV" becomes "clip.WAV.wav".
                String name = fileNameEdit.getText().toString().trim();
                if (!StringUtil.isEmpty(name)) {
                    if (!name.endsWith(".wav")) {
                        name += ".wav";
                    }
                    evidenceInfo.setFileName(name);

                    // The update goes through a newly created EvidenceManager, not
                    // evidenceUploader, and the screen closes without waiting.
                    new EvidenceManager(
                            this).updateItem(evidenceInfo);
                    finish();
                } else {
                    ToastUtil.show(this, "文件名称不能为空");
                }
                break;
            case R.id.rl_record:
                Intent it = new Intent(this, RecordDetailActivity.class);
                it.putExtra("url", filePath);
                it.putExtra("fileDuration", fileDuration);
                it.putExtra("fileLocation", location);
                it.putExtra("time", recordDate);
                startActivity(it);
                break;
            case R.id.btn_preserved:
                MobclickAgent.onEvent(this, "tape_details_evidnecneSvae");
                // Adds a timestamped entry to the shared evidence log before any checks run, so
                // the entry is written even when the file turns out to be missing.
                AppConfig.evidenceLog.append("50002 -- 保全 -- " + System.currentTimeMillis()
                        + " --> ");
                // This makes sure the record exists before the file check, so it stays stored even
                // when the file-missing toast is shown.
                if (!evidenceUploader.isSaved()) {
                    evidenceUploader.saveItem(evidenceInfo);
                }
                if (fileExists(evidenceInfo.getFilePath())) {
                    // name is the variable declared in the save case. All cases of a switch share
                    // one scope, so here it is only assigned.
                    name = fileNameEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(name)) {
                        if (!name.endsWith(".wav")) {
                            name += ".wav";
                        }
                        evidenceInfo.setFileName(name);
                        // A record that is not stored yet is saved with the new name. One that is
                        // already stored is renamed on the server by its item id, and then the
                        // upload starts in both cases.
                        if (!evidenceUploader.isSaved()) {
                            evidenceUploader.saveItem(evidenceInfo);
                        } else {
                            updateFileName(evidenceUploader.getItemId(), name);
                        }
                        evidenceUploader.upload(1);
                    } else {
                        ToastUtil.show(this, "文件名称不能为空");
                    }
                } else {
                    ToastUtil.show(this, "文件已被删除");
                }
                break;
            case R.id.tv_filename:
                MobclickAgent.onEvent(this, "tape_details_fileName");
                break;
            default:
                break;
        }
    }

    /**
     * Back does not leave directly. It opens the same delete confirmation, and the screen closes
     * only if the user confirms.
     */
    @Override
    public void onBackPressed() {
        showConfirmDialog("确认删除本次保全证据？");
    }
}
