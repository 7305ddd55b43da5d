/*
 * A mutable holder for one message, filled field by field through setters and read back through
 * getters. No method checks, converts or derives a value. The row kind is the UserType enum and
 * the delivery state is the Status enum. Time appears both as the long messageTime and as the
 * strings currentTime and messageReceiveDate. Flags such as isReadMsg and isGroup are strings, not
 * booleans.
 */
package com.dordetor.saathi.model;

/**
 * One chat message as it is shown, stored in chatTable and sent over the socket.
 */
public class ChatMessage {

    /**
     * An int that stays 0 until set. It is separate from serverid, which is a string.
     */
    private int auto_increment_chat_id;
    private String fromUserName;
    private String fromUserId;
    private String toUserId;
    private String toUserName;
    private String toUserProfile;
    /**
     * message and messageText are set independently, and nothing here keeps one in step with the
     * other.
     */
    private String message;
    private String messageText;
    /**
     * Null until set, like messageStatus. Callers that switch on it must set it first.
     */
    private UserType userType;
    private Status messageStatus;
    private String contactFrom;
    /**
     * A long that defaults to 0 until set, unlike the string time fields, which default to null.
     */
    private long messageTime;
    private String camputeImage;
    private String gallaryImage;
    private String serverid;
    /**
     * Free text kept as given; no value is checked here.
     */
    private String sockettype;
    private String currentTime;
    /**
     * A string, so any comparison must be against the exact stored text.
     */
    private String isReadMsg;
    private String isGroup;
    private String actual_physical_path;
    private String messageReceiveDate;

    public int getAuto_increment_chat_id() {
        return auto_increment_chat_id;
    }

    public void setAuto_increment_chat_id(int auto_increment_chat_id) {
        this.auto_increment_chat_id = auto_increment_chat_id;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserProfile() {
        return toUserProfile;
    }

    public void setToUserProfile(String toUserProfile) {
        this.toUserProfile = toUserProfile;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public Status getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(Status messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getContactFrom() {
        return contactFrom;
    }

    public void setContactFrom(String contactFrom) {
        this.contactFrom = contactFrom;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getCamputeImage() {
        return camputeImage;
    }

    public void setCamputeImage(String camputeImage) {
        this.camputeImage = camputeImage;
    }

    public String getGallaryImage() {
        return gallaryImage;
    }

    public void setGallaryImage(String gallaryImage) {
        this.gallaryImage = gallaryImage;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getSockettype() {
        return sockettype;
    }

    public void setSockettype(String sockettype) {
        this.sockettype = sockettype;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getIsReadMsg() {
        return isReadMsg;
    }

    public void setIsReadMsg(String isReadMsg) {
        this.isReadMsg = isReadMsg;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getActual_physical_path() {
        return actual_physical_path;
    }

    public void setActual_physical_path(String actual_physical_path) {
        this.actual_physical_path = actual_physical_path;
    }

    public String getMessageReceiveDate() {
        return messageReceiveDate;
    }

    public void setMessageReceiveDate(String messageReceiveDate) {
        this.messageReceiveDate = messageReceiveDate;
    }
}
