package com.common.route.privacy;

/**
 * Told of the consent service's result; handed on to it as it is.
 */
public interface UmpResultListener {
}
