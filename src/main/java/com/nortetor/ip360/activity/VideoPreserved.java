/*
 * Presents a recorded video file for preservation. initData reads the path, metadata and expected
 * hash from the intent. initView fills the views, builds a KeepItem and saves it at once through
 * an EvidenceManager. Each onResume re-hashes the file on a background thread and sets fileValid.
 * The preserve button checks that flag, the file's existence and a non-empty name before saving or
 * renaming the record and calling upload. Leaving via back or the give-up button asks for
 * confirmation and deletes the saved item, while the save-record button renames it and finishes.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.utils.FileHashUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtil;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;
import com.nortetor.ip360.config.AppConfig;
import app.base.core.service.EvidenceManager;
import com.nortetor.ip360.entity.KeepItem;
import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;
import com.nortetor.ip360.utils.LogUtil;
import com.nortetor.ip360.toast.ToastUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <P>视频保全界面</p>
 */
public class VideoPreserved extends BaseActivity implements View.OnClickListener{
	
	private Button rightButton; 
	private Button leftTextButton;
	private Button preserveButton;
	private ImageView leftButton;
	private ImageView thumbnailView;
	private ConfirmDialog dialog ;
	private String hashCode;
	private String location ;
	private String time;
	private String date ;
	private String title ;
	private String filePath ;
	private String fileSizeText;
	private String longLat;
	private EditText fileNameEdit ;
	private TextView locationView;
	private TextView dateView;
	private TextView fileSizeView;
	private TextView timeView;
	/**
	 * Size as delivered in the intent's double extra; initData rounds it into fileSizeBytes, which
	 * is what the KeepItem stores.
	 */
	private double videoFileSize;
	private long fileSizeBytes;/** 文件的字节表示**/
	private int evidenceType;/** 证据类型**/
	private int minTime;
	private KeepItem evidenceInfo;/** 证据信息**/
	private EvidenceManager evidenceManager;
	/**
	 * Stays false until checkFileHash finishes with a hash equal to hashCode; the preserve button
	 * refuses to proceed while it is false.
	 */
	private boolean fileValid;
	/**
	 * Lets only the first tap on the name field move the cursor; later taps keep wherever the user
	 * put it.
	 */
	private boolean firstFocus = true;
	private RelativeLayout videoLayout;
	/** 文件名输入过滤器 **/
	private InputFilter fileNameFilter = new InputFilter() {
		
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			LogUtil.log(source.toString());
			LogUtil.log(dest.toString());
			Pattern p = Pattern.compile("");
			Matcher m = p.matcher(source.toString());
			// A match drops the whole inserted text by returning an empty replacement; returning
			// null accepts the input as typed.
			if(m.find()) {
				return "";
			}
			return null;
		}
	};
	
	
	private void updateFileName(int evidenceId, String displayName) {
		// The request is sent without waiting: both callbacks are empty, so the screen neither
		// reports nor retries the outcome.
		ApiClient.getInstance().updateFileName(evidenceId, displayName, new ApiCallback() {
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				
			}

			@Override
			public void onSuccess(int statusCode, String responseString, BaseResponse data) {
				
			}
		});
	}
	
	/**
	 *<p>判断文件是否存在</p>
	 * @param fileName
	 * @return
	 */
	private boolean fileExists(String fileName) {
		
		File f = new File(fileName);
		if(f.exists()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Shows the loading indicator, then hashes the file on a new thread so the UI is not blocked.
	 * When the hash comes back null, the indicator stays up and fileValid keeps its previous
	 * value.
	 */
	private void checkFileHash(final String fileName) {
		showLoading("");
		new Thread() {
			
			@Override
			public void run() {
				super.run();
				String calHash = FileHashUtils.getFileHash(fileName);
				if (calHash != null) {
					hideLoading();
					if(!calHash.equals(hashCode)) {
						fileValid = false;
					} else {
						fileValid = true;
					}
				}
			}
		}.start();
	}
	
	private Bitmap createThumbnail(String filePath,int width,int height, int kind){
		Bitmap bitmap = null;
		// Takes one frame of the requested kind, then crops and scales it to width by height.
		// OPTIONS_RECYCLE_INPUT recycles the intermediate frame, so only the returned bitmap stays
		// usable.
		bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap,width,height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT );
		return bitmap;
	}
	
	/**
	 *<p>显示退出确认对话框</p>
	 * @param titleString
	 */
	private void showExitDialog(String titleString) {
		
		// A new dialog is built on each call. Confirming deletes the item that initView saved and
		// closes the screen; dismissing leaves the item stored.
		dialog = new ConfirmDialog(this);
		dialog.setMessage(titleString);
		dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onConfirm() {
				evidenceManager.deleteItem();
				finish();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		}
	}

		@Override
		public void initData() {
		evidenceType = getIntent().getIntExtra("evidenceType",0);
		filePath = getIntent().getStringExtra("filePath");
		date = getIntent().getStringExtra("date");
		location = getIntent().getStringExtra("");
		longLat = getIntent().getStringExtra("longlat");
		time = getIntent().getStringExtra("time");
		getIntent().getStringExtra("size");
		title = getIntent().getStringExtra("title");
		minTime = getIntent().getIntExtra("minTime",0);
		videoFileSize = getIntent().getDoubleExtra("video_fileSize_B",0);
		hashCode = getIntent().getStringExtra("hashCode");
		
		
	
		// Rounds to whole bytes, e.g. 1234.6 becomes 1235, which setFileSize later stores as the
		// text "1235".
		fileSizeBytes = Math.round(videoFileSize);
		// A missing or empty location, or the literal text "nullnull", is replaced by a fixed
		// message so the view and the record always get readable text.
		if(StringUtil.isEmpty(location) || location.equals("nullnull")) {
			location = "无法获取位置信息";
		}
	}

	@Override
	public void initView() {
		
		leftButton = findViewById(R.id.btn_title_left);
		leftButton.setVisibility(View.GONE);
		leftTextButton = findViewById(R.id.btn_title_left_text);
		leftTextButton.setVisibility(View.VISIBLE);
		leftTextButton.setText("");
		leftTextButton.setOnClickListener(this);
		
		preserveButton = findViewById(R.id.btn_preserved);
		preserveButton.setOnClickListener(this);
		rightButton = findViewById(R.id.btn_title_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		rightButton.setText("");
		videoLayout = findViewById(R.id.rl_video);//缩略图按钮
		videoLayout.setOnClickListener(this);
		thumbnailView = findViewById(R.id.iv_video);
		fileNameEdit = findViewById(R.id.tv_filename);
		locationView = findViewById(R.id.tv_loc);
		dateView = findViewById(R.id.tv_date);
		dateView.setText(date);
		fileSizeView = findViewById(R.id.tv_filesize);
		timeView = findViewById(R.id.tv_time);
		// filePath must be present in the intent; this line and the thumbnail and size calls below
		// dereference it.
		int split = filePath.lastIndexOf("/");
		String name = filePath.substring(split+1);
		thumbnailView.setImageBitmap(createThumbnail(filePath,80, 80,MediaStore.Images.Thumbnails.MICRO_KIND));
	    fileSizeText = FileSizeUtils.getFileSizeText(filePath);
		fileNameEdit.setText(title);
		locationView.setText(location);
		fileSizeView.setText(fileSizeText);
		// time must also be present, since trim is called on it here and again when it is stored
		// in the record.
		timeView.setText(time.toString().trim());
		evidenceInfo = new KeepItem();
		evidenceInfo.setFileName(title);
		evidenceInfo.setFilePath(filePath);
		evidenceInfo.setFileSize(fileSizeBytes+"");
		evidenceInfo.setFileTime(time.toString().trim());
		// evidenceType 0 maps to record type 50003; any other value maps to 50005.
		if (evidenceType == 0) {
			evidenceInfo.setType(50003);
		} else {
			evidenceInfo.setType(50005);
		}
		evidenceInfo.setDate(date);
		evidenceInfo.setLocation(location);
		// The key and rsaId are read from the "RsaInfo" store through SpUtils and travel with the
		// record into saveItem and upload.
		evidenceInfo.setPriKey((String) SpUtils.get(VideoPreserved.this,"RsaInfo", "", ""));
	    evidenceInfo.setRsaId((Integer) SpUtils.get(this,"RsaInfo", "rsaId", 2));
		evidenceInfo.setLongLat(longLat);
		evidenceInfo.setMinTime(minTime);
		evidenceInfo.setHashCode(hashCode);
		evidenceManager = new EvidenceManager(this);
		// The record is saved as soon as the screen is built, so it already exists before the user
		// acts; this is why the exit dialog deletes it and the preserve path checks isSaved.
		evidenceManager.saveItem(evidenceInfo);
		fileNameEdit.setCursorVisible(false);/** 取消光标焦点**/
		fileNameEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fileNameEdit.setCursorVisible(true);
				if (firstFocus) {
					// The first tap places the cursor before the last four characters of the
					// title, e.g. a 12-character title gives index 8. This assumes the title has
					// at least four characters.
					fileNameEdit.setSelection(title.length() - 4);
					
				}
				firstFocus = false;
				
			}
		});
		
		fileNameEdit.setFilters(new InputFilter[]{fileNameFilter});
		fileNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Once the text exceeds 50 characters, a 50-character LengthFilter is installed
				// alongside the name filter. It limits later edits only, so text already longer
				// than 50 is not cut.
				if (s.length() > 50) {
					fileNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), fileNameFilter});
				}
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onBackPressed() {
		// Back never closes directly; it always goes through the confirmation that deletes the
		// saved record.
		showExitDialog("");
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
		case R.id.btn_title_left_text:
			MobclickAgent.onEvent(this, "video_details_saveRecord");//视频保全页面-保存记录
			// Renames the already-saved record and closes the screen without uploading; an empty
			// trimmed name shows a toast and keeps the screen open.
			String fileNewName = fileNameEdit.getText().toString().trim();
			if (!StringUtil.isEmpty(fileNewName)) {
				if (!fileNewName.endsWith("")) {
					fileNewName += "";
				}
				evidenceInfo.setFileName(fileNewName);
				EvidenceManager manager = new EvidenceManager(VideoPreserved.this);
				manager.updateItem(evidenceInfo);
				finish();
			} else {
				ToastUtil.show(this,"文件名称不能为空");
			}
			break;
		case R.id.btn_title_right:/** 点击放弃**/
			MobclickAgent.onEvent(this, "video_details_giveUp");//视频/音频保全-放弃保全
			showExitDialog("");
			break;
		case R.id.btn_preserved:/** 点击保全**/
			MobclickAgent.onEvent(this, "video_details_evidnecneSvae");//点击保全
			
			// Appends a timestamped marker to the shared AppConfig.evidenceLog buffer each time
			// preserve is pressed, whatever the checks below decide.
			AppConfig.evidenceLog.append("50003 -- click-保全 -- "+System.currentTimeMillis() + " --> ");
			
			// The checks run in order (file still exists, hash matched, name not empty), and each
			// failure shows its own toast and stops.
			if (fileExists(evidenceInfo.getFilePath())) {
				if (fileValid) {
					String trimString = fileNameEdit.getText().toString().trim();
					if (StringUtil.isEmpty(trimString)) {
						ToastUtil.show(VideoPreserved.this,"文件名称不能为空");
						return;
					} else {
						 if (!trimString.endsWith("")) {
							 trimString +=  "";
						 }
						evidenceInfo.setFileName(trimString);
						// An unsaved record is saved under the new name. For a saved one, the new
						// name is sent to the server using the stored item id. In both cases
						// upload follows.
						if (!evidenceManager.isSaved()) {
							evidenceManager.saveItem(evidenceInfo);
						} else {
							updateFileName(evidenceManager.getItemId(),trimString);
						}
						evidenceManager.upload(1);
					}
				} else {
					ToastUtil.show(VideoPreserved.this,"文件被非法篡改");
				}
			} else {
				ToastUtil.show(VideoPreserved.this, "文件已被删除");
			}
			
			break;
		case R.id.rl_video:/** 点击缩略图**/
			// Opens the detail screen with the path and location; the recording date travels under
			// the "time" key.
			Intent intent = new Intent(this,VideoDetailActivity.class);
			intent.putExtra("url", filePath);
			intent.putExtra("fileLocation", location);
			intent.putExtra("time", date);
			startActivity(intent);
			break;
			
		case R.id.tv_filename:
			MobclickAgent.onEvent(this, "video_details_fileName");//视频保全-文件名称
			break;
			
		}
	}

	@Override
	public String getTitleText() {
		return "";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-hashing on every resume catches changes made to the file while the screen was paused.
		// evidenceInfo is created in initView, so that must already have run.
		checkFileHash(evidenceInfo.getFilePath());
	}
	@Override
	public int getLayoutId() {
		return R.layout.activity_videopreserved;
	}
	

}
