package com.common.route.photopick;

/**
 * The photo-pick module's answer; handed on to it as it is.
 */
public interface PhotoPickCallBack {
}
