/*
 * Collects Container entries in an array that starts with MAX_CONSTRAINTS slots and grows by that
 * many whenever it fills, with patterns counting the slots in use.
 */
package com.melnetix.webbase.modules.aaa;

import com.melnetix.webbase.core.Container;

/**
 * 安全约束处理
 */
class SecurityConstraints {
    Container[] securityPatterns;
    int patterns = 0;
    static final  int MAX_CONSTRAINTS = 30;

    public SecurityConstraints()
    {
        securityPatterns = new Container[MAX_CONSTRAINTS];
    }

    public synchronized void addContainer(Container node)
    {
        // grow the array when it is full
        if (patterns >= securityPatterns.length)
        {
            // A full array of 30 grows to 60, then to 90, and so on.
            Container[] newArray = new Container[MAX_CONSTRAINTS + securityPatterns.length];
            System.arraycopy(securityPatterns, 0, newArray, 0, securityPatterns.length);
            securityPatterns = newArray;
        }
        securityPatterns[patterns] = node;
        patterns++;
    }
}
