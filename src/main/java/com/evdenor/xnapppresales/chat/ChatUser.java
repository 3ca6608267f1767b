/*
 * Plain data holders for chat users. ChatUser keeps a user's code, names, type, kind, timestamp
 * and an extra string behind getters and setters. The nested ChatUserItem is the contact row that
 * ChatTabList syncs into the chat database and SupervisorListFragment lists and filters. No setter
 * checks its input, so null names reach the callers that read them.
 */
package com.evdenor.xnapppresales.chat;

public class ChatUser {
    public long timestamp;
    public String code;
    public String name;
    public String nameAlt;
    public String extra;
    public int type;
    public int kind;

    public long getTimestamp() {
        return timestamp;
    }

    public String getNameAlt() {
        return nameAlt;
    }

    public String getExtra() {
        return extra;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    public void setAliasStub(String aliasStub) {
    }

    public void setRemarkStub(String remarkStub) {
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTagStub(String tagStub) {
    }

    public void setNameAlt(String nameAlt) {
        this.nameAlt = nameAlt;
    }

    public void setNoteStub(String noteStub) {
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * An inner, not static, class. Code outside ChatUser must create it through an existing
     * instance, as in user.new ChatUserItem().
     */
    public class ChatUserItem {
        public String userCode;
        public String userName;
        public String userNameAlt;
        /**
         * SupervisorListFragment draws type 1 with the plain avatar, and any other value with the
         * supervisor avatar and dot.
         */
        public int userType;

        public String getUserCode() {
            return userCode;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserNameAlt() {
            return userNameAlt;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserNameAlt(String userNameAlt) {
            this.userNameAlt = userNameAlt;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }
    }
}
