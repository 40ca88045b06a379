/*
 * Carries one chat-room summary: the room id, a feature message, a timestamp, the other
 * participant's name, profile URL, user id and token id, and an unread flag. Each field is read
 * and written through a plain getter and setter. Implementing Serializable lets a whole ChatRoom
 * be written to a stream or passed as a serializable extra. Every field is a String, double or
 * boolean, and all of these serialize.
 */
package com.talsalio.viralsub4subpro.modals;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ChatRoom implements Serializable
{
    private String chatRoomId;

    private String featureMessage;

    private double timestamp;

    private String receiverName;
    private String receiverProfileUrl;
    private String receiverUserId;
    private String receiverTokenId;

    /**
     * The isUnRead()/setUnRead() pair exposes this field as the bean property "unRead".
     */
    private boolean unRead;

    public String getChatRoomId()
    {
        return chatRoomId;
    }

    public String getFeatureMessage()
    {
        return featureMessage;
    }

    public String getReceiverName()
    {
        return receiverName;
    }

    public String getReceiverProfileUrl()
    {
        return receiverProfileUrl;
    }

    public String getReceiverUserId()
    {
        return receiverUserId;
    }

    public double getTimestamp()
    {
        return timestamp;
    }

    public boolean isUnRead()
    {
        return unRead;
    }

    public void setChatRoomId(String chatRoomId)
    {
        this.chatRoomId = chatRoomId;
    }

    public void setFeatureMessage(String featureMessage)
    {
        this.featureMessage = featureMessage;
    }

    public void setReceiverName(String receiverName)
    {
        this.receiverName = receiverName;
    }

    public void setReceiverProfileUrl(String receiverProfileUrl)
    {
        this.receiverProfileUrl = receiverProfileUrl;
    }

    public void setReceiverUserId(String receiverUserId)
    {
        this.receiverUserId = receiverUserId;
    }

    public void setTimestamp(double timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setUnRead(boolean unRead)
    {
        this.unRead = unRead;
    }

    public String getReceiverTokenId()
    {
        return receiverTokenId;
    }

    public void setReceiverTokenId(String receiverTokenId)
    {
        this.receiverTokenId = receiverTokenId;
    }
}
