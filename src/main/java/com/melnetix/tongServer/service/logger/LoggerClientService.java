package com.melnetix.tongServer.service.logger;

import com.pelbevia.logging.LogChannel;
import com.melnetix.tongServer.service.ClientService;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;

/**
 *
 * The Central Logger Client Service interface.
 * This interface makes available the internal central logger to a client.
**/
public interface LoggerClientService extends ClientService {

  /**
   *
   * Get a log channel by name.
   * It can be throw underpin service not available.
  **/
  LogChannel getChannel(String name) throws ServiceException, ServiceNoLongerAvailableException;

}
