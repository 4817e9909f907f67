package com.obretor.push.protocol;

/** The server's acceptance of a login. */
public class LoginResponse extends PacketPayload {
}
