/*
 * One cloud evidence record, read by CloudEvidenceAdapter for its rows and option panel. Numeric
 * fields default to 0 and strings to null until set.
 */
package com.nortetor.ip360.bean;

import com.nortetor.ip360.net.BaseResponse;

public class CloudEviItemBean extends BaseResponse {
    /**
     * Passed as the "pkValue" extra when the certificate option opens CertificationActivity.
     */
    private int pkValue;
    private int status;
    /**
     * Passed to CertificationActivity under the extra name "type", not "fileType".
     */
    private int fileType;
    /**
     * Passed to CertificationActivity as the "dataType" extra.
     */
    private int dataType;
    /**
     * A value above 1 makes the adapter use its second option panel; 0 and 1 use the first.
     */
    private int linkCount;
    /**
     * Held as a long and shown through FileSizeUtil.formatSize rather than as a raw number.
     */
    private long fileSize;
    /**
     * Shown as the row title; fileDate is shown beside it as plain text, without parsing.
     */
    private String fileTitle;
    private String fileUrl;
    private String certificateUrl;
    private String ossCertificateUrl;
    private String clientFilePath;
    private String fileTime;
    private String fileLocation;
    private String fileDate;
    private String fileFormat;
    private String remarkText;

    public int getPkValue() { return pkValue; }
    public void setPkValue(int pkValue) { this.pkValue = pkValue; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public int getLinkCount() { return linkCount; }
    public void setLinkCount(int linkCount) { this.linkCount = linkCount; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getFileTitle() { return fileTitle; }
    public void setFileTitle(String fileTitle) { this.fileTitle = fileTitle; }
    public String getFileUrl() { return fileUrl; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public String getCertificateUrl() { return certificateUrl; }
    public void setCertificateUrl(String certificateUrl) { this.certificateUrl = certificateUrl; }
    public String getOssCertificateUrl() { return ossCertificateUrl; }
    public void setOssCertificateUrl(String ossCertificateUrl) { this.ossCertificateUrl = ossCertificateUrl; }
    public String getClientFilePath() { return clientFilePath; }
    public void setClientFilePath(String clientFilePath) { this.clientFilePath = clientFilePath; }
    public String getFileTime() { return fileTime; }
    public void setFileTime(String fileTime) { this.fileTime = fileTime; }
    public String getFileLocation() { return fileLocation; }
    public void setFileLocation(String fileLocation) { this.fileLocation = fileLocation; }
    public String getFileDate() { return fileDate; }
    public void setFileDate(String fileDate) { this.fileDate = fileDate; }
    public String getFileFormat() { return fileFormat; }
    public void setFileFormat(String fileFormat) { this.fileFormat = fileFormat; }
    public String getRemarkText() { return remarkText; }
    public void setRemarkText(String remarkText) { this.remarkText = remarkText; }
}
