/*
 * Collects the managers the kernel treats as critical and hands out enumerations over them. Each
 * getCriticalManagers call copies the vector into an array, so managers added later do not show up
 * in an enumeration already in use.
 */
package com.melnetix.tongServer.kernel;

import com.melnetix.tongServer.manager.KernelManager;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 内核启动服务类
 * 
 * 
 */
public class KernelInitTemplate {
    /**
     * 模块Vector管理器
     */
    private Vector criticalManagers = null;

    /**
     * 构造方法
     */
    public KernelInitTemplate() {
        criticalManagers = new Vector();
    }

    protected Enumeration getCriticalManagers() {
        return new CriticalManagerEnumeration(criticalManagers);
    }

    /**
     * 添加KernelManager对象
     * 
     * @param kernelManager
     */

    public void addCriticalManager(KernelManager kernelManager) {
        // Vector's methods are synchronized, so managers can be added from several threads;
        // duplicates are kept.
        criticalManagers.addElement(kernelManager);
    }

    /**
     * 模块列表
     *
     */
    private class CriticalManagerEnumeration implements Enumeration {
        private int index = 0;

        private KernelManager[] kernelManagerList = null;

        private CriticalManagerEnumeration(Vector managers) {
            // getCriticalManagers always passes the non-null vector; a null argument would give an
            // empty enumeration.
            if (managers == null) {
                return;
            }
            kernelManagerList = new KernelManager[managers.size()];
            managers.copyInto(kernelManagerList);
        }

        public boolean hasMoreElements() {
            if (kernelManagerList == null) {
                return false;
            }

            if (index >= kernelManagerList.length) {
                return false;
            }

            return true;
        }

        public synchronized Object nextElement() {
            index++;
            return kernelManagerList[index - 1];
        }
    }
}
