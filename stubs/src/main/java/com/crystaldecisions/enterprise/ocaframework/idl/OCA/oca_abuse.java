// Stand-in for the SDK (see stubs/ in README.md): the CMS's report of a condition, with its message ids.
package com.crystaldecisions.enterprise.ocaframework.idl.OCA;

public class oca_abuse extends Exception {
    public Message[] messages;

    public oca_abuse(String text, int msgId) {
        super(text);
        messages = new Message[] { new Message(msgId) };
    }

    public static class Message {
        private final MessageId id = new MessageId();

        Message(int msgId) {
            id.msgId = msgId;
        }

        public MessageId msgId() {
            return id;
        }
    }

    public static class MessageId {
        public int msgId;
    }
}
