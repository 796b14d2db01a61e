package com.melnetix.servlet.service;

import com.melnetix.tongServer.service.ClientService;

/**
 * @description ServletClientService extends the base ClientService for functionality specific to the Servlet service mechanism.
 */
public interface ServletClientService extends ClientService
{
}
