/*
 * Shows one package purchase (name, content, unit price, count, expiry and total, all taken from
 * the launching Intent) and lets the user pick balance, IPX, WeChat or Alipay payment before
 * confirming. Tapping an option sets the shared payType field and updates the check boxes and
 * confirm text, and the confirm button passes payType to pay(). Balance and IPX go through
 * buyPackage, and the server's status opens an in-page result panel or a dialog. WeChat and Alipay
 * first call createPayOrder, then hand the returned order data to that SDK. Alipay blocks, so it
 * runs on a worker thread and posts its result map through payHandler back to the main thread.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;
import com.nortetor.ip360.toast.ToastUtil;
import com.dapp.guoli.internetnotaryoffice.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetor.ip360.bean.BuyCoastBean;
import com.nortetor.ip360.bean.WXOrderInfoBean;
import com.nortetor.ip360.utils.PayResult;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtil;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.IpxUtil;

import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线支付activity
 */
public class PayOnlineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays 0 until an option is tapped; pay() answers 0 with a prompt to choose a method and
     * sends no request.
     */
    private int payType; //1支付宝   2ipx支付  5余额 6微信

    private ImageView iconView;

    private TextView packageTitleView;
    private TextView packageContentView;
    private TextView priceView;
    private TextView sumView;
    private TextView expiryDateView;


    private Button confirmButton;

    private RelativeLayout weixinLayout;
    private RelativeLayout alipayLayout;
    private RelativeLayout yueLayout;
    private RelativeLayout ipxLayout;

    private CheckBox weixinCheckBox;
    private CheckBox alipayCheckBox;
    private CheckBox yueCheckBox;
    private CheckBox ipxCheckBox;

    /**
     * Created and registered in initData; only the WeChat branch of pay() uses it, to send the
     * PayReq.
     */
    private IWXAPI wxApi;

    /**
     * Replaced by a new ConfirmDialog on every showDialog call.
     */
    private ConfirmDialog dialog;
    private String packageNumber;  //套餐编号
    private String totalMoney;  //需支付的总额

    private String packageContent;  //套餐内容
    private String price;   //单价
    private String packageName;  //套餐名字
    private String expiryDate;  //有效期
    private int sum; //套餐数量
    private String evidenceCode; //证据编号
    private String businessType; //业务类型

    /**
     * Rate used by IpxUtil.convert to turn yuan amounts into IPX; the default "1" is kept when the
     * stored preference is empty.
     */
    private String ipxRatio = "1";

    @Override
    public int getLayoutId() {
        return R.layout.activity_payonline;
    }

    @Override
    public String getTitleText() {
        return "在线支付";
    }

    @Override
    public void initData() {
        // The WeChat API must be registered before pay() can call sendReq on it, so this happens
        // once during setup.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // A missing string extra gives null, and a missing "sum" gives 0; the key "totleMoney"
        // must match the one the sender used.
        Intent intent = getIntent();
        packageNumber = intent.getStringExtra("packageNumber");
        totalMoney = intent.getStringExtra("totleMoney");
        packageContent = intent.getStringExtra("packageContent");
        price = intent.getStringExtra("price");
        packageName = intent.getStringExtra("packageName");
        expiryDate = intent.getStringExtra("expiryDate");
        sum = intent.getIntExtra("sum", 0);
        evidenceCode = intent.getStringExtra("evidenceCode");
        businessType = intent.getStringExtra("businessType");

        // Reads "IPXRatio" from the "IP360_user_key" preferences; the empty-string default makes
        // the check below keep ipxRatio at "1".
        String s = (String) SpUtils.get(this, "IP360_user_key", "IPXRatio", "");
        if (!StringUtil.isEmpty(s)) {
            ipxRatio = s;
        }
    }

    @Override
    public void initView() {
        packageTitleView = findViewById(R.id.payonline_packagetitle);
        packageContentView = findViewById(R.id.payonline_packagecontent);
        priceView = findViewById(R.id.payonline_price);
        expiryDateView = findViewById(R.id.payonline_expirydate);
        sumView = findViewById(R.id.payonline_sum);

        iconView = findViewById(R.id.payonline_icon);

        yueCheckBox = findViewById(R.id.payonline_cb_yue);
        weixinCheckBox = findViewById(R.id.payonline_cb_weixin);
        alipayCheckBox = findViewById(R.id.payonline_cb_alipay);
        ipxCheckBox = findViewById(R.id.payonline_cb_ipx);

        weixinLayout = findViewById(R.id.payonline_weixin);
        alipayLayout = findViewById(R.id.payonline_alipay);
        yueLayout = findViewById(R.id.payonline_yue);
        ipxLayout = findViewById(R.id.payonline_ipx);

        confirmButton = findViewById(R.id.btn_payonline_confirm);

        weixinLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        yueLayout.setOnClickListener(this);
        ipxLayout.setOnClickListener(this);

        confirmButton.setOnClickListener(this);


        // With no method chosen yet, the button shows both the yuan and IPX totals; each option
        // tap later replaces this text. These lines format totalMoney, price and ipxRatio, so they
        // rely on initData having filled those fields first.
        confirmButton.setText("确认支付 ¥" + totalMoney + "(或" + IpxUtil.convert(totalMoney, ipxRatio) + "个IPX)");
        packageTitleView.setText(packageName);
        packageContentView.setText(packageContent);
        expiryDateView.setText("有效期：" + expiryDate);
        priceView.setText("¥" + price + "(或" + IpxUtil.convert(price, ipxRatio) + "个IPX)");
        sumView.setText("×" + sum);

        // Picks the icon from the evidence code; a code outside these six leaves whatever image
        // the layout sets.
        if (evidenceCode.equals("50001")) {
            iconView.setImageResource(R.drawable.zjk_lb_paizhao);
        } else if (evidenceCode.equals("50002")) {
            iconView.setImageResource(R.drawable.zjk_lb_luyin);
        } else if (evidenceCode.equals("50003")) {
            iconView.setImageResource(R.drawable.zjk_lb_luxiang);
        } else if (evidenceCode.equals("20001")) {
            iconView.setImageResource(R.drawable.zjk_lb_quejuan);
        } else if (evidenceCode.equals("30001")) {
            iconView.setImageResource(R.drawable.zjk_lb_wangye);
        } else if (evidenceCode.equals("30002")) {
            iconView.setImageResource(R.drawable.zjk_lb_shiping);
        }
        // The result panel views live in this layout; showPaySuccess, showPayFailed and
        // onBackPressed all use them, so they must be found before any payment result can arrive.
        backButton = findViewById(R.id.btn_payresult_back);
        statusImage = findViewById(R.id.payresult_iv_stutas);
        statusText = findViewById(R.id.payresult_tv_stutas);
        resultLayout = findViewById(R.id.payresult_rl);
    }

    // 处理支付宝支付结果
    private Handler payHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the activity, so
        // this runs on the main thread even though startAlipay posts from a worker thread; that
        // lets it touch the views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in startAlipay, hence the
                    // unchecked cast.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // The return value is discarded; only resultStatus decides the outcome below.
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayOnlineActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        showPaySuccess();
                    } else {
                        // Any other status string, including null, counts as failure here.
                        Toast.makeText(PayOnlineActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        showPayFailed();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 显示支付失败的提示
     */
    private void showPayFailed() {
        resultLayout.setVisibility(View.VISIBLE);
        statusText.setText("支付失败");
        statusImage.setImageResource(R.drawable.ipx_pay_fail);
        // On failure the panel's back button only hides the panel, so the user stays on the page
        // and can choose a method again.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示支付成功的提示
     */
    private void showPaySuccess() {
        resultLayout.setVisibility(View.VISIBLE);
        statusText.setText("支付成功");
        statusImage.setImageResource(R.drawable.ipx_pay_success);
        // On success the back button closes the whole activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 按支付方式发起支付
     */
    private void pay(final int payType) {

        // The balance and IPX branches send the same request and differ only in the amount (yuan
        // here, IPX below) and the last argument, "1" here and "2" for IPX.
        if (payType == 5) {
            showLoading("正在支付");
            ApiClient.getInstance().buyPackage(packageNumber, sum + "", totalMoney, "2", businessType, "1", new ApiCallback() {
                @Override
                public void onSuccess(int statusCode, String content, BaseResponse c) {
                    BuyCoastBean bean = (BuyCoastBean) c;
                    // Success needs two checks: the wrapper bean's code, then the "code" inside
                    // the JSON string from getData, and both must be 200. Status 0 opens the
                    // success panel, 1 the failure panel and 2 a dialog with showText; any other
                    // status shows nothing.
                    if (bean.getCode() == 200) {
                        String data = bean.getData();
                        try {
                            JSONObject obj = new JSONObject(data);
                            int code = obj.getInt("code");
                            if (code == 200) {
                                JSONObject payResultJSON = obj.getJSONObject("datas");
                                // showText is read before status, so if the key is absent a
                                // JSONException is thrown and only printed, and no panel appears
                                // even for status 0.
                                String showText = payResultJSON.getString("showText");
                                int status = payResultJSON.getInt("status");
                                if (status == 0) {
                                    showPaySuccess();
                                } else if (status == 1) {
                                    showPayFailed();
                                } else if (status == 2) {
                                    showDialog(showText);
                                }
                            } else {
                                ToastUtil.show(PayOnlineActivity.this, obj.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(PayOnlineActivity.this, bean.getMessage());
                    }
                    // Reached on every onSuccess path, including a caught JSONException, because
                    // the exception is handled inside.
                    hideLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } else if (payType == 2) {
            showLoading("正在支付");
            // Sends the total in IPX using the same conversion and ratio shown on the button, so
            // the amount sent matches the amount displayed.
            ApiClient.getInstance().buyPackage(packageNumber, sum + "", IpxUtil.convert(totalMoney, ipxRatio), "2", businessType, "2", new ApiCallback() {
                @Override
                public void onSuccess(int statusCode, String content, BaseResponse c) {
                    BuyCoastBean bean = (BuyCoastBean) c;
                    if (bean.getCode() == 200) {
                        String data = bean.getData();
                        try {
                            JSONObject json = new JSONObject(data);
                            int code = json.getInt("code");
                            if (code == 200) {
                                JSONObject payResultJSON = json.getJSONObject("datas");
                                String showText = payResultJSON.getString("showText");
                                int status = payResultJSON.getInt("status");
                                if (status == 0) {
                                    showPaySuccess();
                                } else if (status == 1) {
                                    showPayFailed();
                                } else if (status == 2) {
                                    showDialog(showText);
                                }
                            } else {
                                ToastUtil.show(PayOnlineActivity.this, json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(PayOnlineActivity.this, bean.getMessage());
                    }
                    hideLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } else if (payType == 6) {
            showLoading("加载中");
            // The channel goes to the server as the payType number in string form ("6" here, "1"
            // in the Alipay branch); the other arguments match the Alipay call.
            ApiClient.getInstance().createPayOrder(totalMoney, payType + "", "2", packageNumber, sum + "", AppConfig.CHARGE_TYPE, new ApiCallback() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i("成功", statusCode + "失败" + error);
                }

                @Override
                public void onSuccess(int statusCode, String responseString, BaseResponse c) {
                    // Loading is hidden before parsing because, on success, control passes to
                    // WeChat rather than to a result panel here.
                    hideLoading();
                    WXOrderInfoBean bean = (WXOrderInfoBean) c;
                    if (bean.getCode() == 200) {

                        try {
                            JSONObject obj = new JSONObject(bean.getDatas());

                            String packageName = obj.getString("package");
                            // The value is unused, but getString still throws if "payType" is
                            // missing, which aborts the request.
                            obj.getString("payType");
                            String paySign = obj.getString("paySign");
                            String appid = obj.getString("appid");
                            String partnerid = obj.getString("partnerid");
                            String prepayid = obj.getString("prepayid");
                            String str = obj.getString("noncestr");
                            String tt = obj.getString("timestamp");

                            // Each response key is copied into PayReq unchanged, with "package"
                            // going to packageValue, "noncestr" to nonceStr, "timestamp" to
                            // timeStamp and "paySign" to sign; the client adds no signing of its
                            // own.
                            PayReq req = new PayReq();
                            req.appId = appid;
                            req.partnerId = partnerid;
                            req.prepayId = prepayid;
                            req.packageValue = packageName;
                            req.nonceStr = str;
                            req.timeStamp = tt;
                            req.sign = paySign;

                            // The boolean returned by sendReq is ignored, and this branch shows no
                            // result panel.
                            wxApi.sendReq(req);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtil.show(PayOnlineActivity.this, bean.getMessage());
                    }
                }
            });
        } else if (payType == 1) {
            showLoading("加载中");
            ApiClient.getInstance().createPayOrder(totalMoney, payType + "", "2", packageNumber, sum + "", AppConfig.CHARGE_TYPE, new ApiCallback() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i("成功", statusCode + "失败" + error);

                }

                @Override
                public void onSuccess(int statusCode, String responseString, BaseResponse c) {
                    hideLoading();
                    // The Alipay response is read through the same WXOrderInfoBean type; only its
                    // "aliPayText" field is used.
                    WXOrderInfoBean bean = (WXOrderInfoBean) c;
                    String orderInfo = "";
                    if (bean.getCode() == 200) {
                        try {
                            JSONObject payInfo = new JSONObject(bean.getDatas());
                            orderInfo = payInfo.getString("aliPayText");
                            Log.i("成功", "成功" + responseString + "=======" + orderInfo);
                            // Hands the order string to startAlipay, which returns at once after
                            // starting its worker thread.
                            startAlipay(orderInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(PayOnlineActivity.this, bean.getMessage());
                    }
                }
            });
        } else if (payType == 0) {
            // Only 0, 1, 2, 5 and 6 are ever assigned, so no other value reaches this chain.
            ToastUtil.show(this, "请选择支付方式");
        }
    }


    @Override
    public void onClick(View v) {

        // Each payment option sets payType, checks only its own box, clears the other three and
        // rewrites the confirm text and style; tapping the same option again changes nothing.
        switch (v.getId()) {
            case R.id.payonline_weixin: //选择微信支付
                payType = 6;
                weixinCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
                yueCheckBox.setChecked(false);
                ipxCheckBox.setChecked(false);
                confirmButton.setTextColor(Color.WHITE);
                confirmButton.setText("确认支付 ¥" + totalMoney);
                confirmButton.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            case R.id.payonline_alipay: //选择支付宝支付
                payType = 1;
                weixinCheckBox.setChecked(false);
                alipayCheckBox.setChecked(true);
                yueCheckBox.setChecked(false);
                ipxCheckBox.setChecked(false);
                confirmButton.setTextColor(Color.WHITE);
                confirmButton.setText("确认支付 ¥" + totalMoney);
                confirmButton.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            case R.id.payonline_ipx://选择IPX支付
                payType = 2;
                weixinCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                yueCheckBox.setChecked(false);
                ipxCheckBox.setChecked(true);
                confirmButton.setTextColor(Color.WHITE);
                // Only the IPX option shows the amount in IPX; the other three show the yuan
                // total.
                confirmButton.setText("确认支付 " + IpxUtil.convert(totalMoney, ipxRatio) + "个IPX");
                confirmButton.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            case R.id.payonline_yue: //选择余额支付
                payType = 5;
                weixinCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                yueCheckBox.setChecked(true);
                ipxCheckBox.setChecked(false);
                confirmButton.setTextColor(Color.WHITE);
                confirmButton.setText("确认支付 ¥" + totalMoney);
                confirmButton.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            case R.id.btn_payonline_confirm:
                // The result code 1001 with payResult 1 is set as soon as a request starts for any
                // chosen method, before any payment outcome is known.
                pay(payType);
                if (payType != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("payResult", 1);
                    setResult(1001, intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 支付宝支付
     * @param orderInfo 给支付宝的订单信息
     */
    public void startAlipay(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and never on
        // the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayOnlineActivity.this);
                Log.i("msp", "orderInfo2:" + orderInfo);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // Wraps the result map with SDK_PAY_FLAG so payHandler.handleMessage recognises
                // it; any other what value is ignored there.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付宝
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Shared message code between startAlipay, which sends it, and payHandler, which handles only
     * this value.
     */
    private static final int SDK_PAY_FLAG = 1;

    protected void showDialog(String msg) {
        dialog = new ConfirmDialog(this);
        dialog.setLayoutRes(R.layout.dialog_iknow);
        dialog.setConfirmText("返回");
        dialog.setMessage(msg);
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Result panel views, assigned at the end of initView and shared by the two result methods and
     * onBackPressed.
     */
    private ImageView backButton;
    private TextView statusText;
    private ImageView statusImage;
    private RelativeLayout resultLayout;

    @Override
    public void onBackPressed() {
        // While the failure panel is visible, Back hides it, just like the panel's own back
        // button; in every other state, including the success panel, Back uses the default
        // behaviour.
        if (resultLayout.getVisibility() == View.VISIBLE && statusText.getText().equals("支付失败")) {
            resultLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
