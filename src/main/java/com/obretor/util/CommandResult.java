package com.obretor.util;

/** The answer to a client app's request, broadcast to it as com.obretor.action.RESULT. */
public class CommandResult {
    public String command;
    public String target;
    public int code;
    public String error;
    public String addition;
}
