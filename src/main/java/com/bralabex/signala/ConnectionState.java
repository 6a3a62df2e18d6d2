/*
 * The four lifecycle phases a hub connection reports through state changes.
 */
package com.bralabex.signala;

public enum ConnectionState {
    Connecting, Connected, Disconnecting, Disconnected
}
