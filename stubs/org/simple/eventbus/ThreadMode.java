package org.simple.eventbus;

public enum ThreadMode {
    MAIN, POST
}
