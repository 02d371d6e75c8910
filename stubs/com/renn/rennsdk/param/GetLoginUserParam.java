package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

/**
 * Stand-in for the Renren SDK: asks for the signed-in user (id and name).
 */
public class GetLoginUserParam extends RennParam {
}
