package com.welvavia.rtc.impl;

/**
 * The annotation on the screen a user shares. Its id is the manager's key "<uid>", for example
 * "42".
 */
class PanoShareAnnotationImpl extends PanoAnnotationImpl {

    PanoShareAnnotationImpl(long nativeHandle, long userId) {
        super(nativeHandle, String.valueOf(userId));
    }
}
