package com.melnerio.model;

/** A push notification's event, as the app logs it to analytics and the server. */
public class NotificationData {
    public String event;
    public String uuid;
    public String scheduleId;
    public String messageId;
    public String data;
}
