package com.melnetix.tongServer.decorator;

/**
 * 参与描述索引
 * 
 * 
 */
public interface DecoratorDescriptionIndex extends DescriptionIndex {

}
