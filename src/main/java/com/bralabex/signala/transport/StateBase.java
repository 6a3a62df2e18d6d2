/*
 * Immutable snapshot of one connection state, passed as old and new values.
 */
package com.bralabex.signala.transport;

import com.bralabex.signala.ConnectionState;

public class StateBase {
    private final ConnectionState state;

    public StateBase(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}
