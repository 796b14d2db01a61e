/*
 * Keeps a list of kernel listeners and delivers events to them by reflection. A listener matches
 * an event class only when its own runtime class directly declares that interface, so interfaces
 * inherited through a superclass or a parent interface do not match. Delivery picks the first
 * method of the event interface whose first parameter type is the event's runtime class, invokes
 * it on each matching listener, and prints any failure before moving on.
 */
package com.melnetix.tongServer.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;

/**
 * 事件监听器管理接口的缺省实现
 *
 */
public class DefautKernelEventListenerManager extends KernelEventListenerManager {
	/**
	 * Raw list of registered listeners, guarded by this object's monitor.
	 */
	ArrayList m_listeners = new ArrayList();

	/**
	 * 注册事件
	 * 
	 * @param listener
	 */
	@SuppressWarnings("unchecked")
	public synchronized void registerListener(KernelEventListener listener) {
		if (null == listener) {
			return;
		}
		// indexOf compares with equals, so a listener equal to one already registered is ignored.
		if (m_listeners.indexOf(listener) != -1) {
			return;
		}
		m_listeners.add(listener);
	}

	/**
	 * 注销事件
	 * 
	 * @param listener
	 */
	public synchronized void deregisterListener(KernelEventListener listener) {
		if (null == listener) {
			return;
		}
		m_listeners.remove(listener);
	}

	/**
	 * 获取监听器
	 * 
	 * @param eventClass
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized KernelEventListener[] getListeners(Class eventClass) {
		if (m_listeners.isEmpty()) {
			return new KernelEventListener[0];
		}

		KernelEventListener listener;
		int count = 0, size;
		size = m_listeners.size();
		// The first pass counts matches to size the array exactly; the second pass fills it in
		// registration order.
		for (int i = 0; i < size; i++) {
			if (checkType(m_listeners.get(i), eventClass)) {
				count++;
			}
		}

		KernelEventListener[] listeners = new KernelEventListener[count];
		int index = 0;

		if (count > 0) {
			for (int k = 0; k < size; k++) {
				listener = (KernelEventListener) m_listeners.get(k);
				if (checkType(listener, eventClass)) {
					listeners[index] = listener;
					index++;
				}
			}
		}
		return listeners;
	}

	@SuppressWarnings("unchecked")
	public synchronized void fireEvent(Class eventClass, EventObject event) {
		if (null == event) {
			return;
		}

		// Iterates a copy, so a listener that registers or deregisters during delivery on this
		// thread does not disturb the loop.
		ArrayList list = new ArrayList(m_listeners);
		for (int i = 0; i < list.size(); i++) {
			KernelEventListener listener = (KernelEventListener) list.get(i);
			if (checkType(listener, eventClass)) {
				fireKernelEvent(listener, eventClass, event);
			}
		}
	}

	/**
	 * 检测监听器类型
	 * 
	 * @param target
	 *            用于检测的对象
	 * @param eventClass
	 *            用于匹配的事件类
	 * @return 如果对象的类直接实现了事件类型接口，则返回true，否则返回false
	 */
	@SuppressWarnings("unchecked")
	private boolean checkType(Object target, Class eventClass) {
		Class[] list = target.getClass().getInterfaces();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(eventClass)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断事件并触发事件
	 * 
	 * @param target
	 * @param eventClass
	 * @param event
	 */
	@SuppressWarnings("unchecked")
	private void fireKernelEvent(Object target, Class eventClass,
			EventObject event) {
		if (!checkType(target, eventClass)) {
			return;
		}
		Method method = null;
		Method[] methods = eventClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method me = methods[i];
			// The parameter type must equal the event's exact runtime class, so an event of a
			// subclass finds no method and is silently dropped.
			if (me.getParameterTypes()[0].equals(event.getClass())) {
				method = me;
				break;
			}
		}
		if (null == method) {
			return;
		}
		Object[] paramters = new Object[1];
		paramters[0] = event;
		try {
			method.invoke(target, paramters);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
