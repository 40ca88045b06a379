/*
 * Builds the slash-separated paths of the app's database nodes for chat rooms, private and public
 * chats, and users. The given ids are joined without any check.
 */
package com.talsalio.viralsub4subpro.utils;

public class DatabasePaths {

    public static String getExistingChatRoomsPath() {
        return "myExistingChatRooms";
    }

    public static String getPrivateChatPath(String uid) {
        return "privateChats/" + uid;
    }

    /**
     * For uid u1 and roomId r9 this gives myExistingChatRooms/u1/r9, under the root returned by
     * getExistingChatRoomsPath.
     */
    public static String getExistingChatRoomPath(String uid, String roomId) {
        return "myExistingChatRooms/" + uid + "/" + roomId;
    }

    public static String getPublicChatRoomPath() {
        return "publicChatRoom";
    }

    public static String getMyChatRoomsPath(String uid) {
        return "myChatRooms/" + uid;
    }

    public static String getViralUserPath(String userId) {
        return "viralUsers/" + userId;
    }

}
