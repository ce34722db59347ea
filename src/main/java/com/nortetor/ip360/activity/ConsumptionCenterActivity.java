/*
 * Shows the account balance above a two-page pager, where page 0 holds BalanceFragment and page 1
 * holds RecordFragment, switched by swiping or by tapping the two header tabs. A sliding underline
 * follows the current page through moveIndicator, which animates only when the page actually
 * changes, and onPageSelected swaps the tab styles. Records load once, the first time page 1 is
 * shown. The balance first comes from the intent and is refreshed from the server in onResume on
 * every return to the screen, including after the recharge screen closes.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.PersonalMsgBean;
import com.nortetor.ip360.utils.BeanUtil;
import com.nortetor.ip360.utils.DisplayUtil;

import app.core.base.adapter.FragmentTabAdapter;
import app.keep.fragment.BalanceFragment;
import app.keep.fragment.RecordFragment;
import com.nortetor.ip360.net.ApiCallback;
import com.nortetor.ip360.net.ApiClient;
import com.nortetor.ip360.net.BaseResponse;
import com.nortetor.ip360.toast.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ConsumptionCenterActivity extends BaseActivity implements View.OnClickListener{

    private ViewPager viewPager;
    // 当前位置
    private int currentTab =0;
    // 下划线
    private LinearLayout indicatorLine;
    //屏幕宽度
    private int  screenWidth = 0;
    // 动画效果
    private TranslateAnimation slideToRecordAnim;
    // 动画效果
    private TranslateAnimation slideToBalanceAnim;
    private TextView rechargeTab;
    private TextView consumptionTab;

    private List<Fragment> fragments;
    // 余额，页面上边界面的
    private TextView balanceView;
    // 充值，注意不是点击了立刻充值，只是去那个充值的界面
    private TextView chargeButton;
    private ImageView backButton;
    private TextView titleView;
    // 第一次进来时需要去联网加载数据，以后就不用再加载了，下次进来时需要重新加载数据
    private boolean needRecordLoad = true;
    // 加载消费记录的fragment
    private RecordFragment recordFragment;
    // 账户余额
    private String accountBalance;
    private BalanceFragment balanceFragment;

    @Override
    public void initData() {
        // 传入初始的余额
        accountBalance = getIntent().getStringExtra("accountBalance");

        balanceFragment = new BalanceFragment();
        // 创建消费记录的fragment对象
        recordFragment = new RecordFragment();
        fragments = new ArrayList<>();
        // List order sets the page indexes, balance as page 0 and records as page 1, which
        // onPageSelected and onClick both rely on.
        fragments.add(balanceFragment);
        fragments.add(recordFragment);
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText("");
        backButton = findViewById(R.id.btn_title_left);
        backButton.setOnClickListener(this);

        balanceView = findViewById(R.id.consumption_balance);
        indicatorLine = findViewById(R.id.consumptioncenter_line);
        consumptionTab = findViewById(R.id.consumption_consumptionrecord);
        rechargeTab = findViewById(R.id.consumption_rechargerecord);
        chargeButton = findViewById(R.id.consumption_chongzhi);
        chargeButton.setOnClickListener(this);
        consumptionTab.setOnClickListener(this);
        rechargeTab.setOnClickListener(this);
        // 显示传入的余额
        balanceView.setText(accountBalance);
        viewPager = findViewById(R.id.consumptioncenter_viewPager);
        //设置预加载页数
        viewPager.setOffscreenPageLimit(2);
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, this);
        viewPager.setAdapter(tabAdapter);
        // 设置下划线长度，就是动画滑动的长度
        indicatorLine.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth(this) / 2 - DisplayUtil.dp2px(this, 10.0F), DisplayUtil.dp2px(this, 2.0F)));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem alike; after onClick has already moved
                // the underline, currentTab already matches, so this call does nothing.
                moveIndicator(position);
                // 首次切换到消费记录时加载数据
                if(needRecordLoad&&position==1){
                    recordFragment.loadRecords(1,10);
                    needRecordLoad = false;
                }
                // Page 0 styles the left tab as selected (theme color, white background, bold) and
                // the right tab as plain; page 1 does the reverse.
                if (position == 0) {
                    rechargeTab.setTextColor(getResources().getColor(R.color.text_theme_color));
                    rechargeTab.setBackgroundResource(R.drawable.round_corner_left_white);
                    rechargeTab.setTypeface(Typeface.DEFAULT_BOLD);

                    consumptionTab.setTextColor(getResources().getColor(R.color.text_color));
                    consumptionTab.setBackgroundResource(R.drawable.round_corner_right_color);
                    consumptionTab.setTypeface(Typeface.DEFAULT);
                } else if (position == 1) {
                    rechargeTab.setTextColor(getResources().getColor(R.color.text_color));
                    rechargeTab.setBackgroundResource(R.drawable.round_corner_left_color);
                    rechargeTab.setTypeface(Typeface.DEFAULT);

                    consumptionTab.setTextColor(getResources().getColor(R.color.text_theme_color));
                    consumptionTab.setBackgroundResource(R.drawable.round_corner_right_white);
                    consumptionTab.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });
        initAnimations();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Tapping a tab moves the underline first and then the pager, whose page change then
        // reaches onPageSelected for the styling and the first record load.
        switch (v.getId()) {
            case R.id.consumption_consumptionrecord:   // 在标题上选择了消费记录
                moveIndicator(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.consumption_rechargerecord: // 在标题上选择了充值记录
                moveIndicator(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.consumption_chongzhi:
                Intent intent = new Intent(this,AccountPayActivity.class);
                intent.putExtra("accountBalance", accountBalance);
                // When the user comes back from the recharge screen, onResume reloads the balance
                // from the server.
                startActivityForResult(intent, 5);
                break;
            case R.id.btn_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }

    /**
     * 移动下划线
     */
    private void moveIndicator(int position) {
        // Each case animates only for a move to the other page, so a repeat call for the current
        // page leaves the underline and currentTab unchanged.
        switch (currentTab) {
            case 0:
                if (position == 1) {
                    indicatorLine.startAnimation(slideToRecordAnim);
                    currentTab = 1;
                }
                break;
            case 1:
                if (position == 0) {
                    indicatorLine.startAnimation(slideToBalanceAnim);
                    currentTab = 0;
                }
                break;
            default:
                break;
        }

    }


    /**
     * 菜单栏左右移动的动画效果
     */
    private void initAnimations() {
        // Both animations move by half the screen width minus 10 dp, the underline's own width
        // formula, so the line lands under the other tab; fill-after keeps it there once the 100
        // ms slide ends.
        screenWidth = MyApplication.getInstance().getScreenWidth();// 获取分辨率宽度
        slideToRecordAnim = new TranslateAnimation(0, screenWidth/2 - DisplayUtil.dp2px(this, 10.0F), 0, 0);
        slideToRecordAnim.setDuration(100);
        slideToRecordAnim.setFillAfter(true);

        slideToBalanceAnim = new TranslateAnimation(screenWidth/2 - DisplayUtil.dp2px(this, 10.0F), 0, 0, 0);
        slideToBalanceAnim.setDuration(100);
        slideToBalanceAnim.setFillAfter(true);
    }

        @Override
        public int getLayoutId() {
            return R.layout.activity_consumptioncenter;
        }

        @Override
        public String getTitleText() {
            return "";
        }

    private void loadBalance(){
        // The balance fragment's loader shows for the length of the request, and both the failure
        // and the success path hide it.
        balanceFragment.showLoading("");
            ApiClient.getInstance().getPersonalInfo(new ApiCallback() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    balanceFragment.hideLoading();
                    ToastUtil.show(ConsumptionCenterActivity.this, "数据加载失败请刷新重试");
                }

                @Override
                public void onSuccess(int statusCode, String responseString, BaseResponse response) {
                    balanceFragment.hideLoading();
                    PersonalMsgBean bean = (PersonalMsgBean) response;
                    // An empty bean, or a code other than 200, leaves the balance already on
                    // screen in place with no message.
                    if (!BeanUtil.isEmpty(bean)) {
                        if (bean.getCode() == 200) {
                            // The server amount is scaled by 0.01 and kept to two decimals, so
                            // 12345 becomes 123.45; the same string is stored in accountBalance
                            // for the recharge screen.
                            double tempMoney =  bean.getDatas().getAccountBalance() * 0.01;
                            DecimalFormat df = new DecimalFormat("0.00");
                            accountBalance = df.format(tempMoney);
                            balanceView.setText(accountBalance);

                        }
                    }
                }
            });
    }

}
