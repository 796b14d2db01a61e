package com.melnetix.transaction.api;

/**
 * Told by resource managers when their connections open, close or fail.
 */
public interface ResourceManagerEventListener {

    public void connectionOpened(ResourceManagerEvent event);

    public void connectionClosed(ResourceManagerEvent event);

    public void connectionErrorOccured(ResourceManagerEvent event);
}
