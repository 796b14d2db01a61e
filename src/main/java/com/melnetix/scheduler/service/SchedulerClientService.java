/*
 * The scheduler's client service type; it adds no members to ClientService.
 */
package com.melnetix.scheduler.service;

import com.melnetix.tongServer.service.ClientService;

public interface SchedulerClientService extends ClientService 
{
}
