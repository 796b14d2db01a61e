/*
 * Boots the test kernel once, then drives transactions through a shared Current. A helper begins a
 * transaction, registers a Synchronization that writes the final status into an int array, and
 * suspends it off the thread. ControlImpl wraps such a transaction and is reached either through
 * its JRMP stub or directly, and each test unexports it afterwards. TransactionLocal is checked
 * across suspend, resume, commit and rollback.
 */
package com.melnetix.teas_tm;

import static org.junit.Assert.*;

import com.melnetix.tongServer.bootstrap.KernelStart;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionRolledbackException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Current, its remote control over JRMP (ControlImpl_Stub) and TransactionLocal.
 */
public class TransactionManagerTest {

    /**
     * Shared by all tests and created after the kernel is up.
     */
    private static Current current;

    @BeforeClass
    public static void start() throws Exception {
        // Exported stubs then address the loopback interface.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        KernelStart.start();
        current = new Current();
    }

    /** Begins a transaction, leaves it suspended and gives the status it ends with in [0]. */
    private static Transaction suspended(final int[] outcome) throws Exception {
        current.begin();
        Transaction tx = current.getTransaction();
        tx.registerSynchronization(new Synchronization() {
            public void beforeCompletion() {
            }

            public void afterCompletion(int status) {
                outcome[0] = status;
            }
        });
        // Suspending detaches the transaction from the thread, so only the control commits or
        // rolls it back.
        current.suspend();
        return tx;
    }

    @Test
    public void remoteControlCommitsItsTransactionThroughTheStub() throws Exception {
        int[] outcome = { -1 };
        ControlImpl control = new ControlImpl(suspended(outcome));
        // RemoteObject.toStub works only on an exported object, so creating the ControlImpl must
        // export it.
        Control stub = (Control) RemoteObject.toStub(control);
        assertTrue(stub instanceof ControlImpl_Stub);
        Coordinator coordinator = stub.get_coordinator();
        assertEquals(Status.STATUS_ACTIVE, coordinator.get_status());
        assertTrue(coordinator.is_same_transaction(coordinator));
        stub.get_terminator().commit(false);
        assertEquals(Status.STATUS_COMMITTED, outcome[0]);
        // Unexporting frees the RMI export before the next test.
        UnicastRemoteObject.unexportObject(control, true);
    }

    @Test
    public void transactionMarkedRollbackOnlyRemotelyRollsBackOnCommit() throws Exception {
        int[] outcome = { -1 };
        ControlImpl control = new ControlImpl(suspended(outcome));
        Control stub = (Control) RemoteObject.toStub(control);
        stub.get_coordinator().rollback_only();
        try {
            stub.get_terminator().commit(false);
            fail("committed a rollback-only transaction");
        } catch (ServerException expected) {
            // RMI wraps an exception thrown on the server in ServerException, with the original in
            // detail.
            assertTrue(expected.detail instanceof TransactionRolledbackException);
        }
        assertEquals(Status.STATUS_ROLLEDBACK, outcome[0]);
        UnicastRemoteObject.unexportObject(control, true);

        control = new ControlImpl(suspended(outcome));
        // Here commit is called on ControlImpl directly; a RemoteException from before_completion
        // makes it roll back instead.
        control.register_synchronization(new RemoteSynchro() {
            public void before_completion() throws RemoteException {
                throw new RemoteException("participant down");
            }

            public void after_completion(int status) {
            }
        });
        try {
            control.commit(false);
            fail("committed although a remote synchronization failed before completion");
        } catch (TransactionRolledbackException expected) {
        }
        assertEquals(Status.STATUS_ROLLEDBACK, outcome[0]);
        UnicastRemoteObject.unexportObject(control, true);
    }

    @Test
    public void transactionLocalKeepsOneValuePerTransactionUntilItEnds() throws Exception {
        // initialValue is used both outside a transaction and on the first get in each new
        // transaction.
        TransactionLocal local = new TransactionLocal() {
            protected Object initialValue() {
                return "initial";
            }
        };
        assertEquals("initial", local.get());
        current.begin();
        local.set("first");
        Transaction first = current.suspend();
        current.begin();
        // A new transaction does not see "first", which was set under the suspended one.
        assertEquals("initial", local.get());
        local.set("second");
        current.rollback();
        current.resume(first);
        // Resuming the first transaction brings back its value; the rolled-back second one left
        // nothing behind.
        assertEquals("first", local.get());
        current.commit();
        current.begin();
        // After the commit, the value of the ended transaction is gone.
        assertEquals("initial", local.get());
        current.rollback();
    }
}
