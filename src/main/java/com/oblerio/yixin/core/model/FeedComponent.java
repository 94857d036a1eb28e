/*
 * A marker interface that adds no members of its own to TokenConstants.
 */
package com.oblerio.yixin.core.model;

public interface FeedComponent extends TokenConstants {
}
