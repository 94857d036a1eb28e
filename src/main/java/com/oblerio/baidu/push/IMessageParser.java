/*
 * Parses push payloads into Message objects and maps message endpoints to target screens.
 */
package com.oblerio.baidu.push;

public interface IMessageParser {

	PushMessageParser.ActivityId getTarget(String endpoint);

	Message parseMessage(String messageJsonString);
}
