/*
 * Tests whether a given Service matches, possibly failing with ServiceException.
 */
package com.melnetix.tongServer;

import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;

public interface Selector {
    public boolean isAMatch(Service nextService)
            throws ServiceException;
}
