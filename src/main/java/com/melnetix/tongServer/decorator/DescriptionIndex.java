package com.melnetix.tongServer.decorator;

/**
 * 参与描述索引
 * 
 * 
 */
public interface DescriptionIndex {
    // DescriptionIndex 接口不需要任何方法.
}
