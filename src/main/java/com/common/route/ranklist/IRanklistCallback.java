package com.common.route.ranklist;

/**
 * The rank-list module's answer; handed on to it as it is.
 */
public interface IRanklistCallback {
}
