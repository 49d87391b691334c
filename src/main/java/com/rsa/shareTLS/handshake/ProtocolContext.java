package com.rsa.shareTLS.handshake;

/**
 * The context that the protocol's factories are made with.
 */
public class ProtocolContext {
}
