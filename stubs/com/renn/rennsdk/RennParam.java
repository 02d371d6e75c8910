package com.renn.rennsdk;

/**
 * Stand-in for the Renren SDK: the base of a request sent through RennService.
 */
public abstract class RennParam {
}
