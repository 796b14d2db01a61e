/*
 * Stores an object in the first null slot of an ArrayList, growing the list only when there is
 * none, and returns the index used.
 */
package com.melnetix.util.collections;

import java.util.ArrayList;

public class ArrayListTool {
    // 找到一个空置的位置，并将其设置到该位置
    // 若没有找到则扩展大小然后加到列表尾部
    // 都会返回该实体设置位置的下标
    public static int setFirstFreeOrExpand(ArrayList arrayList, Object object) {
        int setTo = -1;

        // Linear scan from index 0. For [a, null, c] the object goes to index 1 and 1 is returned;
        // for [a, b] it is appended and 2 is returned.
        for (int iIndex=0; iIndex < arrayList.size(); iIndex += 1) {
            if (arrayList.get(iIndex) == null) {
                setTo = iIndex;
                break;
            }
        }

        if (setTo == -1) {
            setTo = arrayList.size();
            arrayList.add(object);
        } else {
            arrayList.set(setTo, object);
        }

        return setTo;
    }
}
