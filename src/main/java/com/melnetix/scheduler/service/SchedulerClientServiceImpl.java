/*
 * Holds the client identity and service key that SchedulerServiceManager assigns when it builds
 * the service, and hands both back unchanged. The three decorator operations always throw
 * ServiceException. init and release do nothing, so the service needs no setup or teardown order.
 */
package com.melnetix.scheduler.service;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.decorator.DecoratorId;
import com.melnetix.tongServer.decorator.ServiceDecorator;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceKey;

public class SchedulerClientServiceImpl implements SchedulerClientService
{
  private ClientIdentity cid = null;
  private ServiceKey key = null;

  /**
   * Protected, so it is built inside this package by SchedulerServiceManager.generateService. That
   * method has already rejected a null identity and supplies a newly numbered key.
   */
  protected SchedulerClientServiceImpl(ClientIdentity cid, ServiceKey key)
  {
    this.cid = cid;
    this.key = key;
  }

  public ClientIdentity getClientIdentity()
    throws ServiceException
  { 
    return cid;
  }

  public ServiceKey getKey()
    throws ServiceException
  {
    return key;
  }

  /**
   * Decorators are not supported here, so callers must expect a ServiceException from this method
   * and from both methods below.
   */
  public ServiceDecorator[] getDecorators()
    throws ServiceException
  {
    throw new ServiceException("SchedulerClientService does not implement getDecoratorList");
  }

  public void addDecorator(ServiceDecorator decorator,DecoratorId id)
    throws ServiceException
  {
    throw new ServiceException("SchedulerClientService does not implement addDecorator");
  }

  public void removeDecorator(DecoratorId decoratorId)
    throws ServiceException
  {
    throw new ServiceException("SchedulerClientService does not implement removeDecorator");
  }

  public void init()
    throws ServiceException    
  {

  }

  public void release()
    throws ServiceException      
  {

  }
}
