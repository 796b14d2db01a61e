package com.melnetix.tongServer.event;

/**
 * 服务初始化完成事件监听器
 *
 */
public interface ServiceInitCompleteListener extends KernelEventListener {
	/**
	 * 当服务初始化完成时调用
	 * @param event 初始化完成事件
	 */
	void onServiceInitComplete(ServiceInitCompleteEvent event);
}
