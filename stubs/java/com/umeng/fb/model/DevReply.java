package com.umeng.fb.model;

import java.util.Date;

/** Stand-in for the Umeng feedback SDK's developer reply: a message to the user. */
public class DevReply extends Reply {

    DevReply(String content, Date datetime) {
        super(content, datetime, true);
    }
}
