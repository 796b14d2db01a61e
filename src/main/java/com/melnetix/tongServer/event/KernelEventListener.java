package com.melnetix.tongServer.event;

import java.util.EventListener;

/**
 * 事件监听器接口
 * 
 */
public interface KernelEventListener extends EventListener {
}
