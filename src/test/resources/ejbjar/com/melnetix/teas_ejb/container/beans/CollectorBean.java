package com.melnetix.teas_ejb.container.beans;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/** Test input: a message-driven bean; puts the text it gets in the system property collected. */
public class CollectorBean implements MessageDrivenBean, MessageListener {

	public void setMessageDrivenContext(MessageDrivenContext ctx) {
	}

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void onMessage(Message m) {
		try {
			System.setProperty("collected", ((TextMessage) m).getText());
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}
}
