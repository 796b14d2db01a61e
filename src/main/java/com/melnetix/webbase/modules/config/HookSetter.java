/*
 * Interceptor whose only work, each time addInterceptor is called, is to give Hooks a finder that
 * checks objects for named hooks.
 */
package com.melnetix.webbase.modules.config;

import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.util.IntrospectionUtils;
import com.melnetix.webbase.util.hooks.Hooks;

public class HookSetter extends BaseInterceptor
{
   public void addInterceptor(ContextManager cm, Context context,
                              BaseInterceptor bi) 
      throws WebbaseException
   {
      // Install the introspection-based hook finder
      Hooks.setHookFinder(new IntrospectionHookFinder());

   }
   
   /**
    * Answers whether an object has a named hook by passing the question to
    * IntrospectionUtils.hasHook.
    */
   static class IntrospectionHookFinder implements Hooks.HookFinder
   {
      public boolean hasHook(Object o, String name) 
      {
         return IntrospectionUtils.hasHook(o, name);
      }
   }
}
