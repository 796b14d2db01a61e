package com.melnetix.tongServer.kernel;

/**
 * 内核异常类
 *
 */
public class KernelException extends Exception {
	/**
	 * 构造方法
	 * 
	 * @param message
	 */
	public KernelException(String message) {
		// Checked, unlike KernelError, so callers must declare or handle it.
		super(message);
	}
}
