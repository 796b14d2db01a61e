/*
 * Defines the contract for objects that decide, for a given service class, whether to wrap it, and
 * then produce a ServiceDecorator for it, each factory carrying its own id and description index.
 */
package com.melnetix.tongServer.decorator;

import com.melnetix.tongServer.manager.loader.NoSuchServiceException;
import com.melnetix.tongServer.service.ServiceException;

/**
 * 参与者工厂接口
 * 接口方法说明：
 * 获取工厂类产生的装饰者标识：getId()
 * 获取工厂类产生的装饰者描述索引：getDescriptionIndex()
 * 设定是否产生某个服务实例的装饰者：willGenerateDecorator(…)
 * 产生某个服务实例的装饰者：generateDecorator(…)
 * 
 */
public interface DecoratorFactory {
    public DecoratorFactoryId getId();

    public DecoratorFactoryDescriptionIndex getDescriptionIndex();

    public boolean willGenerateDecorator(Class serviceClass);

    public ServiceDecorator generateDecorator(Class serviceClass)
            throws NoSuchServiceException, ServiceException;
}
