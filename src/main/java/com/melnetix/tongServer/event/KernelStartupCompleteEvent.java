package com.melnetix.tongServer.event;

import java.util.EventObject;

/**
 * 启动事件
 *
 */
public class KernelStartupCompleteEvent extends EventObject {
	/**
	 * 构造方法
	 * @param source 事件源
	 */
	public KernelStartupCompleteEvent(Object source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}
}
