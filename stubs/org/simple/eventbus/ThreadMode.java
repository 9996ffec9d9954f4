package org.simple.eventbus;

/**
 * Stand-in for AndroidEventBus's ThreadMode (the library is not served here): where a subscriber runs.
 */
public enum ThreadMode {
    MAIN, POST, ASYNC
}
