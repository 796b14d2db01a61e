/*
 * Context of one message-driven bean instance, built from its factory and bean; getInstance
 * returns the stored instance cast to MessageDrivenBean.
 */
package com.melnetix.teas_ejb.container;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;

/**
 * The MessageDrivenContext of a message-driven bean instance.
 */
public class JMessageDrivenContext extends JContext implements MessageDrivenContext {

	public JMessageDrivenContext(JMdbFactory bf, MessageDrivenBean bean) {
		super(bf, bean);
	}

	public MessageDrivenBean getInstance() {
		return (MessageDrivenBean) instance;
	}
}
