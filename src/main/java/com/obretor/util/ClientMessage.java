package com.obretor.util;

/** A message for a client app, broadcast to it as com.obretor.action.MESSAGE. */
public class ClientMessage {
    public String target;
    public String content;
    public String addition;
}
