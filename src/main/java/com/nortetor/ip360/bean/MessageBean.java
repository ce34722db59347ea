/*
 * Holds one message's id, type, read flag, title, push time and description through plain getters
 * and setters. The int fields read 0 and the strings null until set.
 */
package com.nortetor.ip360.bean;

import com.nortetor.ip360.net.BaseResponse;

public class MessageBean extends BaseResponse {
    private String messageId;
    private int type;
    private int isRead;
    private String title;
    private String pushTime;
    private String desc;

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getIsRead() { return isRead; }
    public void setIsRead(int isRead) { this.isRead = isRead; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPushTime() { return pushTime; }
    public void setPushTime(String pushTime) { this.pushTime = pushTime; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
