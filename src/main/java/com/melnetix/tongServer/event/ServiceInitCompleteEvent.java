/*
 * Event object carrying the source of a service-initialization-complete notification.
 */
package com.melnetix.tongServer.event;

import java.util.EventObject;

/**
 * 服务初始化完成事件
 *
 */
public class ServiceInitCompleteEvent extends EventObject {
	public ServiceInitCompleteEvent(Object source) {
		super(source);
	}
}
