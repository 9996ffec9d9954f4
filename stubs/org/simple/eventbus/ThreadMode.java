// Stand-in for AndroidEventBus (not served here): see EventBus.java.
package org.simple.eventbus;

/**
 * Only MAIN exists here; AndroidEventBus also has POST and ASYNC.
 */
public enum ThreadMode {
    MAIN
}
