package com.allatro.mobilesdk.digitalkey.api

data class UserMessagesGroup(
    val threadId: String,
    val parent: UserMessage,
    val children: List<UserMessage> = listOf()) {

    constructor(threadId: String, messages: List<UserMessage>)
            : this(threadId, messages[0], messages.drop(1))

    val unreadMessageCount: Int
        get() = children.count { !it.isRead } + if (!parent.isRead) 1 else 0

    fun asList(): List<UserMessage> {
        return listOf(parent) + children
    }

    fun hasUnreadMessages(): Boolean {
        return unreadMessageCount != 0
    }
}
