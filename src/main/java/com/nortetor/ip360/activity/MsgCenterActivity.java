/*
 * Lists the signed-in user's messages ten per page, with pull-to-refresh and load-more handled by
 * a RefreshListView. Messages of type 2 are removed from each loaded page before display. Tapping
 * a message marks it read, and for type 1 also fetches its detail, which is shown in an overlay
 * that back or the overlay's back button closes. Without a token, a non-cancelable login prompt
 * replaces the first load. A MessageRefreshEvent posted on EventBus reloads from page 1. The
 * EventBus registration made in initData is released in onDestroy.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.application.ActivityManager;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.MessageBean;
import com.nortetor.ip360.bean.SnapShotBean;
import com.nortetor.ip360.utils.StringUtil;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.RefreshListView;

import app.base.core.adapter.MessageAdapter;
import app.base.core.event.MessageRefreshEvent;
import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;
import com.nortetor.ip360.toast.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MsgCenterActivity extends BaseActivity implements
		RefreshListView.OnLoadListener, RefreshListView.OnRefreshListener {
	
	private RefreshListView listView;
	private TextView emptyText;
	private LinearLayout detailLayout;
	private ImageView detailBack;
	private TextView detailTitle;
	private TextView detailTime;
	private TextView detailContent;
	
	private List<MessageBean> messages;
	private MessageAdapter adapter;
	
	/**
	 * Current page, starting at 1. It is raised before load-more and lowered again when a request
	 * fails.
	 */
	private int page = 1;

	private ConfirmDialog loginDialog;
	/**
	 * Sent to LoginActivity as actionCode when the user agrees to log in.
	 */
	private int loginActionCode = 1000;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_msgcenter;
	}
	
	@Override
	public String getTitleText() {
		return "消息中心";
	}
	
	@Override
	public void initData() {
		messages = new ArrayList<MessageBean>();
		adapter = new MessageAdapter(this, messages);
		EventBus.getDefault().register(this);
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	public void initView() {
		detailLayout = findViewById(R.id.line_msgdetail);//详情
		detailBack = findViewById(R.id.line_msgdetail_left);
		detailTitle = findViewById(R.id.line_msgdetail_active_title);
		detailTime = findViewById(R.id.line_msgdetail_active_time);
		detailContent = findViewById(R.id.line_msgdetail_active_content);
		
		listView = findViewById(R.id.msgcenter_listview);
		emptyText = findViewById(R.id.msgcenter_kong);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setOnLoad(true);
		listView.setOnRefresh(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of the messages index, so position 1 maps to
				// messages.get(0).
				int index = position - 1;
				if(messages.get(index).getType() != 2){
					if (messages.get(index).getType() == 1) {
						loadMessageDetail(messages.get(index).getMessageId());
					}
				}
				MessageBean bean = messages.get(index);
				// The message is marked read only in the local list. setResult(1) tells the caller
				// that something was opened.
				bean.setIsRead(1);
				messages.set(index, bean);
				adapter.notifyDataSetChanged();
				setResult(1);
			}
		});
		// With no token stored, the login prompt is shown and no request is sent.
		if (StringUtil.isEmpty(MyApplication.getInstance().getToken())) {
			showLoginDialog();
		} else {
			loadMessages();
		}
		detailBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				detailLayout.setVisibility(View.GONE);
			}
		});
	}

	private void loadMessages() {
		showLoading("正在加载");
		emptyText.setVisibility(View.GONE);
		ApiClient.getInstance().getMessageList("" + page, "10", new ApiCallback() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
								  Throwable error) {
				// The list's refresh and load states end, and the failed page is asked for again
				// by the next load-more.
				hideLoading();
				listView.finishRefresh();
				listView.finishLoad();
				page--;
			}

			@Override
			public void onSuccess(int statusCode, String body, BaseResponse baseResponse) {
				hideLoading();
				// The cast assumes ApiClient hands back a SnapShotBean. Two codes must both be
				// 200: the outer response code and the inner code inside the data JSON.
				SnapShotBean response = (SnapShotBean)baseResponse;
				if (response.getCode() == 200) {
					com.alibaba.fastjson.JSONObject ret = JSON.parseObject(response
							.getData());
					List<MessageBean> list = JSON.parseArray(ret.getString("datas"), MessageBean.class);
					int code = ret.getIntValue("code");
					if (code == 200) {
						// Removal goes through the iterator so the list can be changed while it is
						// being walked.
						for (Iterator<MessageBean> it = list.iterator(); it.hasNext();) {
							MessageBean message = it.next();
							if (message.getType() == 2) {//类型为2的消息不显示
								it.remove();
							}
						}
						// Type-2 messages are filtered before the emptiness check, so a page made
						// only of them counts as empty. On page 1 this shows the empty text. On
						// page 3 with ten type-2 items it shows "no more data".
						if (page == 1) {
							listView.finishRefresh();
							listView.setLoadStart("查看更多");
							listView.finishLoad();
							if (list.size() > 0) {
								messages.addAll(list);
								adapter.setData(messages);
							} else {
								emptyText.setVisibility(View.VISIBLE);
							}
						} else {
							listView.finishLoad();
							if (list.size() > 0) {
								messages.addAll(list);
							} else {
								listView.setLoadComplete("没有更多数据了");
							}
							adapter.setData(messages);
						}
					} else {
						ToastUtil.show(MsgCenterActivity.this, ret.getString("msg"));
					}
				} else {
					ToastUtil
							.show(MsgCenterActivity.this, response.getMessage());
				}
				
			}
		});
	}
	
	/**
	 * Fills the overlay fields from the parsed detail and makes the overlay visible. Failures only
	 * show a toast.
	 */
	private void loadMessageDetail(String id) {
		showLoading("正在加载");
		ApiClient.getInstance().getMessageDetail(id, new ApiCallback() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
								  Throwable error) {
				hideLoading();
				ToastUtil.show(MsgCenterActivity.this, "数据加载失败请刷新重试");
			}

			@Override
			public void onSuccess(int statusCode, String body, BaseResponse baseResponse) {
				hideLoading();
				SnapShotBean response = (SnapShotBean)baseResponse;
				if (response.getCode() == 200) {
					com.alibaba.fastjson.JSONObject ret = JSON.parseObject(response
							.getData());
					MessageBean messageInfo;
					String dataStr = ret.getString("datas");
					int code = ret.getIntValue("code");
					if (code == 200) {
						messageInfo = JSON.parseObject(dataStr, MessageBean.class);
						detailTitle.setText(messageInfo.getTitle());
						detailTime.setText(messageInfo.getPushTime());
						detailContent.setText(messageInfo.getDesc());
						detailLayout.setVisibility(View.VISIBLE);
					} else {
						ToastUtil.show(MsgCenterActivity.this, ret.getString("msg"));
					}
				} else {
					ToastUtil
							.show(MsgCenterActivity.this, response.getMessage());
				}
				
			}
		});
	}
	
	/**
	 * The dialog cannot be dismissed by touch or by back. Confirming opens login and keeps this
	 * screen, while cancelling closes it.
	 */
	protected void showLoginDialog() {
		loginDialog = new ConfirmDialog(this);
		loginDialog.setMessage(
				"您还没有登录,请登录后查看消息");
		loginDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				Intent toLogin = new Intent(MsgCenterActivity.this,
						LoginActivity.class);
				toLogin.putExtra("actionCode", loginActionCode);
				startActivity(toLogin);
			}
		});
		loginDialog.setOnCancelListener(new ConfirmDialog.CancelListener() {

			@Override
			public void onCancel() {
				finish();
			}
		});
		if (!loginDialog.isShowing()) {
			loginDialog.show();
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.setCancelable(false);
		}
	}
	
	/**
	 * The list is cleared and the page reset before reloading, so page-1 results replace the old
	 * ones instead of being added to them.
	 */
	@Override
	public void onRefresh() {
		messages.clear();
		adapter.notifyDataSetChanged();
		page=1;
		loadMessages();
	}

	@Override
	public void onLoadMore() {
		page++;
		loadMessages();
	}
	
	/**
	 * Back first closes an open detail overlay, and only leaves the screen when no overlay is
	 * showing.
	 */
	@Override
	public void onBackPressed() {
		if (detailLayout.getVisibility() == View.VISIBLE) {
			detailLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * setResult(2) marks that an external refresh happened. The reload runs even when no token is
	 * stored.
	 */
	@Subscribe
	public void refreshList(MessageRefreshEvent event) {
		setResult(2);
		onRefresh();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
}
