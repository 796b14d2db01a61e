package com.melnetix.teas_tm;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class UserTransactionFactory
        implements ObjectFactory {

    public UserTransactionFactory() {
    }

    @Override
    public Object getObjectInstance(Object ref, Name name,
                                    Context ctx, Hashtable env)
            throws Exception {

        // Only a reference naming Current yields an object; any other class name returns null.
        Reference r = (Reference) ref;
        Current impl = null;

        if (r.getClassName().equals("com.melnetix.teas_tm.Current")) {
            impl = Current.getCurrent();
            // Both addresses must be present as strings; a missing one throws here, and a
            // non-numeric timeout fails parsing. The timeout is that of a new Current only: the
            // JVM's Current keeps its own, which Adm.setTransactionTimeout may have changed.
            String s = (String) r.get("teas.tm.timeout").getContent();
            if (impl == null) {
            impl = new Current();
            impl.setDefaultTimeout(new Integer(s));
            }
            s = (String) r.get("teas.orb.corba").getContent();
            impl.setCorba(new Boolean(s));
        }
        return impl;
    }
}
