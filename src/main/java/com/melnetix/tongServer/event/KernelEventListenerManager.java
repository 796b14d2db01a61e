package com.melnetix.tongServer.event;

import java.util.EventObject;

/**
 * 事件监听器管理接口
 * 实现方法：getManager()、registerListener(…)、deregisterListener(…)、fireEvent(…)
 * 
 */
public abstract class KernelEventListenerManager {
	/**
	 * 事件监听器管理接口
	 */
	static KernelEventListenerManager manager;

	/**
	 * 返回事件监听器管理接口的实现者
	 * 
	 * @return
	 */
	public static KernelEventListenerManager getManager() {
		// Null until setManager has been given a non-null value.
		return manager;
	}

	/**
	 * 配置事件监听器管理接口的实现者，仅在尚未配置时生效
	 * 
	 * @param manager
	 */
	public static void setManager(KernelEventListenerManager manager) {
		// The first non-null value wins and later calls are ignored. Passing null leaves it unset,
		// so a later call can still set it.
		if (null == KernelEventListenerManager.manager) {
			KernelEventListenerManager.manager = manager;
		}
	}

	/**
	 * 注册事件
	 * 
	 * @param listener
	 *            事件监听器
	 */
	public abstract void registerListener(KernelEventListener listener);

	/**
	 * 注销事件
	 * 
	 * @param listener
	 *            监听器
	 */
	public abstract void deregisterListener(KernelEventListener listener);

	/**
	 * 触发事件
	 * 
	 * @param eventClass
	 *            监听器类型
	 * @param event
	 *            事件
	 */
	public abstract void fireEvent(Class eventClass,
			java.util.EventObject event);
}
