/*
 * Collects a name, a URL and a description for a web-page capture, and submits them only after an
 * account-status check. start builds the Intent whose extras initData reads back. initView fills
 * in the fields, and each clear button shows only while its field has text. Submit checks that the
 * fields are filled, then queries the account status. That leads either to a pay confirmation,
 * which calls createSnapshot, or to a recharge prompt. A snapshot succeeds only if both the outer
 * code and the code inside its data JSON are 200; it then sets result 1, sets
 * AppConfig.needRefresh and finishes.
 */
package com.nortetor.ip360.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.nortetor.ip360.activity.binding.WebDetailBinding
import com.nortetor.ip360.application.ActivityManager
import com.nortetor.ip360.bean.AccountStatusBean
import com.nortetor.ip360.bean.SnapShotBean
import com.nortetor.ip360.utils.BeanUtil
import com.nortetor.ip360.view.ConfirmDialog
import com.umeng.analytics.MobclickAgent
import core.time.TimeUtil
import com.nortetor.ip360.config.AppConfig
import com.nortetor.ip360.net.ApiCallback
import com.nortetor.ip360.net.ApiClient
import com.nortetor.ip360.net.BaseResponse
import com.nortetor.ip360.toast.ToastUtil
import cz.msebera.android.httpclient.Header

class WebDetailActivity : BaseActivity() {
    /**
     * Offset added to the scaled current time when submitting; it is 0 when the extra is missing.
     */
    private var serviceTime: Long = 0L
    private var title: String? = null
    private var url: String? = null
    private lateinit var binding: WebDetailBinding

    override fun getTitleText(): String {
        return "网页取证"
    }

    /**
     * Returns 0 because the content view is set in initBinding, which inflates WebDetailBinding
     * and calls setContentView itself.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    override fun initData() {
        serviceTime = intent.getLongExtra("serviceTime", 0L)
        title = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        ActivityManager.getInstance().addActivity(this)
    }

    override fun initBinding() {
        binding = WebDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        binding.etName.setText(title)
        // The first visibility is set here from the preset value; the watcher below keeps it in
        // step after that.
        binding.ivClearName.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    binding.ivClearName.visibility = View.VISIBLE
                } else {
                    binding.ivClearName.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.ivClearName.setOnClickListener {
            // Setting "" fires onTextChanged with an empty text, and that hides this button again.
            binding.etName.setText("")
        }
        binding.etUrl.setText(url)
        binding.ivClearUrl.visibility =
            if (TextUtils.isEmpty(url)) View.GONE else View.VISIBLE
        binding.etUrl.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    binding.ivClearUrl.visibility = View.VISIBLE
                } else {
                    binding.ivClearUrl.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.ivClearUrl.setOnClickListener {
            binding.etUrl.setText("")
        }
        binding.btnSubmit.setOnClickListener {
            checkBalanceAndSubmit()
        }
    }

    /**
     * 新增取证之前先查询余额
     */
    private fun checkBalanceAndSubmit() {
        // The name and the URL are only checked for emptiness, so text made only of spaces or a
        // badly formed URL still goes through to the request.
        if (binding.etName.text.toString().isEmpty()) {
            ToastUtils.showShort("请输入证据名称")
            return
        } else if (binding.etUrl.text.toString().isEmpty()) {
            ToastUtils.showShort("请输入url地址")
            return
        }
        showLoading("正在加载")
        ApiClient.getInstance().fetchAccountStatus(
            30001, 1,
            object : ApiCallback {
                override fun onSuccess(statusCode: Int, message: String, response: BaseResponse) {
                    hideLoading()
                    // The cast expects an AccountStatusBean; any other response type throws
                    // ClassCastException.
                    val resp = response as AccountStatusBean
                    // Status 1 opens the pay confirmation and status 0 the recharge prompt. A
                    // non-200 code or any other status closes the loader and shows nothing.
                    if (!BeanUtil.isEmpty(resp) && resp.code == 200) {
                        if (resp.datas.status == 1) {
                            hideLoading()
                            showPayConfirm("当前文件保全须支付账户额度，是否确定？")
                        } else if (resp.datas.status == 0) {
                            hideLoading()
                            showRecharge("余额不足，请充值！")
                        }
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>,
                    responseBody: ByteArray,
                    error: Throwable
                ) {
                    // A failure only closes the loader; the user gets no message.
                    hideLoading()
                }
            }
        )
    }

    override fun isToolbarShown(): Boolean {
        return true
    }

    private fun showPayConfirm(s:String){
        val dialog = ConfirmDialog(this)
        dialog.setMessage(s)
        // Only confirming goes on to createSnapshot; cancelling just logs an analytics event.
        dialog.setOnConfirmListener {
            MobclickAgent.onEvent(this, "WebEvidence_pay_confirm")
            createSnapshot()
        }
        dialog.setOnCancelListener {
            MobclickAgent.onEvent(this, "WebEvidence_pay_cancel")
        }
        dialog.show()
    }

    private fun showRecharge(s:String){
        val dialog = ConfirmDialog(this)
        dialog.setMessage( s)
        dialog.setConfirmText( "去充值")
        dialog.setOnConfirmListener {
           // This screen is not finished here, so after recharging the user comes back with the
           // fields still filled in and can submit again.
           startActivity(Intent(this, AccountPayActivity::class.java))
        }
        dialog.show()
    }

    private fun createSnapshot() {
        showLoading("正在加载")
        ApiClient.getInstance().submitSnapshot(
            serviceTime + TimeUtil.currentTimeSeconds() * 1000,
            binding.etName.text.toString(),
            binding.etUrl.text.toString(),
            binding.etDesc.text.toString(),
            "0",
            object : ApiCallback {
                override fun onSuccess(statusCode: Int, message: String, response: BaseResponse) {
                    hideLoading()
                    val resp = response as SnapShotBean

                    // A 200 on the outer response only means the call got through. The real result
                    // is the "code" inside the resp.data JSON string.
                    if(resp.code==200){
                        val jsonObject = JSON.parseObject(resp.data)
                        if (jsonObject.getIntValue("code") == 200) {
                            // Result code 1 goes to any caller that started this screen for a
                            // result.
                            setResult(1)
                            AppConfig.needRefresh = true
                            ToastUtil.show(this@WebDetailActivity, "新建取证成功,请到取证列表中查看")
                            finish()
                        } else {
                            // When the inner code is not 200, the server's own "msg" text is shown
                            // to the user.
                            ToastUtil.show(this@WebDetailActivity, jsonObject.getString("msg"))
                        }
                    }else{
                        ToastUtil.show(this@WebDetailActivity,  resp.message)
                    }

                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>,
                    responseBody: ByteArray,
                    error: Throwable
                ) {
                    hideLoading()
                    // The HTTP status code is added to the end of the failure message.
                    ToastUtil.show(this@WebDetailActivity, "新建取证失败$statusCode")
                }

            })
    }

    companion object {
        @JvmStatic
        fun start(
            context: Context,
            serviceTime: Long,
            title: String?,
            url: String?
        ) {
            // These extra keys must match the ones initData reads; a missing serviceTime becomes
            // 0, and a missing title or url becomes null.
            val intent = Intent(context, WebDetailActivity::class.java)
            intent.putExtra("serviceTime", serviceTime)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
