package com.galrovel.emeiwei.address.pojo;

/**
 * The action picked from an address row's menu, passed to OnChooseLintener.
 */
public enum  FlagEnum {
    UPDATE,         //修改收货地址
    DELETE,         //删除收货地址
    DEFAULT         //设置默认收货地址
}
