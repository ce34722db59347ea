/*
 * Checks that the typed path names a regular file, fills a KeepItem with its path, name, type
 * 20003, byte size and SHA-256 text, and sends it through ApiClient.uploadEvidence. A loading
 * indicator covers the request; the screen closes only on a double 200 answer, and otherwise shows
 * the server message or a generic failure toast.
 */
package com.nortetor.ip360.kotlin.activity

import android.widget.Button
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.dapp.guoli.internetnotaryoffice.R
import com.nortetor.ip360.activity.BaseActivity
import com.nortetor.ip360.entity.KeepItem
import com.nortetor.ip360.net.ApiCallback
import com.nortetor.ip360.net.ApiClient
import com.nortetor.ip360.net.BaseResponse
import com.nortetor.ip360.toast.ToastUtil
import com.nortetor.ip360.utils.FileHashUtils
import cz.msebera.android.httpclient.Header
import java.io.File

/**
 * Starts a product-20003 (desensitised) evidence: uploads the file at the path entered.
 */
class StartTuominActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_input

    override fun getTitleText(): String = "发起确权"

    override fun initView() {
        val pathEdit = findViewById<EditText>(R.id.input_first)
        pathEdit.hint = "请输入文件路径"
        val uploadButton = findViewById<Button>(R.id.input_submit)
        uploadButton.text = "上传"
        uploadButton.setOnClickListener {
            // Surrounding spaces are trimmed; isFile is false for directories and missing paths.
            val file = File(pathEdit.text.toString().trim())
            if (file.isFile) upload(file) else ToastUtil.show(this, "文件不存在")
        }
    }

    private fun upload(file: File) {
        val item = KeepItem()
        item.setFilePath(file.path)
        item.setFileName(file.name)
        item.setType(20003)
        item.setFileSize(file.length().toString())
        // Hashes the whole file on the UI thread before the request starts; a null hash is left
        // out of the form.
        item.setHashCode(FileHashUtils.getFileHash(file.path))
        showLoading("正在上传")
        ApiClient.getInstance().uploadEvidence(item, object : ApiCallback {
            override fun onSuccess(statusCode: Int, body: String?, response: BaseResponse?) {
                hideLoading()
                // Both response.code and the "code" field inside the JSON text of data must be
                // 200; a null response goes straight to the else branch.
                if (response?.getCode() == 200 && JSON.parseObject(response.getData())?.getIntValue("code") == 200) {
                    ToastUtil.show(this@StartTuominActivity, "上传成功")
                    finish()
                } else {
                    ToastUtil.show(this@StartTuominActivity, response?.getMessage() ?: "上传失败")
                }
            }

            // Also reached when the file cannot be attached or the answer cannot be parsed.
            override fun onFailure(statusCode: Int, headers: Array<Header>, body: ByteArray, error: Throwable) {
                hideLoading()
                ToastUtil.show(this@StartTuominActivity, "上传失败")
            }
        })
    }
}
