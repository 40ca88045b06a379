/*
 * Describes an app user with an id, email, name, online flag, token id and last-active time. These
 * are kept in public fields that also have getters and setters. The no-argument constructor lets
 * reflection-based mappers create an instance before they fill in its fields.
 */
package com.talsalio.viralsub4subpro.modals;

import android.support.annotation.Keep;

@Keep
public class ViralUser
{
        public String userId;
        public String email;
        public String userName;
        public boolean isOnline;
        public String tokenId;
        /**
         * This is a boxed Long, so it can be null when no time has been set, and toString then
         * prints "null".
         */
        public Long lastActiveOn;

    public ViralUser(){}

    @Override
    public String toString()
    {
        // Lists every field except isOnline.
        return "ViralUser{" +
                "userId='" + userId + '\'' +
                ", email='" + email + '\'' +
                ", userName='" + userName + '\'' +
                ", tokenId='" + tokenId + '\'' +
                ", lastActiveOn=" + lastActiveOn +
                '}';
    }

    public String getEmail() {
            return email;
        }

        public Long getLastActiveOn() {
            return lastActiveOn;
        }

        public String getTokenId() {
            return tokenId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setLastActiveOn(Long lastActiveOn) {
            this.lastActiveOn = lastActiveOn;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
}
