/*
 * Holds one chat message with its sender's id, name and profile URL, a double timestamp, a flag
 * for whether it is the user's own message, and a token id, each read and written through a plain
 * getter and setter. equals and hashCode use the same seven fields and leave out messageKey. Two
 * copies of one message that have different keys therefore count as equal and hash alike.
 */
package com.talsalio.viralsub4subpro.modals;

import android.support.annotation.Keep;

@Keep
public class ChatMessage
{
    private String message;
    private String messageKey;

    private String senderId;
    private String senderName;
    private String senderProfileUrl;

    private double timestamp;

    /**
     * The getter isSender() and setter setSender() give this field the bean property name
     * "sender", not "isSender".
     */
    private boolean isSender;

    private String tokenId;

    public String getMessage()
    {
        return message;
    }

    public String getMessageKey()
    {
        return messageKey;
    }

    public String getSenderId()
    {
        return senderId;
    }

    public String getSenderName()
    {
        return senderName;
    }

    public String getSenderProfileUrl()
    {
        return senderProfileUrl;
    }

    public double getTimestamp()
    {
        return timestamp;
    }

    public boolean isSender()
    {
        return isSender;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setMessageKey(String messageKey)
    {
        this.messageKey = messageKey;
    }

    public void setSender(boolean sender)
    {
        isSender = sender;
    }

    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName)
    {
        this.senderName = senderName;
    }

    public void setSenderProfileUrl(String senderProfileUrl)
    {
        this.senderProfileUrl = senderProfileUrl;
    }

    public void setTimestamp(double timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getTokenId()
    {
        return tokenId;
    }

    public void setTokenId(String tokenId)
    {
        this.tokenId = tokenId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ChatMessage)) return false;

        ChatMessage message1 = (ChatMessage) o;

        // Double.compare is used instead of == so that NaN timestamps count as equal and 0.0 is
        // told apart from -0.0.
        if (Double.compare(message1.timestamp, timestamp) != 0) return false;
        if (isSender != message1.isSender) return false;
        // message and senderId are dereferenced directly, so both must be non-null on this object
        // before equals runs. The other string fields are compared null-safely.
        if (!message.equals(message1.message)) return false;
        if (!senderId.equals(message1.senderId)) return false;
        if (senderName != null ? !senderName.equals(message1.senderName) : message1.senderName != null)
            return false;
        if (senderProfileUrl != null ? !senderProfileUrl.equals(message1.senderProfileUrl) : message1.senderProfileUrl != null)
            return false;
        return tokenId != null ? tokenId.equals(message1.tokenId) : message1.tokenId == null;

    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        // Each field is folded into the running value with the usual multiplier of 31, in the same
        // order equals checks them. message and senderId must be non-null here, as in equals.
        result = message.hashCode();
        result = 31 * result + senderId.hashCode();
        result = 31 * result + (senderName != null ? senderName.hashCode() : 0);
        result = 31 * result + (senderProfileUrl != null ? senderProfileUrl.hashCode() : 0);
        temp = Double.doubleToLongBits(timestamp);
        // XORs the high and low 32 bits of the timestamp's bit pattern, the same folding
        // Double.hashCode uses.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (isSender ? 1 : 0);
        result = 31 * result + (tokenId != null ? tokenId.hashCode() : 0);
        return result;
    }
}
