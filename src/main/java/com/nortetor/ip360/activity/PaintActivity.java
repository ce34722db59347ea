/*
 * Lets the user draw a signature by hand and hand the image back to the calling screen. The
 * drawing view is sized to the screen, and three circular swatches set the pen color on both the
 * drawing view and a color label. A clear action wipes the drawing. Submitting writes the drawing
 * to a JPEG in the app directory, returns its path as the activity result, and closes the screen.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dapp.guoli.internetnotaryoffice.R;
import com.nortetor.ip360.utils.DimenUtil;
import com.nortetor.ip360.utils.DisplayUtil;
import com.nortetor.ip360.view.ImageViewCircle;
import com.nortetor.ip360.view.PaintView;
import com.nortetor.ip360.config.AppConfig;

/**
 * 手绘签名
 */

public class PaintActivity extends BaseActivity implements View.OnClickListener {

    /*画板*/
    private PaintView paintView;
    /*当前画笔颜色*/
    private TextView colorLabel;
    /*黑色*/
    private ImageViewCircle blackColorView;
    /*蓝色*/
    private ImageViewCircle blueColorView;
    /*红色*/
    private ImageViewCircle redColorView;
    /*清除*/
    private TextView clearView;
    /*提交*/
    private Button submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_paint;
    }

    @Override
    public String getTitleText() {
        return "绘制签名";
    }

    @Override
    public void initView() {
        paintView = findViewById(R.id.paintView);
        // The drawing area takes the full screen width, and the screen height minus 40 dp
        // converted to pixels.
        paintView.setSize(DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this) - DimenUtil.dp2px(40));
        clearView = findViewById(R.id.tv_clear);
        colorLabel = findViewById(R.id.tv_color);
        blackColorView = findViewById(R.id.iv_color_black);
        blueColorView = findViewById(R.id.iv_color_blue);
        redColorView = findViewById(R.id.iv_color_red);
        // The title bar's right-hand button is shown here and relabelled to act as the submit
        // control.
        submitButton = findViewById(R.id.btn_title_right);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("提交");
        submitButton.setOnClickListener(this);
        blackColorView.setOnClickListener(this);
        blueColorView.setOnClickListener(this);
        redColorView.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // A single listener serves all five controls, dispatched by view id. Each swatch passes
        // its own color to both the label and the pen, so the label always shows the current pen
        // color.
        switch (v.getId()) {
            case R.id.iv_color_black:
                colorLabel.setTextColor(blackColorView.getPaintColor());
                paintView.setPaintColor(blackColorView.getPaintColor());
                break;
            case R.id.iv_color_blue:
                colorLabel.setTextColor(blueColorView.getPaintColor());
                paintView.setPaintColor(blueColorView.getPaintColor());
                break;
            case R.id.iv_color_red:
                colorLabel.setTextColor(redColorView.getPaintColor());
                paintView.setPaintColor(redColorView.getPaintColor());
                break;
            case R.id.tv_clear:
                paintView.clear();
                break;
            case R.id.btn_title_right:
                // Every submit overwrites the same file name.
                paintView.saveToFile(AppConfig.appDir + "/paint.jpg");
                // The path is added to the launching intent itself, which is then returned with
                // result code 10001.
                getIntent().putExtra("paintPath", AppConfig.appDir + "/paint.jpg");
                setResult(10001, getIntent());
                finish();
                break;
        }
    }
}
