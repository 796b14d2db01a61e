package com.melnetix.tongServer.decorator;

import com.melnetix.tongServer.service.ServiceException;

import java.lang.reflect.Method;

/**
 * 参与者接口
 * 接口方法说明：
 * 获取装饰者标识：getId()
 * 获取装饰者描述索引：getDescriptionIndex()
 * 获取装饰者方法调用：serviceCalled(…)
 * 
 */
public interface ServiceDecorator {
    // 每个ServiceDecorator实例必须具有唯一的标识
    public DecoratorId getId();

    // 每个ServiceDecorator实例必须具有索引，描述自己所从事的类型
    public DecoratorDescriptionIndex getDescriptionIndex();

    /*
     * 方法说明：服务方法调用通知，要求装饰者必须按如下流程处理此服务方法 : 1.预处理参数 2.调用真实方法： 1>请通过serviceMethod参数获取具体的真实方法类对象Method； 2>通过在第1步中获取的方法实例去调用真实方法；
     * 3.返回的结果是否需要后处理； 4.后处理.
     */
    public Object serviceCalled(Method serviceMethod, Object[] parameters,
            Object instance, boolean needResultProcess)
            throws ServiceDecoratorException, ServiceException;
}
