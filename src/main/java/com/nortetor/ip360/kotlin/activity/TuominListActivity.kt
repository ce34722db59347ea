/*
 * Shows a server list of records for product code 20003 that can be searched and loaded one page
 * at a time, and lets the user select rows to add them to an evidence library or register them for
 * local download. Every load goes through loadEvidenceList. onResume and onRefresh start again
 * from page 1 on a cleared list, and onLoadMore appends the next page. Rows are kept in
 * evidenceItems, the same list instance the adapter was built with and is refreshed with. The
 * title's right button switches select mode on and off by comparing its own text. Select mode
 * turns off pull-to-refresh and load-more until it is left. The dialog fields stop a second copy
 * of the same dialog from stacking while one is showing.
 */
package com.nortetor.ip360.kotlin.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.nortetor.ip360.activity.BaseActivity
import com.nortetor.ip360.activity.DownLoadListActivity
import com.dapp.guoli.internetnotaryoffice.R.id
import com.nortetor.ip360.adapter.CloudEvidenceAdapter
import com.nortetor.ip360.application.ActivityManager
import com.nortetor.ip360.application.MyApplication
import com.nortetor.ip360.bean.BaseStringBean
import com.nortetor.ip360.bean.CloudEviItemBean
import com.nortetor.ip360.bean.CloudEvidenceBean
import com.nortetor.ip360.config.AppConfig
import com.nortetor.ip360.dao.RecordStore
import com.nortetor.ip360.entity.KeepItem
import com.nortetor.ip360.listener.ItemUpdateListener
import com.nortetor.ip360.modle.ProductPKValueCode
import com.nortetor.ip360.net.ApiCallback
import com.nortetor.ip360.net.ApiClient
import com.nortetor.ip360.net.BaseResponse
import com.nortetor.ip360.toast.ToastUtil
import com.nortetor.ip360.utils.BeanUtil
import com.nortetor.ip360.utils.DownloadUtils
import com.nortetor.ip360.utils.FileSizeUtil
import com.nortetor.ip360.utils.SettingsHelper
import com.nortetor.ip360.utils.StringUtil
import com.nortetor.ip360.view.ConfirmDialog
import com.nortetor.ip360.view.RefreshListView
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.dapp.guoli.internetnotaryoffice.R
import cz.msebera.android.httpclient.Header
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class TuominListActivity : BaseActivity(), RefreshListView.OnLoadListener, RefreshListView.OnRefreshListener, ItemUpdateListener {
    /**
     * Passed as the request type, to the adapter constructor and into each download record, and
     * also compared with a row's file type in downloadItem.
     */
    private val productCode: Int = 20003
    private var adapter: CloudEvidenceAdapter? = null
    /**
     * Grows with each successful page and is cleared only by onRefresh, the search action or the
     * adapter's onReset, so it always holds every page loaded since the last reset.
     */
    private val evidenceItems: MutableList<CloudEviItemBean> = ArrayList()
    /**
     * Position of the row whose option panel was last touched through update. It is set back to 0
     * whenever the list is rebuilt, because old positions no longer match the rows.
     */
    private var lastPosition: Int = 0
    private var evidenceBean: CloudEvidenceBean = CloudEvidenceBean()
    private var shareListener: UMShareListener? = null
    /**
     * 1-based number of the page last requested. onFailure may move it back by one.
     */
    private var pageNumber: Int = 1
    private var pageListener: CloudEvidenceAdapter.PageStateListener? = null
    /**
     * Holds the download prompt. While it is showing, further prompts are ignored.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Shared by the info, finish and tip dialogs, so while any one of them is showing, none of the
     * three can open.
     */
    private var messageDialog: ConfirmDialog? = null
    private var permissionDialog: ConfirmDialog? = null

    init {
        MyApplication.getInstance().getUserId()
    }

    override fun getLayoutId(): Int = R.layout.activity_tuomin_list

    override fun getTitleText(): String = "脱敏确权"

    /**
     * When every row is already selected, it calls setSelectMode(true) rather than setAllSelected.
     * Either way, the list is redrawn afterwards so the checkboxes show the adapter's state.
     */
    fun toggleSelectAll() {
        if (adapter?.isAllSelected() == true) {
            adapter?.setSelectMode(true)
        } else {
            adapter?.setAllSelected(true)
        }
        findViewById<RefreshListView>(id.tuomin_listview).invalidateViews()
    }

    /**
     * Undoes every view change made by enterSelectMode. The right button's text must be set back
     * to "加入证据库" because the click handler in initButtons compares against that exact text to
     * choose the next toggle.
     */
    fun exitSelectMode() {
        adapter?.setSelectMode(false)
        findViewById<RefreshListView>(id.tuomin_listview).invalidateViews()
        findViewById<RefreshListView>(id.tuomin_listview).setOnLoad(true)
        findViewById<RefreshListView>(id.tuomin_listview).setOnRefresh(true)
        findViewById<View>(id.bottom_view_download).visibility = View.INVISIBLE
        findViewById<Button>(id.btn_title_left_text).visibility = View.INVISIBLE
        findViewById<ImageView>(id.btn_title_left).visibility = View.VISIBLE
        findViewById<Button>(id.btn_title_right).text = "加入证据库"
    }

    /**
     * Refresh and load-more are turned off while selecting, because either one would clear or
     * extend evidenceItems under the current selection.
     */
    fun enterSelectMode() {
        findViewById<View>(id.bottom_view_download).visibility = View.VISIBLE
        findViewById<Button>(id.btn_title_left_text).visibility = View.VISIBLE
        findViewById<ImageView>(id.btn_title_left).visibility = View.INVISIBLE
        findViewById<Button>(id.btn_title_right).text = "取消"
        adapter?.setSelectMode(true)
        findViewById<RefreshListView>(id.tuomin_listview).invalidateViews()
        findViewById<RefreshListView>(id.tuomin_listview).setOnLoad(false)
        findViewById<RefreshListView>(id.tuomin_listview).setOnRefresh(false)
    }

    /**
     * Clearing the list before the request means the page 1 response replaces the rows instead of
     * being appended to them.
     */
    override fun onRefresh() {
        lastPosition = 0
        evidenceItems.clear()
        pageNumber = 1
        loadEvidenceList(1, 1, productCode)
    }

    /**
     * Only the IME search action reloads the list, and loadEvidenceList reads the query from the
     * field itself. The method returns false in both branches, so the key event is never consumed.
     */
    private fun onSearchEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            findViewById<EditText>(id.et_find_service).text.toString().trim { it <= ' ' }
            evidenceItems.clear()
            onRefresh()
            return false
        }
        return false
    }

    /**
     * Resets lastPosition because the appended page triggers an adapter refresh that redraws the
     * rows.
     */
    override fun onLoadMore() {
        lastPosition = 0
        // The page number is advanced before the request; a failed load sets it back, so the next
        // load-more asks for the same page again.
        val currentPage = pageNumber + 1
        pageNumber = currentPage
        loadEvidenceList(currentPage, 1, productCode)
    }

    // Collapses the option panel of the previously touched row when another row is touched.
    override fun update(listItemPosition: Int) {
        // Touching the adapter's last item makes the list select it. With no adapter, the count
        // falls back to 1, so position 0 matches.
        if (listItemPosition == ((adapter?.getCount() ?: 1) - 1)) {
            findViewById<RefreshListView>(id.tuomin_listview).setSelection(listItemPosition)
        }
        // Touching the same row again leaves its panel alone.
        if (listItemPosition != lastPosition) {
            // The two offsets turn list positions into the window checked below; for example,
            // firstVisiblePosition 5 and lastVisiblePosition 12 give 3..10, and lastPosition 7
            // maps to child index 7 - 3 = 4.
            val firstPosition = findViewById<RefreshListView>(id.tuomin_listview).firstVisiblePosition - 2
            val lastPositionIndex = findViewById<RefreshListView>(id.tuomin_listview).lastVisiblePosition - 2
            // The bean is read before the visibility check, so lastPosition must be a valid index
            // into evidenceItems.
            val bean = evidenceItems[lastPosition]
            // Rows outside the visible window have no child view, so their panels are not touched.
            if (lastPosition >= firstPosition && lastPosition <= lastPositionIndex) {
                val itemView: View = findViewById<RefreshListView>(id.tuomin_listview).getChildAt(lastPosition - firstPosition)
                // Rows with more than one link use the ll_option1 panel. All other rows use
                // ll_option.
                val view: LinearLayout = if (bean.getLinkCount() > 1) {
                    itemView.findViewById<LinearLayout>(id.ll_option1)
                } else {
                    itemView.findViewById<LinearLayout>(id.ll_option)
                }
                if (view.visibility == View.VISIBLE) {
                    view.visibility = View.GONE
                    // The row view's tag must be a CloudEvidenceAdapter.ViewHolder, or this cast
                    // throws ClassCastException.
                    val holder = itemView.tag as CloudEvidenceAdapter.ViewHolder
                    holder.checkBox.isChecked = false
                }
            }
        }
        // Stored so the next touch on a different row can close this row's panel.
        lastPosition = listItemPosition
    }

    override fun initView() {
        // The storage permission prompt runs first. onResume loads the list only once
        // READ_EXTERNAL_STORAGE is granted.
        requestStoragePermission()
        findViewById<LinearLayout>(id.start_tuomin).setOnClickListener { view ->
            startActivity(Intent(this, StartTuominActivity::class.java))
        }
        // The adapter receives evidenceItems by reference and reports row touches back through
        // update, registered below.
        adapter = CloudEvidenceAdapter(productCode, this, evidenceItems, 2, productCode, 0, 2, shareListener)
        findViewById<RefreshListView>(id.tuomin_listview).setOnRefreshListener(this)
        findViewById<RefreshListView>(id.tuomin_listview).setOnLoadListener(this)
        findViewById<RefreshListView>(id.tuomin_listview).setOnLoad(true)
        findViewById<RefreshListView>(id.tuomin_listview).setOnRefresh(true)
        adapter?.setItemUpdateListener(this)
        findViewById<RefreshListView>(id.tuomin_listview).setAdapter(adapter)
        // The header is inflated with no parent and added after the adapter has been set.
        val view = LayoutInflater.from(this).inflate(R.layout.head_cloudevidence, null)
        findViewById<RefreshListView>(id.tuomin_listview).addHeaderView(view)
        findViewById<EditText>(id.et_find_service).setHint("请输入确权文件名称")
        shareListener = object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA?) {
            }

            override fun onResult(platform: SHARE_MEDIA?) {
            }

            override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            }

            override fun onCancel(platform: SHARE_MEDIA?) {
            }
        }
        pageListener = object : CloudEvidenceAdapter.PageStateListener {
            override fun onReset() {
                // Any reset of the adapter's pages also makes the stored panel position invalid.
                lastPosition = 0
                if (getProductCode() == 30001) {
                    evidenceItems.clear()
                } else if (getProductCode() == 30002) {
                    evidenceItems.clear()
                }
            }

            override fun onPageChanged(position: Int) {
            }
        }
        adapter?.setPageStateListener(pageListener)
        initSearch()
        // Registers this activity with the app-wide ActivityManager.
        ActivityManager.getInstance().addActivity(this)
    }

    private fun loadEvidenceList(page: Int, num: Int, type: Int) {
        // The empty-state text is chosen before the request. A blank trimmed query shows "no files
        // yet", and anything else shows "no search results".
        if (StringUtil.isEmpty(findViewById<EditText>(id.et_find_service).text.toString().trim())) {
            findViewById<TextView>(id.kong_view_hint).setText("您目前还没有文件")
        } else {
            findViewById<TextView>(id.kong_view_hint).setText("没有搜索到相关内容")
        }
        showLoading("正在加载...")
        // The untrimmed field text is sent as the query, while the hint check above used the
        // trimmed text.
        ApiClient.getInstance().getEvidenceList(findViewById<EditText>(id.et_find_service).text.toString(), num, type, 1, page, 10, 1,
            object : ApiCallback {
                override fun onSuccess(statusCode: Int, message: String, response: BaseResponse) {
                    // A page 1 response ends the pull-to-refresh and puts the footer back to
                    // "查看更多". Later pages only end the load-more.
                    if (page == 1) {
                        findViewById<RefreshListView>(id.tuomin_listview).finishRefresh()
                        findViewById<RefreshListView>(id.tuomin_listview).setLoadStart("查看更多")
                        findViewById<RefreshListView>(id.tuomin_listview).finishLoad()
                    } else {
                        findViewById<RefreshListView>(id.tuomin_listview).finishLoad()
                    }
                    // The response must be a CloudEvidenceBean, or this cast throws
                    // ClassCastException.
                    evidenceBean = response as CloudEvidenceBean
                    var list: MutableList<CloudEviItemBean> = ArrayList()
                    if (!BeanUtil.isEmpty(evidenceBean)) {
                        if (evidenceBean.getCode() == 200) {
                            list = evidenceBean.getDatas()
                            if (list.size > 0) {
                                // Rows whose status is not 0 are removed from the received page
                                // through the iterator before it is appended. A page of 10 rows
                                // with 3 non-zero statuses therefore adds 7.
                                val iterator = list.iterator()
                                while (iterator.hasNext()) {
                                    val item = iterator.next()
                                    if (item.getStatus() != 0) {
                                        iterator.remove()
                                    }
                                }
                                evidenceItems.addAll(list)
                            } else {
                                // An empty page marks the footer as having no more data, but
                                // pageNumber is not moved back. The next load-more therefore asks
                                // for the page after it.
                                findViewById<RefreshListView>(id.tuomin_listview).setLoadComplete("没有更多数据了")
                            }
                            // The empty view follows the whole accumulated list, not just this
                            // page.
                            if (evidenceItems.size > 0) {
                                findViewById<LinearLayout>(id.kong_view).visibility = View.GONE
                                for (i in 0 until evidenceItems.size) {
                                    // Every accumulated row, not only the new ones, has the
                                    // download state for its file URL set to 0 in RecordStore on
                                    // each successful load.
                                    RecordStore.getInstance().updateDownloadState(evidenceItems[i].getFileUrl(), 0)
                                }
                            } else {
                                findViewById<LinearLayout>(id.kong_view).visibility = View.VISIBLE
                            }
                            // The adapter gets the whole list, along with num and the product
                            // code.
                            adapter?.refreshData(evidenceItems, num, getProductCode())
                        } else {
                            ToastUtil.show(this@TuominListActivity, evidenceBean.getMessage())
                        }
                    } else if (statusCode == 200) {
                        ToastUtil.show(this@TuominListActivity, "数据加载失败请刷新重试")
                    }
                    hideLoading()
                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                    // This moves the page counter back so the failed page is requested again. A
                    // load-more for page 3 that fails leaves pageNumber at 2. A failed refresh for
                    // page 1 leaves it at 0, so the next load-more asks for page 1.
                    pageNumber = page - 1
                    findViewById<RefreshListView>(id.tuomin_listview).finishRefresh()
                    findViewById<RefreshListView>(id.tuomin_listview).finishLoad()
                    hideLoading()
                }
            }
        )
    }

    override fun initButtons() {
        findViewById<Button>(id.btn_title_left_text).setText("全选")
        findViewById<Button>(id.btn_title_right).visibility = View.VISIBLE
        findViewById<Button>(id.btn_title_right).setText("加入证据库")
        // Which mode comes next depends only on the button's current text.
        findViewById<Button>(id.btn_title_right).setOnClickListener { view ->
            if (findViewById<Button>(id.btn_title_right).text.equals("加入证据库")) {
                enterSelectMode()
            } else {
                exitSelectMode()
            }
        }
        findViewById<Button>(id.btn_title_left_text).setOnClickListener { view ->
            toggleSelectAll()
        }
        findViewById<LinearLayout>(id.popup_addtobase_add).setOnClickListener { view ->
            addToLibrary()
        }
        findViewById<LinearLayout>(id.popup_addtobase_down).setOnClickListener { view ->
            downloadSelected()
        }
    }

    /**
     * One ProductPKValueCode is built per selected row, with the product code and pkValue both
     * sent as strings.
     */
    private fun addToLibrary() {
        val size = adapter?.getSelectedList()?.size ?: 0
        if (size > 0) {
            showLoading("正在加载")
            val productCodes = ArrayList<ProductPKValueCode>()
            for (i in adapter?.getSelectedList()!!.indices) {
                val code = ProductPKValueCode()
                code.setProductCode("$productCode")
                code.setPkValue(adapter?.getSelectedList()!![i].getPkValue().toString() + "")
                productCodes.add(code)
            }
            ApiClient.getInstance().addToEvidenceBase(productCodes, 0, object : ApiCallback {
                override fun onSuccess(statusCode: Int, message: String, response: BaseResponse) {
                    hideLoading()
                    val baseBean = response as BaseStringBean
                    // The reply has two layers. The outer code is checked first, then the data
                    // string is parsed as JSON and its own code is checked. Only when both are 200
                    // does datas.success choose between the finish dialog and the tip dialog, and
                    // select mode is left in both cases.
                    if (baseBean.getCode() == 200) {
                        val json = JSON.parseObject(baseBean.getData())
                        if (json.getIntValue("code") == 200) {
                            val datas = json.getJSONObject("datas")
                            exitSelectMode()
                            if (datas.getBooleanValue("success")) {
                                showFinishDialog(datas.getString("msg"))
                            } else {
                                showTipDialog(datas.getString("msg"))
                            }
                        } else {
                            ToastUtil.show(this@TuominListActivity, json.getString("msg"))
                        }
                    } else {
                        ToastUtil.show(this@TuominListActivity, baseBean.getMessage())
                    }
                }

                // A failure hides the loading view and shows a fixed toast. Select mode stays on,
                // so the same selection can be sent again.
                override fun onFailure(statusCode: Int, headers: Array<Header>, responseBody: ByteArray, error: Throwable) {
                    hideLoading()
                    ToastUtil.show(this@TuominListActivity, "加入证据库失败")
                }
            })
        } else {
            ToastUtil.show(this, "请选择证据")
        }
    }

    /**
     * Each selected row is handled on its own. A row already in the download records asks to open
     * the download list, and any other row goes to downloadItem. The prompt ignores repeat calls
     * while it is showing, so several rows produce a single dialog. Select mode is left once the
     * loop ends, whatever happened to each row.
     */
    private fun downloadSelected() {
        val size = adapter?.getSelectedList()?.size ?: 0
        if (size > 0) {
            for (i in adapter?.getSelectedList()!!.indices) {
                if (isDownloaded(adapter?.getSelectedList()!![i].getPkValue())) {
                    showDownloadConfirmDialog("已下载，前往下载列表查看？")
                } else {
                    downloadItem(adapter?.getSelectedList()!![i])
                }
            }
            exitSelectMode()
        } else {
            ToastUtil.show(this, "请选择证据")
        }
    }

    /**
     * A row counts as downloaded when RecordStore holds a non-empty record for its pkValue.
     */
    private fun isDownloaded(pkValue: Int): Boolean = !BeanUtil.isEmpty(RecordStore.getInstance().findByResourceId(pkValue))

    private fun downloadItem(item: CloudEviItemBean) {
        // The row's client file path must exist on this device. Otherwise an info dialog is shown
        // and nothing is recorded.
        if (StringUtil.isEmpty(item.getClientFilePath()) || !File(item.getClientFilePath()).exists()) {
            showInfoDialog("您所“下载”证据路径发生变化，或者源文件已经不存在，暂时无法进行下载。")
            return
        }
        // Only rows whose file type equals 20003 are recorded. Any other type does nothing after
        // the path check.
        if (item.getFileType() == 20003) {
            val keepItem = KeepItem()
            var localPathPic = ""
            if (!StringUtil.isEmpty(item.getCertificateUrl())) {
                // The local certificate name is the last path segment of certificateUrl, so
                // "a/b/c.pdf" is saved as DOWNLOAD_DIR + "/c.pdf". The file itself is fetched from
                // ossCertificateUrl.
                localPathPic = AppConfig.DOWNLOAD_DIR + "/" + item.getCertificateUrl().substring(item.getCertificateUrl().lastIndexOf("/") + 1)
                DownloadUtils.download(item.getOssCertificateUrl(), localPathPic)
            }
            keepItem.setCertificatePath(localPathPic)
            keepItem.setFileUrl(item.getFileUrl())
            keepItem.setFilePath(item.getClientFilePath())
            keepItem.setFileName(item.getFileTitle())
            keepItem.setType(productCode)
            keepItem.setProductCode(productCode)
            keepItem.setFileType(item.getFileType())
            keepItem.setFileSize(FileSizeUtil.formatSize(item.getFileSize()))
            keepItem.setFileSizeBytes(item.getFileSize().toString() + "")
            keepItem.setProgress(0)
            keepItem.setFileTime(item.getFileTime())
            keepItem.setPkValue(item.getPkValue())
            keepItem.setLocation(item.getFileLocation())
            keepItem.setDate(item.getFileDate())
            keepItem.setPkValue(item.getPkValue())
            keepItem.setFormat(item.getFileFormat())
            keepItem.setRemarkText(item.getRemarkText())
            keepItem.setDataType(item.getDataType())
            // The record starts with progress 0, and its path is the client file path checked
            // above.
            RecordStore.getInstance().insertDownloadRecord(keepItem.getFileUrl(), keepItem.getCertificatePath(), keepItem.getFileType(), keepItem.getFileName(), keepItem.getStatus(), keepItem.getType(), keepItem.getPkValue(), keepItem.getProgress(), keepItem.getFileSizeBytes(), keepItem.getDownloadTime(), 0, keepItem.getFileName(), keepItem.getFileSize(),
                keepItem.getFilePath()
            )
            // The record's download time is set to the current time, formatted as yyyy-MM-dd
            // HH:mm:ss.
            RecordStore.getInstance().updateDownloadTime("0", "" + item.getPkValue(), SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance(Locale.CHINA).time.time))
            showDownloadConfirmDialog("下载中，前往下载列表查看？")
        }
    }

    private fun initSearch() {
        val timer = Timer()
        // The soft keyboard is requested 300 ms after setup, from the Timer's thread, which then ends.
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Cancelling inside run means the task runs once.
                timer.cancel()
                val mgr = findViewById<EditText>(id.et_find_service).context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mgr.showSoftInput(findViewById<EditText>(id.et_find_service), 0)
            }
        }, 300)
        // Search key presses go to onSearchEditorAction.
        findViewById<EditText>(id.et_find_service).setOnEditorActionListener { v, actionId, event ->
            onSearchEditorAction(v, actionId, event)
        }
    }

    private fun showInfoDialog(message: String) {
        // Returns early while any dialog held in messageDialog is showing.
        if (messageDialog != null && messageDialog!!.isShowing()) {
            return
        }
        messageDialog = ConfirmDialog(this)
        messageDialog!!.setLayoutRes(R.layout.dialog_iknow)
        messageDialog!!.setMessage(message)
        messageDialog!!.setConfirmText("确定")
        messageDialog!!.show()
    }

    private fun showDownloadConfirmDialog(message: String) {
        if (confirmDialog != null && confirmDialog!!.isShowing()) {
            return
        }
        confirmDialog = ConfirmDialog(this)
        confirmDialog!!.setLayoutRes(R.layout.dialog_confirm_cancle)
        confirmDialog!!.setMessage(message)
        confirmDialog!!.setConfirmText("是")
        confirmDialog!!.setCancelText("否")
        // Confirming opens DownLoadListActivity. Cancelling only closes the dialog.
        confirmDialog!!.setOnConfirmListener { startActivity(Intent(this, DownLoadListActivity::class.java)) }
        confirmDialog!!.show()
    }

    private fun showFinishDialog(message: String) {
        if (messageDialog != null && messageDialog!!.isShowing()) {
            return
        }
        messageDialog = ConfirmDialog(this)
        messageDialog!!.setLayoutRes(R.layout.dialog_iknow)
        messageDialog!!.setMessage(message)
        // Confirming sets result 1 and closes the activity, so whoever started it can tell a
        // successful add happened.
        messageDialog!!.setOnConfirmListener {
            setResult(1)
            finish()
        }
        messageDialog!!.show()
    }

    private fun showTipDialog(message: String) {
        if (messageDialog != null && messageDialog!!.isShowing()) {
            return
        }
        messageDialog = ConfirmDialog(this)
        messageDialog!!.setLayoutRes(R.layout.dialog_iknow)
        messageDialog!!.setMessage(message)
        // It has no confirm listener, so confirming only closes the dialog.
        messageDialog!!.show()
    }

    private fun requestStoragePermission() {
        // Runtime permissions apply only above API 22. The check is on READ_EXTERNAL_STORAGE,
        // which the request asks for with CAMERA and WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            val dialog = ConfirmDialog(this)
            dialog.setTitleText("温馨提示")
            dialog.setMessage(resources.getString(R.string.app_name) + "将会开启设备的相机和媒体权限，" + AppConfig.PERMISSION_NOTICE)
            dialog.setConfirmText("确定")
            // The system permission request starts only after the user confirms the explanation.
            dialog.setOnConfirmListener { requestCameraAndStorage(this) }
            dialog.show()
        }
    }

    private fun requestCameraAndStorage(activity: Activity) {
        // Request code 111 is the one onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 111)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only READ_EXTERNAL_STORAGE is checked again, so a denied CAMERA permission alone shows
        // no dialog.
        if (requestCode == 111 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDeniedDialog("您没有开启存储空间权限！")
        }
    }

    private fun showPermissionDeniedDialog(message: String) {
        // Confirming opens the settings screen. Cancelling runs requestStoragePermission again,
        // which shows the explanation once more if read access is still missing.
        permissionDialog = ConfirmDialog(this)
        permissionDialog!!.setMessage(message)
        permissionDialog!!.setConfirmText("去设置")
        permissionDialog!!.setOnConfirmListener { SettingsHelper.getInstance(this).openSettings() }
        permissionDialog!!.setOnCancelListener { requestStoragePermission() }
        if (permissionDialog != null && !permissionDialog!!.isShowing()) {
            permissionDialog!!.show()
            permissionDialog!!.setCanceledOnTouchOutside(true)
        }
    }

    fun getProductCode(): Int = productCode

    override fun onResume() {
        // Every resume, including a return from settings or from the download list, reloads from
        // page 1 on a cleared list, but only once read access has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onRefresh()
        }
        super.onResume()
    }
}
