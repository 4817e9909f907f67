package com.obretor.util;

import com.obretor.push.protocol.DailyStat;

public interface MessageSender {
    void send(DailyStat stat);
}
