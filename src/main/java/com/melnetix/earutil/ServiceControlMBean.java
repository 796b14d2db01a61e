/*
 * A Service that can also take other Service objects in and out.
 */
package com.melnetix.earutil;

public interface ServiceControlMBean extends Service {

    void register(Service service);

    void unregister(Service service);

}
