/*
 * Holds the string field names used for chat message entries, grouped under MessageFields.
 */
package com.talsalio.viralsub4subpro.utils;

public class ChatKeys {

    public static final class MessageFields {

        /**
         * These are mutable statics shared by every caller, so reassigning one changes it
         * everywhere.
         */
        public static String KEY_MESSAGE_KEY = "messageKey";
        public static String KEY_MESSAGE = "message";
        public static String KEY_SENDER_ID = "senderId";
        public static String KEY_SENDER_NAME = "senderName";
        public static String KEY_SENDER_PROFILE_URL = "senderProfileUrl";
        public static String KEY_TIMESTAMP = "timestamp";
        public static String KEY_IS_SENDER = "isSender";
        public static String KEY_TOKEN_ID = "tokenId";

    }

}
