package com.melnetix.teas_ejb.deployment.api;

/**
 * Descriptor of a message-driven bean: its destination from ejb-jar.xml and its JMS settings from
 * the teas-message-driven-descriptor of teas-ejb-jar.xml.
 */
public class MessageDrivenDesc extends BeanDesc {

	String destinationJndiName;
	String connectionFactoryJndiName;
	String initialContextFactory;
	String providerUrl;
	boolean topicDestination;
	boolean subscriptionDurable;
	String selector;
	int acknowledgeMode = javax.jms.Session.AUTO_ACKNOWLEDGE;
	int initialBeansInFreePool;
	int maxBeansInFreePool;
	int jmsReconnectIntervalSeconds = 10;
	String jmsClientId;

	/**
	 * True when the bean names both an initial-context-factory and a provider-url.
	 */
	public boolean isForeignJMSServer() {
		return initialContextFactory != null && providerUrl != null;
	}

	public String getDestinationJndiName() {
		return destinationJndiName;
	}

	public String getConnectionFactoryJndiName() {
		return connectionFactoryJndiName;
	}

	public String getInitialContextFactory() {
		return initialContextFactory;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	public boolean isTopicDestination() {
		return topicDestination;
	}

	public boolean isSubscriptionDurable() {
		return subscriptionDurable;
	}

	/**
	 * The message selector, or null.
	 */
	public String getSelector() {
		return selector;
	}

	/**
	 * A javax.jms.Session acknowledge mode: DUPS_OK_ACKNOWLEDGE for Dups-ok-acknowledge, else
	 * AUTO_ACKNOWLEDGE.
	 */
	public int getAcknowledgeMode() {
		return acknowledgeMode;
	}

	/**
	 * "Bean" or "Container".
	 */
	public String getTransactionType() {
		return beanManagedTransaction ? "Bean" : "Container";
	}

	/**
	 * 0 when not set.
	 */
	public int getInitialBeansInFreePool() {
		return initialBeansInFreePool;
	}

	/**
	 * 0 when not set.
	 */
	public int getMaxBeansInFreePool() {
		return maxBeansInFreePool;
	}

	/**
	 * 10 when not set.
	 */
	public int getJmsReconnectIntervalSeconds() {
		return jmsReconnectIntervalSeconds;
	}

	public String getJmsClientId() {
		return jmsClientId;
	}
}
