/*
 * Mutable holder with one getter and setter pair per field and no logic of its own.
 * StartTuominActivity fills path, name, type, size and hash for an upload, and
 * ApiClient.uploadEvidence copies name, type, size, hash, date, location and path into form
 * fields, dropping any that are null. Fields nobody sets keep Java defaults: 0 for the int fields,
 * null for the Strings and for the boxed rsaId.
 */
package com.nortetor.ip360.entity;

/**
 * One piece of evidence: a saved local recording or video (LocalFileStore) or a download record (RecordStore).
 */
public class KeepItem {
    private int id;
    private String fileName;
    /**
     * uploadEvidence sends this as "clientFilePath" and also attaches the file it names as "file".
     */
    private String filePath;
    /**
     * Kept as text; StartTuominActivity stores the byte count from File.length(), e.g. "2048", and
     * it is sent unchanged.
     */
    private String fileSize;
    /**
     * StartTuominActivity sets 20003; as an int it is always sent as the "type" form field.
     */
    private int type;
    /**
     * Sent only when set, since ApiClient.params skips null values; StartTuominActivity sets
     * neither this nor location.
     */
    private String date;
    private String fileTime;
    private String location;
    private String priKey;
    /**
     * Boxed, so unlike the int fields it can stay null.
     */
    private Integer rsaId;
    private String longLat;
    private int minTime;
    /**
     * Holds the SHA-256 hex text from FileHashUtils, or null when the file could not be read;
     * getHashCode returns this String and is separate from Object.hashCode().
     */
    private String hashCode;
    private int status;
    private int pkValue;
    private String certificatePath;
    private String authName;
    private int dataType;
    private int sourceType;
    private String format;
    private String fileUrl;
    private String createTime;
    private int productCode;
    private int fileType;
    private String fileSizeBytes;
    private int progress;
    private String remarkText;
    private String downloadTime;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getFileTime() { return fileTime; }
    public void setFileTime(String fileTime) { this.fileTime = fileTime; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getPriKey() { return priKey; }
    public void setPriKey(String priKey) { this.priKey = priKey; }
    public Integer getRsaId() { return rsaId; }
    public void setRsaId(Integer rsaId) { this.rsaId = rsaId; }
    public String getLongLat() { return longLat; }
    public void setLongLat(String longLat) { this.longLat = longLat; }
    public int getMinTime() { return minTime; }
    public void setMinTime(int minTime) { this.minTime = minTime; }
    public String getHashCode() { return hashCode; }
    public void setHashCode(String hashCode) { this.hashCode = hashCode; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getPkValue() { return pkValue; }
    public void setPkValue(int pkValue) { this.pkValue = pkValue; }
    public String getCertificatePath() { return certificatePath; }
    public void setCertificatePath(String certificatePath) { this.certificatePath = certificatePath; }
    public String getAuthName() { return authName; }
    public void setAuthName(String authName) { this.authName = authName; }
    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public String getFileUrl() { return fileUrl; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public int getProductCode() { return productCode; }
    public void setProductCode(int productCode) { this.productCode = productCode; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public String getFileSizeBytes() { return fileSizeBytes; }
    public void setFileSizeBytes(String fileSizeBytes) { this.fileSizeBytes = fileSizeBytes; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public String getRemarkText() { return remarkText; }
    public void setRemarkText(String remarkText) { this.remarkText = remarkText; }
    public String getDownloadTime() { return downloadTime; }
    public void setDownloadTime(String downloadTime) { this.downloadTime = downloadTime; }
}
