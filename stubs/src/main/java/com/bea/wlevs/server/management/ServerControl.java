// Stand-in for the event server's control: it tells whether the server has started.
package com.bea.wlevs.server.management;

public class ServerControl {

    public enum Status {
        STARTING, STARTED
    }

    private volatile Status status = Status.STARTING;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
