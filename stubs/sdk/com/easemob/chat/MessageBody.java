// Stand-in for the Easemob chat SDK (not served by any registry): in-process chat service, body of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
