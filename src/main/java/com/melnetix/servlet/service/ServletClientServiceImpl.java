package com.melnetix.servlet.service;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.decorator.DecoratorId;
import com.melnetix.tongServer.decorator.ServiceDecorator;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceKey;

/**
 * @description Implementation of the ServletClientService.  Instances are bound to a client identity
 *              and a service key; decorators are not supported.
 */
public class ServletClientServiceImpl implements ServletClientService
{
   private ClientIdentity cid = null;
   private ServiceKey key = null;

   /**
    * @param cid the client id of the client this service instance represents
    * @param key the key which identifies this instance
    */
   protected ServletClientServiceImpl(ClientIdentity cid, ServiceKey key)
   {
      // The key identifies this instance in the manager's active and passive pools, so it is set
      // once here and never changed.
      this.cid = cid;
      this.key = key;
   }

   /**
    * @returns the cid of the service
    */
   public ClientIdentity getClientIdentity() throws ServiceException
   {
      return( cid );
   }

   /**
    * @returns the service key
    */
   public ServiceKey getKey() throws ServiceException
   {
      return( key );
   }

   /**
    * Not supported; always throws a ServiceException.
    */
   public ServiceDecorator[] getDecorators() throws ServiceException
   {
      // Decorators are not supported, so this and the other decorator methods always throw and
      // keep no decorator state.
      throw new ServiceException( "ServletClientService does not implement getDecoratorList" );
   }

   /**
    * Not supported; always throws a ServiceException.
    */
   public void addDecorator( ServiceDecorator decorator, DecoratorId id ) throws ServiceException
   {
      throw new ServiceException( "ServletClientService does not implement addDecorator" );
   }

   /**
    * Not supported; always throws a ServiceException.
    */
   public void removeDecorator( DecoratorId id ) throws ServiceException
   {
      throw new ServiceException( "ServletClientService does not implement removeDecorator" );
   }

   /**
    * init and release do nothing because the instance holds only its identity and key.
    */
   public void init() throws ServiceException
   {
   }

   public void release() throws ServiceException
   {
   }
}
