package com.melnetix.tongServer.kernel;

/**
 * 内核错误类
 *
 */
public class KernelError extends Error {
	/**
	 * 构造函数
	 * @param message 异常消息
	 */
	public KernelError(String message) {
		// An Error, so catch blocks for Exception do not intercept it.
		super(message);
	}
}
