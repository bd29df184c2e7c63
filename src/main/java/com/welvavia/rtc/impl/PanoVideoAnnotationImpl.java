package com.welvavia.rtc.impl;

/**
 * The annotation on one video stream of a user. Its id is the manager's key "<uid>-<streamId>",
 * for example "42-1".
 */
class PanoVideoAnnotationImpl extends PanoAnnotationImpl {

    PanoVideoAnnotationImpl(long nativeHandle, long userId, int streamId) {
        super(nativeHandle, userId + "-" + streamId);
    }
}
