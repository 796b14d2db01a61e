/*
 * Listener interface notified when the kernel finishes starting up.
 */
package com.melnetix.tongServer.event;

/**
 * 启动事件监听器
 * 
 */
public interface KernelStartupCompleteListener extends KernelEventListener {
	public void onKernelStartupComplete(KernelStartupCompleteEvent event); // 定义事件通知方法.
}
