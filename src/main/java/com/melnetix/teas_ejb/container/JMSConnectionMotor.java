/*
 * Keeps one message-driven bean attached to a JMS queue or topic and reconnects it after failures.
 * startJMSConnectionMotor builds the naming context, connection, sessions and consumers through
 * createJMSConnection, and startJMSConnection then starts delivery. Bean-managed beans get
 * asynchronous MDBListener callbacks, while container-managed beans over XA are driven by
 * JMSMessageMotor instances running on a ThreadPool. A failure reported to onException moves the
 * state to an error value and registers a periodic scheduler trigger; its targetTriggered callback
 * tears down, reconnects and removes the trigger once connected. State changes go through
 * stateLock, and cancelJMSConnection marks undeployment first so no later step flips the bean back
 * to connected.
 */
package com.melnetix.teas_ejb.container;

import com.melnetix.scheduler.PeriodicTimeTrigger;
import com.melnetix.scheduler.Target;
import com.melnetix.scheduler.TimeScheduler;
import com.melnetix.scheduler.service.SchedulerServiceManager;
import com.melnetix.teas_ejb.deployment.api.MessageDrivenDesc;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XAQueueSession;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.jms.XATopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Registered as the JMS ExceptionListener in listener mode and as the scheduler Target of its own
 * reconnection trigger.
 */
public class JMSConnectionMotor implements ExceptionListener, Target {
	/**
	 * Lifecycle values held in state, changed only under stateLock. The suspended values are kept
	 * apart from the plain ones because scheduleReconnection and targetTriggered act only on
	 * DISCONNECTED and CONNECTION_ERROR.
	 */
	private static final int STATE_DISCONNECTED = 1;
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_UNDEPLOYING = 3;
	private static final int STATE_UNDEPLOYED = 4;
	private static final int STATE_SUSPENDED = 5;
	private static final int STATE_CONNECTION_ERROR = 6;
	private static final int STATE_SUSPENDED_CONNECTION_ERROR = 7;
	/**
	 * Milliseconds disconnectFromJMS waits for the polling motor to finish, so up to 60 seconds.
	 */
	private static final int MOTOR_EXIT_WAIT = 60000;
	private static final int MOTOR_THREAD_POOL = 10;
	/**
	 * Obtained lazily by scheduleReconnection; while it is non-null, startJMSConnectionMotor
	 * returns without connecting again.
	 */
	private TimeScheduler scheduler = null;
	/**
	 * Per-bean monitor guarding state and disconnectInProgress; new String gives each instance its
	 * own object rather than a shared literal.
	 */
	private String stateLock;
	private int state;
	/**
	 * Set while disconnectFromJMS runs, so an overlapping call returns at once instead of closing
	 * the same resources twice.
	 */
	private boolean disconnectInProgress;
	/**
	 * Name under which the reconnection trigger is added and removed, e.g. bean Orders gives
	 * Orders.ReconnectToJMSTrigger; targetTriggered ignores any other name.
	 */
	private String targetTriggerName = "";
	private int errorMessageOutputTime;
	private int reconnectionCount;
	private long currentTime;
	private long lastFailureTime;
	private int jmsReconnInterval;
	private static final int DEFAULT_RECONN_JMS_INTERVAL = 10;
	/**
	 * Listener bounds taken from the pool settings; minlistener is also the number of queue
	 * sessions and receivers, and both bounds size motorThreadPool.
	 */
	private int minlistener = 0;
	private int maxlistener = 0;
	private ConnectionFactory connectionFactory;
	private Connection connection;
	/**
	 * Index-parallel with consumers; a topic setup stores one element. xaSessions holds null
	 * entries for non-XA queue sessions.
	 */
	private Session[] sessions;
	private XASession[] xaSessions;
	private MessageConsumer[] consumers;
	/**
	 * Root polling motor in XA mode; null in listener mode and after disconnectFromJMS.
	 */
	private JMSMessageMotor motor;
	private JMdbFactory jMdbFactory;
	private MessageDrivenDesc messageDrivenDesc;
	private ThreadPool motorThreadPool;

	/**
	 * Defaults apply when the descriptor gives 0: initial 0 and max 0 become 5 and 100. A minimum
	 * above the maximum is lowered, e.g. 20 and 10 give 10 and 10. Nothing connects here.
	 */
	public JMSConnectionMotor(MessageDrivenDesc messageDrivenDesc, JMdbFactory jMdbFactory) {
		this.scheduler = null;

		this.state = STATE_DISCONNECTED;
		this.reconnectionCount = 0;

		this.messageDrivenDesc = messageDrivenDesc;
		this.jMdbFactory = jMdbFactory;

		this.stateLock = new String(
				new StringBuffer().append("StateLock").append(this.messageDrivenDesc.getEjbName()).toString());

		this.targetTriggerName = new StringBuffer().append(this.messageDrivenDesc.getEjbName())
				.append(".ReconnectToJMSTrigger").toString();

		this.minlistener = this.messageDrivenDesc.getInitialBeansInFreePool();
		this.maxlistener = this.messageDrivenDesc.getMaxBeansInFreePool();

		if (this.minlistener == 0)
			this.minlistener = 5;
		if (this.maxlistener == 0) {
			this.maxlistener = 100;
		}
		if (this.minlistener > this.maxlistener) {
			this.minlistener = this.maxlistener;
		}

		this.motorThreadPool = new ThreadPool(minlistener, maxlistener);
	}

	/**
	 * Connects once; rethrows connection and deployment failures as MDBDeploymentException.
	 * Delivery begins only after startJMSConnection is also called.
	 */
	public synchronized void startJMSConnectionMotor() throws MDBDeploymentException {
		if (this.scheduler != null)
			return;
		try {
			debugState();
			connectToJMS();
			debugState();
		} catch (JMSException e) {
			TraceEjb.debugJms(new StringBuffer().append("Unable to connect to JMS Server! \n").append(e)
					.toString());
			throw new MDBDeploymentException("Unable to connect to JMS Server! ",
					e);
		} catch (MDBDeploymentException e) {
			TraceEjb.debugJms(new StringBuffer().append("").append(e).toString());
			throw e;
		}
		// connectToJMS leaves the state unchanged when undeployment has begun, so an attempt can
		// return normally without reaching CONNECTED.
		if (getState() != STATE_CONNECTED)
			scheduleReconnection();
	}

	/**
	 * Counts each attempt in reconnectionCount, builds all resources, then marks CONNECTED unless
	 * undeployment started meanwhile. JMSException passes through unlogged, while
	 * MDBDeploymentException is logged and rethrown.
	 */
	public void connectToJMS() throws JMSException, MDBDeploymentException {
		try {
			this.reconnectionCount += 1;

			debugState();

			createJMSConnection();

			// Checked under the lock so that UNDEPLOYING set by a concurrent cancelJMSConnection
			// is not overwritten.
			synchronized (this.stateLock) {
				if (this.state != STATE_UNDEPLOYING)
					this.state = STATE_CONNECTED;
			}
		} catch (MDBDeploymentException e) {
			TraceEjb.debugJms(
					new StringBuffer().append("FAILED TO CONNECT TO JMS Server WITH: \n").append(e)
							.toString());
			e.printStackTrace(System.err);
			throw e;
		}
	}

	/**
	 * Builds context, connection, destination, sessions and consumers in that order. The JNDI
	 * context is needed only for lookups and is closed in the finally block, while the connection
	 * and sessions stay in fields.
	 */
	private void createJMSConnection() throws MDBDeploymentException, JMSException {
		Context context = null;

		String messageSelector = this.messageDrivenDesc.getSelector();
		int acknowledgeMode = this.messageDrivenDesc.getAcknowledgeMode();

		try {
			// A connection left by an earlier, partly failed attempt is closed first; errors are
			// ignored because it is being discarded.
			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
		} catch (Exception e) {
		}

		TraceEjb.debugJms(new StringBuffer().append("Starting MDB: acknowledge mode = ").append(acknowledgeMode).toString());

		TraceEjb.debugJms(
				new StringBuffer().append("Transaction = ").append(this.messageDrivenDesc.getTransactionType())
						.toString());
		TraceEjb.debugJms(new StringBuffer().append("Bean-managed = ")
				.append(this.messageDrivenDesc.isBeanManagedTransaction()).toString());
		try {
			boolean useDefaultContext = false;

			// Stays empty on the default path, so the error message then shows an empty property
			// set.
			Properties properties = new Properties();
			try {
				String initialContextFactory = this.messageDrivenDesc.getInitialContextFactory();

				if ((initialContextFactory == null) || ("".equalsIgnoreCase(initialContextFactory.trim())))
					useDefaultContext = true;
				String providerUrl = this.messageDrivenDesc.getProviderUrl();
				if ((providerUrl == null) || ("".equalsIgnoreCase(providerUrl.trim())))
					useDefaultContext = true;
				// Without both a factory and a provider URL, fall back to the default JNDI context
				if (useDefaultContext) {
					context = new InitialContext();
				} else {
					// These keys are the values of Context.INITIAL_CONTEXT_FACTORY and
					// Context.PROVIDER_URL.
					properties.setProperty("java.naming.factory.initial", initialContextFactory);
					properties.setProperty("java.naming.provider.url", providerUrl);
					context = new InitialContext(properties);
				}
			} catch (Exception e) {
				throw new MDBDeploymentException(new StringBuffer().append("Cannot connect to Jms Server[")
						.append(properties.toString()).append("]").toString(), e);
			}
			// Must come before determineWorkMode, which tests whether this connection is an
			// XAConnection.
			this.connection = getConnection(context,
					this.messageDrivenDesc.getConnectionFactoryJndiName(),
					this.messageDrivenDesc.isBeanManagedTransaction());

			int workMode = determineWorkMode();

			if (this.messageDrivenDesc.isTopicDestination()) {
				this.jMdbFactory.getTransactionAttribute();

				Destination destination = getDestination(context,
						this.messageDrivenDesc.getDestinationJndiName());
				// A topic gets one session and one subscriber, while a queue gets minlistener
				// receivers.
				setUpTopicSessions(destination, messageSelector, acknowledgeMode, 1, workMode);
			} else {
				Destination destination = getDestination(context,
						this.messageDrivenDesc.getDestinationJndiName());
				setUpQueueSessions(destination, messageSelector, acknowledgeMode, this.minlistener, workMode);
			}
		} finally {
			if (context != null)
				try {
					context.close();
				} catch (NamingException e) {
				}
		}
	}

	public void startJMSConnection() throws JMSException {
		if (this.connection != null)
			this.connection.start();
	}

	/**
	 * Looks up the name and casts to Queue or Topic according to the descriptor. A missing name
	 * becomes MDBDeploymentException, while an object of the other kind raises ClassCastException,
	 * which is not wrapped.
	 */
	private Destination getDestination(Context jmsContext, String jmsDestinationName) throws MDBDeploymentException {
		Object destination = null;

		TraceEjb.debugJms(
				new StringBuffer().append("Looking up Queue in JNDI named \"").append(jmsDestinationName).append("\"")
						.toString());
		if (!this.messageDrivenDesc.isTopicDestination()) {
			try {
				destination = (Queue) jmsContext.lookup(jmsDestinationName);
			} catch (NamingException e) {
				throw new MDBDeploymentException(new StringBuffer().append("cannot find JMS destination :")
						.append(jmsDestinationName).toString(), e);
			}
			TraceEjb.debugJms(new StringBuffer().append("Found an object of type ")
					.append(destination.getClass().getName()).toString());
			return (Queue) destination;
		}
		try {
			destination = (Topic) jmsContext.lookup(jmsDestinationName);
		} catch (NamingException e) {
			throw new MDBDeploymentException(new StringBuffer().append("cannot find JMS destination :")
					.append(jmsDestinationName).toString(), e);
		}
		TraceEjb.debugJms(new StringBuffer().append("Found an object of type ")
				.append(destination.getClass().getName()).toString());
		return (Topic) destination;
	}

	/**
	 * Stores the looked-up factory in connectionFactory; XA or plain creation follows the
	 * factory's type, queue or topic follows the descriptor. Any creation failure, including a
	 * ClassCastException when the factory lacks the queue or topic variant, becomes
	 * MDBDeploymentException.
	 */
	private Connection getConnection(Context jmsContext, String connectionFactoryName, boolean beanManaged)
			throws MDBDeploymentException {
		TraceEjb.debugJms(new StringBuffer().append("Looking up connection factory in JNDI named \"")
				.append(connectionFactoryName).append("\"").toString());
		try {
			this.connectionFactory = ((ConnectionFactory) jmsContext.lookup(connectionFactoryName));
		} catch (NamingException e) {
			throw new MDBDeploymentException(new StringBuffer().append("cannot find JMS connection factory :")
					.append(connectionFactoryName).toString(), e);
		}
		TraceEjb.debugJms(new StringBuffer().append("Found a connection factory of type ")
				.append(this.connectionFactory.getClass().getName()).toString());

		try {
			if (!this.messageDrivenDesc.isTopicDestination()) {
				TraceEjb.debugJms("Creating QueueConnection from factory");
				// The XA test uses the generic interface, so an XA factory here must also be an
				// XAQueueConnectionFactory for the cast to succeed.
				if ((this.connectionFactory instanceof XAConnectionFactory)) {
					return ((XAQueueConnectionFactory) this.connectionFactory).createXAQueueConnection();
				} else {
					return ((QueueConnectionFactory) this.connectionFactory).createQueueConnection();
				}
			} else {
				TraceEjb.debugJms("Creating TopicConnection from factory");
				if ((this.connectionFactory instanceof XAConnectionFactory)) {
					return ((XATopicConnectionFactory) this.connectionFactory).createXATopicConnection();
				} else {
					return ((TopicConnectionFactory) this.connectionFactory).createTopicConnection();
				}
			}
		} catch (Exception e) {
			throw new MDBDeploymentException(new StringBuffer()
					.append("cannot create JMS connection ,JMS Connection factory is:").append(connectionFactoryName)
					.toString(), e);
		}
	}

	/**
	 * Creates one topic session and subscriber and attaches them to a polling motor or an
	 * asynchronous listener according to workmode. The session and consumer are kept in
	 * one-element arrays for disconnectFromJMS.
	 */
	private void setUpTopicSessions(Destination topic, String messageSelector, int acktype, int mincount, int workmode)
			throws MDBDeploymentException, JMSException {
		TopicSession topicSession = null;
		XATopicSession xaTopicSession = null;
		TopicSubscriber subscriber = null;
		// With mincount above 1, auto and dups-ok acknowledgement are replaced by client
		// acknowledgement, and XA modes are held to a single listener.
		if (((acktype == Session.AUTO_ACKNOWLEDGE) || (acktype == Session.DUPS_OK_ACKNOWLEDGE)) && (mincount > 1))
			acktype = Session.CLIENT_ACKNOWLEDGE;
		if (((workmode == 3) || (workmode == 4)) && (mincount > 1))
			mincount = 1;
		TraceEjb.debugJms(
				new StringBuffer().append("Will create ").append(mincount)
						.append(" message listener objects to process messages for MDB ")
						.append(this.messageDrivenDesc.getEjbName()).toString());

		// Durable subscriptions fall back to the EJB name when no client id is configured. The id
		// goes on the connection before any session is created.
		String clientId = this.messageDrivenDesc.getJmsClientId();
		if ((clientId == null) || ("".equalsIgnoreCase(clientId.trim())))
			clientId = this.messageDrivenDesc.getEjbName();
		if (this.messageDrivenDesc.isSubscriptionDurable())
			this.connection.setClientID(clientId);

		// Modes 2 and 3 both build an XA session and use its plain topic session for the
		// subscriber; mode 4 is rejected because a container-managed transaction needs an XA
		// connection.
		switch (workmode) {
		case 1:
			topicSession = ((TopicConnection) this.connection).createTopicSession(false, acktype);
			break;
		case 2:
			xaTopicSession = ((XATopicConnection) this.connection).createXATopicSession();
			topicSession = xaTopicSession.getTopicSession();
			break;
		case 3:
			xaTopicSession = ((XATopicConnection) this.connection).createXATopicSession();
			topicSession = xaTopicSession.getTopicSession();
			break;
		case 4:
			throw new MDBDeploymentException("JMS provider is not transacted,but MDB is transacted!");

		default:
			throw new MDBDeploymentException("Internal error in JMSConnectionPoller: Unknown work mode");
		}

		// The durable subscription is named by clientId, the same value set as the connection's
		// client id; a null selector delivers every message on the topic.
		if (this.messageDrivenDesc.isSubscriptionDurable()) {
			if (messageSelector == null)
				subscriber = topicSession.createDurableSubscriber((Topic) topic, clientId, null, false);
			else
				subscriber = topicSession.createDurableSubscriber((Topic) topic, clientId, messageSelector,
						false);
		} else if (messageSelector == null) {
			subscriber = topicSession.createSubscriber((Topic) topic, null, false);
		} else {
			subscriber = topicSession.createSubscriber((Topic) topic, messageSelector, false);
		}

		// Mode 3 hands the subscriber and XA resource to a JMSMessageMotor that polls; mode 1
		// registers the listener for asynchronous delivery and this object as exception listener.
		if (workmode == 3) {
			MDBListener listener = new MDBListener(null, 0, xaTopicSession, xaTopicSession.getXAResource(),
					this.jMdbFactory, this.jMdbFactory.threadpool, mincount, this.messageDrivenDesc);

			this.motor = new JMSMessageMotor(this.messageDrivenDesc.getEjbName(), this, null, subscriber,
					listener, this.motorThreadPool);

			startMessageMotorThread();
		} else if (workmode == 1) {
			subscriber.setMessageListener(new MDBListener(null, 0, topicSession, null,
					this.jMdbFactory, this.jMdbFactory.threadpool, mincount, this.messageDrivenDesc));

			this.connection.setExceptionListener(this);
		}
		// Recorded so disconnectFromJMS can close them.
		this.sessions = new Session[1];
		this.sessions[0] = topicSession;
		if (xaTopicSession != null) {
			this.xaSessions = new XASession[1];
			this.xaSessions[0] = xaTopicSession;
		}
		this.consumers = new MessageConsumer[1];
		this.consumers[0] = subscriber;
	}

	/**
	 * Creates minCount queue sessions, each with its own receiver and listener; e.g. minlistener 5
	 * gives five sessions, five receivers and five MDBListener objects. The arrays are replaced
	 * outright.
	 */
	private void setUpQueueSessions(Destination queue, String messageSelector, int acktype, int minCount, int workmode)
			throws MDBDeploymentException, JMSException {
		this.sessions = new QueueSession[minCount];
		this.xaSessions = new XAQueueSession[minCount];
		this.consumers = new QueueReceiver[minCount];

		MDBListener[] listeners = new MDBListener[minCount];

		TraceEjb.debugJms(
				new StringBuffer().append("Will create ").append(minCount)
						.append(" message listener objects to process messages for MDB ")
						.append(this.messageDrivenDesc.getEjbName()).toString());
		for (int i = 0; i < minCount; i++) {
			// Non-XA modes leave this entry null, which disconnectFromJMS skips.
			this.xaSessions[i] = null;
			switch (workmode) {
			case 1:
				this.sessions[i] = ((QueueConnection) this.connection).createQueueSession(false, acktype);

				break;
			case 2:
				this.xaSessions[i] = ((XAQueueConnection) this.connection).createXAQueueSession();

				this.sessions[i] = ((XAQueueSession) this.xaSessions[i]).getQueueSession();
				break;
			case 3:
				this.xaSessions[i] = ((XAQueueConnection) this.connection).createXAQueueSession();
				QueueSession queueSession = ((XAQueueSession) this.xaSessions[i]).getQueueSession();
				this.sessions[i] = queueSession;
				break;
			case 4:
				throw new MDBDeploymentException("JMS provider is not transacted,but MDB is transacted!");

			default:
				throw new MDBDeploymentException("Internal error in JMSConnectionPoller: Unknown work mode");
			}

			// The same selector applies to every receiver; a null selector passes all messages.
			this.consumers[i] = ((QueueSession) this.sessions[i]).createReceiver((Queue) queue,
					messageSelector);

			if (workmode == 3) {
				listeners[i] = new MDBListener(null, 0, this.xaSessions[i], this.xaSessions[i].getXAResource(),
						this.jMdbFactory, this.jMdbFactory.threadpool, minCount, this.messageDrivenDesc);
			} else if (workmode == 1) {
				listeners[i] = new MDBListener(null, 0, this.sessions[i], null, this.jMdbFactory,
						this.jMdbFactory.threadpool, minCount, this.messageDrivenDesc);
			}

		}

		// XA work modes are driven by a polling motor; the others use asynchronous listeners
		if ((workmode == 3) || (workmode == 4)) {
			// The first receiver's motor is the parent and the rest are added as its children;
			// only the parent is started and handed to the thread pool.
			this.motor = new JMSMessageMotor(this.messageDrivenDesc.getEjbName(), this, null, this.consumers[0],
					listeners[0], this.motorThreadPool);

			for (int j = 1; j < minCount; j++) {
				JMSMessageMotor childMotor = new JMSMessageMotor(this.messageDrivenDesc.getEjbName(),
						this, this.motor, this.consumers[j], listeners[j], this.motorThreadPool);

				this.motor.addChild(childMotor);
			}

			startMessageMotorThread();
		} else {
			// Each receiver gets its own listener on its own session, so the minCount listeners
			// can receive concurrently.
			for (int j = 0; j < minCount; j++) {
				this.consumers[j].setMessageListener(listeners[j]);
			}

			this.connection.setExceptionListener(this);
		}
	}

	/**
	 * Moves CONNECTED to CONNECTION_ERROR and SUSPENDED to SUSPENDED_CONNECTION_ERROR, leaving
	 * other states alone, then asks for a trigger. scheduleReconnection acts only on
	 * CONNECTION_ERROR or DISCONNECTED, so a suspended bean is not reconnected.
	 */
	public void onException(JMSException exception) {
		TraceEjb.debugJms(
				new StringBuffer().append("JMS Failure detected on destination:")
						.append(this.messageDrivenDesc.getDestinationJndiName()).append(". The exception was: ")
						.append(JMSMessageMotor.getWholeJMSException(exception)).toString());

		synchronized (this.stateLock) {
			if (this.state == STATE_CONNECTED) {
				this.state = STATE_CONNECTION_ERROR;
			} else if (this.state == STATE_SUSPENDED)
				this.state = STATE_SUSPENDED_CONNECTION_ERROR;
		}
		debugState();

		scheduleReconnection();
	}

	/**
	 * Does nothing in listener mode, where motor is null; start is called before the motor is
	 * handed to the pool to run.
	 */
	private void startMessageMotorThread() {
		if (this.motor == null)
			return;
		TraceEjb.debugJms(new StringBuffer().append("Starting a thread to poll for messages for MDB ")
				.append(this.messageDrivenDesc.getEjbName()).toString());

		this.motor.start();
		this.motorThreadPool.addRunnable(this.motor);
	}

	/**
	 * Runs on each tick of the periodic trigger. One tick can both tear down and reconnect:
	 * CONNECTION_ERROR is first disconnected, normally leaving DISCONNECTED, and the DISCONNECTED
	 * branch then connects and starts delivery.
	 */
	public void targetTriggered(String triggerName) {
		if (!triggerName.equals(this.targetTriggerName)) {
			return;
		}
		debugState();
		if ((getState() == STATE_CONNECTION_ERROR) || (getState() == STATE_DISCONNECTED)) {
			TraceEjb.debugJms(new StringBuffer().append("Trying to reconnect to: ")
					.append(this.messageDrivenDesc.getDestinationJndiName()).toString());

			System.out.println(
					new StringBuffer().append("[MessageDrivenBean Container, INFO]:trying to reconnect to: ")
							.append(this.messageDrivenDesc.getDestinationJndiName()).toString());
		}

		if (getState() == STATE_CONNECTION_ERROR) {
			try {
				disconnectFromJMS(false);
			} catch (JMSException e) {
				if (getState() != STATE_DISCONNECTED) {
					TraceEjb.debugJms(
							new StringBuffer().append("Failed to reconnect to: ")
									.append(this.messageDrivenDesc.getDestinationJndiName()).toString());
				}
			}

		}

		// connectToJMS failures are swallowed; the state stays DISCONNECTED, the trigger stays
		// registered and the next tick tries again.
		if (getState() == STATE_DISCONNECTED) {
			try {
				connectToJMS();
			} catch (Exception e) {
			}

			if (getState() == STATE_CONNECTED) {
				try {
					startJMSConnection();
				} catch (JMSException e) {
					TraceEjb.debugJms(new StringBuffer().append("JMS exception starting JMS connection: ")
							.append(e).toString());

					// Marking the error makes the next tick disconnect the half-built resources
					// before reconnecting.
					setState(STATE_CONNECTION_ERROR);
				}
			}

			if (getState() != STATE_CONNECTED) {
				TraceEjb.debugJms(new StringBuffer().append("Failed to reconnect to: ")
						.append(this.messageDrivenDesc.getDestinationJndiName()).toString());
			} else {
				TraceEjb.debugJms(new StringBuffer().append("successfully reconnect to: ")
						.append(this.messageDrivenDesc.getDestinationJndiName()).toString());

				System.out.println(
						new StringBuffer().append("[MessageDrivenBean Container, INFO]:successfully reconnect to: ")
								.append(this.messageDrivenDesc.getDestinationJndiName()).toString());
				// Read into a local because cancelJMSConnection may clear the field meanwhile;
				// removing the trigger stops further ticks after success.
				TimeScheduler activeScheduler = this.scheduler;
				if (activeScheduler != null)
					activeScheduler.removeTrigger(this.targetTriggerName);
			}
		}
	}

	/**
	 * Registers the periodic trigger only in DISCONNECTED or CONNECTION_ERROR. The interval
	 * defaults to 10 seconds when the descriptor gives 0 and is passed in milliseconds, e.g. 10
	 * becomes PeriodicTimeTrigger(10000, 10000). Without a scheduler only a warning is printed and
	 * no retry happens.
	 */
	private synchronized void scheduleReconnection() {
		debugState();

		synchronized (this.stateLock) {
			if ((this.state != STATE_DISCONNECTED) && (this.state != STATE_CONNECTION_ERROR)) {
				return;
			}

		}

		// A polling motor is stopped so it does not keep reading from the failed connection while
		// reconnection is pending.
		if ((getState() == STATE_CONNECTION_ERROR) && (this.motor != null)) {
			this.motor.stop();
		}

		int reconnectIntervalSeconds = this.messageDrivenDesc.getJmsReconnectIntervalSeconds();
		if (reconnectIntervalSeconds == 0) {
			reconnectIntervalSeconds = DEFAULT_RECONN_JMS_INTERVAL;
		}

		if (this.scheduler == null)
			this.scheduler = SchedulerServiceManager.getTimeScheduler();
		if (this.scheduler == null) {
			TraceEjb.error("Cannot found TimeScheduler!\n");

			System.out.println(
					"[MessageDrivenBean Container, WARNING]:Cannot found TimeScheduler!Reconnection to JMS Server is no longer available!");
		} else {
			this.scheduler.addTrigger(this.targetTriggerName,
					new PeriodicTimeTrigger(reconnectIntervalSeconds * 1000, reconnectIntervalSeconds * 1000), this);
		}
	}

	/**
	 * Waits on the motor's monitor for at most the given milliseconds if it is still running. With
	 * clearMotor set the motor reference is cleared afterwards.
	 */
	private synchronized void waitForMessageMotorExit(long time, boolean clearMotor) {
		// The motor's monitor must be held to call wait on it; wait returns when that monitor is
		// notified or the time runs out, and interruption is ignored.
		if (this.motor != null)
			synchronized (this.motor) {
				this.motor.stop();
				if (this.motor.getRunning()) {
					try {
						this.motor.wait(time);
					} catch (Exception e) {
					}
				}
				if (clearMotor)
					this.motor = null;
			}
	}

	/**
	 * Tears down in a fixed order: stop the connection so delivery halts, wait up to
	 * MOTOR_EXIT_WAIT for the motor, then close consumers, sessions, XA sessions and the
	 * connection, nulling each field. With throwOnError false close errors are ignored; with true
	 * the first one is thrown.
	 */
	public void disconnectFromJMS(boolean throwOnError) throws JMSException {
		debugState();

		synchronized (this.stateLock) {
			if (this.disconnectInProgress) {
				return;
			}

			this.disconnectInProgress = true;
		}

		if (this.connection != null) {
			try {
				this.connection.stop();
			} catch (JMSException e) {
				TraceEjb.debugJms(
						new StringBuffer().append("Exception on stopping connection: ").append(e)
								.toString());
			}
		}

		waitForMessageMotorExit(MOTOR_EXIT_WAIT, true);
		int k;
		if (this.consumers != null) {
			for (k = 0; k < this.consumers.length; k++) {
				if (this.consumers[k] != null) {
					try {
						this.consumers[k].close();
					} catch (JMSException e) {
						if (throwOnError)
							throw e;
					}
				}
			}
			this.consumers = null;
		}
		if (this.sessions != null) {
			for (k = 0; k < this.sessions.length; k++) {
				if (this.sessions[k] != null) {
					try {
						this.sessions[k].setMessageListener(null);
						this.sessions[k].close();
					} catch (JMSException e) {
						if (throwOnError)
							throw e;
					}
				}
			}
			this.sessions = null;
		}
		if (this.xaSessions != null) {
			for (k = 0; k < this.xaSessions.length; k++) {
				if (this.xaSessions[k] != null) {
					try {
						this.xaSessions[k].close();
					} catch (JMSException e) {
						if (throwOnError)
							throw e;
					}
				}
			}
			this.xaSessions = null;
		}
		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (JMSException e) {
				if (throwOnError)
					throw e;
			}
			this.connection = null;
		}
		// Final state: UNDEPLOYING or UNDEPLOYED becomes UNDEPLOYED, SUSPENDED becomes
		// SUSPENDED_CONNECTION_ERROR and anything else becomes DISCONNECTED, which the
		// reconnection trigger picks up.
		synchronized (this.stateLock) {
			this.disconnectInProgress = false;
			if ((this.state == STATE_UNDEPLOYING) || (this.state == STATE_UNDEPLOYED))
				this.state = STATE_UNDEPLOYED;
			else if (this.state == STATE_SUSPENDED)
				this.state = STATE_SUSPENDED_CONNECTION_ERROR;
			else
				this.state = STATE_DISCONNECTED;
		}
	}

	private int getState() {
		synchronized (this.stateLock) {
			return this.state;
		}
	}

	/**
	 * Returns the replaced value; the read and the write happen under one hold of the lock.
	 */
	private int setState(int newState) {
		synchronized (this.stateLock) {
			int previousState = this.state;
			this.state = newState;
			return previousState;
		}
	}

	/**
	 * Logs the current state by name, reading it under stateLock so it matches a completed
	 * transition.
	 */
	private void debugState() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("MDB ");
		buffer.append(this.messageDrivenDesc.getEjbName());
		buffer.append(": State = ");
		synchronized (this.stateLock) {
			switch (this.state) {
			case STATE_DISCONNECTED:
				buffer.append("DISCONNECTED");
				break;
			case STATE_CONNECTED:
				buffer.append("CONNECTED");
				break;
			case STATE_UNDEPLOYING:
				buffer.append("UNDEPLOYING");
				break;
			case STATE_UNDEPLOYED:
				buffer.append("UNDEPLOYED");
				break;
			case STATE_SUSPENDED:
				buffer.append("SUSPENDED");
				break;
			case STATE_CONNECTION_ERROR:
				buffer.append("CONNECTION_ERROR");
				break;
			case STATE_SUSPENDED_CONNECTION_ERROR:
				buffer.append("SUSPENDED_CONNECTION_ERROR");
				break;
			default:
				buffer.append("<unknown>");
			}
		}

		TraceEjb.debugJms(buffer.toString());
	}

	/**
	 * UNDEPLOYING is set first so a reconnection in flight cannot set CONNECTED and the disconnect
	 * below ends in UNDEPLOYED. The trigger is removed and the scheduler reference cleared before
	 * the motor is stopped and resources are closed.
	 */
	public synchronized void cancelJMSConnection() {
		setState(STATE_UNDEPLOYING);
		debugState();
		if (this.scheduler != null) {
			this.scheduler.removeTrigger(this.targetTriggerName);
			this.scheduler = null;
		}

		synchronized (this) {
			if (this.motor != null) {
				this.motor.stop();
			}
		}
		try {
			disconnectFromJMS(false);
		} catch (JMSException e) {
			TraceEjb.debugJms(new StringBuffer().append("JMS exception on disconnect: ").append(e)
					.toString());
		}
	}

	// 1: bean-managed transactions, 4: container-managed without XA support, 3: container-managed over XA
	private int determineWorkMode() {
		// Bean-managed is checked first, so it wins even over an XA connection; XAQueueConnection
		// and XATopicConnection extend the plain interfaces, so the mode 1 casts still hold.
		if (this.jMdbFactory.isTxBeanManaged())
			return 1;
		if (!(this.connection instanceof XAConnection)) {
			return 4;
		}

		return 3;
	}
}
