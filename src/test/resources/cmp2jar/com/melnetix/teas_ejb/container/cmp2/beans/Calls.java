/*
 * Static helpers that wrap a call to a CMP 2.x bean in the container's request bracket. Each one
 * opens with preInvoke(2, ""), does its work through the factory and its store manager, and
 * records a system exception in the request context. postInvoke always runs in finally. The local
 * homes and local objects pass their bean-specific steps as Body lambdas, so this one bracket
 * serves every create, finder and business method.
 */
package com.melnetix.teas_ejb.container.cmp2.beans;

import com.melnetix.teas_ejb.container.RequestCtx;
import com.melnetix.teas_ejb.container.cmp2.JEntityCMP2Factory;
import com.melnetix.teas_ejb.container.cmp2.JEntityContext;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/** Test input: what the wrappers of the CMP 2.x beans do around each call, in a Required transaction. */
class Calls {

	/**
	 * Lets a wrapper pass bean-specific code as a lambda. It may throw any exception, and the
	 * helpers sort each one into an application failure or a system failure.
	 */
	interface Body {
		Object run(EntityBean bean) throws Exception;
	}

	/** ejbCreate, the store manager's create, ejbPostCreate. */
	static EJBLocalObject create(JEntityCMP2Factory f, Object[] args, Body create, Body postCreate) throws CreateException {
		RequestCtx rctx = f.preInvoke(2, "");
		JEntityContext ctx = (JEntityContext) f.getPooledICtx();
		try {
			// Order matters: the fields are initialised before ejbCreate sets them, then the store
			// manager inserts the entity and returns its key. ejbPostCreate runs only after the
			// context is tied to that key.
			f.getStoreManager().initEntity(ctx);
			create.run(ctx.getInstance());
			Object pk = f.getStoreManager().createEntity(args, ctx);
			f.createdICtx(ctx, pk);
			postCreate.run(ctx.getInstance());
			return f.getEJBLocalObject(pk);
		} catch (CreateException e) {
			f.releasePooledICtx(ctx);
			throw e;
		} catch (Exception e) {
			rctx.sysExc = e;
			f.releasePooledICtx(ctx);
			throw e instanceof EJBException ? (EJBException) e : new EJBException(e);
		} finally {
			f.postInvoke(rctx);
		}
	}

	/** A single-object finder. */
	static EJBLocalObject find(JEntityCMP2Factory f, String method, Object... args) throws FinderException {
		RequestCtx rctx = f.preInvoke(2, "");
		try {
			// The key from the store manager becomes the local object. A FinderException passes
			// through unrecorded; only runtime exceptions mark sysExc.
			return f.getEJBLocalObject(f.getStoreManager().findEntity(method, args, null));
		} catch (RuntimeException e) {
			rctx.sysExc = e;
			throw e;
		} finally {
			f.postInvoke(rctx);
		}
	}

	/** A multi-object finder. */
	static Collection findAll(JEntityCMP2Factory f, String method, Object... args) throws FinderException {
		RequestCtx rctx = f.preInvoke(2, "");
		try {
			// As in find, only runtime exceptions are recorded; a FinderException reaches the
			// caller as declared.
			return f.getStoreManager().findEntities(method, args, null, true);
		} catch (RuntimeException e) {
			rctx.sysExc = e;
			throw e;
		} finally {
			f.postInvoke(rctx);
		}
	}

	/** A business method on the instance of the key pk. */
	static Object call(JEntityCMP2Factory f, Object pk, Body body) {
		RequestCtx rctx = f.preInvoke(2, "");
		// Declared with the container package's JEntityContext, fully qualified because the cmp2
		// import already takes that simple name.
		com.melnetix.teas_ejb.container.JEntityContext ctx = null;
		try {
			ctx = f.getICtx(pk);
			return body.run(ctx.getInstance());
		} catch (Exception e) {
			rctx.sysExc = e;
			throw e instanceof EJBException ? (EJBException) e : new EJBException(e);
		} finally {
			// ctx stays null if getICtx threw, and then nothing is released.
			if (ctx != null)
				f.releaseICtx(ctx);
			f.postInvoke(rctx);
		}
	}
}
