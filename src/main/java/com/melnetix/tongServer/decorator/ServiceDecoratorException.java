/*
 * Reports a decorator failure as a ServiceException, so handlers for ServiceException also receive
 * it; it carries either a message or a wrapped exception.
 */
package com.melnetix.tongServer.decorator;

import com.melnetix.tongServer.service.ServiceException;

/**
 * 参与者异常时的异常类
 * 
 * 
 */
public class ServiceDecoratorException extends ServiceException {
    /**
     * 构造方法
     * 
     * @param message
     *            异常消息
     */
    public ServiceDecoratorException(String message) {
        super(message);
    }

    /**
     * 构造方法
     * 
     * @param exception
     *            实际抛出的异常
     */
    public ServiceDecoratorException(Exception exception) {
        super(exception);
    }
}
