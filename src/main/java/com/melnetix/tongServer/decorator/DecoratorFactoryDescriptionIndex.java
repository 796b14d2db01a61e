package com.melnetix.tongServer.decorator;

/**
 * 参与者工厂描述索引
 * 
 * 
 */
public interface DecoratorFactoryDescriptionIndex extends DescriptionIndex {

}
