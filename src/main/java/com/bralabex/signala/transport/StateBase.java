package com.bralabex.signala.transport;

import com.bralabex.signala.ConnectionState;

/** One state of a connection, as handed to OnStateChanged. */
public class StateBase {
    private final ConnectionState state;

    public StateBase(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}
